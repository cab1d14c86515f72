/*
 * Shows DesiredJob titles as tappable rows and lets the user toggle up to five of them as
 * selected. Lists arrive through submitListData and go to an AsyncListDiffer. getItemCount and
 * onBindViewHolder both read the differ's currentList, so they see the same snapshot. Selection is
 * not stored in the adapter. Each bind and each tap consult SelectedItemsHolder.mSelectedJobs, and
 * a tap adds or removes the item there and restyles only that row. The host must call
 * setToastDisplayListener before the user can reach the five-item limit.
 */
package com.jalvozo.home.ui.adapters

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.jalvozo.home.R
import com.jalvozo.home.data.SelectedItemsHolder
import com.jalvozo.root.data.desired_job.DesiredJob

class SkillsAdapter constructor(
    private var mContext: Context,
) : RecyclerView.Adapter<SkillsAdapter.MyViewHolder>() {

     /**
      * Rows are matched by title, so two jobs with equal titles count as the same row across
      * submissions. A matched row is rebound only when its id differs between the old and new
      * list.
      */
     private val diffUtilsCallBack = object : DiffUtil.ItemCallback<DesiredJob>() {
        override fun areItemsTheSame(oldItem: DesiredJob, newItem: DesiredJob): Boolean {
            return oldItem.title == newItem.title
        }

        override fun areContentsTheSame(oldItem: DesiredJob, newItem: DesiredJob): Boolean {
            return oldItem.id == newItem.id
        }
    }

    interface ToastDisplayListener {
        fun showToast()
    }

    /**
     * Only used when a selection beyond the limit is attempted; if it was never set, that tap
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var toastDisplayListener: ToastDisplayListener

    /**
     * Diffing runs off the main thread and its result is then applied to this adapter. Until it
     * lands, currentList still holds the previous list.
     */
    var differ: AsyncListDiffer<DesiredJob> = AsyncListDiffer(this, diffUtilsCallBack)

    fun setToastDisplayListener(toastDisplayListener: ToastDisplayListener) {
        this.toastDisplayListener = toastDisplayListener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val inflatedView: View = LayoutInflater.from(parent.context).inflate(R.layout.item_skill_search, parent, false)
        return MyViewHolder(inflatedView)
    }

    override fun getItemCount(): Int {
        Log.i("AdapterTest","getItemCount "+differ.currentList.size)
        return differ.currentList.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val item = differ.currentList[position]
        Log.i("AdapterTest","onBindViewHolder "+item.title)
        holder.bind(item)
    }

    /**
     * AsyncListDiffer ignores a resubmission of the same list instance, so callers need to pass a
     * new list to trigger an update.
     */
    fun submitListData(dataList: List<DesiredJob>){
        Log.i("AdapterTest","submitList: products.size is ${dataList.size}")
        differ.submitList(dataList)
    }

    inner class MyViewHolder(inflatedView: View) : RecyclerView.ViewHolder(inflatedView) {
        private val view: View = inflatedView
        private val tvSkillName: AppCompatTextView = view.findViewById(R.id.tvSkillName)
        var llItemLayout: LinearLayoutCompat = view.findViewById(R.id.llItemLayout)


        fun bind(data: DesiredJob) {
            tvSkillName.text = data.title

            // Set the background based on whether the item is selected
            if (isItemSelected(data)) {
                tvSkillName.setBackgroundResource(R.drawable.shape_selected_item_bg)
                tvSkillName.setTextColor(ContextCompat.getColor(mContext.getApplicationContext(), R.color.white))
            } else {
                tvSkillName.setBackgroundResource(R.drawable.shape_round_stroke_bg)
                tvSkillName.setTextColor(ContextCompat.getColor(mContext.getApplicationContext(), R.color.primary_color))
            }

            // The position is read from adapterPosition at tap time, not captured here, so a row
            // that moved after binding still acts on its current item.
            llItemLayout.setOnClickListener(View.OnClickListener {
                onItemClick(adapterPosition)
            })
        }

        fun onItemClick(position: Int) {
            // A row leaving the list while tapped has no position, and no item to act on.
            if (position == RecyclerView.NO_POSITION) return
            // Membership is checked before toggling, and that result alone decides between
            // removing and adding.
            val item = differ.currentList[position]
            val isSelected = isItemSelected(item)
            Log.d("IsItemSelected", isSelected.toString())
            changeItemBackgroundColor(isSelected, item)
        }

        /**
         * Writes the toggle to SelectedItemsHolder and restyles this row's views directly, without
         * notifying the adapter, so no other row is rebound.
         */
        private fun changeItemBackgroundColor(isSelected: Boolean, selectedItem: DesiredJob) {
            if (isSelected) { // If item is already selected, unselect it
                SelectedItemsHolder.mSelectedJobs.remove(selectedItem)
                tvSkillName.setBackgroundResource(R.drawable.shape_round_stroke_bg)
                tvSkillName.setTextColor(
                    ContextCompat.getColor(
                        mContext.getApplicationContext(),
                        R.color.primary_color
                    )
                )
            } else {
                // Example: with 4 jobs selected, tapping an unselected job adds it as the fifth.
                // With 5 selected, the same tap leaves the set unchanged and only calls showToast.
                if (SelectedItemsHolder.mSelectedJobs.size < 5) { // Maximum allowed selected items is 5
                    SelectedItemsHolder.mSelectedJobs.add(selectedItem)
                    tvSkillName.setBackgroundResource(R.drawable.shape_selected_item_bg)
                    tvSkillName.setTextColor(
                        ContextCompat.getColor(
                            mContext.getApplicationContext(),
                            R.color.white
                        )
                    )
                } else { // Maximum limit reached
                    toastDisplayListener.showToast()
                }
            }
        }

        /**
         * A linear scan using DesiredJob's equals. A row shows as selected whenever an equal
         * object is in the holder, even if it is not the same instance.
         */
        private fun isItemSelected(item: DesiredJob): Boolean {
            for (job in SelectedItemsHolder.mSelectedJobs) {
                if (item == job) {
                    return true
                }
            }
            return false
        }
    }
}
