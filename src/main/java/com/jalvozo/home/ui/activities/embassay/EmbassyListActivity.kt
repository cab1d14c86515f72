/*
 * Shows a searchable list of embassies and sends the user to the browser, dialer, email or map
 * screen for a chosen row. On creation it either shows a one-time tutorial dialog or goes straight
 * to the GPS check, and closing the dialog leads to the same check. If GPS is on, the list is
 * fetched once a location fix arrives and the user position has been handed to the adapter; if GPS
 * is off, the list is fetched at once and a hint card is shown. The view model's LiveData delivers
 * each ApiResponse to consumeResponse, which rebuilds allDataList with favourites first. The
 * search box filters allDataList locally through an Rx pipeline, and both paths render through
 * resetAdapterData.
 */
package com.jalvozo.home.ui.activities.embassay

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
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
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
import com.jalvozo.home.data.map.MapLocation
import com.jalvozo.home.ui.activities.maps.MapsActivity
import com.jalvozo.home.ui.adapters.EmbassyListAdapter
import com.jalvozo.home.utils.GpsConstants
import com.jalvozo.home.utils.GpsUtils
import com.jalvozo.root.BaseActivity
import com.jalvozo.root.data.ApiResponse
import com.jalvozo.root.data.Status
import com.jalvozo.root.data.demo_office.favorite_demo_office.FavDemoOffice
import com.jalvozo.root.data.demo_office.favorite_demo_office.FavDemoOfficeData
import com.jalvozo.root.data.embassies.Embassies
import com.jalvozo.root.data.embassies.EmbassyOfficeResponse
import com.jalvozo.root.local_storage.AppDatabase
import com.jalvozo.root.preference.AppPreference
import com.jalvozo.root.utils.CustomSpannable
import com.jalvozo.root.utils.GreenButtonViewSmallText
import com.jalvozo.root.utils.LocaleHelper
import com.jalvozo.root.utils.RxSearchObservable
import com.google.android.gms.maps.model.LatLng
import io.nlopez.smartlocation.SmartLocation
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_embassy_office_list.*
import java.util.concurrent.TimeUnit

/**
 * Also acts as the click listener for the map icon and the location hint card, both registered in
 * initListeners.
 */
class EmbassyListActivity : BaseActivity(), View.OnClickListener {

    /**
     * Holds Room subscriptions; onDestroy clears it, which disposes any that are still pending.
     */
    private val compositeDisposable = CompositeDisposable()
    /**
     * Assigned in initViewModel, which onCreate runs after initView.
     */
    private lateinit var viewModel: EmbassayViewModel
    /**
     * The database is opened on first access only, not when the activity is created.
     */
    private val appDatabase: AppDatabase by lazy {
        AppDatabase.invoke(this)
    }

    private var url: String = "/demo/list?"

    /**
     * Keeps the subscription returned by the search pipeline built in initSearchView.
     */
    private var disposableObserver: DisposableObserver<List<Embassies>>? = null
    private lateinit var mAdapter: EmbassyListAdapter

    // set once the list has been reloaded after a location fix; the first 10 items are then re-bound
    private var hasItemLoadedAfterLocationFound: Boolean = false

    /**
     * Master copy of the latest successful list response, with favourites placed first; search
     * filters it but never changes it.
     */
    private var allDataList = mutableListOf<Embassies>()
    /**
     * Never filled; it is passed to resetAdapterData on failure so the empty layout is shown.
     */
    private var emptyDataList = mutableListOf<Embassies>()

    companion object {
        // Builds an explicit intent with no extras, so the screen always starts from a fresh
        // fetch.
        fun getStarterIntent(context: Context): Intent {
            return Intent(context, EmbassyListActivity::class.java)
        }
    }

    /**
     * The layout must be set before initView, because the synthetic view properties used there
     * look their views up in it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_embassy_office_list)
        initView()
        initViewModel()
    }

    /**
     * setAdapter runs before initSearchView and before any response, since both render through
     * mAdapter. On the first visit the tutorial dialog starts the GPS check when it closes; on
     * later visits the stored flag sends control straight to checkGpsDialog, so each creation
     * reaches the check once.
     */
    private fun initView() {
        initStatusBar()
        initToolBar()
        setAdapter()
        initSearchView()
        initListeners()
        if(!AppPreference.getBoolean("HAS_EMBASSY_OFFICE_LIST_TUTORIAL_SHOWN")){
            showCommonTutorialDialog()
        }
        else{
            checkGpsDialog()
        }
    }

