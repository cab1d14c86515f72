/*
 * Displays each DocumentFile of a fixed list as one row showing its documentName, and reports taps
 * on rows to a caller-supplied ItemSelectionListener. onBindViewHolder copies the name into a
 * holder, and the holder's click handler looks the document up again by position before notifying.
 */
package com.jalvozo.home.ui.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.jalvozo.home.R
import com.jalvozo.home.data.fees_regulations.regulations.DocumentFile

class DocumentListAdapter(private val documentList: List<DocumentFile>) : RecyclerView.Adapter<DocumentListAdapter.MyViewHolder>() {

    /**
     * Must be set through setOnItemClickListener before any row is tapped; reading it unset throws
     * UninitializedPropertyAccessException.
     */
    private  lateinit var onItemSelectionListener: ItemSelectionListener
    fun setOnItemClickListener(onItemSelectionListener: ItemSelectionListener){
        this.onItemSelectionListener = onItemSelectionListener
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val inflatedView =
            LayoutInflater.from(parent.context).inflate(R.layout.item_document_list, parent, false)
        return MyViewHolder(inflatedView)
    }

    override fun getItemCount(): Int {
        return documentList.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val bindData = documentList[position]
        holder.bind(bindData)
    }

    inner class MyViewHolder(inflatedView: View) :
        RecyclerView.ViewHolder(inflatedView), View.OnClickListener {

        private val tvDocumentName: AppCompatTextView =
            inflatedView.findViewById(R.id.tvDocumentName)
        private val flItemLayout: FrameLayout = inflatedView.findViewById(R.id.flItemLayout)

        init {
            // Registered once per holder rather than on each bind; onClick resolves the document
            // from bindingAdapterPosition, so a recycled holder reports the item it now shows.
            flItemLayout.setOnClickListener(this)
        }

        fun bind(data: DocumentFile) {
            tvDocumentName.text = data.documentName
        }

        override fun onClick(view: View?) {
            if (view?.id == R.id.flItemLayout){
                // Taps on documents whose file is null are ignored, so the listener only receives
                // items with a file.
                if (documentList[bindingAdapterPosition].file != null) {
                    onItemSelectionListener.onSelection(documentList[bindingAdapterPosition])
                }
            }
        }

    }
    interface ItemSelectionListener {
        fun onSelection(data: DocumentFile)
    }

}
