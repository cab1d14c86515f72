/*
 * Drives the list screens and the map through Robolectric as a user reaches them. start opens a
 * screen, closes the first dialog it shows, and gives every location provider a position; the
 * helpers then lay out a RecyclerView, read its rows and click inside them. browse checks
 * favourite ordering, search narrowing and the empty view. contacts checks the intents that a
 * row's links start. map and sheet reach the map's markers and its bottom sheet. open, await, tap
 * and started are inherited from ScreenTest.
 */
package com.jalvozo.home

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.location.Location
import android.location.LocationManager
import android.view.View
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.Marker
import com.jalvozo.home.ui.activities.agency.AgencyActivity
import com.jalvozo.home.ui.activities.agency.AgencyListActivity
import com.jalvozo.home.ui.activities.embassay.EmbassyListActivity
import com.jalvozo.home.ui.activities.maps.MapsActivity
import com.jalvozo.home.ui.activities.medical_centre.MedicalCentreListActivity
import com.jalvozo.root.utils.LocaleHelper
import com.jalvozo.root.module_navigation.Actions
import com.jalvozo.signup_signin.ScreenTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

/** The list screens and the map, as a new user reaches them: tutorial closed, location on, a fix in Dhaka. */

@RunWith(RobolectricTestRunner::class)
class ListScreensTest : ScreenTest() {