    /**
     * The title goes into the custom toolBarTitle view, and the action bar's own title is blanked
     * so it does not show twice; the up arrow is handled in onOptionsItemSelected.
     */
    private fun initToolBar(){
        toolBarTitle.text = getString(R.string.embassies_title)
        toolbar.setNavigationIcon(com.jalvozo.root.R.drawable.ic_back_arrow_black)
        setSupportActionBar(toolbar)
        supportActionBar!!.title = ""
        supportActionBar!!.setDisplayShowTitleEnabled(true)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
    }

    /**
     * The view model is scoped to this activity, and the observer is bound to its lifecycle, so
     * responses reach consumeResponse only while the activity is started.
     */
    private fun initViewModel() {
        viewModel = ViewModelProvider(this).get(EmbassayViewModel::class.java)
        viewModel.getApiResponse().observe(this, Observer {
            consumeResponse(it)
        })
    }

    private fun updateNotificationCounterStatus(taskID: Int){
        val fcmToken = AppPreference.getString("FCM_DEVICE_TOKEN")
        val imeiNo = AppPreference.getString("IMEI_NO")
        val userSessionToken = AppPreference.getString("SESSION_KEY")
        val userId = AppPreference.getString("USER_ID")
        viewModel.sendNotificationCounterStatusUpdateRequest(fcmToken!!, imeiNo!!, userSessionToken!!, userId!!, taskID)
    }

    private fun changeTaskStatusOnClickOnNotification(taskID: Int){

        compositeDisposable.add(
            appDatabase.taskDao().changeTaskStatus("IN_PROGRESS", 0, taskID)
                .subscribeOn(Schedulers.io())
                .subscribe {}
        )
    }

    /**
     * This is the place where the list request starts. The result does not come back as a return
     * value; it arrives later through consumeResponse.
     */
    private fun fetchCommonItemList() {
        viewModel.fetchEmbassiesList()
    }

    private fun initListeners() {
        llMapIcon.setOnClickListener(this)
        cvLocationHint.setOnClickListener(this)
    }

    /**
     * The clicked view's id is compared with the ids of the two registered views; a null view
     * gives a null id and matches neither branch.
     */
    override fun onClick(view: View?) {

        val id = view?.id

        when (id) {
            llMapIcon.id ->{
                startActivity(
                    MapsActivity.getStarterIntent(
                        this,
                        getString(R.string.embassies_title),
                        "embassy"
                    )
                )
            }
            // Tapping the hint card runs the GPS check again, so the user can enable location
            // after first declining.
            cvLocationHint.id ->{
                checkGpsDialog()
            }
        }
    }

