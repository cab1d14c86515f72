/*
 * Robolectric UI tests that reach the job search, country regulations, fees and regulations and
 * destination reporting screens, either from home's master search or from home's task list. They
 * then check list contents, toasts, dialogs and the intents each tap starts. fromSearch and row do
 * the navigation. row polls a RecyclerView until an attached row holds the wanted text, so every
 * row lookup also waits for the list to load. The expected titles and counts are fixed by the data
 * those screens load.
 */
package com.jalvozo.home

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.core.view.children
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.jalvozo.home.ui.activities.destination_reporting.ProblemReportingActivity
import com.jalvozo.home.ui.activities.fees_regulations.CountryRegulationActivity2
import com.jalvozo.home.ui.activities.fees_regulations.FeesAndRegulationsActivity
import com.jalvozo.home.ui.adapters.JobListAdapter
import com.jalvozo.root.module_navigation.Actions
import com.jalvozo.root.networking.ApiConstants
import com.jalvozo.root.preference.AppPreference
import com.jalvozo.signup_signin.ScreenTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

/** Job search, country regulations, fees and regulations, destination and problem reporting. */
@RunWith(RobolectricTestRunner::class)
class RegulationsJobsReportingTest : ScreenTest() {

    /**
     * Returns the first attached child whose view tree holds a view with this text.
     * View.findViewsWithText matches contained text case-insensitively, so "Engineer" would also
     * match a longer title. Only rows the RecyclerView has laid out are its children, so a row
     * outside the laid-out range is never found.
     */
    private fun RecyclerView.row(text: String): View {
        // Kept as a lambda so each poll rescans the current children instead of a snapshot.
        val found = { children.firstOrNull { row -> ArrayList<View>().also { row.findViewsWithText(it, text, View.FIND_VIEWS_WITH_TEXT) }.isNotEmpty() } }
        // Blocks until the row shows up, which lets callers use row as the wait for a list to
        // load.
        await { found() != null }
        return found()!!
    }

    /**
     * Reads one TextView per attached row, top to bottom, without waiting. Every row must contain
     * a view with this id, or reading its text fails. Callers call row first so the list is
     * already filled.
     */
    private fun RecyclerView.texts(id: Int) = children.map { it.findViewById<TextView>(id).text.toString() }.toList()

    /** Types the query in home's master search and taps the task it lists: the screen that starts. */
    private fun <T : Activity> fromSearch(query: String, task: String): T {
        // Each navigation starts from a new home screen built from the home intent.
        val home = open<FragmentActivity>(Actions.navigateToHomeActivity(app))
        home.tap(R.id.llSearchIcon)
        // Runs the main-thread work the tap posted, so the search dialog fragment is added before
        // it is looked up by tag; the !! below fails the test if it is not there.
        ShadowLooper.idleMainLooper()
        val search = home.supportFragmentManager.findFragmentByTag("MasterSearchDialog")!!.requireView()
        // Typing the query is what filters the dialog's task list; nothing is submitted.
        search.findViewById<EditText>(R.id.appCompatEditText).setText(query)
        // row waits for the filtered task to appear, and the click goes to that row's flItemLayout
        // child.
        search.findViewById<RecyclerView>(R.id.rvTasks).row(task).findViewById<View>(R.id.flItemLayout).performClick()
        // Builds and returns the screen the task click started; T is chosen by the caller.
        return open(started())
    }

    /**
     * Returns the dialog Robolectric saw shown most recently, so it must be read right after the
     * step that shows the wanted dialog.
     */
    private fun latestDialog(): Dialog = ShadowDialog.getLatestDialog()

    /**
     * Job search: 15 jobs load, and typing "eng" leaves seven Engineer entries whose apply and
     * info buttons answer with toasts. A query with no match swaps the list for the empty layout.
     */
    @Test
    fun jobSearchListsNarrowsByTitleAndApplies() {
        val jobs = fromSearch<Activity>("job", "Job Search")
        val list = jobs.findViewById<RecyclerView>(R.id.rvJobList)
        val empty = jobs.findViewById<View>(R.id.emptyLayout)
        val search = jobs.findViewById<SearchView>(R.id.searchView)
        // Reads the adapter's current list rather than the views, so the count includes rows that
        // are not laid out.
        fun titles() = (list.adapter as JobListAdapter).differ.currentList.map { it.jobTitle }
        await { titles().size == 15 }

        // submit is false, so the narrowing comes from the text-change path alone.
        search.setQuery("eng", false)
        await { titles() == List(7) { "Engineer" } }
        val row = list.row("Engineer")
        row.findViewById<View>(R.id.llItemLayout).performClick()
        // flRight applies for the job and flLeft asks for more info; each answer is read from the
        // latest toast right after its click.
        row.findViewById<View>(R.id.flRight).performClick()
        assertEquals("Job application successful!", ShadowToast.getTextOfLatestToast())
        row.findViewById<View>(R.id.flLeft).performClick()
        assertEquals("No more job info found!", ShadowToast.getTextOfLatestToast())

        // A search that finds nothing shows the empty layout, again after the search is cleared
        search.setQuery("pilot", false)
        await { empty.visibility == View.VISIBLE && list.visibility == View.GONE }
        // Clearing the query brings back all 15 jobs and hides the empty layout.
        search.setQuery("", false)
        await { titles().size == 15 && empty.visibility == View.GONE }
        // Searching "pilot" again checks that the empty state is also reached after a reset, not
        // only from the first filter.
        search.setQuery("pilot", false)
        await { empty.visibility == View.VISIBLE && list.visibility == View.GONE }
    }

