/*
 * Shows a searchable, paged list of bulletins in a bottom sheet, with a welcome panel showing the
 * current time whenever a load finishes with no items. setupDialog inflates the layout, sizes the
 * sheet, binds the views, builds the adapter, wires the search box and then starts collecting
 * PagingData for a null query into that adapter. The bulletinsJob field is shared between
 * setupDialog and the search listener: each text change cancels the running collection and starts
 * one for the new text. A load-state listener on the adapter switches between the list and the
 * welcome panel, and onDestroy reports onDone to an optional listener.
 */
package com.jalvozo.home.ui.fragments.bulletins

import android.app.Dialog
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.EditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.appcompat.widget.SearchView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.paging.LoadState
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jalvozo.home.R
import com.jalvozo.home.data.DateTime
import com.jalvozo.home.ui.adapters.BulletinsAdapter
import com.jalvozo.home.ui.adapters.PagingLoadStateAdapter
import com.jalvozo.home.utils.DateTimeParser
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.collectLatest

class BulletinsBottomSheetDialogFragment : BottomSheetDialogFragment() {

    lateinit var llCross: LinearLayoutCompat
    lateinit var rvBulletinsList: RecyclerView
    private var onDialogButtonClickListener: OnDialogButtonClickListener? = null
    private lateinit var llWelcomeMessage: LinearLayoutCompat
    private lateinit var tvWelcomeMessageDateTime: AppCompatTextView
    lateinit var mSearchView: SearchView
    private lateinit var mAdapter: BulletinsAdapter
    private lateinit var bulletinsViewModel: BulletinsViewModel
    /**
     * The one collection currently feeding mAdapter; the initial null-query job is stored here, so
     * the first text change cancels it.
     */
    private var bulletinsJob: Job? = null

    companion object {
        fun newInstance(): BulletinsBottomSheetDialogFragment {
            return BulletinsBottomSheetDialogFragment()
        }
    }

