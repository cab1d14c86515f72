/*
 * Shows a searchable list of demo offices fetched through DemoOfficeViewModel, ordered with the
 * user's favourites first, and can add the device's position to the list first. On the first visit
 * a tutorial dialog appears, and closing it leads to the GPS check; on later visits the GPS check
 * runs at once. If GPS is on, the screen gets one location fix, passes it to the adapter and then
 * fetches. If GPS is off, it shows a hint card and fetches without a location. Responses come back
 * through a LiveData observer into consumeResponse, which rebuilds allDataList. The search box and
 * the adapter both read from allDataList, so filtering happens in memory against the last fetched
 * data.
 */
package com.jalvozo.home.ui.activities.demo_office

import android.content.Context
import android.content.Intent
import android.location.Location
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.EditText

import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.widget.ContentLoadingProgressBar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.callbacks.onDismiss
import com.afollestad.materialdialogs.customview.customView
import com.afollestad.materialdialogs.customview.getCustomView
import com.afollestad.materialdialogs.lifecycle.lifecycleOwner
import com.jalvozo.home.R
import com.jalvozo.home.data.map.MapLocation
import com.jalvozo.home.ui.activities.maps.MapsActivity
import com.jalvozo.home.ui.adapters.DemoOfficeListAdapter
import com.jalvozo.home.utils.GpsConstants
import com.jalvozo.home.utils.GpsUtils
import com.jalvozo.root.BaseActivity
import com.jalvozo.root.data.ApiResponse
import com.jalvozo.root.data.Status
import com.jalvozo.root.data.demo_office.DemoOffice
import com.jalvozo.root.data.demo_office.DemoOfficeListResponse
import com.jalvozo.root.data.demo_office.favorite_demo_office.FavDemoOffice
import com.jalvozo.root.data.demo_office.favorite_demo_office.FavDemoOfficeData
import com.jalvozo.root.local_storage.AppDatabase
import com.jalvozo.root.preference.AppPreference
import com.jalvozo.root.utils.CustomSpannable
import com.jalvozo.root.utils.GreenButtonViewSmallText
import com.jalvozo.root.utils.LocaleHelper
import com.jalvozo.root.utils.RxSearchObservable
import com.google.android.gms.maps.model.LatLng

import io.nlopez.smartlocation.OnLocationUpdatedListener
import io.nlopez.smartlocation.SmartLocation
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

class DemoOfficeListActivity : BaseActivity() , View.OnClickListener{

    private lateinit var mAdapter: DemoOfficeListAdapter
    private val compositeDisposable = CompositeDisposable()
    private lateinit var viewModel: DemoOfficeViewModel
    private val appDatabase by lazy { AppDatabase(this) }
    /**
     * Holds the last fetched list with favourites first; search filters it, and an empty query
     * shows it again in full.
     */
    var allDataList: MutableList<DemoOffice> = arrayListOf()
    /**
     * Passed on failure and error so the adapter empties and the empty layout appears.
     */
    var emptyDataList: MutableList<DemoOffice> = arrayListOf()
    private var url = "/demo/list?"
    /**
     * Set once a location fix has started a fetch; from then on resetAdapterData also rebinds the
     * first rows.
     */
    private var hasItemLoadedAfterLocationFound: Boolean = false

    companion object {
        fun getStarterIntent(context: Context): Intent {
            return Intent(context, DemoOfficeListActivity::class.java)
        }
    }

