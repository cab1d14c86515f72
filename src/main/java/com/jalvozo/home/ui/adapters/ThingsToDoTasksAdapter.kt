/*
 * Displays a fixed list of Task rows, each with its title and an icon from TaskIconUtils, and
 * reports taps back to the host. The list is given once in the constructor, and this class never
 * replaces the reference. Taps go to the ItemSelectionListener, which must be registered through
 * setOnItemClickListener before any row is tapped.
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

class ThingsToDoTasksAdapter(private val dataList: List<Task>) : RecyclerView.Adapter<ThingsToDoTasksAdapter.MyViewHolder>() {

    interface ItemSelectionListener{
        fun onSelection(position: Int, task: Task)
    }

    /**
     * lateinit: a tap before setOnItemClickListener throws UninitializedPropertyAccessException.
     */
    private lateinit var onItemSelectionListener: ItemSelectionListener

    fun setOnItemClickListener(onItemSelectionListener: ItemSelectionListener){
        this.onItemSelectionListener = onItemSelectionListener
    }

    // Inflate item layout and create ViewHolder
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_things_to_do_task, parent, false)
        return MyViewHolder(view)
    }

    // Bind data to ViewHolder
    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.bind(dataList[position], position)
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    // ViewHolder class
    inner class MyViewHolder(inflatedView: View) : RecyclerView.ViewHolder(inflatedView) {

        private var tvTaskTitle : AppCompatTextView = inflatedView.findViewById(R.id.tvTaskTitle)
        var ivIcon : AppCompatImageView = inflatedView.findViewById(R.id.ivIcon)
        var cvItemLayout : FrameLayout = inflatedView.findViewById(R.id.cvItemLayout)

        // Bind data to views
        fun bind(data: Task, position: Int) {

            tvTaskTitle.text = data.taskTitle

            // getTaskIcon may return null. In that case setImageResource is skipped and the image
            // view is left as it was.
            val taskIcon = TaskIconUtils.getTaskIcon(data)
            if ( taskIcon != null){
                ivIcon.setImageResource(taskIcon)
            }


            // bindingAdapterPosition is read when the row is tapped, so it reflects the row's
            // current place, while data is the Task captured at bind time.
            cvItemLayout.setOnClickListener{
                onItemSelectionListener.onSelection(bindingAdapterPosition, data)
            }
        }
    }
}
