/*
 * Shows a full-screen search dialog over a fixed set of items built from string resources and
 * split into tasks and form steps. A TextWatcher pushes the text typed into the edit field into a
 * PublishSubject. An RxJava chain filters that text, matches it case-insensitively against every
 * item title and hands the matches back on the main thread. Each result is split by itemType into
 * the two lists behind two RecyclerView adapters, and a section is hidden when its list is empty.
 * Tapping a task routes by its id to an activity, and tapping a step opens the upcoming-feature
 * screen.
 */
package com.jalvozo.home.ui.fragments

import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.os.Bundle
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jalvozo.home.R
import com.jalvozo.home.ui.activities.agency.AgencyListActivity
import com.jalvozo.home.ui.activities.demo_office.DemoOfficeListActivity
import com.jalvozo.home.ui.activities.destination_reporting.DestinationReportingActivity
import com.jalvozo.home.ui.activities.fees_regulations.CountryRegulationsActivity
import com.jalvozo.home.ui.activities.job_search.JobListActivity
import com.jalvozo.home.ui.activities.medical_centre.MedicalCentreActivity
import com.jalvozo.home.ui.activities.passport_office.PassportOfficeListActivity
import com.jalvozo.home.ui.activities.training_centre.TrainingCentreListActivity
import com.jalvozo.home.ui.activities.upcoming_feature.UpcomingFeatureActivity
import com.jalvozo.home.ui.adapters.MasterSearchBmetStepListAdapter
import com.jalvozo.home.ui.adapters.MasterSearchTaskListAdapter
import com.jalvozo.root.data.master_search.MasterSearchItem
import com.jalvozo.root.module_navigation.Actions
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableObserver
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.TimeUnit

/**
 * Lifecycle order matters: onCreate sets the full-screen style, onCreateView builds the data,
 * adapters and search chain, and onStart stretches the window.
 */
class MasterSearchFullScreenDialog : DialogFragment() {

    /**
     * Every searchable item; it is filled from getSearchItems in onCreateView and scanned in full
     * on each non-empty query.
     */
    private var allDataList = mutableListOf<MasterSearchItem>()

    /**
     * These two list instances are the ones passed to the adapters, so the reset methods change
     * them in place with clear and addAll rather than replacing them.
     */
    private val taskList = mutableListOf<MasterSearchItem>()
    private val bmetStepList = mutableListOf<MasterSearchItem>()

    private var buttonCLickListener: ButtonCLickListener? = null

    /**
     * Holds the subscription returned by subscribeWith in initSearchView.
     */
    private var disposableObserver: DisposableObserver<List<MasterSearchItem>>? = null
    private lateinit var llCross: LinearLayoutCompat
    private lateinit var appCompatEditText: AppCompatEditText
    private var searchView: SearchView? = null
    private lateinit var llAllSteps: LinearLayoutCompat
    private lateinit var llBmetForm: LinearLayoutCompat
    private lateinit var viewBorder: View
    private lateinit var rvTasks: RecyclerView
    private lateinit var rvBmetSteps: RecyclerView
    private lateinit var mTaskAdapter: MasterSearchTaskListAdapter
    private lateinit var mBmetStepAdapter: MasterSearchBmetStepListAdapter

    /**
     * Stores the host's callback, replacing any one set before.
     */
    fun setButtonClickListener(buttonCLickListener: ButtonCLickListener) {
        this.buttonCLickListener = buttonCLickListener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style is set here, before the dialog is created, so the theme applies to the dialog
        // window.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.TutorialFullScreenDialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?

    ): View {
        val rootView = inflater.inflate(R.layout.dialog_master_search_layout, container, false);
        llCross = rootView.findViewById(R.id.llCross)
        appCompatEditText = rootView.findViewById(R.id.appCompatEditText)
        llAllSteps = rootView.findViewById(R.id.llAllSteps)
        llBmetForm = rootView.findViewById(R.id.llBmetForm)
        viewBorder = rootView.findViewById(R.id.viewBorder)
        rvTasks = rootView.findViewById(R.id.rvTasks)
        rvBmetSteps = rootView.findViewById(R.id.rvBmetSteps)
        llCross.setOnClickListener {
            dialog?.dismiss()
        }
        // The data must be in place before the chain starts. Both adapters must exist before
        // initSearchView, because the first text event calls the reset methods on them.
        allDataList.addAll(getSearchItems())
        setTasksAdapter()
        setBmetStepsAdapter()
        initSearchView()
        return rootView
    }

