/*
 * Turns a list of test names into plain text rows. It holds no state and reports no taps.
 */
package com.jalvozo.home.ui.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.jalvozo.home.R

/**
 * The names of the tests a medical centre offers, one per row, inside that centre's row.
 */
class MedicalTestListAdapter(private val testList: List<String>) :
    RecyclerView.Adapter<MedicalTestListAdapter.MyViewHolder>() {

    inner class MyViewHolder(inflatedView: View) : RecyclerView.ViewHolder(inflatedView) {
        private val tvTestName: AppCompatTextView = inflatedView.findViewById(R.id.tvTestName)

        fun bind(data: String) {
            tvTestName.text = data
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        // attachToRoot is false, so RecyclerView adds the view and the view takes its layout
        // params from parent.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_medical_test, parent, false)
        return MyViewHolder(view)
    }

    override fun getItemCount(): Int {
        // An empty list gives no rows, so a centre without tests shows an empty nested list.
        return testList.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.bind(testList[position])
    }
}