    /**
     * The toolbar's up arrow closes the screen, the same as the back button.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
            }

            else -> {}
        }
        return false
    }

    override fun onBackPressed() {
        finish()
    }


    private fun uploadFavoriteIds(){
        val fcmToken = AppPreference.getString("FCM_DEVICE_TOKEN")
        val imeiNo = AppPreference.getString("IMEI_NO")
        val userSessionToken = AppPreference.getString("SESSION_KEY")
        val userId = AppPreference.getString("USER_ID")


        val favDemoOffices = mutableListOf<FavDemoOffice>()

        for (item in allDataList){
            if (item.isFavorite) {
                favDemoOffices.add(FavDemoOffice(item.id))
            }
        }

        val data = FavDemoOfficeData(favDemoOffices, userId!!.toInt())
        viewModel.sendFavIDAddRequest(fcmToken!!, imeiNo!!, userSessionToken!!, userId, data)

    }

    /**
     * LOADING shows the spinner. SUCCESS hides it and branches on requestType. FAILED and ERROR
     * both show the server message, if any, and render the empty list.
     */
    private fun consumeResponse(apiResponse: ApiResponse) {
        Log.d("ApiTesting","consumeResponse")
        when (apiResponse.status) {
            Status.LOADING -> {
                showProgressBar()
            }
            Status.SUCCESS -> {
                hideProgressBar()
                when (apiResponse.requestType) {
                    "REQUEST_TYPE_ONE" -> {
                        val response = apiResponse.data as EmbassyOfficeResponse

                        response.data?.let {
                            // Clearing before refilling keeps repeated fetches, such as one
                            // without location followed by one after a fix, from duplicating rows.
                            // If response.data is null, nothing is cleared and the previous list
                            // stays on screen.
                            allDataList.clear()

                            Log.d("FavDemoOfficeTest","FavDemoOfficeTest ${response.data?.favourite?.size}")



                            // The server sends favourites in their own list, so the flag is set on
                            // each of those objects here. For example, favourite [A, B] and
                            // notFavourite [C] give allDataList [A, B, C], with A and B flagged.
                            it.favourite?.forEach {
                                it.isFavorite = true
                                allDataList.add(it)
                            }


                            // A null notFavourite list adds nothing, so only favourites are shown.
                            it.notFavourite?.let { notFavourite -> allDataList.addAll(notFavourite) }

                            Log.d("SearchTest","AllDataListSize: ${allDataList.size}")

                            resetAdapterData(allDataList)
                        }
                    }
                    "REQUEST_TYPE_TWO"->{
                        finish()
                    }
                }
            }

            Status.FAILED -> {
                hideProgressBar()
                apiResponse.message?.let { notifyLongMessage(it) }
                // allDataList is left unchanged here, so a search typed after a failure still
                // filters the last successful data.
                resetAdapterData(emptyDataList)
            }
            Status.ERROR -> {
                hideProgressBar()
                apiResponse.message?.let { notifyLongMessage(it) }
                resetAdapterData(emptyDataList)
            }

            else ->{}
        }
    }

    private fun changeTaskStatus(taskStatus: String, taskID: Int) {

        compositeDisposable.add(
            appDatabase.taskDao().changeTaskStatus(taskStatus, 0, taskID)
                .subscribeOn(Schedulers.io())
                .subscribe({
                    finish()
                    Log.d("AppDbTesting", "taskStatusChanged")
                }, { it.printStackTrace() })
        )

    }

    /**
     * The adapter is given the current language code; the !! throws if LocaleHelper returns null.
     * Row clicks are routed by the id of the tapped child view.
     */
    private fun setAdapter(){

        val currentLanguage = LocaleHelper.getLanguage(applicationContext)!!

        mAdapter = EmbassyListAdapter(currentLanguage)
        rvCommonList.apply {
            layoutManager = LinearLayoutManager(this@EmbassyListActivity)
            itemAnimator = DefaultItemAnimator()
            adapter = mAdapter
        }

        mAdapter.setOnItemClickListener(object : EmbassyListAdapter.ItemSelectionListener{
            override fun onSelection(view: View, data: Embassies) {
                when(view.id){
                    R.id.rlLocation -> {
                        navigateToMapsActivity(data)
                    }
                    R.id.rlWebsite -> {
                        // The browser is opened only for a non-empty address; null and "" are both
                        // skipped.
                        if(data.web_address.isNullOrEmpty().not()){
                            data.web_address?.let {
                                this@EmbassyListActivity.openBrowser(it)
                            }
                        }
                    }
                    R.id.rlContact ->{
                        data.phone?.let {
                            // The phone value is passed on as text whatever its declared type.
                            showDialer(it.toString())
                        }
                    }

                    R.id.rlEmail ->{
                        data.email?.let {
                            // The email app opens with the placeholder subject and body given
                            // here.
                            handleEmailDispatchEvent(
                                arrayOf(it.toString()),
                            "Email subject",
                            "Type your message..."
                            )
                        }
                    }

                }
            }
        })
    }

    /**
     * Both coordinates must be present to open the map on this embassy; if either one is missing,
     * a short "location not found" message is shown instead.
     */
    private fun navigateToMapsActivity(data: Embassies){
        if (data.latitude != null && data.longitude != null) {
            val location: MapLocation = MapLocation(
                data.id,
                data.address,
                data.mission_name,
                data.web_address,
                data.email,
                data.latitude,
                data.longitude,
                data.phone.toString()
            )

            startActivity(
                MapsActivity.getStarterIntent(
                    this@EmbassyListActivity,
                    getString(R.string.embassies_title),
                    "embassy",
                    location
                )
            )
        }else{
            notifyShortMessage(getString(R.string.location_not_found))
        }
    }

