/*
 * Lists tasks with a title and icon and passes the tapped Task to an ItemSelectionListener. For
 * each row the holder sets the text and asks TaskIconUtils for an icon. It also makes the whole
 * frame clickable and sends the tap to the listener registered through setOnItemClickListener.
 */
package com.jalvozo.home.ui.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.jalvozo.home.R
import com.jalvozo.home.utils.TaskIconUtils
import com.jalvozo.root.local_storage.Task

class CompletedTasksAdapter (
    private val dataList: List<Task>,
) : RecyclerView.Adapter<CompletedTasksAdapter.MyViewHolder>() {
    /**
     * This must be set before any row is tapped, because the lateinit field throws
     * UninitializedPropertyAccessException if it is read while unset.
     */
    private lateinit var onItemSelectionListener: ItemSelectionListener
    interface ItemSelectionListener {
        fun onSelection(task: Task)
    }
    fun setOnItemClickListener(onItemSelectionListener: ItemSelectionListener){
        this.onItemSelectionListener = onItemSelectionListener
    }

    inner class MyViewHolder(inflatedView: View): RecyclerView.ViewHolder( inflatedView) {
        private val tvTaskTitle: AppCompatTextView = inflatedView.findViewById<AppCompatTextView>(R.id.tvTaskTitle)
        var ivIcon: AppCompatImageView = inflatedView.findViewById<AppCompatImageView>(R.id.ivIcon)
        var flItemLayout: FrameLayout = inflatedView.findViewById<FrameLayout>(R.id.flItemLayout)
        fun bind(data: Task, position: Int){
            tvTaskTitle.text = data.taskTitle
            // When TaskIconUtils returns no resource, the image view is not touched here.
            TaskIconUtils.getTaskIcon(data)?.let {
                ivIcon.setImageResource(it)
            }
            // The lambda captures the Task passed to bind, and each rebind replaces it with the
            // row's current item.
            flItemLayout.setOnClickListener{
                this@CompletedTasksAdapter.onItemSelectionListener.onSelection(data)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_completed_task, parent, false)
        return MyViewHolder(view)
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val itemData = dataList[position]
        holder.bind(itemData, position)
    }
}
