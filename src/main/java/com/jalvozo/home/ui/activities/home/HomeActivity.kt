/*
 * Runs the home screen, which lists the user's tasks from the local task table in three views: up
 * to three in-progress tasks, every task as a thing to do, and the completed ones. allTasksList is
 * the shared source; after each database read it is refilled on the main thread and then copied
 * into the three adapter lists in place. On each resume a status request goes through
 * HomeViewModel, and its answer sets the application task's status in the database before a
 * reload. A broadcast receiver updates the bulletin badge or reloads tasks, and a first login
 * starts a chain of tutorial dialogs.
 */
package com.jalvozo.home.ui.activities.home

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.callbacks.onDismiss
import com.afollestad.materialdialogs.customview.customView
import com.afollestad.materialdialogs.customview.getCustomView
import com.afollestad.materialdialogs.lifecycle.lifecycleOwner
import com.jalvozo.home.R
import com.jalvozo.home.data.task_status.TaskStatusResponse
import com.jalvozo.home.ui.activities.agency.AgencyListActivity
import com.jalvozo.home.ui.activities.demo_office.DemoOfficeListActivity
import com.jalvozo.home.ui.activities.embassay.EmbassyListActivity
import com.jalvozo.home.ui.activities.fees_regulations.FeesAndRegulationsActivity
import com.jalvozo.home.ui.activities.medical_centre.MedicalCentreListActivity
import com.jalvozo.home.ui.activities.passport_office.PassportOfficeListActivity
import com.jalvozo.home.ui.activities.training_centre.TrainingCentreListActivity
import com.jalvozo.home.ui.activities.upcoming_feature.UpcomingFeatureActivity
import com.jalvozo.home.ui.adapters.CompletedTasksAdapter
import com.jalvozo.home.ui.adapters.InProgressTasksAdapter
import com.jalvozo.home.ui.adapters.ThingsToDoTasksAdapter
import com.jalvozo.home.ui.fragments.AllStepsBottomSheetDialogFragment
import com.jalvozo.home.ui.fragments.MasterSearchFullScreenDialog
import com.jalvozo.home.ui.fragments.ProfileBottomSheetDialogFragment
import com.jalvozo.home.ui.fragments.bulletins.BulletinsBottomSheetDialogFragment
import com.jalvozo.home.ui.fragments.tutorials.BulletinsFullscreenDialog
import com.jalvozo.home.ui.fragments.tutorials.InProgressTaskFullScreenDialog
import com.jalvozo.home.ui.fragments.tutorials.ThingsToDoTaskFullscreenDialog
import com.jalvozo.root.BaseActivity
import com.jalvozo.root.data.ApiResponse
import com.jalvozo.root.data.Status
import com.jalvozo.root.local_storage.AppDatabase
import com.jalvozo.root.local_storage.Task
import com.jalvozo.root.module_navigation.Actions
import com.jalvozo.root.preference.AppPreference
import com.jalvozo.root.utils.GreenButtonViewSmallText
import com.jalvozo.root.utils.LocaleHelper
import com.jalvozo.root.utils.MyAppConstants
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_home.*

class HomeActivity : BaseActivity(), View.OnClickListener {

    private var initialCounterValue: Int = 0

    companion object {
        /**
         * Intent extra key. When it is true in the launching intent, initView clears the tutorial
         * flags and opens the welcome dialog. getStarterIntent does not set it, so a caller that
         * wants the first-login flow adds it to the returned intent.
         */
        const val IS_NEW_USER = "IS_NEW_USER"
        fun getStarterIntent(context: Context) = Intent(context, HomeActivity::class.java)
    }

    private lateinit var viewModel: HomeViewModel

    // Each adapter is built once around its backing list below. The filter methods clear and
    // refill those same list objects, so the lists must not be reassigned, or the adapters would
    // keep showing the old ones.
    private lateinit var mInProgressTasksAdapter: InProgressTasksAdapter
    private lateinit var mThingsToDoTasksAdapter: ThingsToDoTasksAdapter
    private lateinit var mCompletedTasksAdapter: CompletedTasksAdapter

    // Created on the first registration and reused afterwards, so unregisterReceiver gets the same
    // instance that was registered.
    private var pushNotificationCounterBroadcastReceiver: PushNotificationCounterBroadcastReceiver? =
        null

    // Lazy, so the database object is created only when the first task query runs, by which time
    // the activity can serve as its context.
    private val appDatabase: AppDatabase by lazy {
        AppDatabase(this)
    }
    // Holds the seven defaults built in generateTaskListAndFetchAllTasks until a database read
    // returns, then whatever that latest read gave. The three filtered lists hold the same Task
    // objects, not copies, so a title set through one list shows in all of them.
    var allTasksList: MutableList<Task> = mutableListOf()
    private var thingsToDoTasksList: MutableList<Task> = arrayListOf()
    var inProgressTasksList: MutableList<Task> = arrayListOf()
    private var completedTasksList: MutableList<Task> = arrayListOf()
    private val compositeDisposable = CompositeDisposable()