    private fun getFavoriteIDs(): List<Embassies>{
        val newList = mutableListOf<Embassies>()
        newList.clear()

        for (item in allDataList){
            if (item.isFavorite)
                newList.add(item)
        }

        return newList
    }

    /**
     * Submits the list and switches between the list and the empty layout; for example, a search
     * with no matches hides the list and shows emptyLayout. Once a location fix has triggered a
     * reload, the first ten positions are re-bound so rows draw again with the user position set
     * on the adapter.
     */
    fun resetAdapterData(dataList: List<Embassies>) {
        mAdapter.submitListData(dataList)

        if (dataList.isEmpty()) {
            rvCommonList.visibility = View.GONE
            emptyLayout.visibility = View.VISIBLE
        } else {
            rvCommonList.visibility = View.VISIBLE
            emptyLayout.visibility = View.GONE
        }

        if(hasItemLoadedAfterLocationFound){
            mAdapter.notifyItemRangeChanged(0, 10)
        }
    }

    private fun showProgressBar() {
        progress_circular.visibility = View.VISIBLE
    }

    private fun hideProgressBar() {
        progress_circular.visibility = View.GONE
    }

    /**
     * Styles the search field, found by appcompat's id, and then builds the filter pipeline.
     * Queries that are empty or at least three characters long pass the filter, so "a" and "ab"
     * are dropped, "abc" filters, and clearing the box shows everything again. switchMap drops the
     * result for an older query when a newer one arrives. distinctUntilChanged skips a list equal
     * to the one before it. observeOn moves results to the main thread, because resetAdapterData
     * changes views.
     */
    private fun initSearchView() {
        val textView = searchView.findViewById<EditText>(androidx.appcompat.R.id.search_src_text)
        textView.setHintTextColor(
            ContextCompat.getColor(
                this@EmbassyListActivity.applicationContext,
                R.color.h2_text_color
            )
        )
        textView.setTextColor(
            ContextCompat.getColor(
                this@EmbassyListActivity.applicationContext,
                R.color.title_text_color
            )
        )
        val font = ResourcesCompat.getFont(this@EmbassyListActivity.applicationContext, R.font.sf_pro_regular)
        textView.typeface = font
        textView.textSize = 14f

        disposableObserver =
            RxSearchObservable.fromView(searchView)
                .debounce(0, TimeUnit.MILLISECONDS)
                .filter {
                    return@filter it.isEmpty() || (it.isNotEmpty() && it.length >= 3)
                }
                .switchMap { query ->
                    getDataListAsObservable(query)
                }
                .distinctUntilChanged()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(searchObserver)
    }

    /**
     * Filtering reads allDataList as it stands when the query arrives. fromArray with this single
     * list argument emits the whole list as one item and then completes.
     */
    private fun getDataListAsObservable(query: String): Observable<List<Embassies>> {
        val dataList = mutableListOf<Embassies>()
        for (data in allDataList) {
            // Matching is a case-insensitive substring test on mission_name, so "emb" matches
            // "Embassy". An item without a mission_name matches only the empty query.
            if (data.mission_name.orEmpty().toLowerCase().contains(query.toLowerCase())) {
                dataList.add(data)
            }
        }
        return Observable.fromArray(dataList)
    }

    /**
     * The getter builds a new observer on every access; initSearchView reads it once. Each onNext
     * renders the filtered list.
     */
    private val searchObserver: DisposableObserver<List<Embassies>>
        get() = object : DisposableObserver<List<Embassies>>() {
            override fun onNext(dataList: List<Embassies>) {
                Log.d("searchTesting","SearchList: ${dataList.size}")
                resetAdapterData(dataList)
            }

            override fun onError(e: Throwable) {}

            override fun onComplete() {}
        }

    /**
     * When shown, the card's text is a two-colour span built from the hint string; tapping the
     * card runs checkGpsDialog again.
     */
    private fun setLocationNotFoundMessage(isVisible: Boolean){
        if(isVisible){
            cvLocationHint.visibility = View.VISIBLE
            tvLocationError.setText(CustomSpannable.convertToSpanDifferentFontWithoutUnderline(this, getString(
                R.string.turn_on_your_location_hint), "#006A4E", "#707070"))
        }else{
            cvLocationHint.visibility = View.GONE
        }
    }

