/*
 * Shows a searchable list of medical centres, with favourites first and, when GPS can be used, the
 * user's position given to the adapter. onCreate reads the extras, builds the toolbar, adapter,
 * search box and click listeners, then starts the GPS check, either directly or, on a first visit,
 * after the tutorial dialog closes. The GPS check, its system dialog result and the retry card all
 * end in a fetch through MedicalCentreViewModel. Results come back through LiveData into
 * consumeResponse, which rebuilds allDataList, the list that search filters. The adapter,
 * allDataList and hasItemLoadedAfterLocationFound are the state shared between the fetch, location
 * and search paths.
 */
package com.jalvozo.home.ui.activities.medical_centre

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.cardview.widget.CardView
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
import com.jalvozo.home.ui.adapters.MedicalCentreListAdapter
import com.jalvozo.home.utils.GpsConstants
import com.jalvozo.home.utils.GpsUtils
import com.jalvozo.root.BaseActivity
import com.jalvozo.root.data.ApiResponse
import com.jalvozo.root.data.Status
import com.jalvozo.root.data.medical_centre.MedicalCenter
import com.jalvozo.root.data.medical_centre.MedicalCentreListResponse
import com.jalvozo.root.data.medical_centre.favorite_medical_center.FavMedicalCenter
import com.jalvozo.root.data.medical_centre.favorite_medical_center.FavMedicalCenterData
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
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_medical_centre_list.*
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * Also serves as the click listener for the map icon and the location hint card, so onClick tells
 * them apart by view id.
 */
class MedicalCentreListActivity : BaseActivity() , View.OnClickListener {

    companion object{
        private const val EXTRAS_OPTION_URL = "EXTRAS_OPTION_URL"
        private const val EXTRAS_TEST_ID = "EXTRAS_TEST_ID"
          /**
           * Builds the intent with both extras; initView reads them back, and testID is passed
           * unchanged to every fetch, so it may be null.
           */
          fun getStarterIntent(context: Context,url:String,testID:String?): Intent {
            val intent= Intent(context,MedicalCentreListActivity::class.java)
            intent.putExtra(EXTRAS_OPTION_URL,url)
            intent.putExtra(EXTRAS_TEST_ID,testID)
            return intent
        }

        /**
         * With no extras, url keeps its default and testID stays the empty string, which is then
         * passed to each fetch.
         */
        fun getStarterIntent(context: Context):Intent{
            return Intent(context,MedicalCentreListActivity::class.java)
        }


    }

    /**
     * Full result of the latest fetch, favourites first. Search filters it, and an empty query
     * shows it again.
     */
    var allDataList:MutableList<MedicalCenter> = mutableListOf()
    /**
     * Kept empty in the shown code and submitted on ERROR or FAILED so the old rows disappear and
     * the empty layout shows.
     */
    var emptyDataList:MutableList<MedicalCenter> = mutableListOf()
    private var disposableObserver: DisposableObserver<List<MedicalCenter>>? = null
    private lateinit var viewModel: MedicalCentreViewModel
    private lateinit var mAdapter: MedicalCentreListAdapter
    private var url = "/home/all_medical_center?"
    private var testID: String? = ""
    private val compositeDisposable = CompositeDisposable()
    private val appDatabase by lazy { AppDatabase(this) }