    override fun onStart() {
        super.onStart()

        // safety check
        if (dialog == null) return
        // setLayout is applied after super.onStart, once the dialog window exists, to stretch it
        // to full width and height.
        dialog!!.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    /**
     * Binds taskList to rvTasks; a tap on a row goes to dispatchItemClick, which picks a screen by
     * item id.
     */
    private fun setTasksAdapter() {
        mTaskAdapter = MasterSearchTaskListAdapter(taskList)
        val mLayoutManager = LinearLayoutManager(rvTasks.context)
        rvTasks.layoutManager = mLayoutManager
        rvTasks.itemAnimator = DefaultItemAnimator()
        rvTasks.adapter = mTaskAdapter
        rvTasks.isNestedScrollingEnabled = false
        mTaskAdapter.setOnItemClickListener(object : MasterSearchTaskListAdapter.ItemSelectionListener{
            override fun onSelection(itemMasterSearchItem: MasterSearchItem) {
                dispatchItemClick(itemMasterSearchItem)
            }
        })

    }

    /**
     * Replaces the task rows in place. Null and empty both hide llAllSteps and leave the list
     * empty, while a result of two tasks shows the section with two rows.
     */
    private fun resetTasksAdapter(taskList: List<MasterSearchItem>?) {
        this.taskList.clear()
        if (taskList.isNullOrEmpty()) {
            llAllSteps.visibility = View.GONE
        } else {
            llAllSteps.visibility = View.VISIBLE
            this.taskList.addAll(taskList)
        }
        mTaskAdapter.notifyDataSetChanged()
    }

    private fun setBmetStepsAdapter() {
        mBmetStepAdapter = MasterSearchBmetStepListAdapter(bmetStepList)
        val mLayoutManager = LinearLayoutManager(rvBmetSteps.context)
        rvBmetSteps.layoutManager = mLayoutManager
        rvBmetSteps.itemAnimator = DefaultItemAnimator()
        rvBmetSteps.adapter = mBmetStepAdapter
        rvBmetSteps.isNestedScrollingEnabled = false
        mBmetStepAdapter.setOnItemClickListener(object : MasterSearchBmetStepListAdapter.ItemSelectionListener{
            override fun onSelection(masterSearchItem: MasterSearchItem) {
                navigateToUpcomingFeatureActivity(masterSearchItem.itemTitle)
            }
        })

    }

    /**
     * Works like resetTasksAdapter for the step section, then shows viewBorder only when both
     * lists have rows. It reads taskList, so callers run resetTasksAdapter first. With two tasks
     * and no steps, the border is hidden.
     */
    private fun resetBmetStepsAdapter(bmetStepsList: List<MasterSearchItem>?) {
        this.bmetStepList.clear()
        if (bmetStepsList.isNullOrEmpty()) {
            llBmetForm.visibility = View.GONE
        } else {
            llBmetForm.visibility = View.VISIBLE
            this.bmetStepList.addAll(bmetStepsList)
        }
        mBmetStepAdapter.notifyDataSetChanged()

        if(taskList.size > 0 && bmetStepList.size > 0){
            viewBorder.visibility = View.VISIBLE
        }else{
            viewBorder.visibility = View.GONE
        }
    }

    /**
     * Opens the upcoming-feature screen with the given title; activity!! throws if the dialog is
     * no longer attached.
     */
    private fun navigateToUpcomingFeatureActivity(title:String?){
        startActivity(UpcomingFeatureActivity.getStarterIntent(activity!!, title))
    }

    /**
     * Wires the edit field to the search: text events pass through the chain below and end in
     * getSearchObserver, which fills both lists.
     */
    private fun initSearchView() {
        appCompatEditText.inputType = InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS

        disposableObserver = fromView(appCompatEditText)
        // A text the same as the one before it (each edit is pushed twice) is dropped here, before
        // the filter, so a clear still counts and the same query typed again is searched again.
        .distinctUntilChanged()
        .debounce(0, TimeUnit.MILLISECONDS)
        .filter {
            // debounce moves emissions onto RxJava's computation scheduler, so this filter runs
            // off the main thread and posts its view changes with runOnUiThread. An empty text,
            // such as after deleting the last letter, hides both sections and is stopped here, so
            // it never reaches the search.
            if (it.isEmpty()) {
                Log.d("SearchTest", "Network: textCleared AllDataListSize: ${allDataList.size}")
                activity!!.runOnUiThread(Runnable {
                    resetTasksAdapter(null)
                    resetBmetStepsAdapter(null)
                })
                false
            } else {
                true
            }
        }
        .switchMap {
            // switchMap drops the previous query's inner stream when new text arrives. Here each
            // inner stream emits one list and completes synchronously, and that completion does
            // not end the outer chain.
            getDataListAsObservable(it)
        }
        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribeWith(getSearchObserver())

    }

    /**
     * Pushes the text into a PublishSubject from both onTextChanged and afterTextChanged, while
     * beforeTextChanged only logs. A PublishSubject delivers only to current subscribers, so text
     * typed before the subscription in initSearchView is not replayed.
     */
    fun fromView(appCompatEditText: AppCompatEditText): Observable<String> {
        val subject = PublishSubject.create<String>()
        appCompatEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                Log.d("TextChange", "")
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                subject.onNext(s.toString())
            }

            override fun afterTextChanged(s: Editable?) {
                subject.onNext(s.toString())
            }
        })
        return subject
    }

    /**
     * Scans all of allDataList and keeps items whose title contains the query, both lowered with
     * toLowerCase, so a query of "OF" matches a title such as "Demo Office". itemTitle!! throws on
     * an item without a title. fromArray emits the whole match list as a single item.
     */
    private fun getDataListAsObservable(text: String): Observable<List<MasterSearchItem>> {
            val items = mutableListOf<MasterSearchItem>()
            for(item in allDataList) {
                if(item.itemTitle!!.toLowerCase().contains(text.toLowerCase())) {
                    items.add(item)
                }
            }
            return Observable.fromArray(items)
    }

    /**
     * Receives each result on the main thread because of observeOn, so runOnUiThread runs its
     * block at once there.
     */
    private fun getSearchObserver(): DisposableObserver<List<MasterSearchItem>> {
        return object : DisposableObserver<List<MasterSearchItem>>() {
            override fun onNext(t: List<MasterSearchItem>) {
                Log.d("SearchTest", "Found ${t.size}")
                // No match hides both sections, the same as clearing the text.
                if (t.isEmpty()) {
                    Log.d("SearchTest", "No result found!")
                    activity!!.runOnUiThread(Runnable {
                        resetTasksAdapter(null)
                        resetBmetStepsAdapter(null)
                    })
                } else {
                    activity!!.runOnUiThread(Runnable {
                        val task = mutableListOf<MasterSearchItem>()
                        val steps = mutableListOf<MasterSearchItem>()
                        // Items typed "TASK" go to the task section, and every other type, here
                        // "BMET_STEP", goes to the step section. For example, three tasks and two
                        // steps found show both sections and the border.
                        for (item in t){
                            if(item.itemType == "TASK"){
                                task.add(item)
                            }else{
                                steps.add(item)
                            }
                        }
                        // Tasks are reset first because resetBmetStepsAdapter reads taskList to
                        // decide on the border.
                        resetTasksAdapter(task)
                        resetBmetStepsAdapter(steps)
                    })
                }
            }

            /**
             * In RxJava an error ends the subscription, so after this no later text is searched.
             */
            override fun onError(e: Throwable) {
                Log.d("SearchTest", "SearchResult onError")
            }

            override fun onComplete() {
                Log.d("SearchTest", "SearchResult onComplete")
            }

        }
    }

    /**
     * Builds the fixed item set from string resources in this order, which is also the order
     * results appear in. Ids are not in insertion order, and 8 is absent. Steps pass 0 where tasks
     * pass a drawable. dispatchItemClick routes by these ids, so an id changed here must change
     * there too.
     */
    private fun getSearchItems(): List<MasterSearchItem> {
        val searchItems = mutableListOf<MasterSearchItem>()
        searchItems.add(MasterSearchItem(1, getString(R.string.task_item_start_your_application), "TASK", R.drawable.ic_task_application))
        searchItems.add(MasterSearchItem(3, getString(R.string.task_item_training_center), "TASK", R.drawable.ic_task_training_centres))
        searchItems.add(MasterSearchItem(4, getString(R.string.task_item_passport_office), "TASK", R.drawable.ic_task_passport_office))
        searchItems.add(MasterSearchItem(5, getString(R.string.task_item_select_an_agency), "TASK", R.drawable.ic_task_agencies))
        searchItems.add(MasterSearchItem(6, getString(R.string.task_item_medical_centers), "TASK", R.drawable.ic_task_medical_centres))
        searchItems.add(MasterSearchItem(7, getString(R.string.task_item_job_search), "TASK", R.drawable.ic_task_job_search))
        searchItems.add(MasterSearchItem(2, getString(R.string.task_item_country_regulations), "TASK", R.drawable.ic_task_fees_and_regulations))
        searchItems.add(MasterSearchItem(9, getString(R.string.task_item_document_wallet), "TASK", R.drawable.ic_task_document_wallet))
        searchItems.add(MasterSearchItem(10, getString(R.string.task_item_demo_office), "TASK", R.drawable.ic_task_demo_office))
        searchItems.add(MasterSearchItem(11, getString(R.string.destination_reporting), "TASK", R.drawable.ic_task_destination_reporting))
        searchItems.add(MasterSearchItem(12, getString(R.string.step_title_personal_information), "BMET_STEP", 0))
        searchItems.add(MasterSearchItem(13, getString(R.string.step_title_documents), "BMET_STEP", 0))
        searchItems.add(MasterSearchItem(14, getString(R.string.step_title_family_information), "BMET_STEP", 0))
        searchItems.add(MasterSearchItem(15, getString(R.string.step_title_contact_information), "BMET_STEP", 0))
        searchItems.add(MasterSearchItem(16, getString(R.string.step_title_education), "BMET_STEP", 0))
        searchItems.add(MasterSearchItem(17, getString(R.string.step_title_language), "BMET_STEP", 0))
        searchItems.add(MasterSearchItem(18, getString(R.string.step_title_payment), "BMET_STEP", 0))
        return searchItems
    }

    /**
     * Picks the target screen by id; an id with no branch does nothing. activity!! throws if the
     * dialog is detached.
     */
    private fun dispatchItemClick(itemMasterSearchItem: MasterSearchItem){
        when (itemMasterSearchItem.id) {
            // Id 1 has no screen of its own and opens the upcoming-feature screen with its title.
            1 -> {
                navigateToUpcomingFeatureActivity(itemMasterSearchItem.itemTitle)
            }
            2 -> { startActivity(CountryRegulationsActivity.getStarterIntent(activity!!)) }
            3 -> { startActivity(TrainingCentreListActivity.getStarterIntent(activity!!)) }
            4 -> { startActivity(PassportOfficeListActivity.getStarterIntent(activity!!)) }
            5 -> startActivity(AgencyListActivity.getStarterIntent(activity!!))
            6 -> startActivity(MedicalCentreActivity.getStarterIntent(activity!!))
            7 -> startActivity(JobListActivity.getStarterIntent(activity!!))
            9 -> {
                startActivity(Actions.navigateToDocumentWalletActivity(activity!!))
            }
            10 -> {
                startActivity(DemoOfficeListActivity.getStarterIntent(activity!!))
            }
            11 -> {
                startActivity(DestinationReportingActivity.getStarterIntent(activity!!))
            }
        }
    }

    private fun navigateToNextStep(masterSearchItem: MasterSearchItem){
        Log.d("StepTest", "Step Title: ${masterSearchItem.itemTitle}")
        when(masterSearchItem.itemTitle){
        }
    }

    /**
     * Callback pair a host registers through setButtonClickListener.
     */
    interface ButtonCLickListener {
        fun onNextClick()
        fun onBackClick()
    }
}