    /**
     * Runs before each test. The location permission lets screens ask for a position, and the fake
     * browser and mail activities give ACTION_VIEW https and ACTION_SENDTO mailto intents an
     * activity to resolve to.
     */
    @Before
    fun device() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // a browser and a mail app are installed
        listOf(Intent.ACTION_VIEW to "https", Intent.ACTION_SENDTO to "mailto").forEach { (action, scheme) ->
            val component = ComponentName("apps", action)
            // The component uses the package apps and the action string as its class name.
            // addActivityIfNotPresent keeps an existing registration, so each action has one
            // activity for the filter below.
            shadowOf(app.packageManager).addActivityIfNotPresent(component)
            // The DEFAULT category is required because intents passed to startActivity carry it,
            // and they match only filters that declare it.
            shadowOf(app.packageManager).addIntentFilterForActivity(component,
                IntentFilter(action).apply { addDataScheme(scheme); addCategory(Intent.CATEGORY_DEFAULT) })
        }
    }

    /**
     * Every screen started this way must show a dialog. Otherwise getLatestDialog returns null and
     * dismiss throws. The looper is drained after the dismissal and again after the positions are
     * sent, so the location callbacks and the list updates they cause have run before start
     * returns.
     */
    private fun <T : Activity> start(intent: Intent): T = open<T>(intent).also {
        // each context has its own LocationManager: the fix goes to the screen's
        val manager = it.getSystemService(LocationManager::class.java)
        ShadowDialog.getLatestDialog().dismiss()
        ShadowLooper.idleMainLooper()
        // A position goes to each provider the manager reports, so the screen gets one whichever
        // provider it listens to. time = 1 marks this first position; medicalCentresByTestType
        // later sends a newer one with time = 2.
        for (provider in manager.allProviders)
            shadowOf(manager).simulateLocation(Location(provider).apply { latitude = 23.81; longitude = 90.41; time = 1 })
        ShadowLooper.idleMainLooper()
    }

    private fun Activity.rows(list: Int = R.id.rvCommonList): List<View> {
        val rv = findViewById<RecyclerView>(list)
        // Measuring exactly 1000 by 30000 pixels lays out every item of a short list, so each
        // position has a view holder. A list too long for 30000 pixels would make the !! below
        // throw.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(30000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1000, 30000)
        // A hidden list gives no rows, so an empty result reads the same whether the adapter was
        // emptied or the list was hidden.
        return if (!rv.isShown) listOf() else (0 until rv.adapter!!.itemCount).map { rv.findViewHolderForAdapterPosition(it)!!.itemView }
    }

    private fun Activity.names(list: Int = R.id.rvCommonList) = rows(list).map { it.findViewById<TextView>(R.id.tvName).text.toString() }

    /**
     * Compares the resource the star's drawable was created from, so a row counts as starred only
     * when ic_favorite is set.
     */
    private fun View.starred() = shadowOf(findViewById<android.widget.ImageView>(R.id.ivFavorite).drawable).createdFromResId == R.drawable.ic_favorite

    /** The list shows its favourite first, then narrows to a search, comes back whole, narrows to the same search again,
     *  finds nothing for another, and comes back whole; a tap stars a row. */
    private fun Activity.browse(names: List<String>, query: String, found: List<String>, list: Int = R.id.rvCommonList) {
        // The favourite must be at index 0 before any search: four names give starred flags true,
        // false, false, false.
        await { names(list) == names }
        assertEquals(names.indices.map { it == 0 }, rows(list).map { it.starred() })
        // Five steps: the query, cleared, the query again, a string that matches nothing, cleared.
        // setQuery with submit false only changes the text, so the list has to filter while the
        // text changes. emptyLayout must be shown exactly when the expected list is empty.
        for ((q, shown) in listOf(query to found, "" to names, query to found, "zzz" to listOf(), "" to names)) {
            findViewById<SearchView>(R.id.searchView).setQuery(q, false)
            await { names(list) == shown && findViewById<View>(R.id.emptyLayout).isShown == shown.isEmpty() }
        }
        // Starring the second row makes two favourites. For four rows the flags become true, true,
        // false, false, and the rows keep their order.
        rows(list)[1].findViewById<View>(R.id.llFavorite).performClick()
        assertEquals(names.indices.map { it < 2 }, rows(list).map { it.starred() })
    }

    /** A row's website, phone, e-mail and location open the browser, dialer, mail app and map. */
    private fun Activity.contacts(row: Int, site: String, phone: String, mail: String, mapType: String, list: Int = R.id.rvCommonList) {
        // Each click is followed by reading the intent it started through started(), so the four
        // links are checked one at a time in this order.
        val item = rows(list)[row]
        item.findViewById<View>(R.id.rlWebsite).performClick()
        // The website link starts an intent that carries another one in EXTRA_INTENT, as a chooser
        // does; the inner intent holds the address.
        assertEquals(site, started().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.dataString)
        item.findViewById<View>(R.id.rlContact).performClick()
        assertEquals("tel:$phone", started().dataString)
        item.findViewById<View>(R.id.rlEmail).performClick()
        assertEquals("mailto:$mail", started().dataString)
        item.findViewById<View>(R.id.rlLocation).performClick()
        // The location link is checked only by the type extra that the map screen is started with.
        assertEquals(mapType, started().getStringExtra(MapsActivity.EXTRAS_TYPE))
    }

    /** A row expanded and scrolled out of sight comes back collapsed with its short address, dot and one-line name. */
    private fun Activity.expandedRowComesBackWhole() {
        val list = findViewById<RecyclerView>(R.id.rvCommonList)
        // Clicking the item layout expands row 0 before it is scrolled away.
        rows()[0].findViewById<View>(R.id.llItemLayout).performClick()
        list.scrollToPosition(3)
        // After scrolling to position 3, the list shrinks to one pixel high, so row 0 stays
        // outside the laid-out area. Returning to position 0 then binds it again instead of
        // keeping the expanded view.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1000, 1)
        list.scrollToPosition(0)
        val row = rows()[0]
        // The collapsed values are expected: address and dot visible, and the name limited to one
        // line.
        assertEquals(listOf(View.VISIBLE, View.VISIBLE, 1), listOf(row.findViewById<View>(R.id.tvAddress).visibility,
            row.findViewById<View>(R.id.ivDot).visibility, row.findViewById<TextView>(R.id.tvName).maxLines))
    }

    private fun map(screen: MapsActivity): Pair<GoogleMap, List<Marker>> {
        var map: GoogleMap? = null
        (screen.supportFragmentManager.findFragmentById(R.id.mapFragment) as SupportMapFragment).getMapAsync { map = it }
        // getMapAsync hands the map to a callback that may run later, so the test waits for it
        // before reading the markers.
        await { map != null }
        // The markers are read by reflection from the map's declared markers field. The tests keep
        // this list and see later changes to its size, as mapDivisionSwitch does.
        @Suppress("UNCHECKED_CAST")
        val markers = GoogleMap::class.java.getDeclaredField("markers").apply { isAccessible = true }.get(map) as List<Marker>
        return map!! to markers
    }

    private fun MapsActivity.sheet(marker: Marker): String {
        // onMarkerClick is called directly rather than through a tap on the map. The bottom sheet
        // must then be on display, and its title is returned for the caller to compare.
        onMarkerClick(marker)
        assertTrue(findViewById<View>(R.id.bottomSheet).isShown)
        return findViewById<TextView>(R.id.tvTitle).text.toString()
    }

    @Test
    fun agencies() {
        // The four agencies in their expected display order; the search surma leaves only the
        // fourth.
        val names = listOf("Port City Manpower", "Green Bridge Overseas", "Dhaka Star Recruiting", "Surma Travels and Jobs")
        // After browse, the second row stays starred, and contacts and the expand check run on the
        // same screen.
        start<AgencyListActivity>(Actions.navigateToAgencyListActivity(app)).apply {
            browse(names, "surma", listOf("Surma Travels and Jobs"))
            contacts(1, "https://example.com/agency/1", "+880 1000-000011", "agency1@example.com", "agency")
            expandedRowComesBackWhole()
        }
    }

    /** The data file's favourite (its third agency) leads the list, and leads every search that finds it. */
    @Test
    fun favouritesComeFirst() {
        start<AgencyListActivity>(Actions.navigateToAgencyListActivity(app)).apply {
            // Before any search, the favourite is first.
            await { names().firstOrNull() == "Port City Manpower" }
            // The query an matches two of the four names, and the favourite still leads the
            // result.
            findViewById<SearchView>(R.id.searchView).setQuery("an", false)
            await { names() == listOf("Port City Manpower", "Surma Travels and Jobs") }
        }
    }

    @Test
    fun agencyScreenOpensTheAgencyList() {
        // Opened with open rather than start, so no dialog is closed and no position is given.
        val screen = open<AgencyActivity>(AgencyActivity.getStarterIntent(app, "/recruitment/list1?"))
        screen.findViewById<View>(R.id.cvAllAgencies).performClick()
        assertEquals(AgencyListActivity::class.java.name, started().component!!.className)
        // The second row of the agencies-by-country list leads to the same list screen as the
        // all-agencies card.
        screen.rows(R.id.rvAgenciesByCountry)[1].findViewById<View>(R.id.cvItemLayout).performClick()
        assertEquals(AgencyListActivity::class.java.name, started().component!!.className)
    }

    @Test
    fun trainingCentres() {
        start<Activity>(Actions.navigateToTrainingCenterListActivity(app)).apply {
            // The query ttc s includes the space, so only a name with those characters next to
            // each other matches.
            browse(listOf("TTC Mirpur", "TTC Chattogram", "TTC Sylhet", "TTC Tejgaon"), "ttc s", listOf("TTC Sylhet"))
            contacts(1, "https://example.com/training/2", "+880 1000-000062", "training2@example.com", "training")
        }
    }

    /** A passport office's location pins it on the map; tapping the pin shows its sheet with the distance. */
    @Test
    fun passportOfficesAndTheirPinOnTheMap() {
        start<Activity>(Actions.navigateToPassportOfficeListActivity(app)).apply {
            browse(listOf("Agargaon Passport Office", "Uttara Passport Office", "Chattogram Passport Office", "Sylhet Passport Office"),
                "chatto", listOf("Chattogram Passport Office"))
            contacts(3, "https://example.com/passport/4", "+880 1000-000054", "passport4@example.com", "passport")
            // contacts already used up the intent from the location link, so the fourth row's
            // location is clicked again to leave a map intent for started() to return.
            rows()[3].findViewById<View>(R.id.rlLocation).performClick()
        }
        // The map opens with a single marker; its sheet must name the fourth office and show a
        // distance.
        val map = open<MapsActivity>(started())
        assertEquals("Sylhet Passport Office", map.sheet(map(map).second.single()))
        assertTrue(map.findViewById<View>(R.id.tvDistance).isShown)
    }

    @Test
    fun demoOffices() {
        start<Activity>(Actions.navigateToDemoOfficeListActivity(app)).apply {
            browse(listOf("DEMO Office Dhaka", "DEMO Office Chattogram", "DEMO Office Sylhet", "DEMO Office Gazipur"),
                "gazi", listOf("DEMO Office Gazipur"))
            contacts(2, "https://example.com/demo/3", "+880 1000-000023", "demo3@example.com", "demo")
        }
    }

    @Test
    fun embassies() {
        start<Activity>(EmbassyListActivity.getStarterIntent(app)).apply {
            browse(listOf("High Commission of Malaysia", "Embassy of Saudi Arabia", "Consulate of Qatar", "Consulate of Oman"),
                "qatar", listOf("Consulate of Qatar"))
            contacts(1, "https://example.com/embassy/2", "+880 1000-000032", "embassy2@example.com", "embassy")
            expandedRowComesBackWhole()
        }
    }

    @Test
    fun banglaLoadsTheBanglaFiles() {
        // The locale is switched before the screen starts, so the list loads from the Bangla data.
        // The first name is compared with its Bangla text as stored.
        LocaleHelper.setLocale(app, "bn")
        start<Activity>(EmbassyListActivity.getStarterIntent(app)).apply {
            await { names().size == 4 }
            assertEquals("মালয়েশিয়ার হাইকমিশন", names().first())
        }
    }

    /** Picking a test type lists the centres that offer it, with their tests; "all" lists every centre. */
    @Test
    fun medicalCentresByTestType() {
        // The test-type list is opened without a dialog to close. Clicking its second row starts
        // the centre list for that type.
        val types = open<Activity>(Actions.navigateToMedicalCenterListActivity(app))
        types.rows(R.id.rvMedicalTests)[1].findViewById<View>(R.id.cvItemLayout).performClick()
        start<MedicalCentreListActivity>(started()).apply {
            val list = R.id.rvMedicalCenterList
            // browse is given the centre list's id. Afterwards every distance must read like 350 m
            // away or 2 km away: digits, a space, then m or km.
            browse(listOf("City Diagnostic Centre", "Harbour Health Lab"), "harb", listOf("Harbour Health Lab"), list)
            // in English the distances keep their ASCII digits
            assertTrue(rows(list).all { it.findViewById<TextView>(R.id.tvDistance).text.matches(Regex("[0-9]+ (m|km) away")) })
            // The second centre's nested list of tests is measured unspecified and laid out at
            // 1000 by 1000 so its children exist. Their names are read in child order.
            assertEquals(listOf("Blood test", "Health check-up"),
                rows(list)[1].findViewById<RecyclerView>(R.id.rvMedicalTestList).let { tests ->
                    tests.measure(0, 0); tests.layout(0, 0, 1000, 1000)
                    (0 until tests.childCount).map { (tests.getChildAt(it).findViewById<TextView>(R.id.tvTestName)).text.toString() }
                })
            // contacts runs on row 1, the second centre.
            contacts(1, "https://example.com/medical/3", "+880 1000-000043", "medical3@example.com", "medical", list)
            // the location hint asks for a new fix and fetches again: the list is replaced, not doubled
            tap(R.id.cvLocationHint)
            // time = 2 makes this position newer than the one start sent.
            getSystemService(LocationManager::class.java).let { manager -> manager.allProviders.forEach {
                shadowOf(manager).simulateLocation(Location(it).apply { latitude = 23.81; longitude = 90.41; time = 2 }) } }
            ShadowLooper.idleMainLooper()
            // Two names rather than four after the fetch show that the old rows were replaced.
            assertEquals(listOf("City Diagnostic Centre", "Harbour Health Lab"), names(list))
        }
        // Back on the test-type screen, the green button asks for every centre, and that list has
        // four.
        types.findViewById<View>(R.id.ivGreenButtonView).performClick()
        start<Activity>(started()).apply {
            await { names(R.id.rvMedicalCenterList).size == 4 }
        }
    }

    /** The map opens on the third division; picking another shows its markers, and a marker its details. */
    @Test
    fun mapDivisionSwitch() {
        // The map is reached from the agency list's map icon, so it shows agencies.
        start<Activity>(Actions.navigateToAgencyListActivity(app)).findViewById<View>(R.id.llMapIcon).performClick()
        val screen = open<MapsActivity>(started())
        // Runs work the map screen posted while starting, so the picker already holds the division
        // it opens on.
        ShadowLooper.idleMainLooper()
        val picker = screen.findViewById<AutoCompleteTextView>(R.id.searchView)
        assertEquals("Sylhet", picker.text.toString())
        // the picker lists the divisions in the data's order, so the third shown is the third searched
        (picker.adapter as ArrayAdapter<*>).filter.filter("")
        // Filtering with an empty string lists all three divisions.
        await { picker.adapter.count == 3 }
        assertEquals(listOf("Dhaka", "Chattogram", "Sylhet"), (0 until 3).map { picker.adapter.getItem(it) })
        // With Sylhet chosen there is one marker, the fourth agency in agencies.
        val (_, markers) = map(screen)
        await { markers.size == 1 }
        assertEquals("Surma Travels and Jobs", screen.sheet(markers.single()))
        // Typing Dha leaves only Dhaka in the filtered adapter.
        picker.setText("Dha")
        await { picker.adapter.count == 1 }
        // The dropdown is never shown, so the click goes straight to the listener. Its parent is a
        // ListView holding the filtered adapter, at position 0, the only match.
        picker.onItemClickListener.onItemClick(ListView(screen).apply { adapter = picker.adapter }, null, 0, 0)
        // Dhaka has two agencies, and the sheet must be closed after the switch.
        await { markers.size == 2 }
        assertTrue(!screen.findViewById<View>(R.id.bottomSheet).isShown)
        assertEquals("Dhaka Star Recruiting", screen.sheet(markers[1]))
        // The sheet's contact button dials the agency it shows.
        screen.findViewById<View>(R.id.rlContact).performClick()
        assertEquals("tel:+880 1000-000012", started().dataString)
    }
}