    /**
     * Subscription of the search chain built in initSearchView.
     */
    private var disposableObserver: DisposableObserver<List<DemoOffice>>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_demo_office_list)
        // The views and the adapter are set up before the ViewModel observer is attached.
        initView()
        initViewModel()
    }

    private fun initView() {
        initStatusBar()
        initToolBar()
        setAdapter()
        initSearchView()
        initListeners()
        // On the first visit the tutorial runs first, and its dismiss handler calls the same GPS
        // check, so the fetch starts on either path only after the GPS check.
        if(!AppPreference.getBoolean("HAS_DEMO_OFFICE_LIST_TUTORIAL_SHOWN")){
            showCommonTutorialDialog()
        }else{
            checkGpsDialog()
        }
    }

    private fun initToolBar() {
        val title = findViewById<AppCompatTextView>(R.id.toolBarTitle)
        title.text = getString(R.string.title_demo_office)
        findViewById<Toolbar>(R.id.toolbar).setNavigationIcon(com.jalvozo.root.R.drawable.ic_back_arrow_black)
        setSupportActionBar(findViewById(R.id.toolbar))
        // The action bar title stays blank because the custom toolBarTitle view shows the title
        // text.
        supportActionBar!!.title = ""
        supportActionBar!!.setDisplayShowTitleEnabled(true)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
    }

    private fun initViewModel() {
        viewModel = ViewModelProvider(this).get(DemoOfficeViewModel::class.java)
        // Every ApiResponse, loading states included, goes to consumeResponse while this
        // activity's lifecycle is active.
        viewModel.getApiResponse().observe(this, Observer {
            consumeResponse(it)
        })
    }

    /**
     * All four stored values must be present, because a missing one throws at its !! before any
     * request is made.
     */
    private fun updateNotificationCounterStatus(taskID : Int) {
        val fcmDeviceToken = AppPreference.getString("FCM_DEVICE_TOKEN")
        val imeiNo = AppPreference.getString("IMEI_NO")
        val sessionKey = AppPreference.getString("SESSION_KEY")
        val userId = AppPreference.getString("USER_ID")
        viewModel.sendNotificationCounterStatusUpdateRequest(
            fcmDeviceToken!!,
            imeiNo!!,
            sessionKey!!,
            userId!!,
            taskID
        )
    }

    /**
     * Runs the local database update on an IO thread and ignores the result.
     */
    private fun changeTaskStatusOnClickOnNotification(taskID : Int) {
        compositeDisposable.add(
            appDatabase.taskDao().changeTaskStatus("IN_PROGRESS", 0, taskID)
                .subscribeOn(Schedulers.io())
                .subscribe { }
        )
    }

    /**
     * Results come back through the observer registered in initViewModel, not as a return value.
     */
    private fun fetchCommonItemList() {
        viewModel.fetchDemoList()
    }

    private fun initListeners() {
        findViewById<LinearLayoutCompat>(R.id.llMapIcon).setOnClickListener(this)
        findViewById<CardView>(R.id.cvLocationHint).setOnClickListener(this);
    }

    /**
     * The map icon opens MapsActivity for the whole "demo" set with no single location, and the
     * hint card runs the GPS check again.
     */
    override fun onClick(view: View?) {
        when(view?.id){
            R.id.llMapIcon -> {
                val title = getString(R.string.title_demo_office)
                val intent = MapsActivity.getStarterIntent(this,title,"demo")
                startActivity(intent)
            }
            R.id.cvLocationHint -> {
                checkGpsDialog()
            }
        }
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
        }
        // Returns false even after finish, so the event is still marked as not handled.
        return false
    }

    override fun onBackPressed() {
        finish()
    }

    /**
     * Sends the ids of every item flagged as favourite in allDataList. userId must parse as an
     * Int, or toInt throws before the request goes out.
     */
    private fun uploadFavoriteIds() {
        val fcmDeviceToken = AppPreference.getString("FCM_DEVICE_TOKEN")
        val imeiNo = AppPreference.getString("IMEI_NO")
        val sessionKey = AppPreference.getString("SESSION_KEY")
        val userId = AppPreference.getString("USER_ID")
        val favDataList: MutableList<FavDemoOffice> = arrayListOf()
        for (item in allDataList) {
            if (item.isFavorite) {
                favDataList.add(FavDemoOffice(id = item.id))
            }
        }
        val favDemoOfficeData = FavDemoOfficeData(favDemoOfficeList = favDataList, userId = userId!!.toInt())
        viewModel.sendFavIDAddRequest(fcmDeviceToken!!, imeiNo!!, sessionKey!!, userId, favDemoOfficeData)
    }

    /**
     * LOADING shows the spinner. SUCCESS is handled according to requestType. FAILED and ERROR
     * show any message and clear the list.
     */
    private fun consumeResponse(apiResponse: ApiResponse) {
        Log.d("ApiTesting", "consumeResponse")
        when (apiResponse.status) {
            Status.LOADING -> {
                showProgressBar()
            }
            Status.SUCCESS -> {
                hideProgressBar()
                when (apiResponse.requestType) {
                    "REQUEST_TYPE_ONE" -> {
                        // The cast throws if the data is not a DemoOfficeListResponse.
                        val demoOfficeListResponse =  apiResponse.data as DemoOfficeListResponse
                        val demoOfficeList = demoOfficeListResponse.data
                        // If data is null, the list on screen stays as it was.
                        if (demoOfficeList != null) {
                            // The same list object is reused, so it must be cleared here, or a
                            // second fetch after the location fix would add every office again.
                            allDataList.clear()
                            Log.d("FavDemoOfficeTest", "FavDemoOfficeTest " + demoOfficeListResponse.data?.favourite?.size)

                            // Favourites are flagged and placed first. For example, 2 favourites
                            // and 5 others give 7 rows with the 2 favourites on top.
                            demoOfficeList.favourite?.let {
                                for(data in it){
                                    data.isFavorite = true
                                    allDataList.add(data)
                                }
                            }

                            demoOfficeList.notFavourite?.let {
                                allDataList.addAll(it)
                            }

                            Log.d("SearchTest", "AllDataListSize: " + allDataList.size)
                            resetAdapterData(allDataList)
                        }
                    }
                    "REQUEST_TYPE_TWO" -> {
                        // For this request type, success closes the screen.
                        finish()
                    }
                }
            }
            Status.FAILED -> {
                hideProgressBar()
                apiResponse.message?.let {
                    notifyLongMessage(it)
                }
                // A failure empties the list instead of leaving earlier rows on screen.
                resetAdapterData(emptyDataList)
            }
            Status.ERROR -> {
                hideProgressBar()
                apiResponse.message?.let { notifyLongMessage(it) }
                resetAdapterData(emptyDataList)
            }
        }
    }

    /**
     * The activity finishes only after the database update completes; on an error the stack trace
     * is printed and the screen stays open.
     */
    private fun changeTaskStatus(taskStatus: String, taskID: Int) {
        compositeDisposable.add(
            appDatabase.taskDao().changeTaskStatus(taskStatus, 0, taskID)
                .subscribeOn(Schedulers.io())
                .subscribe(object : Action {
                    override fun run() {
                        finish()
                        Log.d("AppDbTesting", "taskStatusChanged")
                    }
                }, Consumer<Throwable> { it.printStackTrace() })
        )
    }

    private fun setAdapter() {

        // The adapter gets the language once here, when it is created.
        val currentLanguage = LocaleHelper.getLanguage(applicationContext)

        mAdapter = DemoOfficeListAdapter(currentLanguage)
        findViewById<RecyclerView>(R.id.rvCommonList).apply {
            layoutManager = LinearLayoutManager(this@DemoOfficeListActivity)
            itemAnimator = DefaultItemAnimator()
            adapter = mAdapter
        }

        // A single listener handles every row button and chooses the action from the id of the
        // tapped view.
        mAdapter.setOnItemClickListener(object : DemoOfficeListAdapter.ItemSelectionListener {
            override fun onSelection(view: View, data: DemoOffice) {
                when {
                    view.id == R.id.rlLocation -> {
                        navigateToMapsActivity(data)
                    }
                    view.id == R.id.rlWebsite -> {
                        // The isNullOrEmpty check skips empty addresses, so only a non-blank
                        // address opens the browser.
                        if (!data.websiteAddress.isNullOrEmpty()) {
                            data.websiteAddress?.let {
                                openBrowser(it)
                            }
                        }
                    }
                    view.id == R.id.rlContact -> {
                        data.phone?.let {
                            showDialer(it)
                        }
                    }
                    view.id == R.id.rlEmail -> {
                        data.email?.let {
                            // The subject and body are passed as fixed text.
                            handleEmailDispatchEvent(arrayOf(it), "Email subject", "Type your message...")
                        }
                    }
                }
            }
        })
    }

    /**
     * Both coordinates must be non-null; if either one is missing, a short message appears instead
     * of the map.
     */
    private fun navigateToMapsActivity(data:DemoOffice) {
        if(data.latitude != null && data.longitude != null){
            val mapLocation = MapLocation(
                data_id = data.id,
                address = data.address,
                name = data.officeName,
                webAddress = data.websiteAddress,
                email = data.email,
                lat = data.latitude,
                lng = data.longitude,
                mobile = "${data.phone}"
            )
            val title = getString(R.string.title_demo_office)
            val intent = MapsActivity.getStarterIntent(this,title,"demo",mapLocation)
            startActivity(intent)
        }else{
            val message = getString(R.string.location_not_found)
            notifyShortMessage(message)
        }

    }

    /**
     * Returns the favourite DemoOffice objects themselves, in list order, as a new list on each
     * call.
     */
    private fun getFavoriteIDs(): List<DemoOffice> {
        val favoriteIdList : MutableList<DemoOffice> = arrayListOf()
        favoriteIdList.clear()
        for(data in allDataList){
            if(data.isFavorite){
                favoriteIdList.add(data)
            }
        }
        return favoriteIdList
    }

    /**
     * Hands the list to the adapter, then shows either the list or the empty layout, so an empty
     * search result also shows the empty layout.
     */
    fun resetAdapterData(dataList : List<DemoOffice>){
        mAdapter.submitListData(dataList)
        if(dataList.isNullOrEmpty()){
            findViewById<RecyclerView>(R.id.rvCommonList).visibility = View.GONE
            findViewById<View>(R.id.emptyLayout).visibility = View.VISIBLE
        }else{
            findViewById<RecyclerView>(R.id.rvCommonList).visibility = View.VISIBLE
            findViewById<View>(R.id.emptyLayout).visibility = View.GONE
        }
        if(hasItemLoadedAfterLocationFound){
            // After a location-based fetch, positions 0 to 9 are rebound whatever the list size.
            mAdapter.notifyItemRangeChanged(0,10)
        }
    }

    private fun showProgressBar(){
        val progressBarCircular =
            findViewById<ContentLoadingProgressBar>(R.id.progress_circular)
        progressBarCircular.visibility = View.VISIBLE
    }

    private fun hideProgressBar(){
        val progressBarCircular =
            findViewById<ContentLoadingProgressBar>(R.id.progress_circular)
        progressBarCircular.visibility = View.GONE
    }

    private fun initSearchView(){
        // Styles the SearchView's inner text field, which is found by the appcompat
        // search_src_text id.
        val searchEditText: EditText =  findViewById<SearchView>(R.id.searchView).findViewById(androidx.appcompat.R.id.search_src_text)
        searchEditText.setHintTextColor(ContextCompat.getColor(applicationContext, R.color.h2_text_color))
        searchEditText.setTextColor(ContextCompat.getColor(applicationContext, R.color.title_text_color))
        searchEditText.typeface = ResourcesCompat.getFont(applicationContext, R.font.sf_pro_regular)
        searchEditText.textSize = 14F

        // A debounce of 0 lets every change through. distinctUntilChanged drops a repeated query.
        // switchMap drops the result of an earlier query once a newer one arrives.
        disposableObserver = RxSearchObservable.fromView(findViewById<SearchView>(R.id.searchView))
            .debounce(0, TimeUnit.MILLISECONDS)
            .distinctUntilChanged()
            .filter { searchQuery ->
                // An empty query shows the complete list again
                if (searchQuery.isEmpty()) {
                    // runOnUiThread keeps the adapter update on the main thread, whatever thread
                    // the filter runs on.
                    runOnUiThread { resetAdapterData(allDataList) }
                    false
                } else {
                    true
                }
            }
            .switchMap { searchQuery ->
                dataListAsObservable(searchQuery)
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(searchObserver())
    }

    /**
     * Builds the filtered list at once. fromArray with the single list emits that whole list as
     * one item and then completes.
     */
    private fun dataListAsObservable(searchQuery:String): Observable<List<DemoOffice>> {
        val filteredList = ArrayList<DemoOffice>()
        for (data in allDataList) {
            // The match is a case-insensitive substring. For example, "dha" matches "Dhaka
            // Office". An item without an officeName matches no query.
            if (data.officeName.orEmpty().toLowerCase().contains(searchQuery.toLowerCase())) {
                filteredList.add(data)
            }
        }
        return Observable.fromArray(filteredList)
    }

    /**
     * onError only prints the trace; under Rx rules the chain has ended by then, and no more
     * filtered lists arrive.
     */
    private fun searchObserver(): DisposableObserver<List<DemoOffice>> {
        return object : DisposableObserver<List<DemoOffice>>() {
            override fun onNext(filteredList: List<DemoOffice>) {
                resetAdapterData(filteredList)
            }

            override fun onError(e: Throwable) {
                e.printStackTrace()
            }

            override fun onComplete() {
            }
        }
    }

    /**
     * When shown, the hint text is styled in two colours by CustomSpannable; when hidden, only the
     * card is hidden.
     */
    private fun setLocationNotFoundMessage(isVisible: Boolean){
        if(isVisible){
            findViewById<CardView>(R.id.cvLocationHint).visibility = View.VISIBLE
            val spannable = CustomSpannable.convertToSpanDifferentFontWithoutUnderline(this,getString(R.string.turn_on_your_location_hint),"#006A4E","#707070")
            findViewById<AppCompatTextView>(R.id.tvLocationError).text = spannable
        }else{
            findViewById<CardView>(R.id.cvLocationHint).visibility = View.GONE
        }
    }

    /**
     * If GpsUtils reports GPS enabled, the hint is hidden and the fetch waits for a location fix.
     * Otherwise the hint appears and the list is fetched at once without a position.
     */
    private fun checkGpsDialog(){
        val  gpsUtils = GpsUtils(this)
        gpsUtils.turnGPSOn(object : GpsUtils.OnGpsListener {
            override fun gpsStatus(isGPSEnable: Boolean) {
                if (isGPSEnable) {
                    setLocationNotFoundMessage(false)
                    getSmartLocation()
                }else{
                    setLocationNotFoundMessage(true)
                    fetchCommonItemList()
                }
            }
        })
    }

    /**
     * Handles a result under GpsConstants.GPS_REQUEST with the same two branches as
     * checkGpsDialog; other request codes are ignored here.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == GpsConstants.GPS_REQUEST) {
            if (resultCode == RESULT_OK) {
                setLocationNotFoundMessage(false)
                getCurrentLocation()
            } else {
                setLocationNotFoundMessage(true)
                fetchCommonItemList()
            }
        }
    }

    fun getCurrentLocation(){
        getSmartLocation()
    }

    /**
     * Asks for a single location fix. The fetch starts only when a non-null location arrives, so a
     * null fix leaves the spinner showing and starts no fetch. Errors thrown while starting the
     * request are printed.
     */
    private fun getSmartLocation(){
        try {
            showProgressBar()
            SmartLocation.with(this).location().oneFix().start(object : OnLocationUpdatedListener {
                override fun onLocationUpdated(location: Location?) {
                    Log.d("GPA LOC", location?.latitude.toString() + " " + location?.longitude.toString())
                    location?.let{
                        // The adapter gets the user's position before the fetch, so the new rows
                        // bind with it.
                        mAdapter.setUserLatLng(LatLng(it.latitude,it.longitude))
                        fetchCommonItemList()
                        hasItemLoadedAfterLocationFound = true
                    }
                }
            })
        }catch (e :Exception){
            e.printStackTrace()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposes the database subscriptions still running.
        compositeDisposable.clear()
    }

    /**
     * Tapping the button or the parent layout closes the dialog. onDismiss runs on any kind of
     * close, including a touch outside, so the flag is always saved and the GPS check always
     * follows.
     */
    private fun showCommonTutorialDialog(){
        val dialog = MaterialDialog(this)
        dialog.customView(R.layout.dialog_common_layout, scrollable = true, noVerticalPadding = true, horizontalPadding = false)
        dialog.cancelOnTouchOutside(true)
        dialog.cornerRadius(literalDp = 10F)
        dialog.lifecycleOwner(this)
        dialog.debugMode(false)
        dialog.show()
        // The inset background is applied after show, once the dialog has a window.
        dialog.window?.setBackgroundDrawableResource(R.drawable.dialog_inset_bg)
        dialog.getCustomView().let {
            val llParent = it.findViewById<LinearLayoutCompat>(R.id.llParent)
            val tvTitle = it.findViewById<AppCompatTextView>(R.id.tvTitle)
            val tvBodyMessage = it.findViewById<AppCompatTextView>(R.id.tvBodyMessage)
            val greenButtonViewSmallText = it.findViewById<GreenButtonViewSmallText>(R.id.ivGreenButtonView)
            greenButtonViewSmallText.setOnClickListener {
                dialog.dismiss()
            }
            llParent.setOnClickListener {
                dialog.dismiss()
            }
            tvTitle.text = getString(R.string.title_demo_office)
            tvBodyMessage.text = getString(R.string.demo_office_list_tutorial_text)
        }
        dialog.onDismiss {
            AppPreference.setBoolean("HAS_DEMO_OFFICE_LIST_TUTORIAL_SHOWN",true)
            checkGpsDialog()
        }
    }
}
