/*
 * Shows regulation documents by name and forwards a tapped document to an ItemSelectionListener,
 * but only when that document has a file. Each MyViewHolder registers itself as the click handler
 * once, when it is created, and bind only updates the name. The same handler therefore serves
 * whatever regulation a recycled row is showing. The listener is lateinit and must be set through
 * setOnItemClickListener before any row with a file is tapped.
 */
package com.jalvozo.home.ui.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.jalvozo.home.R
import com.jalvozo.root.data.fees_regulations_new.Regulation

class RegulationsListAdapter(private val documentList: List<Regulation>) :
    RecyclerView.Adapter<RegulationsListAdapter.MyViewHolder>() {

    private lateinit var onItemSelectionListener: ItemSelectionListener

    fun setOnItemClickListener(onItemSelectionListener: ItemSelectionListener) {
        this.onItemSelectionListener = onItemSelectionListener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_document_list, parent, false)

        return MyViewHolder(view)
    }

    override fun getItemCount(): Int {
        return documentList.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.bind(documentList[position])
    }

    interface ItemSelectionListener {
        fun onSelection(data: Regulation)
    }

    inner class MyViewHolder(inflatedView: View) : RecyclerView.ViewHolder(inflatedView),
        View.OnClickListener {

        private val tvDocumentName: AppCompatTextView =
            inflatedView.findViewById(R.id.tvDocumentName)
        private val flItemLayout: FrameLayout = inflatedView.findViewById(R.id.flItemLayout)

        init {
            // The handler is registered once per holder rather than on each bind, because onClick
            // looks up the row's current item itself.
            flItemLayout.setOnClickListener(this)
        }

        fun bind(data: Regulation) {
            tvDocumentName.text = data.documentName
        }

        override fun onClick(view: View?) {
            when (view?.id) {
                R.id.flItemLayout -> {
                    // Rows whose regulation has a null file do nothing when tapped.
                    // bindingAdapterPosition gives the item this row holds at the moment of the
                    // tap.
                    if (documentList[bindingAdapterPosition].file != null) {
                        onItemSelectionListener.onSelection(documentList[bindingAdapterPosition])
                    }
                }
            }
        }
    }
}