    /**
     * GpsUtils reports the GPS state through a callback. If GPS is on, the hint is hidden and the
     * list waits for a location fix. If GPS is off, the hint is shown and the list is fetched
     * without a user position. Either way the list is fetched.
     */
    private fun checkGpsDialog(){
        val gpsUtils = GpsUtils(this)
        gpsUtils.turnGPSOn(object : GpsUtils.OnGpsListener {
            override fun gpsStatus(isGPSEnable: Boolean) {
                if (isGPSEnable) {
                    setLocationNotFoundMessage(false)
                    getSmartLocation()
                } else {
                    setLocationNotFoundMessage(true)
                    fetchCommonItemList()
                }
            }
        })
    }

    /**
     * Handles the result for GpsConstants.GPS_REQUEST. RESULT_OK takes the location route; any
     * other result shows the hint and fetches without a position, the same as checkGpsDialog's
     * disabled branch.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == GpsConstants.GPS_REQUEST) {
            if(resultCode == RESULT_OK){
                setLocationNotFoundMessage(false)
                getCurrentLocation()
            }
            else{
                setLocationNotFoundMessage(true)
                fetchCommonItemList()
            }
        }
    }

    /**
     * A public entry to the same one-shot fix used by checkGpsDialog.
     */
    fun getCurrentLocation() {
        this.getSmartLocation()
    }

    /**
     * Asks SmartLocation for a single fix. Only a non-null fix sets the adapter's user position
     * and starts the fetch. The flag is set right after the request starts, so a response
     * delivered later through LiveData sees it as true in resetAdapterData. If starting the fix
     * throws, the exception is printed and no fetch is made.
     */
    private fun getSmartLocation() {
        try {
            showProgressBar()
            SmartLocation.with(this).location().oneFix()
                .start { location: Location? ->
                    Log.d("GPA LOC", "${location?.latitude} ${location?.longitude}")
                    if (location != null) {

                        mAdapter.setUserLatLng(LatLng(location.latitude, location.longitude))

                        fetchCommonItemList()
                        hasItemLoadedAfterLocationFound = true
                    }
                }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * clear() disposes every subscription added so far, but the container itself stays usable.
     */
    override fun onDestroy() {
        super.onDestroy()
        compositeDisposable.clear()
    }

    /**
     * The dialog is tied to this activity's lifecycle and can be closed by its button, by a tap on
     * its background, or by a touch outside. Whichever way it closes, onDismiss stores the shown
     * flag and starts the GPS check, so the tutorial does not appear on later visits.
     */
    private fun showCommonTutorialDialog() {
        val dialog = MaterialDialog(this)
        dialog.customView(
            viewRes = R.layout.dialog_common_layout,
            scrollable = true,
            noVerticalPadding = true,
            horizontalPadding = false
        )
            .cancelOnTouchOutside(cancelable = true)
            .cornerRadius(10f)
            .lifecycleOwner(owner = this@EmbassyListActivity)
            .debugMode(debugMode = false)
            .show {
                // Replaces the window background with the inset drawable so the rounded card shows
                // with margins.
                window?.setBackgroundDrawableResource(R.drawable.dialog_inset_bg)

                val llParent = getCustomView().findViewById<LinearLayoutCompat>(R.id.llParent)
                val tvTitle = getCustomView().findViewById<AppCompatTextView>(R.id.tvTitle)
                val tvBodyMessage =
                    getCustomView().findViewById<AppCompatTextView>(R.id.tvBodyMessage)
                val ivGreenButtonView =
                    getCustomView().findViewById<GreenButtonViewSmallText>(R.id.ivGreenButtonView)

                ivGreenButtonView.setOnClickListener {
                    this.dismiss()
                }

                llParent.setOnClickListener {
                    this.dismiss()
                }

                tvTitle.text =
                    this@EmbassyListActivity.getString(R.string.embassies_title)
                tvBodyMessage.text =
                    this@EmbassyListActivity.getString(R.string.embassies_list_tutorial_text)

                this.onDismiss {
                    AppPreference.setBoolean("HAS_EMBASSY_OFFICE_LIST_TUTORIAL_SHOWN", true)
                    checkGpsDialog()
                }
            }
    }

}