    /**
     * Dragging the sheet fully down hides it, and this callback then dismisses the fragment so the
     * dialog does not stay open with nothing visible.
     */
    private val mBottomSheetBehaviorCallback: BottomSheetBehavior.BottomSheetCallback =
        object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    dismiss()
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {}
        }

    /**
     * Optional; while it is null, destruction notifies nobody.
     */
    fun setDialogButtonClickListener(onDialogButtonClickListener: OnDialogButtonClickListener) {
        this.onDialogButtonClickListener = onDialogButtonClickListener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.ProfileBottomSheetDialogTheme)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs on every destruction, whether from the cross, a drag to hidden or another
        // dismissal, so onDone is not tied to a particular button.
        onDialogButtonClickListener?.onDone()
    }

    /**
     * The order of steps matters: the sheet behaviour can be read only after setContentView
     * attaches the content to its container, and mAdapter is lateinit, so setBulletinsAdapter must
     * run before the collection and the load-state listener use it.
     */
    override fun setupDialog(dialog: Dialog, style: Int) {
        super.setupDialog(dialog, style)
        val contentView =
            View.inflate(activity, R.layout.bottom_sheet_bulletins_dialog, null)
        dialog.setContentView(contentView)
        initBottomSheetBehaviour(contentView)

        llCross = contentView.findViewById<View>(R.id.llCross) as LinearLayoutCompat
        mSearchView = contentView.findViewById<View>(R.id.searchView) as SearchView
        rvBulletinsList = contentView.findViewById<View>(R.id.rvBulletinsList) as RecyclerView
        llWelcomeMessage = contentView.findViewById<View>(R.id.llWelcomeMessage) as LinearLayoutCompat
        tvWelcomeMessageDateTime = contentView.findViewById<View>(R.id.tvWelcomeMessageDateTime) as AppCompatTextView

        llCross.setOnClickListener { v: View? ->
            dialog.dismiss()
        }

        setBulletinsAdapter()
        initSearchView()

        bulletinsViewModel = ViewModelProvider(this)[BulletinsViewModel::class.java]
        // Collection runs in this fragment's scope, so it ends when the sheet is destroyed.
        // collectLatest drops an unfinished submitData when a newer PagingData arrives.
        bulletinsJob = lifecycleScope.launch {
            bulletinsViewModel.fetchBulletins(null).collectLatest { pagingData ->
                mAdapter.submitData(pagingData)
            }
        }

        // This fires on every load-state change. While refresh is Loading, nothing changes. Once
        // refresh is NotLoading or Error, an adapter with zero items shows the welcome panel
        // instead of the list, so a failed first load also shows the panel.
        mAdapter.addLoadStateListener { loadState ->
            if (loadState.refresh == LoadState.Loading) {
                Log.d("BulletinsApiTest", "BulletinFragment loading")
            } else {
                if (mAdapter.itemCount == 0) {
                    setWelcomeMessageWhenNoBulletins()
                } else {
                    llWelcomeMessage.visibility = View.GONE
                    rvBulletinsList.visibility = View.VISIBLE
                }
                Log.d("BulletinsApiTest", "BulletinFragment hide")
            }
        }

    }

    private fun setWelcomeMessageWhenNoBulletins() {

        llWelcomeMessage.visibility = View.VISIBLE
        rvBulletinsList.visibility = View.GONE

        // Locale.US keeps the digits and separators fixed on any device, so the parser always gets
        // text in this pattern; HH is a 24-hour field, so 3:05:09 pm is written as 15:05:09.
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
        val currentDate = Calendar.getInstance().time
        val formattedDateTime = sdf.format(currentDate)
        Log.d("formattedDateTimeTest", formattedDateTime)

        // The current time is formatted and then parsed again, so that the panel takes its time
        // and date text from DateTimeParser.
        val dateTime: DateTime? = DateTimeParser.parseDateTimeInHourOfDay(formattedDateTime)
        tvWelcomeMessageDateTime.text = "${dateTime?.time}, ${dateTime?.date}"

    }

    private fun setBulletinsAdapter() {
        mAdapter = BulletinsAdapter()
        rvBulletinsList.layoutManager = LinearLayoutManager(rvBulletinsList.context)
        rvBulletinsList.itemAnimator = DefaultItemAnimator()
        rvBulletinsList.setHasFixedSize(true)
        // withLoadStateFooter wraps mAdapter with a footer adapter, so the RecyclerView holds the
        // wrapper, while submitData, itemCount and the footer's retry all go to mAdapter itself.
        rvBulletinsList.adapter = mAdapter.withLoadStateFooter(
            footer = PagingLoadStateAdapter { mAdapter.retry() }
        )
    }

    private fun initBottomSheetBehaviour(contentView: View) {
        // The content's parent is the sheet container, whose CoordinatorLayout params carry the
        // BottomSheetBehavior; these casts throw if the layout is placed anywhere else.
        val params = (contentView.parent as View).layoutParams
        val behavior = (params as CoordinatorLayout.LayoutParams).behavior
        val bottomSheetBehavior = behavior as BottomSheetBehavior<View>
        // The peek height is 84.3% of the screen height; for example, a 2000 px tall display gives
        // 1686 px.
        bottomSheetBehavior.peekHeight =
            (activity!!.resources.displayMetrics.heightPixels * 0.843).toInt()
        if (bottomSheetBehavior is BottomSheetBehavior<*>) {
            bottomSheetBehavior.addBottomSheetCallback(mBottomSheetBehaviorCallback)
        }
    }

    private fun initSearchView() {

        // This is the EditText inside the AppCompat SearchView, found by its library id, so that
        // the hint, text colour, font and size can be styled directly.
        val search = mSearchView.findViewById<EditText>(androidx.appcompat.R.id.search_src_text)

        search.setHintTextColor(
            ContextCompat.getColor(
                context!!.applicationContext,
                R.color.h2_text_color
            )
        )

        search.setTextColor(
            ContextCompat.getColor(
                context!!.applicationContext,
                R.color.title_text_color
            )
        )

        search.typeface = ResourcesCompat.getFont(
            context!!.applicationContext,
            R.font.sf_pro_regular
        )

        // The TextView textSize setter takes scaled pixels, so this is 14sp.
        search.textSize = 14F

        mSearchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                Log.d("SearchTestBulletin", "onQueryTextSubmit query $query")
                // Submitting does not reload anything, because text changes alone drive the query.
                // Returning false leaves the SearchView's default submit handling in place.
                return false
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                Log.d("SearchTestBulletin", "onQueryTextChange newText $newText")
                // Each text change replaces the running collection with one for the new query. A
                // null or empty newText is passed through unchanged, as the initial null load is.
                bulletinsJob?.cancel()
                // For example, typing "ab" starts a collection for "a" and then one for "ab", and
                // the "a" job is cancelled before the second one starts.
                bulletinsJob = lifecycleScope.launch {
                    bulletinsViewModel.fetchBulletins(newText).collectLatest { pagingData ->
                        mAdapter.submitData(pagingData)
                    }
                }
                return false
            }
        })
    }

    /**
     * Within this class, only onDone is invoked, from onDestroy.
     */
    interface OnDialogButtonClickListener {

        fun onDone()

        fun onCancel()

    }
}
