/*
 * Lists a fixed set of search items by title in a RecyclerView and reports a tap on a row to a
 * listener, together with that row's item. The list is taken at construction and never replaced,
 * so the item count and positions stay as given. setOnItemClickListener must run before any row is
 * tapped.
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

class MasterSearchBmetStepListAdapter(private val dataList: List<MasterSearchItem>) :
    RecyclerView.Adapter<MasterSearchBmetStepListAdapter.MyViewHolder>() {

    /**
     * Uninitialized until setOnItemClickListener runs; a row tap before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var onItemSelectionListener: ItemSelectionListener

    fun setOnItemClickListener(onItemSelectionListener: ItemSelectionListener) {
        this.onItemSelectionListener = onItemSelectionListener
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): MasterSearchBmetStepListAdapter.MyViewHolder {
        val inflatedView: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_bmet_steps, parent, false)
        return MyViewHolder(inflatedView)
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val data: MasterSearchItem = dataList[position]
        holder.bind(data)
    }

    inner class MyViewHolder(inflatedView: View) : RecyclerView.ViewHolder(inflatedView) {

        private var tvStepTitle: AppCompatTextView = inflatedView.findViewById(R.id.tvStepTitle)
        var ivTick: AppCompatImageView = inflatedView.findViewById(R.id.ivTick)
        var flItemLayout: FrameLayout = inflatedView.findViewById(R.id.flItemLayout)

        fun bind(data: MasterSearchItem) {
            tvStepTitle.text = data.itemTitle
            // The click listener is replaced on every bind and captures the item passed in, so a
            // recycled holder always reports the item it currently shows.
            flItemLayout.setOnClickListener { onItemSelectionListener.onSelection(data) }
        }
    }

    interface ItemSelectionListener {
        fun onSelection(task: MasterSearchItem)
    }
}
