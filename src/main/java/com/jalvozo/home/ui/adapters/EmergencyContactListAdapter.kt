/*
 * Shows a list of emergency contact centres, each row with a name, clickable phone numbers and
 * clickable email addresses. Lists go in through submitListData to an AsyncListDiffer, which diffs
 * old and new entries off the main thread using the item callback and then tells this adapter
 * which rows to rebind. Each row joins its numbers, and separately its addresses, into one
 * TextView with one clickable span per entry. A tap on a span goes to the listener from
 * setOnItemClickListener, which must be set before any tap because the field is lateinit.
 */
package com.jalvozo.home.ui.adapters

import android.graphics.Color
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.jalvozo.home.R
import com.jalvozo.home.data.emergency_contact.EmergencyContactData

class EmergencyContactListAdapter
    : RecyclerView.Adapter<EmergencyContactListAdapter.MyViewHolder>() {

    private lateinit var onItemSelectionListener: ItemSelectionListener
    private val diffUtilsCallBack = object : DiffUtil.ItemCallback<EmergencyContactData>() {
        override fun areItemsTheSame(
            oldItem: EmergencyContactData,
            newItem: EmergencyContactData
        ): Boolean {
            // Rows are matched by centre name alone, so two entries with the same name count as
            // one item when the differ looks for moves and changes.
            return oldItem.contactCenterName == newItem.contactCenterName
        }

        override fun areContentsTheSame(
            oldItem: EmergencyContactData,
            newItem: EmergencyContactData
        ): Boolean {
            // Every field is compared, so a changed number or address under the same id rebinds
            // the row.
            return oldItem == newItem
        }
    }
    // getItemCount and onBindViewHolder both read differ.currentList, which changes only once the
    // differ has finished a diff and sent the updates to this adapter.
    var differ = AsyncListDiffer(this, diffUtilsCallBack)
    interface ItemSelectionListener {
        fun onEmailClick(data: String)
        fun onContactClick(data: String)
    }

    // Replaces any earlier listener; every span reads this field at tap time, so the newest
    // listener also gets taps on rows bound before this call.
    fun setOnItemClickListener(onItemSelectionListener: ItemSelectionListener) {
        this.onItemSelectionListener = onItemSelectionListener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val inflatedView =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_emergency_contact_list, parent, false)
        return MyViewHolder(inflatedView)
    }

    override fun getItemCount(): Int {
        return differ.currentList.size
    }

    // The divider is hidden only at the last position; with 3 contacts, rows 0 and 1 show it and
    // row 2 does not. The else branch is needed because a recycled holder may come back with its
    // divider hidden.
    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.bind(data = differ.currentList[position])
        if (position == (differ.currentList.size - 1))
            holder.viewBorder.visibility = View.GONE
        else
            holder.viewBorder.visibility = View.VISIBLE
    }

    // The diff runs asynchronously, so currentList may still hold the previous list right after
    // this returns.
    fun submitListData(dataList: List<EmergencyContactData>) {
        differ.submitList(dataList)
    }

    inner class MyViewHolder(inflatedView: View) : RecyclerView.ViewHolder(inflatedView) {

        private val tvCallCenterName: AppCompatTextView =
            inflatedView.findViewById(R.id.tvCallCenterName)
        private var llItemLayout: LinearLayoutCompat = inflatedView.findViewById(R.id.llItemLayout)
        private val tvContact: AppCompatTextView = inflatedView.findViewById(R.id.tvContact)
        private val tvEmailAddress: AppCompatTextView = inflatedView.findViewById(R.id.tvEmailAddress)
        private val ivContact: AppCompatImageView = inflatedView.findViewById(R.id.ivContact)
        private val ivEmail: AppCompatImageView = inflatedView.findViewById(R.id.ivEmail)
        val viewBorder: View = inflatedView.findViewById(R.id.viewBorder)

        /**
         * Each optional list sets the visibility of its icon and text as a pair: a null list hides
         * both, while a non-null empty list shows the icon next to empty text. Both branches set
         * visibility because a recycled holder may still carry another row's state.
         */
        fun bind(data: EmergencyContactData) {
            tvCallCenterName.text = data.contactCenterName

            val contactNumber = data.contactNumbers
            if(contactNumber != null) {
                ivContact.visibility = View.VISIBLE
                tvContact.visibility = View.VISIBLE
                setMultilineSpannableText(tvContact, contactNumber)
            } else {
                ivContact.visibility = View.GONE
                tvContact.visibility = View.GONE
            }

            val emailAddress = data.emailAddresses
            if(emailAddress != null) {
                ivEmail.visibility = View.VISIBLE
                tvEmailAddress.visibility = View.VISIBLE
                setMultilineSpannableText(tvEmailAddress, emailAddress)
            } else {
                ivEmail.visibility = View.GONE
                tvEmailAddress.visibility = View.GONE
            }
        }

        /**
         * This text is made multi lined and made clickable
         *
         * @param data
         */
        private fun setMultilineSpannableText(textView: AppCompatTextView, data: List<String>) {
            val spannableBuilder = SpannableStringBuilder()
            // Items go on lines of their own, and each span covers exactly the item just appended.
            // For example, after "123" and then "45", the second span runs from 4 to 6.
            data.forEachIndexed { index, item ->
                if (index > 0) spannableBuilder.append("\n")
                spannableBuilder.append(item)
                val clickableSpan = MyClickableSpan(item)
                spannableBuilder.setSpan(
                    clickableSpan,
                    spannableBuilder.length - item.length,
                    spannableBuilder.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            // LinkMovementMethod passes touches on the text to the ClickableSpan under them;
            // without it the spans are drawn but onClick never runs.
            textView.movementMethod = LinkMovementMethod.getInstance()
            textView.setText(spannableBuilder, TextView.BufferType.SPANNABLE)
        }

        /**
         * Holds a single number or address, so a tap reports only the line that was touched, not
         * the whole text.
         */
        inner class MyClickableSpan(var item: String): ClickableSpan() {
            override fun onClick(widget: View) {
                Log.d("SpanClickTest", "$item ")
                // Both text views use the same span class, so the id of the clicked view picks the
                // callback; a view with any other id gets none.
                when(widget.id) {
                    R.id.tvContact -> {
                        onItemSelectionListener.onContactClick(item)
                    }
                    R.id.tvEmailAddress -> {
                        onItemSelectionListener.onEmailClick(item)
                    }
                }
            }

            /**
             * Replaces the default link style with a fixed colour and an underline for every entry
             * in both views.
             */
            override fun updateDrawState(textPaint: TextPaint) {
                textPaint.color = Color.parseColor("#313131")
                textPaint.setUnderlineText(true)
            }
        }
    }
}
