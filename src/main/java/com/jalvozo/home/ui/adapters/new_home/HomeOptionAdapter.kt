/*
 * Shows a fixed list of OptionItem entries as rows with a title and an icon, and reports which
 * item the user tapped. onCreateViewHolder inflates a row and onBindViewHolder fills it from
 * dataList at the same index. A tap on the row layout is mapped back to its OptionItem through the
 * holder's current adapter position. setOnItemClickListener must be called before any row is
 * tapped.
 */
package com.jalvozo.home.ui.adapters.new_home

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.jalvozo.home.R
import com.jalvozo.home.ui.fragments.bottom_nav_fragments.OptionItem

class HomeOptionAdapter(private val dataList: List<OptionItem>) :
    RecyclerView.Adapter<HomeOptionAdapter.MyViewHolder>() {

    interface ItemSelectionListener {
        fun onSelection(optionItem: OptionItem)
    }

    /**
     * This is lateinit with no default, so a click that comes before setOnItemClickListener throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var onItemSelectionListener: ItemSelectionListener

    fun setOnItemClickListener(onItemSelectionListener: ItemSelectionListener) {
        this.onItemSelectionListener = onItemSelectionListener
    }

    inner class MyViewHolder(inflatedView: View) :
        RecyclerView.ViewHolder(inflatedView), View.OnClickListener {

        private val tvTitle: AppCompatTextView = inflatedView.findViewById(R.id.tvTitle)
        var ivIcon: AppCompatImageView = inflatedView.findViewById(R.id.ivItemImage)
        private val clItemLayout: ConstraintLayout = inflatedView.findViewById(R.id.clItemLayout)

        /**
         * The whole row layout is the click target. The holder handles the click itself, so no new
         * listener is made on each bind.
         */
        init { clItemLayout.setOnClickListener(this) }

        fun bind(data: OptionItem, position: Int) {
            tvTitle.text = data.title
            ivIcon.setImageResource(data.optionIcon)
        }

        override fun onClick(view: View?) {
            // Reads the position at click time, not the one passed to bind, so a recycled holder
            // reports the item it shows now.
            val position = bindingAdapterPosition
            onItemSelectionListener.onSelection(dataList[position])
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val view = layoutInflater.inflate(R.layout.item_home_option, parent, false)
        return MyViewHolder(view)
    }

    override fun getItemCount(): Int {
        // Logs the size on every call, and RecyclerView calls this often.
        Log.d("DataListSize", dataList.size.toString())
        return dataList.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.bind(dataList[position], position)
    }
}
