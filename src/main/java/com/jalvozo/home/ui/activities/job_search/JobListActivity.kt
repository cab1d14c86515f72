/*
 * Shows a fixed set of job entries in a RecyclerView and narrows them by job title as the user
 * types in a SearchView. onCreate calls initView, whose setAdapter step fills allDataList from
 * getJobList and displays it. initSearchView then subscribes to the search text. Each non-empty
 * query is matched against allDataList, and the result goes through the search observer into
 * resetAdapterData. An empty query sends allDataList straight back to resetAdapterData.
 * allDataList is the shared source for both the initial display and every search, and searching
 * never changes it.
 */
package com.jalvozo.home.ui.activities.job_search

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.EditText
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import com.jalvozo.home.R
import com.jalvozo.home.data.job_search.JobData
import com.jalvozo.home.ui.adapters.JobListAdapter
import com.jalvozo.root.BaseActivity
import com.jalvozo.root.local_storage.AppDatabase
import com.jalvozo.root.utils.RxSearchObservable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_job_list.*
import java.util.concurrent.TimeUnit

class JobListActivity : BaseActivity(), View.OnClickListener {

    private lateinit var mAdapter: JobListAdapter
    private var hasItemLoadedAfterLocationFound = false
    /**
     * Full list, filled once in setAdapter. It is the input for every search and is shown again
     * whenever the query is cleared.
     */
    var allDataList: MutableList<JobData> = mutableListOf()
    /**
     * Nothing in this class adds to this list. Passing it to resetAdapterData when a search has no
     * match hides the list and shows the empty layout.
     */
    var emptyDataList: MutableList<JobData> = mutableListOf()
    /**
     * Holds the search subscription created in initSearchView, typed to receive whole filtered
     * lists rather than single items.
     */
    private var disposableObserver: DisposableObserver<List<JobData>>? = null
    /**
     * Collects the database subscription made in changeTaskStatus.
     */
    private val compositeDisposable = CompositeDisposable()
    /**
     * The database is obtained on first access only, so screens that never touch it never open it.
     */
    private val appDatabase by lazy { AppDatabase.invoke(this) }

    companion object {
        /**
         * Builds a plain explicit intent with no extras, so the screen needs no input to start.
         */
        fun getStarterIntent(context: Context): Intent {
            return Intent(context, JobListActivity::class.java)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_job_list)
        initView()
    }

    /**
     * setAdapter must run before initSearchView so that allDataList is already filled when the
     * first query arrives; otherwise every search would match nothing.
     */
    private fun initView() {
        initStatusBar()
        initToolBar()
        setAdapter()
        initSearchView()
        initListeners()
    }

    private fun initListeners() {
    }

    private fun initToolBar() {
        toolBarTitle.text = getString(R.string.title_job_search)

        toolbar.setNavigationIcon(com.jalvozo.root.R.drawable.ic_back_arrow_black)
        setSupportActionBar(toolbar)
        // The action bar title is blanked so that the toolBarTitle view set above is the only
        // visible title. The !! assertions hold because setSupportActionBar has just installed the
        // toolbar.
        supportActionBar!!.title = ""
        supportActionBar!!.setDisplayShowTitleEnabled(true)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

    }


    override fun onClick(v: View?) {
        when (v?.id) {
        }
    }

    /**
     * Updates a task's status through taskDao on the io scheduler. On success the activity is
     * finished, while a failure is only logged and the screen stays open.
     */
    private fun changeTaskStatus(taskStatus: String, taskID: Int) {
        compositeDisposable.add(
            appDatabase.taskDao().changeTaskStatus(taskStatus, 0, taskID)
                .subscribeOn(Schedulers.io())
                .subscribe({
                    finish()
                    Log.d("AppDbTesting", "taskStatusChanged")
                }, { throwable ->
                    Log.d("AppDbTesting", "IsInserted ${throwable.localizedMessage}")
                })
        )
    }

