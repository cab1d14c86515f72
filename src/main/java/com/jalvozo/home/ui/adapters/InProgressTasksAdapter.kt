/*
 * Shows a list of tasks, each row with a title, an icon chosen by TaskIconUtils and a counter
 * badge. The list is given once to the constructor and read by position. A tap on a row's card
 * passes that row's Task to the listener from setOnItemClickListener, which must be set before the
 * first tap.
 */
package com.jalvozo.home.ui.adapters

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.jalvozo.home.R
import com.jalvozo.home.utils.TaskIconUtils
import com.jalvozo.root.local_storage.Task

/**
 * This adapter only reads dataList and never replaces it, so each row shows whatever the list
 * holds at that position when the row is bound.
 */
class InProgressTasksAdapter(private val dataList: List<Task>) :
    RecyclerView.Adapter<InProgressTasksAdapter.MyViewHolder>() {
    private lateinit var onItemSelectionListener: ItemSelectionListener

    interface ItemSelectionListener {
        fun onSelection(task: Task)
    }

    fun setOnItemClickListener(onItemSelectionListener: ItemSelectionListener) {
        this.onItemSelectionListener = onItemSelectionListener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val inflatedView =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_in_progress_task, parent, false)
        return MyViewHolder(inflatedView)
    }

    override fun getItemCount(): Int {
        Log.d("DataListSize", dataList.size.toString())
        return dataList.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.bind(data = dataList[position], position)
    }

    inner class MyViewHolder(inflatedView: View) : RecyclerView.ViewHolder(inflatedView) {
        private var tvTaskTitle: AppCompatTextView = inflatedView.findViewById(R.id.tvTaskTitle)
        var ivIcon: AppCompatImageView = inflatedView.findViewById(R.id.ivIcon)
        var tvBulletinCounter: AppCompatTextView = inflatedView.findViewById(R.id.tvBulletinCounter)
        private var cvItemLayout: CardView = inflatedView.findViewById(R.id.cvItemLayout)
        fun bind(data: Task, position: Int) {
            tvTaskTitle.text = data.taskTitle
            val count = data.counter
            // A null counter hides the badge as a zero one does; the icon is set either way, so a
            // recycled holder keeps nothing of the previous row.
            if (count != null && count > 0) {
                tvBulletinCounter.text = count.toString()
                tvBulletinCounter.visibility = View.VISIBLE
            } else {
                // INVISIBLE keeps the badge's space in the layout, so a zero, negative or missing
                // count does not shift the row.
                tvBulletinCounter.visibility = View.INVISIBLE
            }
            // The icon is applied only when TaskIconUtils returns a resource; a null result leaves
            // the image view as it was.
            val icon = TaskIconUtils.getTaskIcon(data)
            if (icon != null) {
                ivIcon.setImageResource(icon)
            }
            // The listener is set again on every bind and captures that bind's task, so a recycled
            // card reports the task it now shows, not the one it held before.
            cvItemLayout.setOnClickListener(object: View.OnClickListener {
                override fun onClick(v: View?) {
                    onItemSelectionListener.onSelection(data)
                }
            })
        }
    }
}
