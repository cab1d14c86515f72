/*
 * Lists profile option labels and reports the label of a tapped row to a single registered
 * ItemSelectionListener. onCreateViewHolder inflates the row layout, and onBindViewHolder hands
 * each string and its position to MyViewHolder.bind, which sets the text, chooses the colours and
 * attaches the click handler. The listener is held in a lateinit field, so setOnItemClickListener
 * has to be called before the user taps any row; otherwise reading the field throws
 * UninitializedPropertyAccessException.
 */
package com.jalvozo.home.ui.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.jalvozo.home.R

class ProfileOptionsAdapter(private val mContext: Context, val dataList: List<String>) :
    RecyclerView.Adapter<ProfileOptionsAdapter.MyViewHolder>() {

    private lateinit var onItemSelectionListener: ItemSelectionListener

    /**
     * Only one listener is kept, so a second call replaces the first.
     */
    fun setOnItemClickListener(onItemSelectionListener: ItemSelectionListener) {
        this.onItemSelectionListener = onItemSelectionListener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_profile_screen_options, parent, false)

        return MyViewHolder(view)
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.bind(dataList[position], position)
    }

    inner class MyViewHolder(inflatedView: View) : RecyclerView.ViewHolder(inflatedView) {

        private var tvOptionTitle: AppCompatTextView = inflatedView.findViewById(R.id.tvOptionTitle)
        private var ivArrowRight: AppCompatImageView = inflatedView.findViewById(R.id.ivArrowRight)
        private var flItemLayout: FrameLayout = inflatedView.findViewById(R.id.flItemLayout)

        fun bind(data: String, position: Int) {
            tvOptionTitle.text = data
            // The first option is shown in the error colour, the rest in the regular one.
            if (position == 0) {
                tvOptionTitle.setTextColor(
                    ContextCompat.getColor(
                        mContext.applicationContext,
                        R.color.error_text_color
                    )
                )
                ivArrowRight.setColorFilter(
                    ContextCompat.getColor(
                        mContext.applicationContext,
                        R.color.error_text_color
                    )
                )
            } else {
                // This branch is needed because rows are recycled: a view first bound at position
                // 0 would otherwise keep the error colour when it is reused for another option.
                tvOptionTitle.setTextColor(
                    ContextCompat.getColor(
                        mContext.applicationContext,
                        R.color.h2_text_color_lite
                    )
                )
                ivArrowRight.setColorFilter(
                    ContextCompat.getColor(
                        mContext.applicationContext,
                        R.color.h2_text_color_lite
                    )
                )
            }

            // The handler is set again on every bind and reads adapterPosition when the row is
            // tapped, not the position passed to bind. It therefore reports the item the row holds
            // at tap time, for example after an item has been inserted above it.
            flItemLayout.setOnClickListener {
                onItemSelectionListener.onSelection(dataList[adapterPosition])
            }
        }
    }

    interface ItemSelectionListener {
        fun onSelection(option: String)
    }
}