    /**
     * Country regulations: the journey map and checklist entries each start a page with type,
     * title and path extras, and the fees entry starts FeesAndRegulationsActivity.
     */
    @Test
    fun countryRegulationsOpensFeesJourneyMapAndChecklist() {
        val regulations = fromSearch<Activity>("regulation", "Country Regulations")
        // Maps each entry id to its expected nType, nTitle and nPath extras, in that order; the
        // journey map sends an empty type and the checklist sends "pdf".
        for ((entry, expected) in listOf(
            R.id.flEmployeeJourneyMap to listOf("", "Employee Journey Map", ApiConstants.JOURNEY_MAP_EN_URL),
            R.id.flDocumentCheckList to listOf("pdf", "Document Checklist", ApiConstants.DOCUMENT_CHECK_LIST_EN_URL)
        )) {
            regulations.tap(entry)
            val page = started()
            // A missing extra reads as null and fails the comparison.
            assertEquals(expected, listOf("nType", "nTitle", "nPath").map { page.getStringExtra(it) })
            // Once built, the started page shows the title extra in its toolbar.
            assertEquals(expected[1], open<Activity>(page).findViewById<TextView>(R.id.toolBarTitle).text)
        }
        regulations.tap(R.id.flFeesAndRegulations)
        // Only the intent's target class is checked here; the fees screen is opened by the next
        // test.
        assertEquals(FeesAndRegulationsActivity::class.java.name, started().component!!.className)
    }

    /**
     * Fees and regulations reached from home's Country Regulations task: both lists fill in server
     * order, a document with text opens its guidelines, and an entry with no file starts nothing.
     */
    @Test
    fun feesAndRegulationsFromHomeTaskOpenEntriesWithText() {
        val home = open<Activity>(Actions.navigateToHomeActivity(app))
        home.findViewById<RecyclerView>(R.id.rvThingsToDoTasks).row("Country Regulations")
            .findViewById<View>(R.id.cvItemLayout).performClick()
        val fees = open<Activity>(started())
        val regulations = fees.findViewById<RecyclerView>(R.id.rvRegulations)
        val documents = fees.findViewById<RecyclerView>(R.id.rvDocuments)
        // Waits for the regulations list to fill, since texts reads without waiting.
        regulations.row("Welfare fund fee")
        assertEquals(listOf("Overseas Employment and Migrants Act", "Migration cost by country", "Welfare fund fee"),
            regulations.texts(R.id.tvDocumentName))
        // The documents list is read without a wait of its own.
        assertEquals(listOf("Passport", "Medical certificate", "Police clearance"), documents.texts(R.id.tvDocumentName))

        documents.row("Passport").findViewById<View>(R.id.flItemLayout).performClick()
        val entry = open<Activity>(started())
        // The passport document opens CountryRegulationActivity2, which shows its title and
        // guideline text.
        assertEquals(CountryRegulationActivity2::class.java, entry.javaClass)
        assertEquals("Passport", entry.findViewById<TextView>(R.id.textTitle).text.toString())
        assertEquals("Valid for at least six months.", entry.findViewById<TextView>(R.id.textViewGuidelines).text.toString())

        // An entry without a file opens nothing
        regulations.row("Welfare fund fee").findViewById<View>(R.id.flItemLayout).performClick()
        // Runs any start the click posted to the main looper before checking that none happened.
        ShadowLooper.idleMainLooper()
        assertNull(shadowOf(app).nextStartedActivity)
    }

    /**
     * Destination reporting: the tutorial dialog is dismissed and recorded, and the arrival card
     * opens a dialog and hides itself. Each listed problem opens ProblemReportingActivity, whose
     * report button shows a confirmation.
     */
    @Test
    fun destinationReportingOpensItsDialogAndEachProblemItsConfirmation() {
        val reporting = fromSearch<Activity>("destination", "Destination Reporting")
        latestDialog().findViewById<View>(R.id.ivGreenButtonView).performClick()
        ShadowLooper.idleMainLooper()
        // Dismissing the tutorial stores this flag in AppPreference.
        assertTrue(AppPreference.getBoolean("HAS_DESTINATION_REPORTING_TUTORIAL_SHOWN"))

        reporting.tap(R.id.cvDestinationReporting)
        val arrival = latestDialog()
        // The card stays hidden while its dialog is up; cvBack then closes the dialog.
        assertEquals(View.GONE, reporting.findViewById<View>(R.id.cvDestinationReporting).visibility)
        arrival.findViewById<View>(R.id.cvBack).performClick()
        assertFalse(arrival.isShowing)

        val problems = reporting.findViewById<RecyclerView>(R.id.rvAgenciesByCountry)
        assertEquals(listOf("I can't find an embassy", "I don't have a place to stay", "I need to get back home"),
            problems.texts(R.id.tvCountryTitle))
        // Loops over a snapshot of the titles taken before any click and finds each row again by
        // its title.
        for (problem in problems.texts(R.id.tvCountryTitle)) {
            problems.row(problem).findViewById<View>(R.id.cvItemLayout).performClick()
            val problemScreen = open<Activity>(started())
            assertEquals(ProblemReportingActivity::class.java, problemScreen.javaClass)
            problemScreen.tap(R.id.cvProblemReporting)
            // The confirmation is the latest dialog, read straight after the tap that shows it.
            assertEquals("Your problem has been reported.", latestDialog().findViewById<TextView>(R.id.tvBodyMessage).text.toString())
        }
        reporting.tap(R.id.cvReportProblem)
        // The report problem card is checked by its target class only.
        assertEquals(ProblemReportingActivity::class.java.name, started().component!!.className)
    }
}
