/*
 * Binds each Faq row from a fixed list. bind reads openIds each time, and a tap flips the row's id
 * in that set, then asks RecyclerView to rebind that one row.
 */
package com.jalvozo.home.ui.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.jalvozo.home.R
import com.jalvozo.root.data.faq.Faq

/**
 * Lists the questions; tapping a question shows its answer, tapping it again hides it. Which
 * answers are open is kept here by FAQ id, so recycled rows show the right state.
 */
class FaqListAdapter(private val faqList: List<Faq>) :
    RecyclerView.Adapter<FaqListAdapter.MyViewHolder>() {

    /**
     * Kept per adapter instance, so two FAQs that share an id open and close together.
     */
    private val openIds = mutableSetOf<Int>()

    inner class MyViewHolder(inflatedView: View) : RecyclerView.ViewHolder(inflatedView) {
        private val tvQuestion: AppCompatTextView = inflatedView.findViewById(R.id.tvQuestion)
        private val tvAnswer: AppCompatTextView = inflatedView.findViewById(R.id.tvAnswer)
        private val llItemLayout: LinearLayoutCompat = inflatedView.findViewById(R.id.llItemLayout)

        fun bind(data: Faq) {
            tvQuestion.text = data.question
            tvAnswer.text = data.answer
            // Set on every bind, not only when opened, because a recycled holder may still show
            // the previous FAQ's answer.
            tvAnswer.isVisible = data.id in openIds
            llItemLayout.setOnClickListener {
                // remove returns false for a closed id, which is then added. So id 4, when closed,
                // becomes open, and when open, becomes closed.
                if (!openIds.remove(data.id)) openIds.add(data.id)
                // Rebinding the row lets bind apply the new open state.
                notifyItemChanged(bindingAdapterPosition)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_faq, parent, false)
        return MyViewHolder(view)
    }

    override fun getItemCount(): Int {
        return faqList.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.bind(faqList[position])
    }
}
