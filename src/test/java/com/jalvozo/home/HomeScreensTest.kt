/*
 * Starts each screen of the home module from the intent its callers build, and checks that one
 * view from that screen's layout is on display. The screens table pairs each intent with a view
 * id. open resolves the intent against the manifest, so the implicit intents from Actions pass
 * only when a declared activity answers them; it then builds that activity under Robolectric and
 * drains the main looper before the check. A screen that does not resolve, throws while starting,
 * or leaves its view hidden fails the single test, with the intent as the message.
 */
package com.jalvozo.home

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import com.jalvozo.home.ui.activities.agency.AgencyActivity
import com.jalvozo.home.ui.activities.agency.AgencyListActivity
import com.jalvozo.home.ui.activities.demo_office.DemoOfficeListActivity
import com.jalvozo.home.ui.activities.destination_reporting.DestinationReportingActivity
import com.jalvozo.home.ui.activities.destination_reporting.ProblemReportingActivity
import com.jalvozo.home.ui.activities.embassay.EmbassyListActivity
import com.jalvozo.home.ui.activities.fees_regulations.CountryRegulationActivity2
import com.jalvozo.home.ui.activities.fees_regulations.CountryRegulationsActivity
import com.jalvozo.home.ui.activities.fees_regulations.FeesAndRegulationsActivity
import com.jalvozo.home.ui.activities.job_search.JobListActivity
import com.jalvozo.home.ui.activities.maps.MapsActivity
import com.jalvozo.home.ui.activities.medical_centre.MedicalCentreListActivity
import com.jalvozo.home.ui.activities.profile.EmergencyContactActivity
import com.jalvozo.home.ui.activities.profile.ProfileActivity
import com.jalvozo.home.ui.activities.profile.SearchCountriesActivity
import com.jalvozo.home.ui.activities.profile.SearchSkillsActivity
import com.jalvozo.home.ui.activities.profile.SettingsActivity
import com.jalvozo.home.ui.activities.profile.faq.FaqActivity
import com.jalvozo.home.ui.activities.training_centre.TrainingCentreListActivity
import com.jalvozo.home.ui.activities.upcoming_feature.UpcomingFeatureActivity
import com.jalvozo.root.module_navigation.Actions
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Opens every screen of com.jalvozo.home as its callers start it, through the manifest. */
@RunWith(RobolectricTestRunner::class)
class HomeScreensTest {

    /**
     * The Robolectric application, used as the context for every starter intent and for resolving
     * those intents through its package manager.
     */
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun everyScreenOpensWithItsLayout() {
        // Each pair is a starter intent and a view id from that screen's own layout. Intents from
        // Actions rely on the manifest to find their activity, while the others name their class.
        // The CountryRegulationActivity2 entry is built by hand with its TITLE and REG_TX extras.
        val screens = listOf(
            Actions.navigateToHomeActivity(app) to R.id.tvAppTitle,
            Actions.navigateToNewHomeActivity(app) to R.id.bottomNavigationView,
            AgencyActivity.getStarterIntent(app, "/home/agency?") to R.id.cvAllAgencies,
            Actions.navigateToAgencyListActivity(app) to R.id.searchView,
            Actions.navigateToTrainingCenterListActivity(app) to R.id.searchView,
            Actions.navigateToPassportOfficeListActivity(app) to R.id.searchView,
            Actions.navigateToDemoOfficeListActivity(app) to R.id.searchView,
            EmbassyListActivity.getStarterIntent(app) to R.id.searchView,
            Actions.navigateToMedicalCenterListActivity(app) to R.id.rvMedicalTests,
            MedicalCentreListActivity.getStarterIntent(app, "/home/medical_by_test?", "1") to R.id.rvMedicalCenterList,
            MapsActivity.getStarterIntent(app, "Agencies", "agency") to R.id.mapFragment,
            JobListActivity.getStarterIntent(app) to R.id.rvJobList,
            DestinationReportingActivity.getStarterIntent(app) to R.id.cvDestinationReporting,
            ProblemReportingActivity.getStarterIntent(app) to R.id.cvProblemReporting,
            CountryRegulationsActivity.getStarterIntent(app) to R.id.flFeesAndRegulations,
            Intent(app, CountryRegulationActivity2::class.java).putExtra("TITLE", "Visa")
                .putExtra("REG_TX", "Rules") to R.id.textViewGuidelines,
            FeesAndRegulationsActivity.getStarterIntent(app) to R.id.rvRegulations,
            ProfileActivity.getStarterIntent(app) to R.id.rvCountriesList,
            SettingsActivity.getStarterIntent(app) to R.id.tvLanguageBengali,
            EmergencyContactActivity.getStarterIntent(app) to R.id.rvCommonList,
            FaqActivity.getStarterIntent(app) to R.id.rvCommonList,
            SearchCountriesActivity.getStarterIntent(app) to R.id.rvSelectedItems,
            SearchSkillsActivity.getStarterIntent(app) to R.id.rvSelectedItems,
            UpcomingFeatureActivity.getStarterIntent(app, "Payment") to R.id.ivUpComingFeature,
            Actions.navigateToDocumentWalletActivity(app) to R.id.ivUpComingFeature
        )
        // All screens open one after another in the same test, so the first failing entry ends the
        // run and later entries go unchecked.
        for ((intent, viewId) in screens) {
            val activity = open(intent)
            // isShown is true only when the view and all its ancestors are visible and attached.
            // The ?. turns a missing id into null, which is not true, so the assertion fails with
            // the intent's text.
            assertTrue("$intent", activity.findViewById<View>(viewId)?.isShown == true)
        }
    }

    private fun open(intent: Intent): Activity {
        // resolveActivity matches the intent as the platform would, by component or by action and
        // categories. The !! throws when nothing answers, which fails the test for that screen.
        val name = app.packageManager.resolveActivity(intent, 0)!!.activityInfo.name
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(name) as Class<Activity>
        // setup runs create, start, post-create and resume, then makes the window visible. The
        // intent is passed along so the screen receives its extras.
        val activity = Robolectric.buildActivity(type, intent).setup().get()
        // Work posted to the main looper during setup runs here, before the view is inspected.
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }
}