   /**
    * Set once a location fix has arrived. From then on every resetAdapterData call, including
    * search results, also rebinds the first ten rows.
    */
   private var hasItemLoadedAfterLocationFound = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_medical_centre_list)

        initView()
        initViewModel()

    }

    private fun initView() {
        if (intent.hasExtra(EXTRAS_OPTION_URL))
            url = intent.getSerializableExtra(EXTRAS_OPTION_URL) as String

        if (intent.hasExtra(EXTRAS_TEST_ID))
            // The nullable cast accepts a null testID put in by the first getStarterIntent.
            testID = intent.getSerializableExtra(EXTRAS_TEST_ID) as String?

        initStatusBar()
        initToolBar()
        setAdapter()
        initSearchView()
        initListeners()

        // On the first visit the GPS check is not run here but from the tutorial dialog's dismiss
        // callback, so only one of the two paths starts it.
        if (!AppPreference.getBoolean("HAS_MEDICAL_CENTER_LIST_TUTORIAL_SHOWN")){
            showCommonTutorialDialog()
        }else{
            checkGpsDialog()
        }
    }

    private fun initToolBar() {
        val toolBarTitle = findViewById<AppCompatTextView>(R.id.toolBarTitle)
        toolBarTitle.text=(getString(R.string.medical_centres_title))

        toolbar.setNavigationIcon(com.jalvozo.root.R.drawable.ic_back_arrow_black)
        setSupportActionBar(toolbar)
        // The system title is blanked because the custom toolBarTitle view shows the screen name.
        supportActionBar!!.title = ""
        supportActionBar!!.setDisplayShowTitleEnabled(true)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
    }

    private fun initListeners() {
        findViewById<LinearLayoutCompat>(R.id.llMapIcon).setOnClickListener(this)
        findViewById<CardView>(R.id.cvLocationHint).setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        when(view?.id){
            R.id.llMapIcon-> {
                // Opens the map for the whole medical category, with no single location passed,
                // unlike navigateToMapsActivity.
                startActivity(MapsActivity.getStarterIntent(this, getString(R.string.medical_centres_title),"medical"))
            }

            R.id.cvLocationHint->{
                // Tapping the location hint runs the GPS check again, which can lead to another
                // fetch.
                checkGpsDialog()
            }
        }
    }

    private fun initViewModel(){
        // The ViewModel is scoped to this activity, and observing with this as owner delivers
        // responses only while the activity is started.
        viewModel = ViewModelProvider(this).get(MedicalCentreViewModel::class.java)

        viewModel.apiResponse.observe(this, Observer {
            consumeResponse(it)
        })
    }

    private fun changeTaskStatusOnClickOnNotification(taskID: Int) {
        compositeDisposable.add(
                appDatabase
                        .taskDao()
                        .changeTaskStatus("IN_PROGRESS", 0, taskID)
                        .subscribeOn(Schedulers.io())
                        .subscribe { }
        )
    }

    private fun updateNotificationCounterStatus(taskID: Int) {

        val deviceToken=  AppPreference.getString("FCM_DEVICE_TOKEN")
        val imeiNo=  AppPreference.getString("IMEI_NO")
        val sessionKey=  AppPreference.getString("SESSION_KEY")
        val userId=  AppPreference.getString("USER_ID")

        viewModel.sendNotificationCounterStatusUpdateRequest(deviceToken!!,imeiNo!!,sessionKey!!,userId!!, taskID)
    }

    /** Requests the medical centre list */

    private fun fetchCommonItemList(testId:String?){
        // Each call starts a new request. Its LOADING, SUCCESS and failure states all arrive later
        // in consumeResponse.
        viewModel.fetchMedicalList(testId)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> finish()
        }
        // Returns false even after handling home, so the press is still passed on.
        return false
    }

    override fun onBackPressed() {
        // Closes the screen directly instead of calling the superclass.
        finish()
    }

    private  fun uploadFavoriteIds(){
        val deviceToken=  AppPreference.getString("FCM_DEVICE_TOKEN")
        val imeiNo=  AppPreference.getString("IMEI_NO")
        val sessionKey=  AppPreference.getString("SESSION_KEY")
        val userId=  AppPreference.getString("USER_ID")

        var favTestList:MutableList<FavMedicalCenter> = mutableListOf()
        allDataList.forEach {
            if (it.isFavorite){
                favTestList.add(FavMedicalCenter(it.id))
            }

        }

        val favMedicalTestData= FavMedicalCenterData(favTestList,userId!!.toInt())
        viewModel.sendFavIDAddRequest(deviceToken!!,imeiNo!!,sessionKey!!,userId,favMedicalTestData)
    }

    /** Consume Response */
    private fun consumeResponse(apiResponse: ApiResponse) {
        Log.d("ApiTesting","consumeResponse")
       // LOADING shows the spinner and each final state hides it, so the spinner started in
       // getSmartLocation is also hidden here.
       when (apiResponse.status) {

            Status.SUCCESS -> {
                hideProgressBar()
                when (apiResponse.requestType) {

                    "REQUEST_TYPE_ONE" -> {
                        // Only REQUEST_TYPE_ONE carries a MedicalCentreListResponse. A null data
                        // field leaves the list empty after the clear.
                        val response = apiResponse.data as MedicalCentreListResponse
                        Log.d("FavMedicalTest","FavMedicalTest "+ response.data?.favourite?.size)
                        allDataList.clear()
                        // Favourites are flagged and added before the others. For example, 2
                        // favourites and 3 others give 5 rows, with rows 0 and 1 flagged.
                        response.data?.favourite?.forEach {
                            it.isFavorite=true
                            allDataList.add(it)
                        }

                        // allDataList is cleared above, so each fetch replaces it. Search and the
                        // empty-query reset both read from it.
                        response.data?.notFavorite?.let { allDataList.addAll(it) }


                        // Submitting allDataList directly means the adapter receives the same list
                        // object that later fetches clear and refill.
                        resetAdapterData(allDataList)
                    }

                    "REQUEST_TYPE_TWO" -> {
                    }

                }
            }

           // Both failure states show the server message when one exists and clear the list, which
           // switches to the empty layout.
           Status.ERROR,
           Status.FAILED -> {
               hideProgressBar()
               apiResponse.message?.let { notifyLongMessage(it) }
               resetAdapterData(emptyDataList)

           }

           Status.LOADING -> {
               showProgressBar()
           }

        }
    }


    private fun setAdapter() {
        // The current app language is given to the adapter when it is built, so a language change
        // needs a new adapter.
        val language = LocaleHelper.getLanguage(applicationContext)
        mAdapter = MedicalCentreListAdapter(language)
        val linearLayoutManager = LinearLayoutManager(this)
        rvMedicalCenterList.layoutManager = linearLayoutManager
        rvMedicalCenterList.itemAnimator = DefaultItemAnimator()
        rvMedicalCenterList.adapter = mAdapter

        // Each row reports the tapped child view and its centre; taps on other views fall through
        // the when and do nothing.
        mAdapter.setOnItemClickListener(object : MedicalCentreListAdapter.ItemSelectionListener {
            override fun onSelection(view: View, data: MedicalCenter) {
                when (view.id) {

                    R.id.rlLocation -> { navigateToMapsActivity(data) }

                    R.id.rlWebsite -> {
                        if (data.websiteAddress!=null && !data.websiteAddress.isNullOrEmpty()){
                            data.websiteAddress?.let { openBrowser(it) }
                        }
                    }
                    // The dialer is opened only when the centre has a phone number.
                    R.id.rlContact ->
                        {
                            data.phone?.let {
                            showDialer("${data.phone}")
                        }
                    }
                    R.id.rlEmail ->{
                        // The email intent gets the centre address and fixed subject and body
                        // text; centres without an email ignore the tap.
                        data.email?.let {
                        handleEmailDispatchEvent(arrayOf("${data.email}"), "Email subject", "Type your message...")
                    }}

                }
            }
        })
    }

    private fun navigateToMapsActivity(data: MedicalCenter) {
        // Both coordinates are needed to place a marker; a centre missing either one shows a short
        // message instead.
        if (data.latitude!=null && data.longitude!=null){
            val location=MapLocation(
                    data.id,
                    data.address,
                    data.medicalCenterName,
                    data.websiteAddress,
                    data.email?.toString(),
                    data.latitude,
                    data.longitude,
                    data.phone.toString()
            )

            startActivity(
                    MapsActivity.getStarterIntent(
                            this,
                            getString(R.string.medical_centres_title),
                            "medical",
                            location
                    )
            )
        } else {
            notifyShortMessage(getString(R.string.location_not_found))
        }




    }

    /**
     * Used for fetch results, failures and search results alike. It swaps the list and toggles
     * between the list and the empty layout.
     */
    fun resetAdapterData(dataList: List<MedicalCenter>) {
        Log.d("AdapterTest","1 successResponse "+ dataList.size)
        mAdapter.submitListData(dataList)
        if (dataList.isEmpty()) {
            rvMedicalCenterList.visibility = View.GONE
            emptyLayout.visibility = View.VISIBLE
        } else {
            rvMedicalCenterList.visibility = View.VISIBLE
            emptyLayout.visibility = View.GONE
        }

        if (hasItemLoadedAfterLocationFound){
            // A fixed range of rows 0 to 9 is rebound, so that once the user position is set those
            // rows bind again.
            mAdapter.notifyItemRangeChanged(0,10)
        }

    }

    private fun showProgressBar() {
        progress_circular.visibility = View.VISIBLE
    }

    private fun hideProgressBar() {
        progress_circular.visibility = View.GONE
    }






    private fun initSearchView() {
        // Reaches the SearchView's internal text field by its AppCompat id to apply colours, font
        // and a 14sp text size.
        val searchEditText = searchView.findViewById<EditText>(androidx.appcompat.R.id.search_src_text)
        searchEditText.setHintTextColor(ContextCompat.getColor(applicationContext,R.color.h2_text_color))
        searchEditText.setTextColor(ContextCompat.getColor(applicationContext,R.color.title_text_color))
        val customFont: Typeface? = ResourcesCompat.getFont(applicationContext, R.font.sf_pro_regular)
        searchEditText.typeface = customFont
        searchEditText.textSize = 14F





        // A zero debounce lets every keystroke through. distinctUntilChanged skips a query equal
        // to the one before it, and switchMap keeps only the latest query's result.
        disposableObserver = searchView
                .let { RxSearchObservable.fromView(it) }
                .debounce(0, TimeUnit.MILLISECONDS)
                .distinctUntilChanged()
                .filter { query ->
                    // An empty query shows the whole list again
                    if (query.isEmpty()) {
                        // An empty query is handled inside the filter as a side effect, on the main
                        // thread, and emits nothing downstream.
                        runOnUiThread { resetAdapterData(allDataList) }
                        false
                    } else {
                        true
                    }
                }
                .switchMap { query -> getDataListAsObservable(query) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(getSearchObserver())
    }




    /**
     * Filters on the calling thread and wraps the result in one Observable item. For example, the
     * query "cit" matches "City Clinic" and "Central Citadel" but not "Rose Hospital".
     */
    private fun getDataListAsObservable(query: String): Observable<List<MedicalCenter>> {
        val filterList:MutableList<MedicalCenter> = mutableListOf()
        allDataList.forEach {
            // Case-insensitive substring match in the default locale. A centre without a name
            // matches only the empty query.
            if (it.medicalCenterName.orEmpty().lowercase(Locale.getDefault()).contains(query.lowercase(Locale.getDefault())))
                filterList.add(it)
        }

        // fromArray with a single list emits that whole list as one item, which onNext then shows.
        return Observable.fromArray(filterList)
    }

    /**
     * Each filtered list replaces the shown rows; errors are only printed.
     */
    private fun getSearchObserver(): DisposableObserver<List<MedicalCenter>> {
        return object : DisposableObserver<List<MedicalCenter>>() {
            override fun onNext(t: List<MedicalCenter>) {
                resetAdapterData(t)
            }

            override fun onError(e: Throwable) {
                e.printStackTrace()
            }

            override fun onComplete() {
            }
        }
    }

    private fun setLocationNotFoundMessage(isVisible:Boolean){
        if (isVisible){
            cvLocationHint.visibility=View.VISIBLE
            // Builds the hint text as a span with two colours, green and grey, through
            // CustomSpannable.
            tvLocationError.text = CustomSpannable.convertToSpanDifferentFontWithoutUnderline(this,getString(R.string.turn_on_your_location_hint),"#006A4E","#707070")

        }else{
            cvLocationHint.visibility=View.GONE
        }
    }

    /**
     * With GPS on, the hint is hidden and a single fix is requested, and the fetch starts once the
     * fix arrives. With GPS off, the hint is shown and the list is fetched at once without a
     * position.
     */
    private fun checkGpsDialog(){
        GpsUtils(this).turnGPSOn(object : GpsUtils.OnGpsListener {
            override fun gpsStatus(isGPSEnable: Boolean) {
                if (isGPSEnable) {
                    setLocationNotFoundMessage(false)
                    getSmartLocation()

                } else {
                    setLocationNotFoundMessage(true)
                    fetchCommonItemList(testID)
                }
            }
        })

    }
    /**
     * Handles the answer to the system request to turn GPS on, with the same two branches as
     * checkGpsDialog.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Result of the request to turn GPS on
        if (requestCode == GpsConstants.GPS_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                setLocationNotFoundMessage(false)
                getCurrentLocation()

            } else {
                setLocationNotFoundMessage(true)
                fetchCommonItemList(testID)

            }
        }
    }

    fun getCurrentLocation(){
        getSmartLocation()
    }

    /**
     * Shows the spinner while waiting; consumeResponse hides it once the fetch it starts answers.
     */
    private fun getSmartLocation() {
        try {
            showProgressBar()
            SmartLocation.with(this).location()
                    .oneFix()
                    .start(OnLocationUpdatedListener { location ->
                        Log.d(
                            "GPA LOC",
                            location?.latitude.toString() +" "+ location?.longitude.toString()
                        )
                        // A null location leaves both the adapter and the list unchanged.
                        location?.let {

                            // The user position is given to the adapter before the fetch, so rows
                            // bound from the response can use it.
                            mAdapter.setUserLatLng(LatLng(it.latitude,it.longitude))
                            fetchCommonItemList(testID)

                            hasItemLoadedAfterLocationFound=true


                        }
                    })


        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // Clears the subscriptions held in compositeDisposable when the activity is destroyed.
        compositeDisposable.clear()


    }

    /**
     * Shows the one-time tutorial. Dismissing it by any means records that it was shown and starts
     * the GPS check.
     */
    private fun showCommonTutorialDialog(){
        val dialog = MaterialDialog(this)
        // Loads dialog_common_layout as the dialog body, with the remaining options passed as
        // positional flags.
        dialog.customView(R.layout.dialog_common_layout, null, true, true, false, false)
        dialog.cancelOnTouchOutside(true)
        dialog.cornerRadius(10F)
        // Ties the dialog to this activity's lifecycle.
        dialog.lifecycleOwner(this)
        dialog.debugMode(false)
        dialog.show()

        // Set after show because the dialog window is only available then; the inset background
        // gives the dialog margins.
        dialog.window?.setBackgroundDrawableResource(R.drawable.dialog_inset_bg)

        val customView = dialog.getCustomView()




        val llParent = customView.findViewById<LinearLayoutCompat>(R.id.llParent)
        val tvTitle = customView.findViewById<AppCompatTextView>(R.id.tvTitle)
        val tvBodyMessage= customView.findViewById<AppCompatTextView>(R.id.tvBodyMessage)

        val ivGreenButtonView = customView.findViewById<GreenButtonViewSmallText>(R.id.ivGreenButtonView)
        ivGreenButtonView.setOnClickListener { dialog.dismiss() }
        // A tap anywhere on the body also closes the dialog, as the button does.
        llParent.setOnClickListener { dialog.dismiss() }

        tvTitle.text = getString(R.string.medical_centres_title)
        tvBodyMessage.text= getString(R.string.medical_center_list_tutorial_text)

        dialog.onDismiss {

            // The flag is saved before the GPS check so the tutorial is not shown again, even if
            // the check leaves the screen.
            AppPreference.setBoolean("HAS_MEDICAL_CENTER_LIST_TUTORIAL_SHOWN",true)
            checkGpsDialog()
        }




    }
}
