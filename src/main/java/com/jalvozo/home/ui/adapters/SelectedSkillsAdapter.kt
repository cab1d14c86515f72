/*
 * Shows desired jobs as chips the user can toggle. The selection is kept in the shared
 * SelectedItemsHolder.selectedJobs collection, not in the adapter. bind paints each chip from that
 * collection, and changeBackgroundColor adds or removes the holder's job and repaints the chip in
 * place; when the limit is already reached, it calls the ToastDisplayListener instead. Because the
 * state lives outside the adapter, changes that other code makes to selectedJobs only show on
 * screen once rows are bound again.
 */
package com.jalvozo.home.ui.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.jalvozo.home.R
import com.jalvozo.home.data.SelectedItemsHolder
import com.jalvozo.home.data.selected_skills_country.ExpatDesiredJob

class SelectedSkillsAdapter(
    private val mContext: Context,
    private val dataList: List<ExpatDesiredJob>
) :
    RecyclerView.Adapter<SelectedSkillsAdapter.MyViewHolder>() {

    private var itemHeight: Int = 0
    /**
     * This field is lateinit, so setToastDisplayListener must run before changeBackgroundColor
     * meets a full list, since that branch reads the field.
     */
    private lateinit var toastDisplayListener: ToastDisplayListener

    fun setToastDisplayListener(toastDisplayListener: ToastDisplayListener) {
        this.toastDisplayListener = toastDisplayListener
    }

    inner class MyViewHolder(inflatedView: View) : RecyclerView.ViewHolder(inflatedView) {

        private val view = inflatedView
        private var tvSkillName: AppCompatTextView = inflatedView.findViewById(R.id.tvSkillName)
        var llItemLayout: LinearLayoutCompat = view.findViewById(R.id.llItemLayout)

        /**
         * bind sets the title and restyles the row from SelectedItemsHolder.selectedJobs, so a
         * recycled view never keeps another job's selection look.
         */
        fun bind(data: ExpatDesiredJob) {
            tvSkillName.text = data.title
            val selected = isItemSelected(data)
            tvSkillName.setBackgroundResource(if (selected) R.drawable.shape_selected_item_bg else R.drawable.shape_round_stroke_bg)
            tvSkillName.setTextColor(ContextCompat.getColor(mContext.applicationContext, if (selected) R.color.white else R.color.primary_color))
        }

        // Toggles the selection of this job; at most 5 jobs can be selected.
        fun changeBackgroundColor() {
            // NO_POSITION means the holder is not bound to an item at the moment, for example
            // while it is being removed. Indexing dataList with it would fail, so the toggle is
            // skipped.
            if (adapterPosition == RecyclerView.NO_POSITION) return
            val item = dataList[adapterPosition]

            if (isItemSelected(item)) {
                SelectedItemsHolder.selectedJobs.remove(item)
                tvSkillName.setBackgroundResource(R.drawable.shape_round_stroke_bg)
                tvSkillName.setTextColor(
                    ContextCompat.getColor(
                        mContext.applicationContext,
                        R.color.primary_color
                    )
                )
            } else {
                // The size check runs only when adding. With 5 jobs stored, a sixth toggle shows
                // the toast and adds nothing; removing one drops the size to 4 and lets the next
                // add go through.
                if (SelectedItemsHolder.selectedJobs.size < 5) {
                    SelectedItemsHolder.selectedJobs.add(item)
                    tvSkillName.setBackgroundResource(R.drawable.shape_selected_item_bg)
                    tvSkillName.setTextColor(
                        ContextCompat.getColor(
                            mContext.applicationContext,
                            R.color.white
                        )
                    )
                } else {
                    toastDisplayListener.showToast()
                }
            }
        }

        private fun isItemSelected(item: ExpatDesiredJob): Boolean {
            // The comparison uses ==, that is equals, so a different instance equal to a stored
            // job counts as selected, and the toggle removes the stored entry that is equal to it.
            for (x in SelectedItemsHolder.selectedJobs) {
                if (item == x) {
                    return true
                }
            }

            return false
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_selected_skill_layout, parent, false)

        return MyViewHolder(view)
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val item = dataList[position]
        holder.bind(item)
    }

    interface ToastDisplayListener {
        fun showToast()
    }
}
