/*
 * Supplies the load-state footer of a paged list. LoadStateAdapter shows a row only while the
 * state is Loading or Error, and bind decides which views are visible.
 */
package com.jalvozo.home.ui.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.isVisible
import androidx.paging.LoadState
import androidx.paging.LoadStateAdapter
import androidx.recyclerview.widget.RecyclerView
import com.jalvozo.home.R

/**
 * Footer of a paged list: a spinner while the next page loads; on failure a message and a retry
 * button that calls retry.
 */
class PagingLoadStateAdapter(private val retry: () -> Unit) :
    LoadStateAdapter<PagingLoadStateAdapter.MyViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, loadState: LoadState): MyViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_load_state, parent, false)
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyViewHolder, loadState: LoadState) {
        // Runs again when the state changes between Loading and Error, so one holder switches
        // between the spinner and the error views.
        holder.bind(loadState)
    }

    inner class MyViewHolder(inflatedView: View) : RecyclerView.ViewHolder(inflatedView) {
        private val progressBar: ProgressBar = inflatedView.findViewById(R.id.progressBar)
        private val tvErrorMessage: AppCompatTextView = inflatedView.findViewById(R.id.tvErrorMessage)
        private val btnRetry: Button = inflatedView.findViewById(R.id.btnRetry)

        init {
            // Wired once per holder, because the retry action does not depend on the state being
            // bound.
            btnRetry.setOnClickListener { retry() }
        }

        fun bind(loadState: LoadState) {
            // Loading shows only the spinner, and Error shows only the message and the button.
            progressBar.isVisible = loadState is LoadState.Loading
            tvErrorMessage.isVisible = loadState is LoadState.Error
            btnRetry.isVisible = loadState is LoadState.Error
        }
    }
}
