/*
 * Shows a searchable list of training centres, with favourites first, fetched through a view model
 * whose LiveData responses all pass through consumeResponse. On creation the toolbar, adapter and
 * search field are set up. Then either a one-time tutorial dialog appears or the GPS check runs,
 * and dismissing the dialog records the flag and runs the same check. The GPS check leads either
 * to a single location fix, which gives the adapter the user's coordinates before fetching, or to
 * a fetch without coordinates with a location hint card shown. Successful responses rebuild
 * allDataList, which the search stream filters and pushes back through resetAdapterData.
 */
package com.jalvozo.home.ui.activities.training_centre

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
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
import com.jalvozo.home.ui.adapters.TrainingCentreListAdapter
import com.jalvozo.home.utils.GpsConstants
import com.jalvozo.home.utils.GpsUtils
import com.jalvozo.root.BaseActivity
import com.jalvozo.root.data.ApiResponse
import com.jalvozo.root.data.Status
import com.jalvozo.root.data.training_centre.TrainingCentre
import com.jalvozo.root.data.training_centre.TrainingCentreListResponse
import com.jalvozo.root.data.training_centre.favorite_training_center.FavTrainingCenter
import com.jalvozo.root.data.training_centre.favorite_training_center.FavTrainingCenterData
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
import kotlinx.android.synthetic.main.activity_training_centre_list.*
import java.util.ArrayList
import java.util.concurrent.TimeUnit

/**
 * Implements View.OnClickListener so the map icon and the location hint card share one onClick
 * handler.
 */
class TrainingCentreListActivity : BaseActivity(), View.OnClickListener {

    private lateinit var viewModel: TrainingCentreViewModel
    private lateinit var mAdapter: TrainingCentreListAdapter
    /**
     * Holds the subscription returned by the search stream built in initSearchView.
     */
    private var disposableObserver: DisposableObserver<List<TrainingCentre>>? = null
    /**
     * Master list holding favourites first (each flagged isFavorite) and then non-favourites; it
     * is cleared and refilled on every successful list response, and search results are filtered
     * from it.
     */
    internal  var allDataList: MutableList<TrainingCentre> = ArrayList()
    /**
     * Passed to resetAdapterData on failure so the recycler hides and the empty layout shows.
     */
    internal  var emptyList: List<TrainingCentre> = ArrayList()
    /**
     * Becomes true once a location fix has requested a fetch; from then on every resetAdapterData
     * also calls notifyItemRangeChanged for positions 0 to 9.
     */
    private var hasItemLoadedAfterLocationFound:Boolean = false;

    private val url = "/home/fav_training_center?"
    /**
     * Holds the database subscriptions; cleared in onDestroy.
     */
    private val compositeDisposable = CompositeDisposable()
    /**
     * Built on first use only.
     */
    private val appDatabase: AppDatabase by lazy { AppDatabase(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_training_centre_list)

        initView()
        initViewModel()
    }

    private fun initView() {

        initStatusBar()
        initToolBar()
        setAdapter()
        initSearchView()
        initListeners()
        // The stored flag picks the path. On a first visit the tutorial dialog appears, and its
        // dismissal sets the flag and calls checkGpsDialog; later visits go straight to the GPS
        // check, so in both cases the list is fetched only through the GPS flow.
        if(!AppPreference.getBoolean("HAS_TRAINING_CENTER_LIST_TUTORIAL_SHOWN")){
            showCommonTutorialDialog()
        }else{
            checkGpsDialog()
        }
    }

    private fun initToolBar() {
        toolBarTitle.text = getString(R.string.training_centres_title)
        toolbar.setNavigationIcon(com.jalvozo.root.R.drawable.ic_back_arrow_black)
        setSupportActionBar(toolbar)
        // The action bar title is blanked because toolBarTitle already shows the screen title.
        supportActionBar!!.title = ""
        supportActionBar!!.setDisplayShowTitleEnabled(true)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
    }