    // Status given to each default task when the list is built. It starts as null, and no code in
    // this class assigns it.
    internal var taskStatusNothing: String? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_home)

        // Runs after setContentView because the synthetic view references used by initView resolve
        // against activity_home.
        initView()
        // The view model and its observer are set up here, before onResume calls
        // fetchTaskStatusList, which reads the lateinit viewModel.
        initViewModel()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every return to the foreground, so task statuses are requested again each time
        // and not only when the activity is created.
        fetchTaskStatusList()
    }

    private fun initView() {
        initStatusBar()
        initListeners()
        setAppTitle()
        // The three adapters are created before the task list is built, because resetAdapters
        // calls notifyDataSetChanged on them, and reading a lateinit adapter before assignment
        // throws.
        setInProgressTasksAdapter();
        setThingsToDoTasksAdapter()
        setCompletedTasksAdapter()

        // Fills allTasksList with the seven defaults synchronously. The database insert or read it
        // starts finishes later and refills the list again.
        generateTaskListAndFetchAllTasks("")
        // Shows the defaults at once. With taskStatusNothing at null, no default matches
        // "IN_PROGRESS" or "COMPLETED", so only the things-to-do list has entries until the
        // database read lands.
        resetAdapters()
        // A missing extra counts as false, so only an explicit true starts the first-login flow.
        if (intent.getBooleanExtra(IS_NEW_USER, false)) {
            resetCommonTutorialFlags()
            showWelcomeDialogWhenLoginFirstTime()
        }
    }


    // Clears eight per-screen tutorial flags in AppPreference. It runs only for a new user, just
    // before the welcome dialog appears.
    private fun resetCommonTutorialFlags() {
        AppPreference.setBoolean("HAS_AGENCY_LIST_TUTORIAL_SHOWN", false)
        AppPreference.setBoolean("HAS_MEDICAL_CENTER_LIST_TUTORIAL_SHOWN", false)
        AppPreference.setBoolean("HAS_TRAINING_CENTER_LIST_TUTORIAL_SHOWN", false)
        AppPreference.setBoolean("HAS_PASSPORT_OFFICE_LIST_TUTORIAL_SHOWN", false)
        AppPreference.setBoolean("HAS_DEMO_OFFICE_LIST_TUTORIAL_SHOWN", false)
        AppPreference.setBoolean("HAS_DESTINATION_REPORTING_TUTORIAL_SHOWN", false)
        AppPreference.setBoolean("HAS_FEES_AND_REGULATIONS_TUTORIAL_SHOWN", false)
        AppPreference.setBoolean("HAS_EMBASSY_OFFICE_LIST_TUTORIAL_SHOWN", false)
    }


    // Called from initView and from the database read callback. Each call rebuilds all three
    // visible lists from the current allTasksList.
    private fun resetAdapters() {
        // The filters and notifyDataSetChanged must run on the main thread.
        runOnUiThread {
            filterInProgressTasksList()
            filterThingsToDoTasksList()
            filterCompletedTasksList()
        }
    }


    // Colours part of the localized app name with single_character_color. Span ends are exclusive:
    // in English, indices 7 and 8 are coloured (end 9); in any other language, only index 7 is
    // (end 8). The string must reach that length in every locale, or setSpan throws.
    private fun setAppTitle() {

        val spannableStringText =
            SpannableString(getString(R.string.ami_probashi))

        // The language comes from LocaleHelper on baseContext, and any value other than "en" takes
        // the one-character branch.
        if (LocaleHelper.getLanguage(baseContext) == "en") {
            spannableStringText.setSpan(ForegroundColorSpan(
                ContextCompat.getColor(applicationContext, R.color.single_character_color)),
                7,
                9,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        } else {
            spannableStringText.setSpan(ForegroundColorSpan(
                ContextCompat.getColor(applicationContext, R.color.single_character_color)),
                7,
                8,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        val tvAppTitle = findViewById<AppCompatTextView>(R.id.tvAppTitle)

        tvAppTitle.text = spannableStringText
    }


    // Builds the default task set (IDs 2, 3, 4, 5, 6, 10, 12), stores it in the database once
    // (HAS_TASKS_CREATED) and then shows the stored tasks. Every task starts with status
    // taskStatusNothing.
    private fun generateTaskListAndFetchAllTasks(applicationTaskStatus: String) {
        // Each default Task gets a localized title, a path string (empty for fees and medical
        // centres), an icon, the shared initial status and a trailing 0.
        val auxList = mutableListOf<Task>()

        auxList.add(Task(MyAppConstants.ITEM_ID_FEES_AND_REGULATIONS,
            getString(R.string.task_item_country_regulations),
            "",
            R.drawable.ic_task_fees_and_regulations,
            taskStatusNothing, 0))
        auxList.add(Task(MyAppConstants.ITEM_ID_TRAINING_CENTER,
            getString(R.string.task_item_training_center),
            "/home/fav_training_center?",
            R.drawable.ic_task_training_centres,
            taskStatusNothing, 0))
        auxList.add(Task(MyAppConstants.ITEM_ID_PASSPORT_OFFICE,
            getString(R.string.task_item_passport_office),
            "/home/fav_passport_office?",
            R.drawable.ic_task_passport_office,
            taskStatusNothing, 0))
        auxList.add(Task(MyAppConstants.ITEM_ID_SELECT_AGENCY,
            getString(R.string.task_item_select_an_agency),
            "/recruitment/list1?",
            R.drawable.ic_task_agencies,
            taskStatusNothing, 0))
        auxList.add(Task(MyAppConstants.ITEM_ID_MEDICAL_CENTER,
            getString(R.string.task_item_medical_centers),
            "",
            R.drawable.ic_task_medical_centres,
            taskStatusNothing, 0))
        auxList.add(Task(MyAppConstants.ITEM_ID_DEMO_OFFICE,
            getString(R.string.task_item_demo_office),
            "/demo/list?",
            R.drawable.ic_task_demo_office,
            taskStatusNothing, 0))

        auxList.add(Task(MyAppConstants.ITEM_ID_EMBASSY,
            getString(R.string.embassies_title),
            "/demo/list?",
            R.drawable.ic_embassy,
            taskStatusNothing, 0))

        // The defaults replace the in-memory list immediately, whatever the database holds, so the
        // screen has rows before the asynchronous work ends.
        allTasksList.clear()
        allTasksList.addAll(auxList)
        // The flag is set only in the insert's success callback. A failed insert is just logged,
        // and the next call tries it again. On either path, the rows read back from storage, not
        // auxList, end up in allTasksList.
        if (AppPreference.getBoolean("HAS_TASKS_CREATED")) fetchTaskListFromLocalDB()
        else compositeDisposable.add(appDatabase.taskDao().insertAllTasks(auxList)
            .subscribeOn(Schedulers.io())
            .subscribe({
                // Set before the read, so later calls here and in consumeResponse take the
                // stored-tasks path.
                AppPreference.setBoolean("HAS_TASKS_CREATED", true)
                fetchTaskListFromLocalDB()
            }, { Log.e("AppDbTesting", it.message.toString()) }))
    }

    // Reads every stored task, replaces allTasksList on the main thread and refreshes the three
    // lists. It is triggered after inserts, status changes and task-related pushes. A read error
    // is only logged, and allTasksList is cleared only once data arrives, so a failure leaves the
    // current lists as they were.
    private fun fetchTaskListFromLocalDB() {
        compositeDisposable.add(
            appDatabase.taskDao().getAllTasks()
                // reads run one at a time, in the order asked, and fill the list on the main thread,
                // so a read begun before a status change never lands after one begun after it
                .subscribeOn(Schedulers.single())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    allTasksList.clear()
                    it.forEach { task ->
                        // Replace the stored title with the localized one
                        getTaskTitle(task)?.let { taskTitle ->
                            Log.d("TaskTitleTest",
                                "Title " + taskTitle + " Status: " + task.taskStatus)
                            // Titles are recomputed on every read from string resources, so the
                            // current language and the application task's status show without
                            // rewriting the stored row.
                            task.taskTitle = taskTitle
                        }
                        allTasksList.add(task)
                    }
                    resetAdapters()
                },
                    {
                        Log.e("DatabaseErrorTesting", it.message.toString())
                    }
                )
        )
    }

    // Opens the screen that matches the task ID. IDs without a branch, such as
    // ITEM_ID_MONEY_TRANSFER, match nothing in the when statement, and nothing happens. Adapter
    // clicks on in-progress and completed items call it directly; things-to-do clicks reach it
    // only through the status checks in getAllInProgressTasks.
    internal fun dispatchItemClick(task: Task) {
        when (task.taskID) {
            MyAppConstants.ITEM_ID_START_YOUR_APPLICATION -> {
                startActivity(Actions.navigateToApplicationHomePageActivity(this))
            }
            MyAppConstants.ITEM_ID_FEES_AND_REGULATIONS -> {
                startActivity(FeesAndRegulationsActivity.getStarterIntent(this))
            }
            MyAppConstants.ITEM_ID_TRAINING_CENTER -> {
                startActivity(TrainingCentreListActivity.getStarterIntent(this))
            }
            MyAppConstants.ITEM_ID_PASSPORT_OFFICE -> {
                startActivity(PassportOfficeListActivity.getStarterIntent(this))
            }
            MyAppConstants.ITEM_ID_SELECT_AGENCY -> {
                startActivity(AgencyListActivity.getStarterIntent(this))
            }
            MyAppConstants.ITEM_ID_MEDICAL_CENTER -> {
                startActivity(MedicalCentreListActivity.getStarterIntent(this))
            }
            MyAppConstants.ITEM_ID_JOB_SEARCH -> {
                // Job search and destination reporting both open UpcomingFeatureActivity, passing
                // the task's current title.
                navigateToUpcomingFeatureActivity(task.taskTitle)
            }
            MyAppConstants.ITEM_ID_DOCUMENT_WALLET -> {
                startActivity(Actions.navigateToDocumentWalletActivity(this))
            }
            MyAppConstants.ITEM_ID_DEMO_OFFICE -> {
                startActivity(DemoOfficeListActivity.getStarterIntent(this))
            }
            MyAppConstants.ITEM_ID_DESTINATION_REPORTING -> {
                navigateToUpcomingFeatureActivity(task.taskTitle)
            }
            MyAppConstants.ITEM_ID_EMBASSY -> {
                startActivity(EmbassyListActivity.getStarterIntent(this))
            }
        }
    }

    private fun navigateToUpcomingFeatureActivity(title: String) {
        startActivity(UpcomingFeatureActivity.getStarterIntent(this, title))
    }

    // Maps a task ID to its localized title, or to null for an unknown ID, in which case
    // fetchTaskListFromLocalDB keeps the stored title. The application task is the only case that
    // depends on status: "IN_PROGRESS" gives the start text, and any other status, including
    // "COMPLETED" or null, gives the edit text.
    private fun getTaskTitle(task: Task): String? {
        return when (task.taskID) {
            MyAppConstants.ITEM_ID_START_YOUR_APPLICATION -> {
                if (task.taskStatus == "IN_PROGRESS") {
                    getString(R.string.task_item_start_your_application)
                } else {
                    getString(R.string.task_item_edit_your_application)
                }
            }
            MyAppConstants.ITEM_ID_FEES_AND_REGULATIONS -> {
                getString(R.string.task_item_country_regulations)
            }
            MyAppConstants.ITEM_ID_TRAINING_CENTER -> {
                getString(R.string.task_item_training_center)
            }
            MyAppConstants.ITEM_ID_PASSPORT_OFFICE -> {
                getString(R.string.task_item_passport_office)
            }
            MyAppConstants.ITEM_ID_SELECT_AGENCY -> {
                getString(R.string.task_item_select_an_agency)
            }
            MyAppConstants.ITEM_ID_MEDICAL_CENTER -> {
                getString(R.string.task_item_medical_centers)
            }
            MyAppConstants.ITEM_ID_JOB_SEARCH -> {
                getString(R.string.task_item_job_search)
            }
            MyAppConstants.ITEM_ID_MONEY_TRANSFER -> {
                getString(R.string.task_item_money_transfer)
            }
            MyAppConstants.ITEM_ID_DOCUMENT_WALLET -> {
                getString(R.string.task_item_document_wallet)
            }
            MyAppConstants.ITEM_ID_DEMO_OFFICE -> {
                getString(R.string.task_item_demo_office)
            }
            MyAppConstants.ITEM_ID_DESTINATION_REPORTING -> {
                getString(R.string.task_item_destination_reporting)
            }
            MyAppConstants.ITEM_ID_EMBASSY -> {
                getString(R.string.embassies_title)
            }
            else -> {
                null
            }
        }
    }

    // Reads four session values from AppPreference and asks the view model for task statuses. The
    // answer arrives through the observer set in initViewModel. Each value must be stored, because
    // the !! casts throw NullPointerException on a missing one.
    private fun fetchTaskStatusList() {
        val fcmDeviceToken = AppPreference.getString("FCM_DEVICE_TOKEN")
        val imeiNo = AppPreference.getString("IMEI_NO")
        val sessionKey = AppPreference.getString("SESSION_KEY")
        val userId = AppPreference.getString("USER_ID")

        viewModel.sendTaskStatusListRequest(fcmDeviceToken!!, imeiNo!!, sessionKey!!, userId!!)
    }

    // The LiveData is bound to this activity's lifecycle, so consumeResponse runs only while the
    // activity is at least started and is no longer called after it is destroyed.
    private fun initViewModel() {
        viewModel = ViewModelProvider(this).get(HomeViewModel::class.java)
        viewModel.getApiResponse().observe(this,
            Observer(fun(apiResponse: ApiResponse) {
                consumeResponse(apiResponse)
            }))
    }

    // Handles every response from the view model. LOADING shows the spinner; SUCCESS, FAILED and
    // ERROR hide it; other statuses are ignored. Only a success whose requestType is "option_menu"
    // changes tasks, and any other success just hides the spinner.
    private fun consumeResponse(apiResponse: ApiResponse) {
        Log.d("ApiTesting", "consumeResponse")
        when (apiResponse.status) {
            Status.LOADING -> {
                showProgressBar()
            }
            Status.SUCCESS -> {
                hideProgressBar()

                if (apiResponse.requestType == "option_menu") {
                    val successResponse = apiResponse.data as TaskStatusResponse
                    Log.d("ApiTesting",
                        "successResponse ApplicationStatus: " + successResponse.taskStatusData?.bmetRegistration)
                    // A null taskStatusData or bmetRegistration skips the update. Otherwise the
                    // value is compared ignoring case: "Done" or "DONE" becomes "COMPLETED", and
                    // any other text, such as "Pending", becomes "IN_PROGRESS".
                    successResponse.taskStatusData?.bmetRegistration?.let {
                        val taskStatus =
                            if (it.equals("Done", true)) {
                                "COMPLETED"
                            } else {
                                "IN_PROGRESS"
                            }

                        // Until HAS_TASKS_CREATED is true, the task list is built and stored instead
                        // of updating task 1 in the database.
                        if (!AppPreference.getBoolean("HAS_TASKS_CREATED")) {
                            generateTaskListAndFetchAllTasks(taskStatus)
                        } else {
                            // Only the application task's row changes, and the other tasks keep
                            // their stored statuses.
                            changeTaskStatus(taskStatus, MyAppConstants.ITEM_ID_START_YOUR_APPLICATION)
                        }

                    }
                }


            }
            Status.FAILED, Status.ERROR -> {
                hideProgressBar()
                // A response without a message hides the spinner and shows nothing.
                apiResponse.message?.let { notifyLongMessage(it) }
            }
            else -> {
            }
        }
    }

    // Writes the new status for one task ID on the io scheduler, passing 0 as the second value. It
    // reloads the list only after the write succeeds, so the read sees the change; a failed write
    // is only logged.
    private fun changeTaskStatus(taskStatus: String, taskID: Int) {
        compositeDisposable.add(appDatabase.taskDao()
            .changeTaskStatus(taskStatus, 0, taskID)
            .subscribeOn(Schedulers.io())
            .subscribe(
                {
                    fetchTaskListFromLocalDB()
                    Log.d("AppDbTesting", "taskStatusChanged")
                },
                {
                    Log.e("AppDbTesting", it.message.toString())
                }
            ))
    }


    // Each of the three setup methods gives its RecyclerView a vertical linear layout and turns
    // off nested scrolling. Clicks on in-progress items open the task directly, with no status
    // change.
    private fun setInProgressTasksAdapter() {
        mInProgressTasksAdapter =
            InProgressTasksAdapter(inProgressTasksList)

        rvInProgressTasks.apply {
            layoutManager = LinearLayoutManager(this@HomeActivity)
            itemAnimator = DefaultItemAnimator()
            adapter = mInProgressTasksAdapter
            isNestedScrollingEnabled = false
        }

        mInProgressTasksAdapter.setOnItemClickListener(object :
            InProgressTasksAdapter.ItemSelectionListener {
            override fun onSelection(task: Task) {
                dispatchItemClick(task)
            }

        })
    }

    // Things-to-do clicks differ from the other two lists: the position is ignored, and the task
    // goes through getAllInProgressTasks, which marks it "IN_PROGRESS" before opening it.
    private fun setThingsToDoTasksAdapter() {
        mThingsToDoTasksAdapter =
            ThingsToDoTasksAdapter(thingsToDoTasksList)

        rvThingsToDoTasks.apply {
            layoutManager = LinearLayoutManager(this@HomeActivity)
            itemAnimator = DefaultItemAnimator()
            adapter = mThingsToDoTasksAdapter
            isNestedScrollingEnabled = false
        }


        mThingsToDoTasksAdapter.setOnItemClickListener(object :
            ThingsToDoTasksAdapter.ItemSelectionListener {
            override fun onSelection(position: Int, task: Task) {
                getAllInProgressTasks(task)
            }

        })
    }

    // Completed items open their screen directly, and their status stays "COMPLETED".
    private fun setCompletedTasksAdapter() {
        mCompletedTasksAdapter =
            CompletedTasksAdapter(completedTasksList)

        rvCompletedTasks.apply {
            layoutManager = LinearLayoutManager(this@HomeActivity)
            itemAnimator = DefaultItemAnimator()
            adapter = mCompletedTasksAdapter
            isNestedScrollingEnabled = false
        }
        mCompletedTasksAdapter.setOnItemClickListener(object :
            CompletedTasksAdapter.ItemSelectionListener {
            override fun onSelection(task: Task) {
                dispatchItemClick(task)
            }

        })
    }

    // Waits for the query of "IN_PROGRESS" tasks to emit, then branches on the clicked task's own
    // status. A task already "IN_PROGRESS" opens at once; any other status is first rewritten. For
    // example, a "COMPLETED" task clicked in things to do becomes "IN_PROGRESS" and leaves the
    // completed list after the reload.
    fun getAllInProgressTasks(mTask: Task) {
        compositeDisposable.add(
            appDatabase.taskDao().findAllTasksWithStatus("IN_PROGRESS")
                .subscribeOn(Schedulers.io())
                .subscribe { _ ->
                    // Mark the selected task as in progress before opening it
                    if (mTask.taskStatus == "IN_PROGRESS") {
                        dispatchItemClick(mTask)
                    } else {
                        changeTaskStatusAndDispatchClick("IN_PROGRESS", mTask)
                    }
                }
        )
    }

    // The screen opens only after the status write succeeds, and the list is then reloaded so the
    // clicked task shows among the in-progress ones. If the write fails, nothing opens and the
    // error is logged.
    internal fun changeTaskStatusAndDispatchClick(taskStatus: String, task: Task) {
        compositeDisposable.add(appDatabase.taskDao()
            .changeTaskStatus(taskStatus, 0, task.taskID)
            .subscribeOn(Schedulers.io())
            .subscribe(
                {
                    dispatchItemClick(task)
                    fetchTaskListFromLocalDB()
                    Log.d("AppDbTesting", "taskStatusChanged")
                },
                {
                    Log.e("AppDbTesting", it.message.toString())
                }
            ))
    }


    // Keeps at most three in-progress tasks, in allTasksList order. return@forEach only skips the
    // current element, so the loop still visits every task but adds none once three are held; with
    // five in-progress tasks, the first three are shown.
    private fun filterInProgressTasksList() {
        inProgressTasksList.clear()
        allTasksList.forEach {
            if (inProgressTasksList.size < 3) {
                if (it.taskStatus == "IN_PROGRESS") {
                    inProgressTasksList.add(it)
                }
            } else {
                return@forEach
            }
        }


        // Hide recent viewBorderOne if inProgressTasksList.size == 0
        if (inProgressTasksList.size > 0) {
            viewBorderOne.visibility = View.VISIBLE
            tvRecentTasks.visibility = View.VISIBLE
        } else {
            viewBorderOne.visibility = View.GONE
            tvRecentTasks.visibility = View.GONE
        }

        mInProgressTasksAdapter.notifyDataSetChanged()
    }

    // Copies every task whatever its status, so a task that is in progress or completed appears
    // here as well.
    private fun filterThingsToDoTasksList() {
        thingsToDoTasksList.clear()
        allTasksList.forEach {
            thingsToDoTasksList.add(it)
        }
        mThingsToDoTasksAdapter.notifyDataSetChanged()
    }

    // Collects the "COMPLETED" tasks and shows the empty-state text when there are none.
    private fun filterCompletedTasksList() {
        completedTasksList.clear()
        allTasksList.forEach {
            if (it.taskStatus == "COMPLETED") {
                if (it.taskID == MyAppConstants.ITEM_ID_START_YOUR_APPLICATION) {
                    // The application task is retitled with the edit text here as well. Because it
                    // is the same object as in allTasksList, the new title also shows in the
                    // things-to-do list.
                    it.taskTitle = getString(R.string.task_item_edit_your_application)
                    completedTasksList.add(it)
                } else {
                    completedTasksList.add(it)
                }
            }
        }
        if (completedTasksList.size > 0) {
            tvNoCompletedTask.visibility = View.GONE
        } else {
            tvNoCompletedTask.visibility = View.VISIBLE
        }
        mCompletedTasksAdapter.notifyDataSetChanged()
    }


    /**
     * Event Listeners
     */
    private fun initListeners() {
        // All three holders share this activity as their listener, and onClick tells them apart by
        // view ID.
        llSearchIcon.setOnClickListener(this)
        llBulletinHolder.setOnClickListener(this)
        llImageHolder.setOnClickListener(this)
    }

    // A null view, or any other view, matches no branch and is ignored.
    override fun onClick(p0: View?) {
        when (p0?.id) {
            R.id.llSearchIcon -> {
                showMasterSearchDialog()
            }
            R.id.llBulletinHolder -> {
                // The badge is reset as the sheet opens, not when it closes, so the stored count
                // is 0 even if the sheet is cancelled.
                showBulletinsBottomSheetDialog()
                resetBulletinCounterView()
            }
            R.id.llImageHolder -> {
                showProfileBottomSheetDialog()
            }
        }
    }

    private fun showBulletinsBottomSheetDialog() {
        val dialogFragment = BulletinsBottomSheetDialogFragment.newInstance()

        dialogFragment.setDialogButtonClickListener(object :
            BulletinsBottomSheetDialogFragment.OnDialogButtonClickListener {
            override fun onCancel() {
                Log.d("DialogButtonText", "onCancel")
            }

            // Done sends a bulletin status update through the view model with the same four
            // session values as fetchTaskStatusList, and each of them must be stored, or the !!
            // casts throw.
            override fun onDone() {
                val fcmDeviceToken = AppPreference.getString("FCM_DEVICE_TOKEN")
                val imeiNo = AppPreference.getString("IMEI_NO")
                val sessionKey = AppPreference.getString("SESSION_KEY")
                val userId = AppPreference.getString("USER_ID")

                viewModel.sendBulletinStatusUpdateRequest(fcmDeviceToken!!,
                    imeiNo!!,
                    sessionKey!!,
                    userId!!)
            }
        })

        dialogFragment.show(supportFragmentManager, "BulletinsBottomSheetDialogFragment")
    }

    // Both profile sheet callbacks only log.
    private fun showProfileBottomSheetDialog() {
        val dialogFragment = ProfileBottomSheetDialogFragment.newInstance()

        dialogFragment.setDialogButtonClickListener(object :
            ProfileBottomSheetDialogFragment.OnDialogButtonClickListener {
            override fun onCancel() {
                Log.d("DialogButtonText", "onCancel")
            }

            override fun onDone() {
                Log.d("DialogButtonText", "onDone")
            }
        })

        dialogFragment.show(supportFragmentManager, "ProfileBottomSheetDialogFragment")
    }

    // Both callbacks of the all-steps sheet only log.
    private fun showAllStepBottomSheetDialog() {
        val dialogFragment = AllStepsBottomSheetDialogFragment.newInstance()

        dialogFragment.setDialogButtonClickListener(object :
            AllStepsBottomSheetDialogFragment.OnDialogButtonClickListener {
            override fun onCancel() {
                Log.d("DialogButtonText", "onCancel")
            }

            override fun onDone() {
                Log.d("DialogButtonText", "onDone")
            }
        })

        dialogFragment.show(supportFragmentManager, "ProfileBottomSheetDialogFragment")
    }


    // Shows the unread bulletin count on the badge, capped in its text: 3 shows "3" and 7 shows
    // "5+". A count of zero or below hides the badge with INVISIBLE, which keeps its layout space.
    private fun setBulletinCounterView(counter: Int) {

        Log.d("BulletinPushTest", "setBulletinCounterView " + counter)

        if (counter > 0) {
            tvBulletinCounter.visibility = View.VISIBLE
            if (counter > 5) {
                tvBulletinCounter.text = "5+"
            } else {
                tvBulletinCounter.text = counter.toString()
            }
        } else {
            tvBulletinCounter.visibility = View.INVISIBLE
        }
    }

    // Clears both the stored count and the visible badge, so the two stay in step.
    private fun resetBulletinCounterView() {
        AppPreference.setInteger("NUMBER_OF_NEW_BULLETINS", 0)
        tvBulletinCounter.visibility = View.INVISIBLE
    }


    // Listens for the "ON_PUSH_NOTIFICATION_RECEIVED" action. The receiver object is created once
    // and reused on later onStart calls.
    private fun registerPushNotificationBroadReceiver() {
        val intentFilter = IntentFilter()
        intentFilter.addAction("ON_PUSH_NOTIFICATION_RECEIVED")
        pushNotificationCounterBroadcastReceiver =
            pushNotificationCounterBroadcastReceiver ?: PushNotificationCounterBroadcastReceiver()

        registerReceiver(pushNotificationCounterBroadcastReceiver, intentFilter)
    }

    // Does nothing if no receiver was ever created.
    private fun unregisterPushNotificationBroadReceiver() {
        pushNotificationCounterBroadcastReceiver?.let { unregisterReceiver(it) }
    }

    override fun onStart() {
        super.onStart()

        registerPushNotificationBroadReceiver()
    }

    // clear() disposes of pending database subscriptions so their callbacks stop, and unlike
    // dispose() it leaves the container usable.
    override fun onDestroy() {
        super.onDestroy()

        unregisterPushNotificationBroadReceiver()
        compositeDisposable.clear()
    }

    // Inner class, so it can call the activity's methods directly. The intent must be non-null, or
    // the !! cast throws. Absent TYPE or COUNTER extras read as 0.
    inner class PushNotificationCounterBroadcastReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            val type = intent!!.getIntExtra("TYPE", 0)
            val counter = intent.getIntExtra("COUNTER", 0)

            Log.d("BulletinPushTest",
                "PushNotificationCounterBroadcastReceiver Type: " + type + " Counter: " + counter)
            // Bulletin pushes update only the badge. Types 5, 4, 3, 6 and 10 reload the tasks from
            // the database, and any other type is ignored.
            if (type == MyAppConstants.PUSH_TYPE_ID_BULLETINS) {
                setBulletinCounterView(counter)
            } else if (type == 5 || type == 4 || type == 3 || type == 6 || type == 10) {
                fetchTaskListFromLocalDB()
            }

        }

    }

    // Loads the URL into ivUserImage with Glide: centre-cropped, cached on disk in all forms and
    // at high priority, with ic_profile shown while loading and on failure. Using
    // applicationContext ties the request to the application instead of to this activity's
    // lifecycle.
    private fun loadImage(imageUrl: String) {
        Log.d("ImageLoadTest", "ImageURl: " + imageUrl)
        val requestOptions: RequestOptions = RequestOptions()
            .centerCrop()
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .priority(Priority.HIGH)

        Glide.with(applicationContext)
            .load(imageUrl)
            .apply(requestOptions)
            .apply(RequestOptions.placeholderOf(R.drawable.ic_profile).error(R.drawable.ic_profile))
            .into(ivUserImage)
    }

    private fun showProgressBar() {
        progress_circular.visibility = View.VISIBLE
    }

    // GONE, rather than INVISIBLE, so the hidden spinner takes no layout space.
    private fun hideProgressBar() {
        progress_circular.visibility = View.GONE
    }

    // Shows the welcome dialog on a first login. Once it is dismissed by any means, it starts the
    // tutorial sequence: things to do, in progress, bulletins, then ready to start.
    private fun showWelcomeDialogWhenLoginFirstTime() {
        val dialogFragment = MaterialDialog(this).apply {

            customView(
                R.layout.dialog_welcome_layout,
                null,
                true,
                true,
                false,
                false
            )

            cancelOnTouchOutside(true)
            this.cornerRadius(10f)

            lifecycleOwner(this@HomeActivity)
            debugMode(false)

            show()
        }

        val window = dialogFragment.window
        window?.setBackgroundDrawableResource(R.drawable.dialog_inset_bg)

        // The greeting uses the last space-separated word of the stored full name: a three-word
        // name gives the third word, and a single word gives that word.
        val userName =
            AppPreference.getString("USER_LOGIN_INFO_FULL_NAME")?.split(" ")

        val title = getString(R.string.welcome_text) + ", " + userName?.last() + "!"

        dialogFragment.getCustomView().apply {
            val llParent = findViewById<LinearLayoutCompat>(R.id.llParent)
            val tvTitle = findViewById<AppCompatTextView>(R.id.tvTitle)
            val button = findViewById<GreenButtonViewSmallText>(R.id.ivGreenButtonView)

            tvTitle.text = title

            // The button and the whole content area both dismiss the dialog, and either way the
            // onDismiss callback below starts the tutorial.
            button.setOnClickListener(View.OnClickListener { dialogFragment.dismiss() })
            llParent.setOnClickListener(View.OnClickListener { dialogFragment.dismiss() })
        }

        dialogFragment.onDismiss {
            showThingsToDoTaskDialog()
        }

    }

    // Next moves on to the in-progress tutorial dialog. Back only logs and opens nothing further.
    private fun showThingsToDoTaskDialog() {
        val toDoThingsTaskFullscreenDialog =
            ThingsToDoTaskFullscreenDialog()
        toDoThingsTaskFullscreenDialog.isCancelable = true
        toDoThingsTaskFullscreenDialog.setButtonClickListener(
            object : ThingsToDoTaskFullscreenDialog.ButtonCLickListener {
                override fun onNextClick() {
                    showInProgressTaskDialog()
                }

                override fun onBackClick() {
                    Log.d("ClickTest", "OnBackClick")
                }

            })
        toDoThingsTaskFullscreenDialog.show(supportFragmentManager, "ToDoThingsTask")
    }

    // Next moves on to the bulletins tutorial dialog, and Back only logs.
    private fun showInProgressTaskDialog() {
        val inProgressTaskFullScreenDialog = InProgressTaskFullScreenDialog()
        inProgressTaskFullScreenDialog.isCancelable = true
        inProgressTaskFullScreenDialog.setButtonClickListener(
            object : InProgressTaskFullScreenDialog.ButtonCLickListener {
                override fun onNextClick() {
                    showBulletinsFullScreenDialog()
                }

                override fun onBackClick() {
                    Log.d("ClickTest", "OnBackClick")
                }

            })
        inProgressTaskFullScreenDialog.show(supportFragmentManager, "InProgressTask")
    }


    // Next opens the ready-to-start dialog, the last step of the sequence.
    private fun showBulletinsFullScreenDialog() {
        val bulletinsFullscreenDialog = BulletinsFullscreenDialog()
        bulletinsFullscreenDialog.isCancelable = true
        bulletinsFullscreenDialog.setButtonClickListener(object :
            BulletinsFullscreenDialog.ButtonCLickListener {
            override fun onNextClick() {
                showReadyToStartDialog()
            }

            override fun onBackClick() {
                Log.d("ClickTest", "OnBackClick")
            }
        }
        )
        bulletinsFullscreenDialog.show(supportFragmentManager, "BulletinsFullScreenDialog")
    }

    // Last dialog of the first-login sequence. Tapping its start button or its content only
    // dismisses it, and nothing opens afterwards.
    private fun showReadyToStartDialog() {
        val dialogFragment = MaterialDialog(this).apply {

            customView(
                R.layout.dialog_ready_to_start_layout,
                null,
                true,
                true,
                false,
                false
            )

            cancelOnTouchOutside(true)
            this.cornerRadius(10f)

            lifecycleOwner(this@HomeActivity)
            debugMode(false)

            show()
        }

        val window = dialogFragment.window
        window?.setBackgroundDrawableResource(R.drawable.dialog_inset_bg)

        dialogFragment.getCustomView().apply {
            val llParent = findViewById<LinearLayoutCompat>(R.id.llParent)
            val btnStart = findViewById<GreenButtonViewSmallText>(R.id.ivGreenButtonView)

            llParent.setOnClickListener(View.OnClickListener { dialogFragment.dismiss() })
            btnStart.setOnClickListener(View.OnClickListener { dialogFragment.dismiss() })
        }
    }

    // Opens the full-screen search dialog. Its Next callback jumps into the in-progress tutorial
    // dialog, which then continues through bulletins and ready to start.
    private fun showMasterSearchDialog() {
        val masterSearchDialogFullScreenDialog =
            MasterSearchFullScreenDialog()
        masterSearchDialogFullScreenDialog.isCancelable = true
        masterSearchDialogFullScreenDialog.setButtonClickListener(
            object : MasterSearchFullScreenDialog.ButtonCLickListener {
                override fun onNextClick() {
                    showInProgressTaskDialog()
                }

                override fun onBackClick() {
                    Log.d("ClickTest", "OnBackClick")
                }

            })

        masterSearchDialogFullScreenDialog.show(supportFragmentManager, "MasterSearchDialog")
    }


}
