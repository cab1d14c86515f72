/*
 * Shows a map of locations loaded through MapViewModel, with a dropdown of search parameters that
 * decides which locations are fetched. onCreate reads optional intent extras (title, type, one
 * MapLocation), sets up the views, requests the map asynchronously, and starts the parameter
 * fetch. Every response arrives through one LiveData observer and is routed by requestType:
 * parameter results fill the dropdown, and location results become markers built on an io thread
 * and added on the main thread. Tapping a marker fills and shows the bottom card, while map taps,
 * drag gestures and new dropdown picks hide it. mMap is lateinit and only assigned in onMapReady,
 * so any path that touches it before the map is ready throws.
 */
package com.jalvozo.home.ui.activities.maps

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.ViewCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.jalvozo.home.R
import com.jalvozo.home.data.map.MapData
import com.jalvozo.home.data.map.MapLocation
import com.jalvozo.home.data.map.MapMarker
import com.jalvozo.home.data.map.MapSearchParameterData
import com.jalvozo.home.data.map.MapSearchParameterListResponse
import com.jalvozo.home.utils.GpsConstants
import com.jalvozo.home.utils.GpsUtils
import com.jalvozo.root.BaseActivity
import com.jalvozo.root.data.ApiResponse
import com.jalvozo.root.data.Status
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.material.appbar.AppBarLayout
import io.nlopez.smartlocation.SmartLocation
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class MapsActivity : BaseActivity(), OnMapReadyCallback, GoogleMap.OnMarkerClickListener {

    private lateinit var mMap: GoogleMap
    private var data: MapLocation? = null
    private var type: String? = null
    /**
     * Google marker id to the index of its location in mLocationList, filled as markers are added
     * so onMarkerClick can find the tapped location.
     */
    var mapMarkers = HashMap<String, Int>()

    private lateinit var mParameterAdapter: ArrayAdapter<String>
    private lateinit var autoCompleteTextView: AutoCompleteTextView

    /**
     * Text of the form "lat, lng" built from the passed location; onMapReady splits it on the
     * comma to place the single marker.
     */
    private var position: String? = null

    private var latLng: LatLng? = null

    private var bottomSheet: CardView? = null

    private lateinit var viewModel: MapViewModel

    private var mParameterList: List<MapSearchParameterData> = ArrayList()
    private var mLocationList: List<MapLocation> = ArrayList()

    /**
     * Parameter name to its index in mParameterList; the dropdown holds only names, so a picked
     * label is mapped back to its parameter through this.
     */
    private var itemStringList =  HashMap<String, Int>()
    /**
     * Backing list given to the adapter, so mParameterAdapter.addAll grows this list.
     */
    private var itemList = ArrayList<String>()
    /**
     * Fallback position for distances and nearby fetches until a location fix from
     * getSmartLocation replaces it.
     */
    private var myLatLng: LatLng = LatLng(23.8103, 90.4125)


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_maps)
        // initView must run first: consumeResponse uses mParameterAdapter and
        // autoCompleteTextView, both lateinit and only set inside initSearchView.
        initView()
        initViewModel()
    }

    private fun initView() {
        if (intent.hasExtra(EXTRAS_DATA)) {
            // A passed location puts the screen in single-location mode; getSmartLocation(true)
            // only refreshes myLatLng and does not start a nearby fetch.
            data = intent.getSerializableExtra(EXTRAS_DATA) as MapLocation
            Log.d("PositionTest", "Position: ${data?.lng}")
            position = "${data?.lat}, ${data?.lng}"
            getSmartLocation(true)
        }
        if (intent.hasExtra(EXTRAS_TYPE)) {
            // type selects the feature category sent by fetchNearbyLocation; without it "agency"
            // is used.
            type = intent.getStringExtra(EXTRAS_TYPE) as String
        }
        initStatusBar()
        initToolBar()
        initSearchView()
        initBottomSheet()
        initMap()
    }

    private fun initViewModel() {
        viewModel = ViewModelProvider(this).get(MapViewModel::class.java)
        // All requests share this one LiveData, so consumeResponse tells them apart by
        // requestType; the observer is bound to this activity's lifecycle.
        viewModel.getApiResponse().observe(this, object : Observer<ApiResponse>{
            override fun onChanged(response: ApiResponse) {
                consumeResponse(response)
            }
        })
        fetchMapSearchParameterList()
    }


    /**
     * REQUEST_TYPE_ONE fills the dropdown and, outside single-location mode, selects the entry at
     * index 2 and fetches locations for mParameterList[2], using id 30 when that id is null; fewer
     * than three parameters throws IndexOutOfBoundsException. The label and the parameter match
     * because convertPojoListToString keeps server order: with names [A, B, C], getItem(2) is C
     * and mParameterList[2] is C. REQUEST_TYPE_TWO plots markers, or shows a toast when the list
     * is empty.
     */
    private fun consumeResponse(apiResponse: ApiResponse) {
        Log.d("ApiTesting", "consumeResponse")
        when (apiResponse.status) {
            Status.LOADING -> {
                showProgressBar()
            }

            Status.SUCCESS -> {
                if (apiResponse.requestType == "REQUEST_TYPE_ONE"){
                    hideProgressBar()
                    val response = apiResponse.data as MapSearchParameterListResponse
                    mParameterList =response.data
                    itemStringList = convertPojoListToString(response.data)
                    val items = itemStringList.keys.toMutableList()
                    // Appends to whatever the adapter already holds.
                    mParameterAdapter.addAll(items)
                    mParameterAdapter.notifyDataSetChanged()
                    Log.d("ApiTesting", "successResponse ${response.data.toString()}")
                    if (data == null) {
                        autoCompleteTextView.setText(mParameterAdapter.getItem(2))
                        fetchNearbyLocation(mParameterList[2].id ?: 30, null)
                    }
                }else if (apiResponse.requestType == "REQUEST_TYPE_TWO"){
                    // The progress bar is hidden later, by plotMarker's onComplete or onError.
                    val response = apiResponse.data as MapData
                    mLocationList =response.list
                    if(mLocationList.isNotEmpty()){
                        plotMarker()
                    }else{
                        Toast.makeText(this, getString(R.string.no_data_found), Toast.LENGTH_LONG).show()
                    }
                    Log.d("ApiTesting", "successResponse ${response.list.toString()}")
                }else{
                    hideProgressBar()
                }
            }

            Status.ERROR, Status.FAILED -> {
                hideProgressBar()
                apiResponse.message?.let {
                    notifyLongMessage(it)
                }
            }
            else -> {}
        }
    }

    /**
     * Builds MarkerOptions off the main thread, then adds each marker on the main thread, where
     * GoogleMap must be used, recording its id against the location index. When all are emitted
     * the camera moves to the first location.
     */
    private fun plotMarker() {
        getMarkerObservable()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : io.reactivex.Observer<MapMarker> {
                override fun onSubscribe(d: Disposable) {
                }

                override fun onNext(t: MapMarker) {
                    try {
                        // A failing addMarker or a null marker_id is caught per marker, so one bad
                        // item does not stop the rest from being plotted.
                        val marker = mMap.addMarker(t.marker_options)
                        mapMarkers[marker.id] = t.marker_id!!
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                override fun onError(e: Throwable) {
                    hideProgressBar()
                }

                override fun onComplete() {
                    try {
                        // Any exception while centring is swallowed so hideProgressBar below still
                        // runs.
                        val location = mLocationList[0]
                        if ((location.lat != null) || (location.lng != null)) {
                            mMap.moveCamera(CameraUpdateFactory.newLatLng(LatLng(location.lat as Double, location.lng as Double)))
                        }
                    } catch (e: java.lang.Exception) {
                    }
                    hideProgressBar()
                }
            })
    }

    /**
     * Emits one MapMarker per location having both coordinates, keyed by its position in
     * mLocationList rather than by a running count. Example: [A without coordinates, B] emits only
     * B, with index 1, so onMarkerClick later resolves it to mLocationList[1].
     */
    private fun getMarkerObservable(): Observable<MapMarker> {
        return Observable.create { emitter ->
            mLocationList.forEachIndexed { index, location ->
                if (location.lat != null && location.lng != null){
                    Log.d("Map ","${location.lat} ${location.lng}")
                    val marker = MapMarker(
                        index,
                        MarkerOptions()
                            .position(LatLng(location.lat as Double, location.lng as Double))
                            .icon(BitmapDescriptorFactory.fromBitmap(getMarkerIcon())))
                    // Skips emitting once the subscriber has disposed.
                    if (!emitter.isDisposed) {
                        emitter.onNext(marker)
                    }
                }

            }
            if (!emitter.isDisposed) {
                emitter.onComplete()
            }
        }
    }

    /**
     * Keys become the dropdown labels and values lead a picked label back to mParameterList.
     */
    private fun convertPojoListToString(items: List<MapSearchParameterData>): HashMap<String, Int> {
        // Insertion order keeps the dropdown in the server's order, so the third entry shown is
        // the third parameter searched. Duplicate names keep the last index, so only one entry
        // appears. A null name throws.
        val hashMap = LinkedHashMap<String, Int>()
        items.forEachIndexed { index, pojo ->
            hashMap[pojo.name!!] = index
        }
        return hashMap
    }

    private fun initToolBar() {
        // The visible title lives in toolBarTitle; the action bar's own title is set to empty text
        // below, so only this view shows it.
        var title = intent.getStringExtra(EXTRAS_TITLE)
        findViewById<AppCompatTextView>(R.id.toolBarTitle).text = title
        setSupportActionBar(findViewById(R.id.toolbar))

        supportActionBar!!.setDisplayShowTitleEnabled(true)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.title = ""
        findViewById<Toolbar>(R.id.toolbar).setNavigationIcon(com.jalvozo.root.R.drawable.ic_back_arrow_black)
        // stateListAnimator exists from API 21; clearing it stops the AppBarLayout from driving
        // its own elevation, so the fixed 30f set next applies.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            findViewById<AppBarLayout>(R.id.appbar).stateListAnimator = null
        }
        ViewCompat.setElevation(findViewById<AppBarLayout>(R.id.appbar), 30.0f)
    }

    private fun fetchMapSearchParameterList() {
        viewModel.fetchLocationSearchParameter()
    }

    /**
     * The parameter is sent as text unchanged; callers pass -1 after a location fix or when GPS is
     * declined.
     */
    private fun fetchNearbyLocation(parameter: Int, myLocation: LatLng?) {
        viewModel.fetchMapDataByFeature(type ?: "agency", parameter.toString())
    }

    private fun initMap() {
        // The cast throws if the layout has no SupportMapFragment under this id.
        val mapFragment = supportFragmentManager.findFragmentById(R.id.mapFragment) as SupportMapFragment
        mapFragment.getMapAsync(this)
    }

    override fun onMapReady(googleMap: GoogleMap) {
        Log.d("MapTest", "Map Test ${googleMap.mapType}")
        mMap = googleMap
        if (data != null) {
            position?.let {
                val pos: List<String> = it.split(",")
                val lat = pos[0].toDouble()
                val long = pos[1].toDouble()
                latLng = LatLng(lat, long)
                val marker = mMap.addMarker(
                    MarkerOptions()
                        .position(latLng!!)
                        .icon(BitmapDescriptorFactory.fromBitmap(getMarkerIcon()))
                )
                mMap.moveCamera(CameraUpdateFactory.newLatLng(latLng!!))
                // The marker tag carries the passed location.
                marker!!.tag = data
            }
        }
        mMap.uiSettings.isZoomControlsEnabled = true
        mMap.uiSettings.isCompassEnabled = false
        mMap.uiSettings.isMyLocationButtonEnabled = false
        mMap.uiSettings.isMapToolbarEnabled = false
        mMap.uiSettings.setZoomGesturesEnabled(true)
        mMap.setOnMarkerClickListener(this)

        // Map taps and user drag gestures hide the card; camera moves started by code or by API
        // animation leave it open.
        mMap.setOnMapClickListener {
            if (bottomSheet != null && bottomSheet?.visibility == View.VISIBLE) {
                bottomSheet?.visibility = View.GONE
            }
        }

        mMap.setOnCameraMoveStartedListener(object : GoogleMap.OnCameraMoveStartedListener {
            override fun onCameraMoveStarted(reason: Int) {
                when (reason) {
                    GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE -> {
                        Log.d("CameraTouchTest", "The user gestured on the map.")
                        if (bottomSheet != null && bottomSheet?.visibility == View.VISIBLE) {
                            bottomSheet?.visibility = View.GONE
                        }
                    }
                    GoogleMap.OnCameraMoveStartedListener.REASON_API_ANIMATION -> {
                        Log.d("CameraTouchTest", "The user tapped something on the map.")
                    }
                    GoogleMap.OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION -> {
                        Log.d("CameraTouchTest", "The app moved the camera.")
                    }
                }
            }
        })
    }


    private fun getMarkerIcon(): Bitmap {
        val drawable = ResourcesCompat.getDrawable(resources, R.drawable.marker_green, null) as BitmapDrawable
        return drawable.bitmap
    }

    /**
     * In single-location mode the card shows the passed location whichever marker is tapped;
     * otherwise the marker id is looked up in mapMarkers. An unknown id makes the !! throw, which
     * is caught, leaving the card hidden. Returning false lets the map run its default
     * marker-click behaviour as well.
     */
    override fun onMarkerClick(marker: Marker): Boolean {
        bottomSheet?.let {
            try {
                val tag = data
                if (tag != null) {
                    initMarkerWindowView(tag)
                }else{
                    val selectedLocation = mapMarkers[marker.id]
                    initMarkerWindowView(selectedLocation?.let { mLocationList[it] }!!)
                }
                println(data.toString())
                it.visibility = View.VISIBLE
            } catch (e: java.lang.Exception) {
            }
        }
        return false
    }

    private fun initSearchView() {
        autoCompleteTextView = findViewById(R.id.searchView)
        autoCompleteTextView.setHintTextColor(ContextCompat.getColor(applicationContext, R.color.h2_text_color))
        autoCompleteTextView.setTextColor(ContextCompat.getColor(applicationContext, R.color.title_text_color))
        val font: Typeface ?= ResourcesCompat.getFont(applicationContext, R.font.sf_pro_regular)
        autoCompleteTextView.typeface = font
        autoCompleteTextView.textSize = 14F
        initSearchAdapter(autoCompleteTextView)
    }

    /**
     * Opens the full dropdown on any touch once parameters are loaded, without waiting for typed
     * characters; returning false lets the touch still reach the view.
     */
    private fun showDropDown(autoCompleteTextView: AutoCompleteTextView) {
        autoCompleteTextView.setOnTouchListener { v, event ->
            if ( mParameterList.isNotEmpty()) {
                autoCompleteTextView.showDropDown()
            }
            false
        }
    }

    private fun initSearchAdapter(autoCompleteTextView: AutoCompleteTextView) {
        mParameterAdapter = ArrayAdapter (this, android.R.layout.simple_list_item_1, itemList)
        // One typed character is enough to start filtering.
        autoCompleteTextView.threshold = 1
        autoCompleteTextView.setAdapter(mParameterAdapter)
        autocompleteSelectListener(autoCompleteTextView)
        showDropDown(autoCompleteTextView)
    }

    private fun autocompleteSelectListener(input: AutoCompleteTextView) {
        // A pick hides the keyboard and card, clears every marker and leaves single-location mode;
        // data must be null here, or onMarkerClick would keep showing the old location for each
        // new marker.
        input.onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
            val selectedItem = parent.getItemAtPosition(position) as String
            input.setText(selectedItem)
            input.setSelection(selectedItem.length)
            hideKeyBoard(this)
            if (bottomSheet!!.visibility == View.VISIBLE) {
                bottomSheet?.visibility = View.GONE
            }
            mMap.clear()
            data = null
            input.clearFocus()
            // Adapter labels come from itemStringList's keys, so the lookup gives the index from
            // the latest parameter response.
            val selectedPosition= itemStringList[selectedItem]!!
            val selectedParameter = mParameterList[selectedPosition]
            fetchNearbyLocation(selectedParameter.id ?: 30, myLatLng)
        }
    }

    private fun initBottomSheet() {
        bottomSheet = findViewById(R.id.bottomSheet)
    }


    /**
     * Fills the bottom card for one location. A null name, address, webAddress or mobile keeps the
     * text of the card's previous location, while email is always overwritten. Distance is hidden
     * first and only shown when getDistance returns text, measured from myLatLng, which may still
     * be the fallback. A non-null lat with a null lng throws NumberFormatException, caught in
     * onMarkerClick.
     */
    private fun initMarkerWindowView(data: MapLocation) {
        val tvTitle: AppCompatTextView = findViewById(R.id.tvTitle)
        val tvFullAddress: AppCompatTextView = findViewById(R.id.tvFullAddress)
        val tvWebsiteAddress: AppCompatTextView = findViewById(R.id.tvWebsiteAddress)
        val tvContact: AppCompatTextView = findViewById(R.id.tvContact)
        val tvEmailAddress: AppCompatTextView = findViewById(R.id.tvEmailAddress)
        val tvDistance: AppCompatTextView = findViewById(R.id.tvDistance)
        tvDistance.visibility = View.GONE

        if (data.name != null) {
            tvTitle.text = data.name
        }
        if (data.address != null) {
            tvFullAddress.text = data.address
        }
        if (data.webAddress != null) {
            tvWebsiteAddress.text = data.webAddress
        }
        if (data.mobile != null) {
            tvContact.text = data.mobile
        }
        tvEmailAddress.text = data.email

        if (data.lat != null) {
            val utils = GpsUtils(this)
            val distance = utils.getDistance(myLatLng.latitude, myLatLng.longitude, data.lat.toString().toDouble(), data.lng.toString().toDouble())
            if (distance != null) {
                tvDistance.visibility = View.VISIBLE
                tvDistance.text = distance
            }
        }

        // Listeners are replaced on every call so each click acts on the location now shown.
        findViewById<RelativeLayout>(R.id.rlWebsite).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (!data.webAddress.isNullOrEmpty()) {
                    openBrowser(data.webAddress)
                }
            }
        })
        findViewById<RelativeLayout>(R.id.rlContact).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (!data.mobile.isNullOrEmpty()) {
                    showDialer(data.mobile)
                }
            }
        })

        findViewById<RelativeLayout>(R.id.rlEmail).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (!data.email.isNullOrEmpty()) {
                    handleEmailDispatchEvent(arrayOf(data.email!!), "Email subject", "Type your message...")
                }
            }
        })

    }


    /**
     * Returns early when nothing has focus, since hiding the keyboard needs that view's window
     * token.
     */
    fun hideKeyBoard(context: Activity) {
        try {
            // check if no view has focus
            val view = context.currentFocus
                ?: return
            val inputMethodManager = context.getSystemService(
                Context.INPUT_METHOD_SERVICE
            ) as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Asks GpsUtils to turn GPS on and starts a location fix only when it reports GPS enabled.
     */
    private fun checkGpsDialog() {
        val gpsUtils = GpsUtils(this)
        gpsUtils.turnGPSOn(object : GpsUtils.OnGpsListener {
            override fun gpsStatus(isGPSEnable: Boolean) {
                if (isGPSEnable) {
                    getCurrentLocation()
                }
            }
        })
    }

    /**
     * When GPS was declined the nearby fetch runs at once with the current myLatLng instead of
     * waiting for a fix.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == GpsConstants.GPS_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                getCurrentLocation()
            } else {
                fetchNearbyLocation(-1, myLatLng)
            }
        }
    }

    fun getCurrentLocation() {
        getSmartLocation(false)
    }

    /**
     * Returns silently when neither fine nor coarse location is granted; no permission request is
     * made here. oneFix takes a single update: with isInitially true, from initView, it only
     * stores myLatLng, and with false it also fetches nearby locations with -1.
     */
    private fun getSmartLocation(isInitially: Boolean) {
        try {
            if (ActivityCompat.checkSelfPermission(
                    this,
                    Manifest.permission.ACCESS_FINE_LOCATION
                ) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(
                    this,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                return
            }
            showProgressBar()
            SmartLocation.with(this).location().oneFix().start { location ->
                Log.d("GPA LOC", location?.latitude.toString() + " " + location?.longitude.toString())
                if (location != null) {
                    myLatLng = LatLng(location.latitude, location.longitude)
                    if (!isInitially) fetchNearbyLocation(-1, myLatLng)
                }
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    private fun hideProgressBar() {

    }

    private fun showProgressBar() {

    }


    companion object {
        /**
         * Opens the map in category mode; the overload below adds a location, which switches on
         * single-location mode.
         */
        fun getStarterIntent(context: Context, title: String, type: String): Intent {
            return Intent(context, MapsActivity::class.java).apply {
                putExtra(EXTRAS_TITLE, title)
                putExtra(EXTRAS_TYPE, type)
            }
        }

        fun getStarterIntent(context: Context, title: String, type: String, data: MapLocation): Intent {
            return Intent(context, MapsActivity::class.java).apply {
                putExtra(EXTRAS_TITLE, title)
                putExtra(EXTRAS_TYPE, type)
                putExtra(EXTRAS_DATA, data)
            }
        }

        /**
         * Keys shared by the starter intents and by initView and initToolBar, which read them
         * back.
         */
        const val EXTRAS_TITLE = "title"
        const val EXTRAS_TYPE = "type"
        const val EXTRAS_DATA = "data"
    }


}