    private fun initListeners() {
        llMapIcon.setOnClickListener(this)
        // Tapping the hint card reruns the GPS check, so location can still be enabled after it
        // was declined.
        cvLocationHint.setOnClickListener(this);
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.llMapIcon -> {
                startActivity(MapsActivity.getStarterIntent(this,getString(R.string.training_centres_title),"training"))
            }

            R.id.cvLocationHint->{
                checkGpsDialog()
            }
        }
    }

    private fun initViewModel() {
        viewModel = ViewModelProvider(this).get(TrainingCentreViewModel::class.java)
        // Every status of every request type arrives here; consumeResponse dispatches on status
        // and then on request type.
        viewModel.getApiResponse().observe(this, Observer { consumeResponse(it) })
    }

    private fun fetchCommonItemList() {
        viewModel.fetchTrainingCenterList()
    }



    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The up arrow finishes the activity through onBackPressed; both branches return false.
        return if (item.itemId == android.R.id.home) {
            onBackPressed()
            false
        } else {
            false
        }
    }

    override fun onBackPressed() {
        finish()
    }

    private fun uploadFavoriteIds(){

        // Each !! throws if that preference is absent.
        val fcmToken = AppPreference.getString("FCM_DEVICE_TOKEN")!!
        val imeiNo = AppPreference.getString("IMEI_NO")!!
        val sessionKey = AppPreference.getString("SESSION_KEY")!!
        val userId = AppPreference.getString("USER_ID")!!

        // Collects the id of every entry flagged favourite, e.g. for allDataList [A (favourite),
        // B, C (favourite)] the request carries [A.id, C.id]; userId must parse as an Int or toInt
        // throws.
        var mData: MutableList<FavTrainingCenter> = ArrayList();
        for (x: TrainingCentre in allDataList){
            if(x.isFavorite){
                mData.add(FavTrainingCenter(x.id))
            }
        }

        val favIds = FavTrainingCenterData(mData,userId.toInt())
        viewModel.sendFavIDAddRequest(fcmToken,imeiNo,sessionKey,userId,favIds)
    }

    private fun updateNotificationCounterStatus(trainingCenterId:Int){
        val fcmToken = AppPreference.getString("FCM_DEVICE_TOKEN")!!
        val imeiNo = AppPreference.getString("IMEI_NO")!!
        val sessionKey = AppPreference.getString("SESSION_KEY")!!
        val userId = AppPreference.getString("USER_ID")!!
        viewModel.sendNotificationCounterStatusUpdateRequest(fcmToken,imeiNo,sessionKey,userId,trainingCenterId)
    }

    /**
     * Sets the stored task to IN_PROGRESS with 0 as the second argument, on the io scheduler with
     * the result ignored; the subscription lives in compositeDisposable until onDestroy.
     */
    private fun changeTaskStatusOnClickOnNotification(taskID: Int) {
        compositeDisposable.add(
            appDatabase.taskDao()
                .changeTaskStatus("IN_PROGRESS", 0, taskID)
                .subscribeOn(
                    Schedulers.io()
                )
                .subscribe {
                }
        )
    }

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
                        val response = apiResponse.data as TrainingCentreListResponse
                        val data = response.data
                        // A null data payload leaves both allDataList and the adapter unchanged.
                        if (data != null) {

                            // Clearing first keeps repeated fetches, such as one before and one
                            // after a location fix, from duplicating entries.
                            allDataList.clear()

                            Log.d("TrainingCenterList","FavoriteListSize: "+data.favourite?.size)
                            // Favourites are flagged and placed before non-favourites, e.g.
                            // favourite [A] and notFavourite [B, C] give [A, B, C]; either list
                            // may be null and is then skipped, and non-favourites keep their own
                            // isFavorite value.
                            data.favourite?.let {
                                for(item: TrainingCentre in it){
                                    item.isFavorite = true
                                    allDataList.add(item);
                                }
                            }
                            data.notFavourite?.let { allDataList.addAll(it) };

                            resetAdapterData(allDataList)
                        }
                    }

                }

            }
            // allDataList is left as it was, so a later search still filters the last successfully
            // loaded data even though the screen now shows the empty layout.
            Status.FAILED, Status.ERROR -> {
                hideProgressBar()
                apiResponse.message?.let {
                    notifyLongMessage(it)
                }

                resetAdapterData(emptyList)
            }
        }
    }

    private fun setAdapter() {
        rvCommonList.layoutManager = LinearLayoutManager(this)
        rvCommonList.itemAnimator = DefaultItemAnimator()
        // The app's current language is passed to the adapter.
        val language = LocaleHelper.getLanguage(applicationContext)

        mAdapter = TrainingCentreListAdapter(language)
        rvCommonList.adapter = mAdapter

        mAdapter.setOnItemClickListener(object : TrainingCentreListAdapter.ItemSelectionListener {
            override fun onSelection(view: View, data: TrainingCentre) {

                when (view.id) {
                    R.id.rlLocation -> {
                        navigateToMapsActivity(data)
                    }
                    R.id.rlWebsite -> {
                        // The browser opens only for a non-null, non-empty address; otherwise the
                        // tap does nothing.
                        if(data.websiteAddress!=null && !data.websiteAddress.isNullOrEmpty()){
                            data.websiteAddress?.let { openBrowser(it) }
                        }
                    }
                    R.id.rlContact -> {

                        // A null mobile means the tap does nothing.
                        data.mobile?.let {
                            showDialer(it.toString())
                        }
                    }
                    R.id.rlEmail -> {
                        data.email?.let {
                            // Opens an email to that single address with a fixed subject and
                            // placeholder body.
                            handleEmailDispatchEvent(arrayOf(it.toString()),"Email subject","Type your message...")
                        }
                    }
                }

            }
        })
    }

    private fun navigateToMapsActivity(data: TrainingCentre){

        // Both coordinates are required; if either is missing, a short message is shown instead of
        // the map.
        if(data.latitude!=null && data.longitude!=null){
            val mapLocation = MapLocation(data.id,data.address,data.officeName,data.websiteAddress,data.email,data.latitude,data.longitude,data.mobile.toString())
            startActivity(
                MapsActivity.getStarterIntent(this,getString(R.string.training_centres_title),"training",
                    mapLocation))
        }else{
            notifyShortMessage(getString(R.string.location_not_found))
        }
    }

    /**
     * Submits the list and then shows either the recycler or the empty layout, so an empty search
     * result also shows the empty layout.
     */
    internal fun resetAdapterData(list: List<TrainingCentre>) {
        Log.d("AdapterTest","1 successResponse ${list.size}")
        mAdapter.submitListData(list)

        if(list.isEmpty()){
            rvCommonList.visibility = View.GONE
            emptyLayout.visibility = View.VISIBLE
        }else{
            rvCommonList.visibility = View.VISIBLE
            emptyLayout.visibility = View.GONE
        }

        if(hasItemLoadedAfterLocationFound){
            mAdapter.notifyItemRangeChanged(0,10)
        }
    }

    private fun showProgressBar() {
        progress_circular.visibility = View.VISIBLE
    }

    private fun hideProgressBar() {
        progress_circular.visibility = View.GONE
    }


    /* Search view region begin */
    private fun initSearchView() {

        // Styles the EditText inside the appcompat SearchView, found through its library id
        // search_src_text.
        var searchEditText: EditText = searchView.findViewById<EditText>(androidx.appcompat.R.id.search_src_text);
        searchEditText.setHintTextColor(ContextCompat.getColor(applicationContext,com.jalvozo.home.R.color.h2_text_color));
        searchEditText.setTextColor(ContextCompat.getColor(applicationContext,com.jalvozo.home.R.color.title_text_color));
        var myCustomFont: Typeface? = ResourcesCompat.getFont(applicationContext, R.font.sf_pro_regular)
        searchEditText.setTypeface(myCustomFont);
        searchEditText.setTextSize(14F);

        // Each query from searchView passes through a zero-length debounce, then the filter below.
        // switchMap keeps only the newest query's result, distinctUntilChanged drops a result
        // equal to the previous one, and the filtering runs on io while delivery to
        // resetAdapterData happens on the main thread.
        disposableObserver = RxSearchObservable.fromView(searchView)
            .debounce(0, TimeUnit.MILLISECONDS)
            .filter {
                // search only once the list has been loaded
                allDataList.isNotEmpty()
            }
            .switchMap { query ->
                getDataListAsObservable(query)
            }
            .distinctUntilChanged()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(
                getSearchObserver()
            )
    }

    /**
     * Case-insensitive substring match on officeName; an entry without one matches only the empty
     * query. An empty query matches everything, since "abc".contains("") is true, which
     * restores the full list. For example, "dha" matches an office named "Dhaka TTC".
     */
    private fun getDataListAsObservable(query: String): Observable<List<TrainingCentre>> {

        // A new list on each query, so allDataList itself is never reduced by searching.
        var list:MutableList<TrainingCentre> = mutableListOf()

        for(item: TrainingCentre in allDataList){
            if(item.officeName.orEmpty().toLowerCase().contains(query.toLowerCase())){
                list.add(item)
            }
        }
        // fromArray with this single argument emits the whole list as one item and then completes.
        return Observable.fromArray(list);
    }

    private fun getSearchObserver(): DisposableObserver<List<TrainingCentre>> {
        return object : DisposableObserver<List<TrainingCentre>>() {
            override fun onNext(filteredList: List<TrainingCentre>) {
                resetAdapterData(filteredList)
            }

            /**
             * Errors are only printed; under the Rx contract an error ends the subscription, so
             * later queries are not delivered.
             */
            override fun onError(e: Throwable) {
                e.printStackTrace()
            }

            override fun onComplete() {
            }
        }

    }
    /* Search view region end */


    companion object {

        /**
         * Plain intent with no extras; the screen needs no input.
         */
        fun getStarterIntent(context: Context): Intent {
            return Intent(context, TrainingCentreListActivity::class.java)
        }
    }

    /**
     * When shown, the hint card gets the location hint text styled by CustomSpannable with two
     * colours.
     */
    private fun setLocationNotFoundMessage(show:Boolean){
        if(show){
            cvLocationHint.visibility = View.VISIBLE
            tvLocationError.text = CustomSpannable.convertToSpanDifferentFontWithoutUnderline(this,getString(R.string.turn_on_your_location_hint),"#006A4E","#707070");
        }else{
            cvLocationHint.visibility = View.GONE;
        }

    }

    /**
     * GpsUtils reports the GPS state. If it is on, the hint is hidden and a location fix is
     * requested, and the fix triggers the fetch; if it is off, the hint is shown and the list is
     * fetched right away without coordinates.
     */
    private fun checkGpsDialog(){
        GpsUtils(this).turnGPSOn(object : GpsUtils.OnGpsListener {
            override fun gpsStatus(isGPSEnable: Boolean) {

                if(isGPSEnable){
                    setLocationNotFoundMessage(!isGPSEnable)
                    getSmartLocation()
                }else{
                    setLocationNotFoundMessage(!isGPSEnable)
                    fetchCommonItemList()
                }
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Handles the result of the GPS-enable request tagged GpsConstants.GPS_REQUEST: acceptance
        // hides the hint and gets a fix, while refusal shows the hint and fetches without
        // coordinates.
        if (requestCode == GpsConstants.GPS_REQUEST) {

            if (resultCode == RESULT_OK) {
                setLocationNotFoundMessage(false);
                getCurrentLocation();
            } else {
                setLocationNotFoundMessage(true);
                fetchCommonItemList()
            }
        }
    }

    fun getCurrentLocation() {
        getSmartLocation()
    }

    /**
     * Requests a single fix; the progress bar is shown at once, and the fetch happens only when a
     * non-null location arrives.
     */
    private fun getSmartLocation(){
        try
        {
            showProgressBar();
            SmartLocation.with(this@TrainingCentreListActivity)
                .location()
                .oneFix()
                .start(object : OnLocationUpdatedListener {
                    override fun onLocationUpdated(location: Location?) {
                        Log.d("GPA LOC", location?.latitude.toString() + " " + location?.longitude.toString())
                        location?.let {
                            // Coordinates go to the adapter before the fetch, so the rows bound
                            // from the response already have them.
                            mAdapter.setUserLatLng(LatLng(location.latitude,location.longitude))
                            fetchCommonItemList()
                            // Set right after the fetch is requested, while the response arrives
                            // later through LiveData.
                            hasItemLoadedAfterLocationFound = true
                        }
                    }
                })
        }
        catch (e: Exception)
        {
            e.printStackTrace();
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposes the database subscriptions held by compositeDisposable.
        compositeDisposable.clear()
    }

    private fun showCommonTutorialDialog() {

        // Tying the dialog to this activity's lifecycle through lifecycleOwner lets it close
        // together with the activity.
        val dialog = MaterialDialog(this)
            .customView(
                R.layout.dialog_common_layout,
                scrollable = true,
                noVerticalPadding = true,
                horizontalPadding = false
            )
            .cancelOnTouchOutside(true)
            .cornerRadius(10F)
            .lifecycleOwner(this)
            .debugMode(false)

        dialog.show()
        // The inset background is applied to the window of the dialog once it is showing.
        dialog.getWindow()?.setBackgroundDrawableResource(R.drawable.dialog_inset_bg)
        val customView = dialog.getCustomView()

        val llParent: LinearLayoutCompat = customView.findViewById(R.id.llParent)
        val tvTitle: AppCompatTextView = customView.findViewById(R.id.tvTitle)
        val tvBodyMessage: AppCompatTextView = customView.findViewById(R.id.tvBodyMessage)
        val btnContinue: GreenButtonViewSmallText = customView.findViewById(R.id.ivGreenButtonView)

        // The continue button and a tap on the parent layout both dismiss the dialog.
        btnContinue.setOnClickListener { view ->
            dialog.dismiss()
        }
        llParent.setOnClickListener { view ->
            dialog.dismiss()
        }
        tvTitle.setText(getString(R.string.training_centres_title))
        tvBodyMessage.setText(getString(R.string.training_center_list_tutorial_text))

        // Every way of dismissing (button, layout tap or outside touch) stores the flag and starts
        // the GPS check, so the tutorial appears only until the first dismissal.
        dialog.onDismiss {
            AppPreference.setBoolean("HAS_TRAINING_CENTER_LIST_TUTORIAL_SHOWN",true)
            checkGpsDialog()
        }
    }
}