    private fun setAdapter() {
        mAdapter = JobListAdapter()
        rvJobList.apply {
            layoutManager = LinearLayoutManager(this@JobListActivity)
            itemAnimator = DefaultItemAnimator()
            adapter = mAdapter
        }

        // The clicked child view's id decides the response: flLeft and flRight each show a toast,
        // and taps on any other id are ignored.
        mAdapter.setOnItemClickListener(object : JobListAdapter.ItemSelectionListener {
            override fun onSelection(view: View, data: JobData) {
                when (view.id) {
                    R.id.flLeft -> {
                        notifyShortMessage("No more job info found!")
                    }

                    R.id.flRight -> {
                        notifyShortMessage("Job application successful!")
                    }
                }
            }
        })
        // Clearing first keeps repeated calls from duplicating entries in the shared list.
        allDataList.clear()
        allDataList.addAll(getJobList())
        resetAdapterData(allDataList)


    }

    /**
     * Hands the list to the adapter, then makes exactly one of the list or the empty layout
     * visible. For example, a search with no match passes emptyDataList, which has size 0, so
     * rvJobList becomes GONE and emptyLayout becomes VISIBLE.
     */
    internal fun resetAdapterData(dataList: List<JobData>) {
        mAdapter.submitListData(dataList)
        if (dataList.isEmpty()) {
            rvJobList.visibility = View.GONE
            emptyLayout.visibility = View.VISIBLE
        } else {
            rvJobList.visibility = View.VISIBLE
            emptyLayout.visibility = View.GONE
        }

        if (hasItemLoadedAfterLocationFound) {
            mAdapter.notifyItemRangeChanged(0, 10)
        }
    }


    private fun showProgressBar() {
        progress_circular.visibility = View.VISIBLE
    }

    private fun hideProgressBar() {
        progress_circular.visibility = View.GONE
    }

