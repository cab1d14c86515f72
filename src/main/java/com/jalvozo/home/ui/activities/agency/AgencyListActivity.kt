/*
 * Shows a searchable list of agencies loaded through AgencyViewModel, with favourites placed first
 * and optional distance context from the device location. On start, the screen either shows a
 * one-time tutorial dialog or goes straight to a GPS check; closing the tutorial also leads to
 * that check. The GPS check either takes a single location fix and then fetches, or shows a
 * location hint card and fetches without a location. Every fetch records the current search text
 * and asks the view model for the whole list. Responses arrive through LiveData in
 * consumeResponse, which rebuilds allDataList and submits the filtered result to AgencyAdapter.
 */
package com.jalvozo.home.ui.activities.agency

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
import com.jalvozo.home.ui.adapters.AgencyAdapter
import com.jalvozo.home.utils.GpsConstants
import com.jalvozo.home.utils.GpsUtils
import com.jalvozo.root.BaseActivity
import com.jalvozo.root.R as IR
import com.jalvozo.root.data.ApiResponse
import com.jalvozo.root.data.Status
import com.jalvozo.root.data.agency_data.AgencyData
import com.jalvozo.root.data.agency_data.AgencyListResponse
import com.jalvozo.root.data.agency_data.favorite_agency.FavAgency
import com.jalvozo.root.data.agency_data.favorite_agency.FavAgencyData
import com.jalvozo.root.local_storage.AppDatabase
import com.jalvozo.root.preference.AppPreference
import com.jalvozo.root.utils.CustomSpannable
import com.jalvozo.root.utils.GreenButtonViewSmallText
import com.jalvozo.root.utils.LocaleHelper
import com.google.android.gms.maps.model.LatLng
import io.nlopez.smartlocation.OnLocationUpdatedListener
import io.nlopez.smartlocation.SmartLocation
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class AgencyListActivity : BaseActivity(), View.OnClickListener {

    private lateinit var mAdapter: AgencyAdapter
    private var emptyDataList: List<AgencyData> = ArrayList()
    private lateinit var viewModel: AgencyViewModel
    private val url = "/recruitment/list1?"
    /**
     * Holds the most recent full response (favourites first, then the rest) and is cleared and
     * refilled on each successful list response; filtering never changes it.
     */
    private var allDataList: MutableList<AgencyData> = ArrayList()
    /**
     * Holds the Room/Rx subscriptions started by this screen; onDestroy clears it so pending work
     * no longer delivers results here.
     */
    private val compositeDisposable = CompositeDisposable()
    /**
     * Built on first access only, so the database is not opened unless a task status change runs.
     */
    private val appDatabase : AppDatabase by lazy {
        AppDatabase(this)
    }

    companion object {

        fun getStarterIntent(context: Context): Intent {
            return Intent(context, AgencyListActivity::class.java)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_agency_list)
        initView()
        initViewModel()
        Log.d("ApiTesting", "onCreate")

    }

    /**
     * The order matters: the adapter and the views must exist before checkGpsDialog or the
     * tutorial dismissal can lead to a fetch and a list submission.
     */
    private fun initView() {
        initStatusBar()
        initToolBar()
        setAdapter()
        initSearchView()
        initListeners()
        // The flag is stored in the tutorial's onDismiss, so the dialog appears on each launch
        // until it has been dismissed once.
        if(!AppPreference.getBoolean("HAS_AGENCY_LIST_TUTORIAL_SHOWN")){
            showCommonTutorialDialog()
        }else {
            checkGpsDialog()
        }
    }

    private fun initToolBar() {
        findViewById<AppCompatTextView>(
            R.id.toolBarTitle
        ).text = getString(R.string.agencies_title)
        findViewById<Toolbar>(R.id.toolbar).setNavigationIcon(IR.drawable.ic_back_arrow_black)
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar!!.title = ""
        supportActionBar!!.setDisplayShowTitleEnabled(true)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
    }

    private fun initViewModel() {
        viewModel = ViewModelProvider(this).get(AgencyViewModel::class.java)
        // Every LOADING, SUCCESS, FAILED or ERROR emission from the view model goes through
        // consumeResponse while this activity is at least started.
        viewModel.getApiResponse().observe(this, Observer {
            consumeResponse(it)
        })
    }

    /**
     * Last query passed to fetchCommonItemList; consumeResponse reads it when the response
     * arrives, so the filter uses the newest text even if it changed during the request.
     */
    private var searchKey: String? = null

    /**
     * Stores the search key before fetching so the filter uses it; the full list is requested
     * again each time, including on every search keystroke.
     */
    private fun fetchCommonItemList(searchKey: String?) {
        this.searchKey = searchKey
        viewModel.fetchAgencyList()
    }

    private fun initListeners(){
        findViewById<LinearLayoutCompat>(R.id.llMapIcon).setOnClickListener(this)
        findViewById<CardView>(R.id.cvLocationHint).setOnClickListener(this)
    }
    /**
     * Only the map icon and the location hint card register this listener; the hint card restarts
     * the GPS check so the user can enable location afterwards.
     */
    override fun onClick(v: View?) {
        val viewId = v?.id
        if (viewId != null && viewId == R.id.llMapIcon){
            startActivity(MapsActivity.getStarterIntent(this@AgencyListActivity, getString(R.string.map_title_agencies), "agency" ))
        }else if (viewId != null && viewId == R.id.cvLocationHint){
            checkGpsDialog()
        }
    }

    /**
     * Each of the four preference values is force-unwrapped, so a missing token, IMEI, session key
     * or user id throws before any request is sent.
     */
    private fun updateNotificationCounterStatus(taskID: Int) {
        val deviceToken = AppPreference.getString("FCM_DEVICE_TOKEN")
        val imeiNumber = AppPreference.getString("IMEI_NO")
        val sessionKey = AppPreference.getString("SESSION_KEY")
        val userID = AppPreference.getString("USER_ID")
        viewModel.sendNotificationCounterStatusUpdateRequest(
            deviceToken!!,
            imeiNumber!!,
            sessionKey!!,
            userID!!,
            taskID
        )
    }

    /**
     * Marks the task as IN_PROGRESS on the io scheduler; the empty subscriber ignores the result,
     * and the disposable is kept so onDestroy can clear it.
     */
    private fun changeTaskStatusOnClickOnNotification(taskID: Int) {
        compositeDisposable.add(
            appDatabase.taskDao()
                .changeTaskStatus(
                    "IN_PROGRESS",
                    0,
                    taskID
                )
                .subscribeOn(Schedulers.io())
                .subscribe {
                }
        )
    }

    /**
     * A null response throws at the force-unwrap. A SUCCESS with any request type other than
     * REQUEST_TYPE_ONE only hides the progress bar.
     */
    private fun consumeResponse(it: ApiResponse?) {
        Log.d("ApiTesting", "consumeResponse")
        when (it!!.status) {
            Status.LOADING -> {
                showProgressBar()
            }

            Status.SUCCESS -> {
                hideProgressBar()
                if (it.requestType == "REQUEST_TYPE_ONE") {
                    var successResponse = it.data as AgencyListResponse
                    if (successResponse.data != null) {
                        allDataList.clear()
                        // Favourites go first, flagged as favourite
                        successResponse.data!!.favourite?.forEach {
                            it.setFavorite(true)
                            allDataList.add(it)
                        }
                        successResponse.data!!.notFavourite?.let { allDataList.addAll(it) }
                        Log.d("SearchTest", "AllDataListSize: ${allDataList!!.size}")
                        // The match is a case-insensitive substring test on agencyName. A null
                        // searchKey becomes "", which every name contains, so all items show. With
                        // key "ex", "Apex Hire" passes and "Nova" does not; a null name counts as
                        // "".
                        resetAdapterData(allDataList.filter { it.agencyName.orEmpty().contains(searchKey.orEmpty(), true) })
                    }
                }
            }
            Status.FAILED, Status.ERROR -> {
                hideProgressBar()
                if (it.message != null) notifyLongMessage(it.message!!)
            }
            else -> {

            }
        }
    }

    /**
     * Besides updating the adapter, toggles between the list and the empty layout so an empty
     * result, including one caused by filtering, shows the empty state.
     */
    private fun resetAdapterData(successResponse: List<AgencyData>) {
        Log.d("AdapterTest", "1 successResponse ${successResponse.size}")
        mAdapter.submitListData(successResponse)
        if(successResponse.isEmpty()){
            findViewById<RecyclerView>(R.id.rvCommonList).visibility = View.GONE
            findViewById<View>(R.id.emptyLayout).visibility = View.VISIBLE
        }else{
            findViewById<RecyclerView>(R.id.rvCommonList).visibility = View.VISIBLE
            findViewById<View>(R.id.emptyLayout).visibility = View.GONE
        }
    }

    /**
     * The adapter is built with the current app language from LocaleHelper. The single selection
     * listener dispatches on the id of the tapped child view inside a row.
     */
    private fun setAdapter() {
        var language = LocaleHelper.getLanguage(getApplicationContext())
        mAdapter = AgencyAdapter(language)
        findViewById<RecyclerView>(R.id.rvCommonList).apply {
            layoutManager = LinearLayoutManager(this@AgencyListActivity)
            itemAnimator = DefaultItemAnimator()
            setHasFixedSize(true)
            adapter = mAdapter
        }
        mAdapter.setOnItemClickListener(object : AgencyAdapter.ItemSelectionListener {
            override fun onSelection(view: View, data: AgencyData) {
                when (view.id) {
                    R.id.rlLocation -> {
                        navigateToMapsActivity(data)
                    }
                    R.id.rlWebsite -> {
                        // The website is opened only for a non-empty address; phone and email
                        // actions run only when those fields are non-null.
                        if(!data.websiteAddress.isNullOrEmpty())
                            data.websiteAddress?.let { openBrowser(it) }

                    }
                    R.id.rlContact -> {
                        data.mobile?.let { showDialer(it) }
                    }
                    R.id.rlEmail -> {
                        data.email?.let {
                            handleEmailDispatchEvent(arrayOf(it.toString()),"Email subject", "Type your message...")
                        }

                    }
                }

            }
        })
    }

    /**
     * Both latitude and longitude must be present; otherwise no map opens and a short "location
     * not found" message is shown instead.
     */
    private fun navigateToMapsActivity(data: AgencyData) {

        if(data.latitude != null && data.longitude != null ){
            startActivity(MapsActivity.getStarterIntent(this@AgencyListActivity ,
                getString(R.string.map_title_agencies), "agency", MapLocation(data_id = data.id, address = data.address, name = data.agencyName,
                    webAddress = data.websiteAddress, email = data.email, lat = data.latitude, lng =data.longitude, mobile = data.mobile.toString())))


        }else{
            notifyShortMessage(getString(R.string.location_not_found))
        }

    }

    /**
     * Returns false even after the up arrow finishes the activity, so the menu item is not
     * reported as consumed.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
            }
            else -> {
            }
        }
        return false
    }

    override fun onBackPressed() {
        finish()
    }

    /**
     * Builds FavAgencyData from an empty FavAgency list and the user id parsed as an Int, so a
     * non-numeric id throws NumberFormatException; the preference values are force-unwrapped as in
     * updateNotificationCounterStatus.
     */
    private fun uploadFavoriteIds() {
        val deviceToken = AppPreference.getString("FCM_DEVICE_TOKEN")
        val imeiNumber = AppPreference.getString("IMEI_NO")
        val sessionKey = AppPreference.getString("SESSION_KEY")
        val userID = AppPreference.getString("USER_ID")
        val list: MutableList<FavAgency> = ArrayList()
        val model = FavAgencyData(list, userID!!.toInt())
        viewModel.sendFavAgencyAddRequest(
            deviceToken!!,
            imeiNumber!!,
            sessionKey!!,
            userID, model
        )
    }

    private fun showProgressBar() {
        findViewById<ContentLoadingProgressBar>(R.id.progress_circular).visibility = View.VISIBLE
    }

    private fun hideProgressBar() {
        findViewById<ContentLoadingProgressBar>(R.id.progress_circular).visibility = View.GONE
    }

    /**
     * Styles the SearchView's internal text field, found by the AppCompat id search_src_text, for
     * hint colour, text colour, font and size.
     */
    private fun initSearchView() {
        var searchViewEditText : EditText = findViewById<SearchView>(R.id.searchView).findViewById<EditText>(androidx.appcompat.R.id.search_src_text)
        searchViewEditText.setHintTextColor(ContextCompat.getColor(applicationContext, R.color.h2_text_color) )
        searchViewEditText.setTextColor(ContextCompat.getColor(applicationContext, R.color.title_text_color) )
        var typeface = ResourcesCompat.getFont(applicationContext, R.font.sf_pro_regular)
        searchViewEditText.typeface = typeface
        searchViewEditText.textSize = 14f
        findViewById<SearchView>(R.id.searchView).setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                Log.d("SearchTestBulletin", "onQueryTextSubmit query $query")
                return false
            }

            // Cleared text is sent as null rather than "", which resets the filter; returning
            // false leaves the SearchView's default handling in place.
            override fun onQueryTextChange(newText: String?): Boolean {
                Log.d("SearchTestBulletin", "onQueryTextChange newText $newText")
                if (newText.isNullOrEmpty()) {
                    fetchCommonItemList(null)
                } else {
                    fetchCommonItemList(newText)
                }
                return false
            }
        })
    }

    /**
     * When shown, the hint card gets a spannable message built from two colours; because the card
     * is clickable, tapping it runs the GPS check again.
     */
    private fun setLocationNotFoundMessage(isVisible: Boolean) {
        if (isVisible) {
            findViewById<CardView>(R.id.cvLocationHint).visibility = View.VISIBLE
            findViewById<AppCompatTextView>(R.id.tvLocationError).text = CustomSpannable.convertToSpanDifferentFontWithoutUnderline(
                this,
                getString(R.string.turn_on_your_location_hint),
                "#006A4E",
                "#707070"
            )
        } else
            findViewById<CardView>(R.id.cvLocationHint).visibility = View.GONE
    }

    /**
     * GpsUtils reports whether GPS is on. If it is, the hint is hidden and one location fix is
     * requested; if not, the hint is shown and the list is fetched without a user location.
     */
    private fun checkGpsDialog(){
        Log.d("ApiTesting", "checkGpsDialog")
        val gpsUtils = GpsUtils(this)
        gpsUtils.turnGPSOn(object : GpsUtils.OnGpsListener {
            override fun gpsStatus(isGPSEnable: Boolean) {
                if (isGPSEnable){
                    setLocationNotFoundMessage(false)
                    getSmartLocation()
                }else{
                    setLocationNotFoundMessage(true)
                    fetchCommonItemList(null)
                }
            }
        })
    }

    /**
     * Handles the result of the GPS prompt started with GpsConstants.GPS_REQUEST, with the same
     * two outcomes as the checkGpsDialog callback; other request codes are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Result of the prompt asking the user to turn on GPS
        if (requestCode == GpsConstants.GPS_REQUEST) {
            if (resultCode == RESULT_OK) {
                setLocationNotFoundMessage(false)
                getSmartLocation()
            }
            else {
                setLocationNotFoundMessage(true)
                fetchCommonItemList(null)
            }
        }
    }

    /**
     * Shows the progress bar before asking SmartLocation for a single fix. Only a non-null
     * location sets the adapter's user position and starts the fetch, so the position is already
     * in place when the response is submitted.
     */
    private fun getSmartLocation() {
        try {
            showProgressBar()
            SmartLocation.with(this).location().oneFix()
                .start(object : OnLocationUpdatedListener {
                    override fun onLocationUpdated(location: Location?) {
                        Log.d("GPA_LOC", "${location?.latitude} ${location?.longitude}")
                        if(location != null) {
                            mAdapter.setUserLatLng(LatLng(location.latitude, location.longitude))
                            fetchCommonItemList(null)
                            hasItemLoadedAfterLocationFound = true
                        }
                    }

                })
        } catch (e : Exception) {
            e.printStackTrace()
        }
    }

    private var hasItemLoadedAfterLocationFound = false

    override fun onDestroy() {
        super.onDestroy()
        compositeDisposable.clear()
    }

    /**
     * The dialog's lifecycle is tied to this activity, and tapping outside it cancels it.
     */
    private fun showCommonTutorialDialog(){
        val dialog = MaterialDialog(this).apply {
            customView(
                R.layout.dialog_common_layout,
                scrollable = true,
                noVerticalPadding = true,
                horizontalPadding = false
            )
            cancelOnTouchOutside(true)
            cornerRadius(10f)
            lifecycleOwner(this@AgencyListActivity)
            debugMode(false)
            show()
        }

        dialog.window?.setBackgroundDrawableResource(R.drawable.dialog_inset_bg)

        val customView = dialog.getCustomView()
        val llParent = customView.findViewById<LinearLayoutCompat>(R.id.llParent)
        val tvTitle = customView.findViewById<AppCompatTextView>(R.id.tvTitle)
        val tvMessage = customView.findViewById<AppCompatTextView>(R.id.tvBodyMessage)
        val ivGreenButton = customView.findViewById<GreenButtonViewSmallText>(R.id.ivGreenButtonView)


        // The button, a tap on the dialog body and an outside tap each dismiss the dialog, so
        // every path reaches onDismiss.
        ivGreenButton.setOnClickListener { dialog.dismiss() }
        llParent.setOnClickListener { dialog.dismiss() }

        tvTitle.text = getString(R.string.agencies_title)
        tvMessage.text = getString(R.string.agency_list_tutorial_text)

        // Saving the flag here marks the tutorial as seen only once it is closed. The GPS check
        // then starts the first fetch on this path.
        dialog.onDismiss {
            AppPreference.setBoolean("HAS_AGENCY_LIST_TUTORIAL_SHOWN", true)
            checkGpsDialog()
        }
    }
}
