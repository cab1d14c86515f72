/*
 * Shows a searchable list of passport offices fetched through PassportOfficeViewModel, with
 * favourites first, and hands a chosen entry to a map, browser, dialer or email screen. On the
 * first visit a tutorial dialog runs first, and dismissing it starts the GPS check; on later
 * visits the check starts at once. When GPS is on, a one-shot location fix gives the adapter the
 * user's coordinates and then requests the list; when it is off, a hint card is shown and the list
 * is requested without coordinates. Responses come back through the view model's LiveData into
 * consumeResponse, which rebuilds allDataList, the list that the search pipeline filters.
 */
package com.jalvozo.home.ui.activities.passport_office

import android.app.Activity
import android.content.Context
import android.content.Intent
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
import com.jalvozo.home.ui.adapters.PassportOfficeListAdapter
import com.jalvozo.home.utils.GpsConstants
import com.jalvozo.home.utils.GpsUtils
import com.jalvozo.root.BaseActivity
import com.jalvozo.root.data.ApiResponse
import com.jalvozo.root.data.Status
import com.jalvozo.root.data.passport_office.PassportOffice
import com.jalvozo.root.data.passport_office.PassportOfficeResponse
import com.jalvozo.root.data.passport_office.favorite_passport_office.FavPassportOffice
import com.jalvozo.root.data.passport_office.favorite_passport_office.FavPassportOfficeData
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

import java.util.Locale
import java.util.concurrent.TimeUnit