    private fun initSearchView() {
        // SearchView does not expose its text field directly, so it is looked up by AppCompat's
        // internal id in order to restyle it.
        val searchEditText = searchView.findViewById<EditText>(androidx.appcompat.R.id.search_src_text)
        searchEditText.setHintTextColor(ContextCompat.getColor(applicationContext, R.color.h2_text_color))
        searchEditText.setTextColor(ContextCompat.getColor(applicationContext, R.color.title_text_color))

        // Change font
        val font = ResourcesCompat.getFont(applicationContext, R.font.sf_pro_regular)
        searchEditText.typeface = font
        // This setter interprets the value in sp, so the query text scales with the user's font
        // setting.
        searchEditText.textSize = 14f

        // Each query goes through the pipeline right away, since the debounce is zero. An empty
        // query restores the full list and stops there. switchMap drops results for a query that
        // has been replaced.
        disposableObserver = RxSearchObservable.fromView(searchView)
            .debounce(0, TimeUnit.MILLISECONDS)
            .filter { query ->
                // An empty query shows the full list again instead of searching
                if (query.isEmpty()) {
                    Log.d("SearchTest", "Network: textCleared AllDataListSize: ${allDataList.size}")
                    // The filter may run on the thread that emits the query, so the view update is
                    // posted to the UI thread. Returning false afterwards keeps the empty query
                    // out of switchMap.
                    runOnUiThread {
                        run {
                            resetAdapterData(allDataList)
                        }
                    }

                    return@filter false
                } else {
                    return@filter true
                }
            }.switchMap { query: String ->
                getDataListAsObservable(query)
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(getSearchObserver())
    }

    /**
     * Does a case-insensitive substring match on jobTitle against the unchanged allDataList. For
     * example, "eng" lowercases to match "engineer" in ids 1, 8, 9, 10, 12, 13 and 15, giving 7
     * entries, while "xyz" gives an empty list. Every entry must have a non-null jobTitle, because
     * the !! assertion throws on null.
     */
    private fun getDataListAsObservable(query: String): Observable<List<JobData>> {
        val filteredList: MutableList<JobData> = mutableListOf()
        allDataList.forEach {
            if (it.jobTitle!!.toLowerCase().contains(query.toLowerCase())) {
                filteredList.add(it)
            }
        }
        // fromArray with a single list argument emits that whole list once and then completes.
        // Completing an inner source does not end the outer search stream.
        return Observable.fromArray(filteredList)
    }

    /**
     * An empty result is swapped for emptyDataList so that resetAdapterData shows the empty
     * layout. After onError the subscription is terminated, so later typing is no longer filtered.
     */
    private fun getSearchObserver(): DisposableObserver<List<JobData>> {
        return object : DisposableObserver<List<JobData>>() {
            override fun onNext(items: List<JobData>) {
                if (items.isEmpty()) {
                    Log.d("SearchTest", "No result found!")
                    runOnUiThread { resetAdapterData(emptyDataList) }
                } else {
                    runOnUiThread {
                        resetAdapterData(items) }
                }
            }

            override fun onError(e: Throwable) {
                Log.d("SearchTest", "SearchResult onError")
            }

            override fun onComplete() {
                Log.d("SearchTest", "SearchResult onComplete")
            }
        }
    }


    /**
     * Builds the 15 fixed entries with ids 1 to 15 in display order. Several titles repeat, which
     * lets a single query match more than one entry.
     */
    private fun getJobList(): MutableList<JobData> {
        val jobList: MutableList<JobData> = mutableListOf()
        jobList.add(JobData(1, "Engineer", "Malaysia", "MY", "Posted by M/S Sample Agency Co", "An Engineer applies science and mathematics to technical problems. They help develop new products by recording and analyzing performance and material parts for testing.", false, false))
        jobList.add(JobData(2, "Technician", "Saudi Arabia", "SA", "Posted by M/S Sample Agency Co", "An Engineer applies science and mathematics to technical problems. They help develop new products by recording and analyzing performance and material parts for testing.", false, false))
        jobList.add(JobData(3, "Driver", "Italy", "IT", "Posted by M/S Sample Agency Co", "An Engineer applies science and mathematics to technical problems. They help develop new products by recording and analyzing performance and material parts for testing.", false, false))
        jobList.add(JobData(4, "Accountant", "Malaysia", "MY", "Posted by M/S Sample Agency Co", "An Engineer applies science and mathematics to technical problems. They help develop new products by recording and analyzing performance and material parts for testing.", false, false))
        jobList.add(JobData(5, "Teacher", "Malaysia", "MY", "Posted by M/S Sample Agency Co", "An Engineer applies science and mathematics to technical problems. They help develop new products by recording and analyzing performance and material parts for testing.", false, false))
        jobList.add(JobData(6, "Worker", "Saudi Arabia", "SA", "Posted by M/S Sample Agency Co", "An Engineer applies science and mathematics to technical problems. They help develop new products by recording and analyzing performance and material parts for testing.", false, false))
        jobList.add(JobData(7, "Doctor", "UAE", "AE", "Posted by M/S Sample Agency Co", "An Engineer applies science and mathematics to technical problems. They help develop new products by recording and analyzing performance and material parts for testing.", false, false))
        jobList.add(JobData(8, "Engineer", "Malaysia", "MY", "Posted by M/S Sample Agency Co", "An Engineer applies science and mathematics to technical problems. They help develop new products by recording and analyzing performance and material parts for testing.", false, false))
        jobList.add(JobData(9, "Engineer", "Saudi Arabia", "SA", "Posted by M/S Sample Agency Co", "An Engineer applies science and mathematics to technical problems. They help develop new products by recording and analyzing performance and material parts for testing.", false, false))
        jobList.add(JobData(10, "Engineer", "Italy", "IT", "Posted by M/S Sample Agency Co", "An Engineer applies science and mathematics to technical problems. They help develop new products by recording and analyzing performance and material parts for testing.", false, false))
        jobList.add(JobData(11, "Welder", "China", "CN", "Posted by M/S Sample Agency Co", "An Engineer applies science and mathematics to technical problems. They help develop new products by recording and analyzing performance and material parts for testing.", false, false))
        jobList.add(JobData(12, "Engineer", "Italy", "IT", "Posted by M/S Sample Agency Co", "An Engineer applies science and mathematics to technical problems. They help develop new products by recording and analyzing performance and material parts for testing.", false, false))
        jobList.add(JobData(13, "Engineer", "Saudi Arabia", "SA", "Posted by M/S Sample Agency Co", "An Engineer applies science and mathematics to technical problems. They help develop new products by recording and analyzing performance and material parts for testing.", false, false))
        jobList.add(JobData(14, "Technician", "China", "CN", "Posted by M/S Sample Agency Co", "An Engineer applies science and mathematics to technical problems. They help develop new products by recording and analyzing performance and material parts for testing.", false, false))
        jobList.add(JobData(15, "Engineer", "Saudi Arabia", "SA", "Posted by M/S Sample Agency Co", "An Engineer applies science and mathematics to technical problems. They help develop new products by recording and analyzing performance and material parts for testing.", false, false))
        return jobList
    }
}
