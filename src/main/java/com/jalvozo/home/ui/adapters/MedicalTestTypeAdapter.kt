/*
 * Binds each label string to a card and passes the tapped card's label to the listener given to
 * setOnItemClickListener, which is read at tap time.
 */
package com.jalvozo.home.ui.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.jalvozo.home.R

/**
 * One card per medical test type label; the tapped label is reported through
 * ItemSelectionListener.
 */
class MedicalTestTypeAdapter(private val dataList: List<String>) :
    RecyclerView.Adapter<MedicalTestTypeAdapter.MyViewHolder>() {

    /**
     * Must be set through setOnItemClickListener before any tap, or the click throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var onItemSelectionListener: ItemSelectionListener

    interface ItemSelectionListener {
        fun onSelection(data: String)
    }

    /**
     * A later call replaces the listener for rows already shown as well.
     */
    fun setOnItemClickListener(onItemSelectionListener: ItemSelectionListener) {
        this.onItemSelectionListener = onItemSelectionListener
    }

    inner class MyViewHolder(inflatedView: View) : RecyclerView.ViewHolder(inflatedView) {
        private val tvTestType: AppCompatTextView = inflatedView.findViewById(R.id.tvTestType)
        private val cvItemLayout: CardView = inflatedView.findViewById(R.id.cvItemLayout)

        fun bind(data: String) {
            tvTestType.text = data
            // Captures this bind's label, so a recycled card reports the label it now shows.
            // Duplicate labels report equal strings.
            cvItemLayout.setOnClickListener { onItemSelectionListener.onSelection(data) }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        // Inflated unattached so that RecyclerView can add the card with the parent's layout
        // params.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_medical_test_type, parent, false)
        return MyViewHolder(view)
    }

    override fun getItemCount(): Int {
        // Follows dataList, which this adapter only reads.
        return dataList.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.bind(dataList[position])
    }
}