class PassportOfficeListActivity :
    BaseActivity(),
    View.OnClickListener {
    private lateinit var viewModel: PassportOfficeViewModel
    private lateinit var mAdapter: PassportOfficeListAdapter
    /**
     * Path passed to sendCommonItemListRequest on every list fetch; the favourite upload request
     * does not take it.
     */
    private val url = "/home/fav_passport_office?"
    /**
     * Latest successful list, favourites first and then the rest. Search filters it without
     * changing it, clearing the query shows it again, and uploadFavoriteIds reads the isFavorite
     * flags from it.
     */
    var allDataList: MutableList<PassportOffice> = mutableListOf()
    /**
     * Holds the Room task-status subscription so that onDestroy can clear it.
     */
    private val compositeDisposable = CompositeDisposable()
    /**
     * Lazy, so the database object is built only on first use.
     */
    private val appDatabase by lazy { AppDatabase(this) }
    private var disposableObserver: DisposableObserver<List<PassportOffice>>? = null
    /**
     * Passed to resetAdapterData when a request fails, so the empty layout replaces the list.
     */
    var emptyList: List<PassportOffice> = mutableListOf()

    /**
     * Set to true once a location fix has led to a list fetch.
     */
    private var hasItemLoadedAfterLocationFound = false

    companion object {
        fun getStarterIntent(context: Context): Intent = Intent(context, PassportOfficeListActivity::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_passport_office_list)
        initView()
        initViewModel()
    }

    private fun initView() {
        initStatusBar()
        initToolBar()
        setAdapter()
        initSearchView()
        initListeners()

        // Both branches reach checkGpsDialog: directly here, or from the tutorial dialog's
        // onDismiss, which also sets this flag so later visits skip the dialog.
        if (!AppPreference.getBoolean("HAS_PASSPORT_OFFICE_LIST_TUTORIAL_SHOWN")) {
            showCommonTutorialDialog()
        } else {
            checkGpsDialog()
        }
    }

    private fun initToolBar() {
        val title = findViewById<AppCompatTextView>(R.id.toolBarTitle)
        title.text = getString(R.string.passport_office_title)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.setNavigationIcon(com.jalvozo.root.R.drawable.ic_back_arrow_black)
        setSupportActionBar(findViewById(R.id.toolbar))
        // The action bar title is blanked because the toolbar's own toolBarTitle view shows the
        // screen title set above.
        supportActionBar!!.title = ""
        supportActionBar!!.setDisplayShowTitleEnabled(true)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
    }

    private fun initListeners() {
        findViewById<LinearLayoutCompat>(R.id.llMapIcon).setOnClickListener(this)
        findViewById<CardView>(R.id.cvLocationHint).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.llMapIcon -> {
                val screenTitle = getString(R.string.passport_office_title)
                // Opens the map with only a title and the "passport" category and no single
                // location, unlike navigateToMapsActivity.
                startActivity(MapsActivity.getStarterIntent(this,screenTitle,"passport"))
            }
            R.id.cvLocationHint -> {
                // Tapping the location hint card runs the GPS check again, which ends in a new
                // list fetch either way.
                checkGpsDialog()
            }
        }
    }

    private fun initViewModel() {
        viewModel =
            ViewModelProvider(this).get(PassportOfficeViewModel::class.java)
        // Observing with the activity as lifecycle owner delivers responses only while it is
        // started and drops the observer when it is destroyed.
        viewModel.getApiResponse().observe(this, { consumeResponse(it) })
    }

    /**
     * Sets the given task's status to "IN_PROGRESS" with 0 in the local database on the io
     * scheduler and ignores the result. The subscription is kept so that onDestroy can clear it.
     */
    private fun changeTaskStatusOnClickOnNotification(taskID: Int) {
        compositeDisposable.add(
            appDatabase.taskDao().changeTaskStatus("IN_PROGRESS", 0, taskID)
                .subscribeOn(Schedulers.io())
                .subscribe { }
        )
    }

    /**
     * The result is not returned here; it arrives later through consumeResponse. Each stored value
     * is force-unwrapped, so a missing credential throws before any request is sent.
     */
    private fun fetchCommonItemList() {
        val fcmToken = AppPreference.getString("FCM_DEVICE_TOKEN")
        val imeiNo = AppPreference.getString("IMEI_NO")
        val sessionKey = AppPreference.getString("SESSION_KEY")
        val userId = AppPreference.getString("USER_ID")
        viewModel.sendCommonItemListRequest(fcmToken!!, imeiNo!!, sessionKey!!, userId!!, url)

    }

    /**
     * Sends the task id with the same four stored credentials. Any missing value throws at its
     * force-unwrap.
     */
    private fun updateNotificationCounterStatus(taskID: Int) {
        val fcmToken = AppPreference.getString("FCM_DEVICE_TOKEN")
        val imeiNo = AppPreference.getString("IMEI_NO")
        val sessionKey = AppPreference.getString("SESSION_KEY")
        val userId = AppPreference.getString("USER_ID")
        viewModel.sendNotificationCounterStatusUpdateRequest(
            fcmToken!!,
            imeiNo!!,
            sessionKey!!,
            userId!!,
            taskID
        )

    }

    /**
     * Only the home arrow is acted on, and it closes the screen; false is returned for every item,
     * including home.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return false
    }

    override fun onBackPressed() {
        finish()
    }

    /**
     * Collects the id of each entry in allDataList whose isFavorite is set. For example, entries
     * with ids 4, 7 and 9 where 4 and 9 are favourites give [FavPassportOffice(4),
     * FavPassportOffice(9)]. userId must parse as an Int or toInt throws.
     */
    private fun uploadFavoriteIds() {
        val fcmToken = AppPreference.getString("FCM_DEVICE_TOKEN")
        val imeiNo = AppPreference.getString("IMEI_NO")
        val sessionKey = AppPreference.getString("SESSION_KEY")
        val userId = AppPreference.getString("USER_ID")
        val favoriteIds: MutableList<FavPassportOffice> =
            mutableListOf()

        for (data in allDataList) {
            if (data.isFavorite) {
                favoriteIds.add(FavPassportOffice(data.id))
            }
        }

        val favPassportOfficeData = FavPassportOfficeData(favoriteIds, userId!!.toInt())

        viewModel.sendFavIDAddRequest(fcmToken!!, imeiNo!!, sessionKey!!, userId, favPassportOfficeData)
    }



    /**
     * LOADING shows the spinner, and every other status hides it. Successful responses are told
     * apart by requestType, and only the list response changes the screen.
     */
    private fun consumeResponse(apiResponse: ApiResponse) {
        Log.d("ApiTesting", "consumeResponse")
        when (apiResponse.status) {
            Status.LOADING -> showProgressBar()
            Status.SUCCESS -> {
                hideProgressBar()
                when (apiResponse.requestType) {
                    "REQUEST_TYPE_ONE" -> {
                        // The cast assumes that a successful list response always carries a
                        // PassportOfficeResponse.
                        val passportOfficeResponse = apiResponse.data as PassportOfficeResponse
                        // When data is null, allDataList and the adapter keep what they showed
                        // before.
                        passportOfficeResponse.data?.let { successData ->
                            allDataList.clear()
                            // Favourites are flagged and added before non-favourites. For example,
                            // favourite [A] and notFavourite [B, C] give allDataList [A, B, C],
                            // with only A flagged.
                            successData.favourite?.let { favList ->
                                favList.forEach { it.isFavorite = true }
                                allDataList.addAll(favList)
                            }

                            successData.notFavourite?.let { allDataList.addAll(it) }


                            Log.d("SearchTest", "AllDataListSize: ${allDataList.size}")
                            // The whole list is shown; a query already typed into the search view
                            // is applied again only when the query text changes.
                            resetAdapterData(allDataList)
                        }
                    }
                    "REQUEST_TYPE_TWO" -> {
                    }
                }
            }
            // Failure empties the shown list but leaves allDataList as it was, so clearing the
            // search query brings back the last loaded entries.
            Status.FAILED, Status.ERROR -> {
                hideProgressBar()
                apiResponse.message?.let { notifyLongMessage(it) }
                resetAdapterData(emptyList)
            }
        }
    }

    private fun setAdapter() {
        // The current app language is given to the adapter when it is created.
        val language = LocaleHelper.getLanguage(applicationContext)
        mAdapter =
            PassportOfficeListAdapter(
                language
            )
        findViewById<RecyclerView>(R.id.rvCommonList).apply {
            layoutManager = LinearLayoutManager(this@PassportOfficeListActivity)
            itemAnimator = DefaultItemAnimator()
            adapter = mAdapter
        }

        // One listener serves every row; the id of the tapped child view selects the action.
        mAdapter.setOnItemClickListener(object :
            PassportOfficeListAdapter.ItemSelectionListener {
            override fun onSelection(
                view: View,
                data: PassportOffice
            ) {
                when (view.id) {
                    R.id.rlLocation -> navigateToMapsActivity(data)

                    R.id.rlWebsite -> {
                        // A website is opened only when the address is neither null nor empty.
                        if (!data.websiteAddress.isNullOrEmpty()) data.websiteAddress?.let {
                            openBrowser(
                                it
                            )
                        }
                    }

                    R.id.rlContact -> {
                        // The phone value is converted with toString before it is passed to the
                        // dialer.
                        data.phone?.let { dialNumber ->
                            showDialer(dialNumber.toString())
                        }
                    }

                    R.id.rlEmail -> {
                        // The email screen starts with a fixed subject and body placeholder
                        // addressed to this one recipient.
                        data.email?.let { email ->
                            handleEmailDispatchEvent(arrayOf(email.toString()), "Email subject", "Type your message...")
                        }
                    }
                }
            }

        })
    }

    private fun navigateToMapsActivity(data: PassportOffice) {
        // Both coordinates must be present; if either is missing, only a short message is shown.
        if (data.latitude == null || data.longitude == null) {
            val message = getString(R.string.location_not_found)
            notifyShortMessage(message)
        } else {
            // Coordinates and address are turned into strings for MapLocation, and the remaining
            // fields are copied as they are.
            val mapLocation = MapLocation(
                data_id = data.id,
                address = data.address?.toString(),
                name = data.passportName,
                webAddress = data.websiteAddress,
                email = data.email,
                lat = data.latitude?.toString(),
                lng = data.longitude?.toString(),
                mobile = data.phone
            )

            val screenTitle = getString(R.string.passport_office_title)
            startActivity(MapsActivity.getStarterIntent(this, screenTitle,"passport", mapLocation))
        }
    }

    /**
     * Replaces the adapter's list and shows either the list or the empty layout, never both. It is
     * reached on the main thread from the response observer, the search observer and
     * runOnUiThread.
     */
    fun resetAdapterData(successResponse: List<PassportOffice>) {
        Log.d("AdapterTest","1 successResponse ${successResponse.size}")
        // The data is submitted before the visibility check, so an empty list also clears the
        // adapter.
        mAdapter.submitListData(successResponse)
        if (successResponse.isEmpty()) {
            findViewById<RecyclerView>(R.id.rvCommonList).visibility = View.GONE
            findViewById<View>(R.id.emptyLayout).visibility = View.VISIBLE
        } else {
            findViewById<RecyclerView>(R.id.rvCommonList).visibility = View.VISIBLE
            findViewById<View>(R.id.emptyLayout).visibility = View.GONE
        }

    }

    private fun showProgressBar() {
        val progressBar = findViewById<ContentLoadingProgressBar>(R.id.progress_circular)
        // Visibility is set directly here, not through the progress bar's show and hide methods.
        progressBar.visibility = View.VISIBLE
    }

    private fun hideProgressBar() {
        val progressBar = findViewById<ContentLoadingProgressBar>(R.id.progress_circular)
        progressBar.visibility = View.GONE
    }

    private fun initSearchView() {
        // The EditText inside the SearchView is found by the appcompat search_src_text id so that
        // its colours, font and size can be styled.
        val editText = findViewById<SearchView>(R.id.searchView).findViewById<EditText>(androidx.appcompat.R.id.search_src_text)
        editText.setHintTextColor(ContextCompat.getColor(
            applicationContext,
            R.color.h2_text_color
        ))
        editText.setTextColor(ContextCompat.getColor(
            applicationContext,
            R.color.title_text_color
        ))
        val font = ResourcesCompat.getFont(applicationContext, R.font.sf_pro_regular)
        editText.typeface = font
        editText.textSize = 14f

        // Search filters allDataList and never modifies it. A zero debounce passes every keystroke
        // through; distinctUntilChanged skips a query equal to the one before it, and switchMap
        // drops results for a query once a newer one arrives.
        disposableObserver = RxSearchObservable.fromView(findViewById(R.id.searchView))
            .debounce(0, TimeUnit.MILLISECONDS)
            .distinctUntilChanged()
            .filter { query ->
                // an empty query shows the full list again instead of searching
                if (query.isEmpty()) {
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
     * Builds the whole filtered list at once and returns it as a single emission, so each query
     * produces one adapter update.
     */
    private fun getDataListAsObservable(query: String): Observable<List<PassportOffice>> {
        val filterList: MutableList<PassportOffice> = mutableListOf()

        for (passportOffice in allDataList) {
            // Matching is a case-insensitive substring test on passportName. For example, query
            // "ka" matches "Dhaka". An entry without a passportName matches no query.
            if (passportOffice.passportName.orEmpty().lowercase(Locale.getDefault()).contains(query.lowercase(Locale.getDefault())))
                filterList.add(passportOffice)
        }
        // fromArray with one argument emits the list itself as a single item.
        return Observable.fromArray(filterList)
    }

    private fun getSearchObserver(): DisposableObserver<List<PassportOffice>> =
        object : DisposableObserver<List<PassportOffice>>() {
            // Receives on the main thread because of observeOn in the search chain.
            override fun onNext(list: List<PassportOffice>) {
                resetAdapterData(list)
            }

            // Errors are only logged.
            override fun onError(e: Throwable) {
                e.printStackTrace()
            }

            override fun onComplete() {
            }
        }

    /**
     * When shown, the card's text is a span in two colours; when hidden, the text is left as it
     * was.
     */
    private fun setLocationNotFoundMessage(isVisible: Boolean) {
        if (isVisible) {
            findViewById<CardView>(R.id.cvLocationHint).visibility = View.VISIBLE
           findViewById<AppCompatTextView>(R.id.tvLocationError).text =
                CustomSpannable.convertToSpanDifferentFontWithoutUnderline(this,
                    getString(R.string.turn_on_your_location_hint), "#006A4E", "#707070")

        } else {
            findViewById<CardView>(R.id.cvLocationHint).visibility = View.GONE
        }
    }

    /**
     * Each outcome ends in a list fetch: with location first when GPS is on, or right away with
     * the hint card when it is off.
     */
    private fun checkGpsDialog() {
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
     * Handles the result of the GPS enable prompt. RESULT_OK goes on to get a location, and any
     * other result shows the hint card and fetches the list without a location.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            GpsConstants.GPS_REQUEST -> {
                when (resultCode) {
                    Activity.RESULT_OK -> {
                        setLocationNotFoundMessage(false)
                        getCurrentLocation()
                    }
                    else -> {
                        setLocationNotFoundMessage(true)
                        fetchCommonItemList()
                    }
                }
            }
        }
    }

    /**
     * Public entry point that only forwards to getSmartLocation.
     */
    fun getCurrentLocation() {
        getSmartLocation()
    }

    /**
     * Shows the spinner, then asks for one location fix. On a non-null fix the adapter gets the
     * user's coordinates before the list is fetched, so rows built from that response can use
     * them. Only a non-null fix leads to a fetch.
     */
    private fun getSmartLocation() {
        try {
            showProgressBar()
            SmartLocation.with(this).location().oneFix()
                .start { location ->
                    Log.d(
                        "GPA LOC",
                        "" + location?.latitude.toString() + " " + location?.longitude.toString()
                    )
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

    override fun onDestroy() {
        super.onDestroy()
        // Clears only the subscriptions added to compositeDisposable.
        compositeDisposable.clear()
    }

    private fun showCommonTutorialDialog() {
        // The dialog is bound to this activity's lifecycle and can be cancelled by touching
        // outside it.
        val dialog = MaterialDialog(this).show {
            customView(R.layout.dialog_common_layout, scrollable = true, noVerticalPadding = true, horizontalPadding = false)
            cancelOnTouchOutside(true)
            cornerRadius(10f)
            lifecycleOwner(this@PassportOfficeListActivity)
            debugMode(false)
        }
        dialog.window?.setBackgroundDrawableResource(R.drawable.dialog_inset_bg)
        val mView = dialog.getCustomView()
        val llParent = mView.findViewById<LinearLayoutCompat>(R.id.llParent)
        val tvTitle = mView.findViewById<AppCompatTextView>(R.id.tvTitle)
        val tvBodyMessage = mView.findViewById<AppCompatTextView>(R.id.tvBodyMessage)

        val greenButtonView = mView.findViewById<GreenButtonViewSmallText>(R.id.ivGreenButtonView)
        // The green button and a tap anywhere on the parent layout both dismiss the dialog.
        greenButtonView.setOnClickListener {
            dialog.dismiss()
        }
        llParent.setOnClickListener {
            dialog.dismiss()
        }

        tvTitle.text = getString(R.string.passport_office_title)
        tvBodyMessage.text = getString(R.string.passport_office_list_tutorial_text)
        // Any dismissal, including a touch outside, marks the tutorial as shown and starts the GPS
        // check, so it is shown once and always leads on to the list.
        dialog.onDismiss {
            AppPreference.setBoolean("HAS_PASSPORT_OFFICE_LIST_TUTORIAL_SHOWN", true)
            checkGpsDialog()
        }
    }


}
