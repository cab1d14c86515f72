/*
 * Binds each MasterSearchItem to a row with its title and drawable icon, and hands the tapped
 * row's item to the registered listener.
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
import com.jalvozo.root.data.master_search.MasterSearchItem

/**
 * Task rows of the master search: the task's icon and title. The list is the caller's; it refills
 * that list and calls notifyDataSetChanged.
 */
class MasterSearchTaskListAdapter(private val dataList: List<MasterSearchItem>) :
    RecyclerView.Adapter<MasterSearchTaskListAdapter.MyViewHolder>() {

    /**
     * Must be set through setOnItemClickListener before any row is tapped, or reading this
     * lateinit throws.
     */
    private lateinit var onItemSelectionListener: ItemSelectionListener

    /**
     * Rows already bound also use a replacement listener, because their click handlers read this
     * field only when tapped.
     */
    fun setOnItemClickListener(onItemSelectionListener: ItemSelectionListener) {
        this.onItemSelectionListener = onItemSelectionListener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        // Inflated against parent without attaching, so the row gets the RecyclerView's layout
        // params and RecyclerView adds it itself.
        val inflatedView: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_master_search_task, parent, false)
        return MyViewHolder(inflatedView)
    }

    override fun getItemCount(): Int {
        // Reads the caller's list every time, so a refill appears after notifyDataSetChanged.
        return dataList.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.bind(dataList[position])
    }

    inner class MyViewHolder(inflatedView: View) : RecyclerView.ViewHolder(inflatedView) {

        private val tvTaskTitle: AppCompatTextView = inflatedView.findViewById(R.id.tvTaskTitle)
        private val ivIcon: AppCompatImageView = inflatedView.findViewById(R.id.ivIcon)
        private val flItemLayout: FrameLayout = inflatedView.findViewById(R.id.flItemLayout)

        fun bind(data: MasterSearchItem) {
            tvTaskTitle.text = data.itemTitle
            // icon is a drawable resource id.
            ivIcon.setImageResource(data.icon)
            // Captures the item bound now, so a recycled row reports the item it currently shows.
            flItemLayout.setOnClickListener { onItemSelectionListener.onSelection(data) }
        }
    }

    interface ItemSelectionListener {
        fun onSelection(itemMasterSearchItem: MasterSearchItem)
    }
}
