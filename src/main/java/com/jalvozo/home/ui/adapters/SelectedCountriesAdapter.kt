/*
 * Displays the chosen destination countries as rows, each showing a name and a flag emoji; no
 * click or selection handling is wired up here. onBindViewHolder takes the item at the bound
 * position, and MyViewHolder.bind fills both text views, turning the country code into an emoji
 * through FlagUtils.countryCodeToEmoji. Both steps write a debug log line under the ItemTest tag,
 * so each bind produces two log entries.
 */
package com.jalvozo.home.ui.adapters

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.emoji.widget.EmojiTextView
import androidx.recyclerview.widget.RecyclerView

import com.jalvozo.home.R
import com.jalvozo.home.data.SelectedItemsHolder
import com.jalvozo.home.data.selected_skills_country.ExpatDesiredCountry
import com.jalvozo.root.utils.FlagUtils

class SelectedCountriesAdapter(
    private val mContext: Context,
    private val dataList: List<ExpatDesiredCountry>
) :
    RecyclerView.Adapter<SelectedCountriesAdapter.MyViewHolder>() {

    private var toastDisplayListener: ToastDisplayListener? = null

    fun setToastDisplayListener(toastDisplayListener: ToastDisplayListener) {
        this.toastDisplayListener = toastDisplayListener
    }

    inner class MyViewHolder(inflatedView: View) : RecyclerView.ViewHolder(inflatedView) {

        private val tvCountryName: AppCompatTextView = inflatedView.findViewById(R.id.tvCountryName)
        /**
         * EmojiTextView is used so that flag characters are drawn through the androidx emoji
         * support library.
         */
        private val tvCountryEmoji: EmojiTextView = inflatedView.findViewById(R.id.tvCountryEmoji)
        private var rlShapeView: RelativeLayout = inflatedView.findViewById(R.id.rlShapeView)
        var llItemLayout: LinearLayoutCompat = inflatedView.findViewById(R.id.llItemLayout)

        fun bind(data: ExpatDesiredCountry) {
            Log.d("ItemTest", "bind ${data.title}")
            tvCountryName.text = data.title
            // The code is turned into text with toString before conversion, so the emoji helper
            // always receives a String whatever the field's type.
            tvCountryEmoji.text = FlagUtils.countryCodeToEmoji(data.code.toString())
        }

        private fun isItemSelected(item: ExpatDesiredCountry): Boolean {
            for (x in SelectedItemsHolder.selectedCountries) {
                if (item == x) {
                    return true
                }
            }

            return false
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_selected_country_layout, parent, false)

        return MyViewHolder(view)
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val item = dataList[position]
        // Logs the position together with the title, which helps match adapter positions to list
        // entries while debugging.
        Log.d("ItemTest", "Position: $position ${item.title}")
        holder.bind(item)
    }

    interface ToastDisplayListener {
        fun showToast()
    }
}
