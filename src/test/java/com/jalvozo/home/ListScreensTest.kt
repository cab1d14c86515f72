package com.jalvozo.home

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.location.Location
import android.location.LocationManager
import android.view.View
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
import com.jalvozo.root.networking.ApiConstants
import com.jalvozo.root.preference.AppPreference
import com.jalvozo.root.repositories.CommonItemRepository
import com.jalvozo.root.repositories.ok
import com.jalvozo.root.repositories.signUp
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

    @Before
    fun device() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // a browser and a mail app are installed
        listOf(Intent.ACTION_VIEW to "https", Intent.ACTION_SENDTO to "mailto").forEach { (action, scheme) ->
            val component = ComponentName("apps", action)
            shadowOf(app.packageManager).addActivityIfNotPresent(component)
            shadowOf(app.packageManager).addIntentFilterForActivity(component,
                IntentFilter(action).apply { addDataScheme(scheme); addCategory(Intent.CATEGORY_DEFAULT) })
        }
    }

    private fun <T : Activity> start(intent: Intent): T = open<T>(intent).also {
        val manager = app.getSystemService(LocationManager::class.java)
        ShadowDialog.getLatestDialog().dismiss()
        ShadowLooper.idleMainLooper()
        for (provider in manager.allProviders + "fused")
            shadowOf(manager).simulateLocation(Location(provider).apply { latitude = 23.81; longitude = 90.41; time = 1 })
        ShadowLooper.idleMainLooper()
    }

    private fun Activity.rows(list: Int = R.id.rvCommonList): List<View> {
        val rv = findViewById<RecyclerView>(list)
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(30000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1000, 30000)
        return if (!rv.isShown) listOf() else (0 until rv.adapter!!.itemCount).map { rv.findViewHolderForAdapterPosition(it)!!.itemView }
    }

    private fun map(screen: MapsActivity): Pair<GoogleMap, List<Marker>> {
        var map: GoogleMap? = null
        (screen.supportFragmentManager.findFragmentById(R.id.mapFragment) as SupportMapFragment).getMapAsync { map = it }
        await { map != null }
        @Suppress("UNCHECKED_CAST")
        val markers = GoogleMap::class.java.getDeclaredField("markers").apply { isAccessible = true }.get(map) as List<Marker>
        return map!! to markers
    }

    private fun MapsActivity.sheet(marker: Marker): String {
        onMarkerClick(marker)
        assertTrue(findViewById<View>(R.id.bottomSheet).isShown)
        return findViewById<TextView>(R.id.tvTitle).text.toString()
    }

    @Test
    fun agencyScreenOpensTheAgencyList() {
        val screen = open<AgencyActivity>(AgencyActivity.getStarterIntent(app, "/recruitment/list1?"))
        screen.findViewById<View>(R.id.cvAllAgencies).performClick()
        assertEquals(AgencyListActivity::class.java.name, started().component!!.className)
        screen.rows(R.id.rvAgenciesByCountry)[1].findViewById<View>(R.id.cvItemLayout).performClick()
        assertEquals(AgencyListActivity::class.java.name, started().component!!.className)
    }

    /** The map opens on the third division; picking another shows its markers, and a marker its details. */
    @Test
    fun mapDivisionSwitch() {
        start<Activity>(Actions.navigateToAgencyListActivity(app)).findViewById<View>(R.id.llMapIcon).performClick()
        val screen = open<MapsActivity>(started())
        ShadowLooper.idleMainLooper()
        val picker = screen.findViewById<AutoCompleteTextView>(R.id.searchView)
        assertEquals("Sylhet", picker.text.toString())
        val (_, markers) = map(screen)
        await { markers.size == 1 }
        assertEquals("Surma Travels and Jobs", screen.sheet(markers.single()))
        picker.setText("Dha")
        await { picker.adapter.count == 1 }
        picker.onItemClickListener.onItemClick(ListView(screen).apply { adapter = picker.adapter }, null, 0, 0)
        await { markers.size == 2 }
        assertTrue(!screen.findViewById<View>(R.id.bottomSheet).isShown)
        assertEquals("Dhaka Star Recruiting", screen.sheet(markers[1]))
        screen.findViewById<View>(R.id.rlContact).performClick()
        assertEquals("tel:+880 1000-000012", started().dataString)
    }
}
