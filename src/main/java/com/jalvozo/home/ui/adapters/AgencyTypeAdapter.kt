/*
 * Shows a list of strings as cards and reports which string the user taps. The holder's click
 * handler looks the string up again in the adapter's list and passes it to the
 * ItemSelectionListener. That listener must be registered through setOnItemClickListener before
 * the first tap.
 */
package com.jalvozo.home.ui.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.jalvozo.home.R

class AgencyTypeAdapter (
    private val dataList: List<String>,
) : RecyclerView.Adapter<AgencyTypeAdapter.MyViewHolder>() {
    /**
     * Declared lateinit with no default, so reading it before setOnItemClickListener has run
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var onItemSelectionListener: ItemSelectionListener
    interface ItemSelectionListener {
        fun onSelection(data: String)
    }
    fun setOnItemClickListener(onItemSelectionListener: ItemSelectionListener){
        this.onItemSelectionListener = onItemSelectionListener
    }

    inner class MyViewHolder(inflatedView: View): RecyclerView.ViewHolder( inflatedView) {
        private val tvCountryTitle: AppCompatTextView = inflatedView.findViewById<AppCompatTextView>(R.id.tvCountryTitle)
        var cvItemLayout: CardView = inflatedView.findViewById<CardView>(R.id.cvItemLayout)
        fun bind(data: String, position: Int){
            tvCountryTitle.text = data
            // The handler reads adapterPosition when clicked rather than the position given to
            // bind, so the reported string follows the holder's current place in the list.
            cvItemLayout.setOnClickListener{
                this@AgencyTypeAdapter.onItemSelectionListener.onSelection(this@AgencyTypeAdapter.dataList[adapterPosition])
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_agency_type, parent, false)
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
