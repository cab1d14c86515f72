/*
 * Binds paged Bulletin items to a RecyclerView and mixes two row kinds: bulletin rows showing a
 * message and time, and border rows that label a group as new or previous bulletins.
 * getItemViewType picks the kind from the item's isBorderView flag, onCreateViewHolder inflates
 * the matching layout, and onBindViewHolder casts the holder to that kind. All three methods
 * therefore have to agree on the two type constants. BulletinComparator lets the paging library
 * compare items when a new PagingData is submitted.
 */
package com.jalvozo.home.ui.adapters

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.jalvozo.home.R
import com.jalvozo.home.data.DateTime
import com.jalvozo.home.utils.DateTimeParser
import com.jalvozo.root.data.bulletins.Bulletin

class BulletinsAdapter : PagingDataAdapter<Bulletin, RecyclerView.ViewHolder>(BulletinComparator) {
    companion object {
        /**
         * These are the row-type codes returned by getItemViewType; onCreateViewHolder builds a
         * border row for any code other than ITEM_TYPE_BULLETINS.
         */
        private const val ITEM_TYPE_BULLETINS = 1
        private const val ITEM_TYPE_VIEW_BORDER = 2
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder
        if (viewType == ITEM_TYPE_BULLETINS) {
            Log.d("BulletinsApiTest", "onCreateViewHolder " + viewType)
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_bulletin, parent, false)
            holder = BulletinsViewHolder(view)
        } else {
            Log.d("BulletinsApiTest", "onCreateViewHolder " + viewType)
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_bulletin_border, parent, false)
            holder = BorderViewHolder(view)
        }
        return holder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The type is worked out again here and must equal the one the holder was created for, or
        // the cast below fails.
        if (getItemViewType(position) == ITEM_TYPE_BULLETINS) {
            Log.d("BulletinsApiTest", "onBindViewHolder 1")
            (holder as BulletinsViewHolder).bind(getItem(position)!!)
        }else if(getItemViewType(position) == ITEM_TYPE_VIEW_BORDER) {
            (holder as BorderViewHolder).bind(getItem(position)!!)
        }
    }

    override fun getItemViewType(position: Int): Int {
        // getItem returns null for a paging placeholder, so the !! requires that the paging source
        // supplies no placeholders.
        val model = getItem(position)!!
        if (model.isBorderView) {
            return ITEM_TYPE_VIEW_BORDER
        }
        return ITEM_TYPE_BULLETINS
    }

    /**
     * Two items count as the same row when their details text is equal, and only such pairs then
     * have their contents compared, by id.
     */
    object BulletinComparator : DiffUtil.ItemCallback<Bulletin>() {
        override fun areItemsTheSame(
            oldItem: Bulletin,
            newItem: Bulletin
        ): Boolean = oldItem.details == newItem.details

        override fun areContentsTheSame(
            oldItem: Bulletin,
            newItem: Bulletin
        ): Boolean {
            return oldItem.id == newItem.id
        }
    }

    inner class BulletinsViewHolder(inflatedView: View) : RecyclerView.ViewHolder(inflatedView) {
        private val view = inflatedView
        private val tvMessage: AppCompatTextView = view.findViewById(R.id.tvMessage)
        private val tvDateTime: AppCompatTextView = view.findViewById(R.id.tvDateTime)

        fun bind(data: Bulletin) {
            tvMessage.text = data.details

            // When createdAt is null, bind leaves the date text as it was and does not set it
            // here.
            data.createdAt?.let {
                val dateTime: DateTime? = DateTimeParser.parseDateTimeInHourOfDay(it)
                // If the parser returns null, both parts are interpolated as the literal text
                // null, giving "null, null".
                tvDateTime.text = "${dateTime?.time}, ${dateTime?.date}"
            }
        }
    }

    inner class BorderViewHolder(inflatedView: View) : RecyclerView.ViewHolder(inflatedView) {
        private val view = inflatedView
        private val tvBulletinsType: AppCompatTextView =
            view.findViewById(R.id.tvBulletinsType)

        fun bind(data: Bulletin) {
            // Only the exact title PreviousBulletin selects the previous-bulletins label; any
            // other title, including null, shows the new-bulletins label.
            if (data.borderViewTitle == "PreviousBulletin") {
                tvBulletinsType.text = tvBulletinsType.context.getString(R.string.previous_bulletins)
            } else {
                tvBulletinsType.text = tvBulletinsType.context.getString(R.string.new_bulletins)
            }
        }
    }
}
