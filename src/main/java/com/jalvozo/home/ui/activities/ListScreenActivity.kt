/*
 * Gives each list screen its shared setup. onCreate inflates layoutId and prepares the status bar
 * and toolbar. A subclass then attaches adapters with setList and hands its ViewModel's LiveData
 * to observe. Every ApiResponse posted there passes through consumeResponse, which toggles the
 * spinner and sends successes to onSuccess.
 */
package com.jalvozo.home.ui.activities

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.LiveData
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jalvozo.home.R
import com.jalvozo.root.BaseActivity
import com.jalvozo.root.data.ApiResponse
import com.jalvozo.root.data.Status

/**
 * A screen that shows what its ViewModel's ApiResponse LiveData delivers: the layout's toolbar
 * with a back arrow (toolBarTitle in the layout carries the title), progress_circular while
 * loading where the layout has one, and the message of a failure. Subclasses show a success.
 */
abstract class ListScreenActivity(private val layoutId: Int) : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before initToolBar, because its findViewById calls need the
        // inflated views.
        setContentView(layoutId)
        initStatusBar()
        initToolBar()
    }

    private fun initToolBar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.setNavigationIcon(com.jalvozo.root.R.drawable.ic_back_arrow_black)
        setSupportActionBar(toolbar)
        // Clears the action bar's own title so that the activity label is not drawn over the
        // toolbar.
        supportActionBar!!.title = ""
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
    }

    /**
     * When no layout manager is passed, a LinearLayoutManager stacks the rows vertically.
     */
    protected fun setList(
        recyclerViewId: Int,
        adapter: RecyclerView.Adapter<*>,
        layoutManager: RecyclerView.LayoutManager = LinearLayoutManager(this)
    ) {
        findViewById<RecyclerView>(recyclerViewId).apply {
            this.layoutManager = layoutManager
            itemAnimator = DefaultItemAnimator()
            this.adapter = adapter
        }
    }

    protected fun observe(apiResponse: LiveData<ApiResponse>) {
        // Tied to this activity's lifecycle, so updates arrive only while it is started, and a new
        // observer receives the latest value at once, for example after a rotation.
        apiResponse.observe(this, { consumeResponse(it) })
    }

    private fun consumeResponse(apiResponse: ApiResponse) {
        val progressBar: View? = findViewById(R.id.progress_circular)
        // Any status but LOADING hides the spinner, so a success or a failure both end it.
        progressBar?.visibility = if (apiResponse.status == Status.LOADING) View.VISIBLE else View.GONE
        when (apiResponse.status) {
            Status.SUCCESS -> onSuccess(apiResponse)
            // A failure whose message is null shows nothing.
            Status.FAILED, Status.ERROR -> apiResponse.message?.let { notifyLongMessage(it) }
            else -> {}
        }
    }

    protected abstract fun onSuccess(apiResponse: ApiResponse)
}
