/*
 * Runs HomeActivity and its dialogs, bottom sheet and fragments under Robolectric the way a user
 * would. The tests tap rows found by their text, type queries, send broadcasts and rebuild the
 * screen. Most checks poll with settle, which moves the main looper forward in 50 ms steps until a
 * condition holds, and then read which activity was started next. The task database singleton is
 * reset before each test, while AppPreference values written in one step, such as the session from
 * signedIn, are read by later steps and by server calls. Paging sources and repository calls are
 * also used directly to check bulletin pages and headers.
 */
package com.jalvozo.home

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.NavHostFragment
import androidx.paging.PagingSource
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.elmelin.jalvozo.splash_screen.SplashActivity
import com.jalvozo.home.ui.activities.agency.AgencyListActivity
import com.jalvozo.home.ui.activities.destination_reporting.DestinationReportingActivity
import com.jalvozo.home.ui.activities.home.HomeActivity
import com.jalvozo.home.ui.activities.otp.PinVerificationViewModel
import com.jalvozo.home.ui.activities.upcoming_feature.UpcomingFeatureActivity
import com.jalvozo.home.ui.fragments.bottom_nav_fragments.DocumentsFragment
import com.jalvozo.home.ui.fragments.bottom_nav_fragments.ProfileFragment
import com.jalvozo.root.data.Status
import com.jalvozo.root.data.bulletins.ApiParams
import com.jalvozo.root.local_storage.AppDatabase
import com.jalvozo.root.module_navigation.Actions
import com.jalvozo.root.preference.AppPreference
import com.jalvozo.root.repositories.BulletinPagingSource
import com.jalvozo.root.repositories.DEVICE
import com.jalvozo.root.repositories.HomepageRepository
import com.jalvozo.root.repositories.KEY
import com.jalvozo.root.repositories.signUp
import com.jalvozo.signup_signin.ScreenTest
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.Job
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The home screen's jobs as a user meets them: tasks, search, bulletins, pushes, tutorials, the bottom-nav home. */
@RunWith(RobolectricTestRunner::class)
class HomeJobsTest : ScreenTest() {

    /** Each test's app gets its own task database. */
    @Before
    fun newDatabase() = AppDatabase::class.java.getDeclaredField("instance").run { isAccessible = true; set(null, null) }

    /** Lets the clock and the main looper run (delayed posts, frames) until done() holds. */
    private fun settle(done: () -> Boolean) = await { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); done() }

    /**
     * Collects the text of every TextView under this view, depth-first. It keeps blank texts and
     * ignores visibility, so callers filter blanks where they need to.
     */
    private fun View.texts(): List<String> = when (this) {
        is TextView -> listOf(text.toString())
        is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
        else -> emptyList()
    }

    /**
     * Returns the first view in depth-first order whose text equals the string exactly, or null
     * when no view matches.
     */
    private fun View.find(text: String): View? = if (this is TextView && this.text.toString() == text) this
        else (this as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { g.getChildAt(it).find(text) } }

    /** Taps the row or button that shows this text. */
    private fun View.tapText(text: String) {
        // Climbs from the matching TextView to its first clickable ancestor, because a label is
        // often not clickable itself. If no ancestor up to the root is clickable, the cast of the
        // root's parent fails.
        var v = find(text)!!
        while (!v.isClickable) v = v.parent as View
        v.performClick()
    }

    /**
     * Returns the non-blank texts of the list's laid-out rows in order. The RecyclerView only has
     * children for rows it has laid out.
     */
    private fun Activity.titles(list: Int) = findViewById<RecyclerView>(list).texts().filter { it.isNotBlank() }
    private fun Activity.fragment(tag: String) = (this as FragmentActivity).supportFragmentManager.findFragmentByTag(tag)
    private fun Activity.dialogView(tag: String) = fragment(tag)?.view
    /**
     * The intent from started() is resolved through the package manager, so an implicit action
     * intent is also matched to its activity class.
     */
    private fun started(type: Class<*>) = assertEquals(type.name, app.packageManager.resolveActivity(started(), 0)!!.activityInfo.name)

    /** A signed-up user whose session the app keeps, as sign-in leaves it. */
    private fun signedIn() = signUp().also {
        // The same key and device values go into ApiParams and the status requests later on, so
        // the calls made by the screen and by the test share one session.
        AppPreference.setString("FCM_DEVICE_TOKEN", KEY)
        AppPreference.setString("IMEI_NO", DEVICE)
        AppPreference.setString("SESSION_KEY", it.s)
        AppPreference.setString("USER_ID", it.id)
    }

    @Test
    fun aTappedTaskOpensItsScreenAndMovesToInProgress() {
        // The test enters through the splash screen and waits until it has started its next
        // activity; that intent then opens home.
        open<Activity>(Intent(app, SplashActivity::class.java))
        settle { shadowOf(app).peekNextStartedActivity() != null }
        val home = open<HomeActivity>(started())
        assertEquals("Jalvozo Guide", home.findViewById<TextView>(R.id.tvAppTitle).text.toString())
        // The seven to-do tasks are created asynchronously, so the test waits for both the flag
        // and the count before tapping.
        settle { home.titles(R.id.rvThingsToDoTasks).size == 7 && AppPreference.getBoolean("HAS_TASKS_CREATED") }
        assertEquals(listOf<String>(), home.titles(R.id.rvInProgressTasks))

        home.findViewById<View>(R.id.rvThingsToDoTasks).tapText("Select an Agency")
        started(AgencyListActivity::class.java)
        // The tapped task moves to the in-progress list, while the to-do list still shows seven
        // titles afterwards.
        settle { home.titles(R.id.rvInProgressTasks) == listOf("Select an Agency") }
        assertEquals(7, home.titles(R.id.rvThingsToDoTasks).size)
    }

    /** The stored statuses outlive the screen; the in-progress list keeps three; a signed-in user's status request succeeds. */
    @Test
    fun statusesAreStoredAndInProgressKeepsThree() {
        signedIn()
        val home = open<HomeActivity>(Actions.navigateToHomeActivity(app))
        settle { AppPreference.getBoolean("HAS_TASKS_CREATED") && home.titles(R.id.rvThingsToDoTasks).size == 7 }
        // Four tasks are tapped in order. started() is read after each tap to take that tap's
        // started intent.
        for (task in listOf("Training Center", "Passport Office", "Select an Agency", "Medical Centers")) {
            home.findViewById<View>(R.id.rvThingsToDoTasks).tapText(task)
            started()
        }
        val again = open<HomeActivity>(Actions.navigateToHomeActivity(app))
        // A fresh HomeActivity reads the statuses back from the store. The in-progress list keeps
        // the tap order and drops Medical Centers, the fourth task.
        settle { again.titles(R.id.rvInProgressTasks) == listOf("Training Center", "Passport Office", "Select an Agency") }
        // tapping a task already in progress opens it without a change
        again.findViewById<View>(R.id.rvInProgressTasks).tapText("Passport Office")
        started()
        // Checked after the last tap: no toast was shown.
        assertNull(ShadowToast.getTextOfLatestToast())
    }

    /** After an app update, a task store of an earlier version is rebuilt instead of failing. */
    @Test
    fun anEarlierVersionsTaskStoreIsRebuilt() {
        // Creates the database file with user version 2 before the app's database opens it. An
        // empty result from the DAO query afterwards shows the store was rebuilt instead of
        // throwing.
        app.openOrCreateDatabase("migration_info_room_db", 0, null).use { it.version = 2 }
        // Subscribing on the io scheduler keeps the query off the main thread, where Room refuses
        // queries by default.
        assertEquals(0, AppDatabase(app).taskDao().getAllTasks().subscribeOn(Schedulers.io()).blockingGet().size)
    }

    @Test
    fun aPushSetsTheBulletinBadgeOrReloadsTheTasks() {
        val home = open<HomeActivity>(Actions.navigateToHomeActivity(app))
        settle { AppPreference.getBoolean("HAS_TASKS_CREATED") }
        val badge = home.findViewById<TextView>(R.id.tvBulletinCounter)
        fun push(type: Int, counter: Int = 0) {
            // The broadcast carries TYPE and COUNTER as extras. idle() runs the receiver on the
            // main looper before the badge is read.
            app.sendBroadcast(Intent("ON_PUSH_NOTIFICATION_RECEIVED").putExtra("TYPE", type).putExtra("COUNTER", counter))
            shadowOf(Looper.getMainLooper()).idle()
        }
        // Type 20 sets the bulletin badge: 3 shows as "3", 12 is capped at "5+", and 0 hides the
        // badge.
        push(20, 3)
        assertEquals("3 true", "${badge.text} ${badge.isShown}")
        push(20, 12)
        assertEquals("5+", badge.text.toString())
        push(20, 0)
        assertFalse(badge.isShown)

        // the task's status has changed in the store, as a task push tells
        AppDatabase(app).taskDao().changeTaskStatus("COMPLETED", 0, 3).subscribeOn(Schedulers.io()).blockingAwait()
        // After the store change above, a type 3 push makes the screen reload its lists, and
        // Training Center moves to the completed list.
        push(3)
        settle { home.titles(R.id.rvCompletedTasks) == listOf("Training Center") }
        assertFalse(home.findViewById<View>(R.id.tvNoCompletedTask).isShown)
        // The to-do list still counts seven titles.
        assertEquals(7, home.titles(R.id.rvThingsToDoTasks).size)
    }

    @Test
    fun masterSearchFindsTasksAndStepsAndOpensThem() {
        val home = open<HomeActivity>(Actions.navigateToHomeActivity(app))
        // Opens the search dialog afresh on each call and waits until either result list has rows.
        fun search(text: String): View {
            home.tap(R.id.llSearchIcon)
            settle { home.dialogView("MasterSearchDialog") != null }
            val dialog = home.dialogView("MasterSearchDialog")!!
            dialog.findViewById<TextView>(R.id.appCompatEditText).text = text
            settle { dialog.findViewById<RecyclerView>(R.id.rvTasks).texts().isNotEmpty() || dialog.findViewById<RecyclerView>(R.id.rvBmetSteps).texts().isNotEmpty() }
            return dialog
        }
        val agency = search("agency")
        assertEquals(listOf("Select an Agency"), agency.findViewById<RecyclerView>(R.id.rvTasks).texts())
        // cleared and typed again, the same query lists the same task again
        val field = agency.findViewById<TextView>(R.id.appCompatEditText)
        val tasks = agency.findViewById<View>(R.id.llAllSteps)
        // Clearing the field hides the results block, and typing the same query again must show it
        // again.
        field.text = ""
        settle { !tasks.isShown }
        field.text = "agency"
        settle { tasks.isShown }
        agency.tapText("Select an Agency")
        started(AgencyListActivity::class.java)

        // Search results also open screens outside this module: "wallet" leads to
        // UpcomingFeatureActivity, and "payment" leads to a screen whose toolbar reads Payment.
        search("wallet").tapText("Document Wallet")
        started(UpcomingFeatureActivity::class.java)

        search("payment").tapText("Payment")
        val upcoming = open<Activity>(started())
        assertEquals("Payment", upcoming.findViewById<TextView>(R.id.toolBarTitle).text.toString())
    }

    /** The sheet pages the user's bulletins under the new header; closing marks them read, so they come back under the previous header. */
    @Test
    fun bulletinsAreListedSearchedAndMarkedReadOnClose() {
        val u = signedIn()
        val home = open<HomeActivity>(Actions.navigateToHomeActivity(app))
        // Four new bulletins are recorded before the sheet opens, and opening the sheet sets the
        // count back to zero.
        AppPreference.setInteger("NUMBER_OF_NEW_BULLETINS", 4)
        fun sheet(): Dialog {
            val before = ShadowDialog.getLatestDialog()
            home.tap(R.id.llBulletinHolder)
            // The sheet is taken as the latest dialog that differs from the one shown before the
            // tap and contains the bulletin list.
            settle { ShadowDialog.getLatestDialog().let { it != before && it?.findViewById<View>(R.id.rvBulletinsList) != null } }
            return ShadowDialog.getLatestDialog()
        }
        val dialog = sheet()
        val list = dialog.findViewById<RecyclerView>(R.id.rvBulletinsList)
        assertEquals(0, AppPreference.getInteger("NUMBER_OF_NEW_BULLETINS"))
        // More than five texts means the first page has loaded, and the first text is the header.
        settle { list.texts().size > 5 }
        assertEquals("New Bulletins", list.texts()[0])
        // Three queries are set one right after another, and only the last one, "passport", may
        // decide the list: one passport bulletin plus its header makes two items.
        for (typed in listOf("p", "pass", "passport")) dialog.findViewById<SearchView>(R.id.searchView).setQuery(typed, false)
        settle { list.texts().count { it.contains("Passport") } == 1 && list.adapter!!.itemCount == 2 }
        // only the last query's list is still collected, and in the sheet's own scope
        val collectors = home.fragment("BulletinsBottomSheetDialogFragment")!!.lifecycleScope.coroutineContext[Job]!!.children
        settle { collectors.count() == 1 }

        dialog.findViewById<View>(R.id.llCross).performClick()
        settle { home.fragment("BulletinsBottomSheetDialogFragment") == null }
        // The activity's own scope must have no jobs left, so none of the sheet's collection ran
        // in it.
        assertEquals(0, home.lifecycleScope.coroutineContext[Job]!!.children.count())
        // The page size here is 10. The other arguments follow the session that signedIn stored.
        val params = ApiParams("en", "1", KEY, DEVICE, u.s, u.id, 10)
        // The test polls the server directly until the first bulletin sits under the previous
        // header, which shows that closing the sheet marked the bulletins read.
        settle { firstPage(BulletinPagingSource(params, null)).data[0].borderViewTitle == "PreviousBulletin" }
        val again = sheet().findViewById<RecyclerView>(R.id.rvBulletinsList)
        settle { again.texts().firstOrNull() == "Previous Bulletins" }
    }

    /**
     * Refresh with a null key loads the first page with a load size of 2. The cast fails if the
     * source returns an error instead of a page.
     */
    private fun firstPage(source: BulletinPagingSource) =
        runBlocking { source.load(PagingSource.LoadParams.Refresh(null, 2, false)) as PagingSource.LoadResult.Page }

    /** Pages follow page_info, each header comes once per source, and read bulletins sit under the previous header. */
    @Test
    fun bulletinPagesAndHeaders() {
        val u = signUp()
        // A page size of 2 keeps the sample split over several pages.
        val params = ApiParams("en", "1", KEY, DEVICE, u.s, u.id, 2)
        val source = BulletinPagingSource(params, null)
        fun page(key: Int) = runBlocking { source.load(PagingSource.LoadParams.Append(key, 2, false)) as PagingSource.LoadResult.Page }
        val first = firstPage(source)
        // The first page has three items for a page size of 2, because the new-bulletins header is
        // an extra item; its next key is 2.
        assertEquals("NewBulletin 3 2", "${first.data[0].borderViewTitle} ${first.data.size} ${first.nextKey}")
        val second = page(2)
        // Page 2 has no header, since each header appears only once per source. Its next key is 3,
        // and page 3 has no next key.
        assertEquals("false 2 3", "${second.data.any { it.isBorderView }} ${second.data.size} ${second.nextKey}")
        assertEquals(null, page(3).nextKey)

        // Marks the user's bulletins read on the server. A new source then shows only the previous
        // header.
        HomepageRepository.requestBulletinStatusUpdate("en", KEY, DEVICE, u.s, u.id).blockingFirst()
        val read = firstPage(BulletinPagingSource(params, null))
        assertEquals(listOf("PreviousBulletin"), read.data.filter { it.isBorderView }.map { it.borderViewTitle })
    }

    /** The home module's OTP model: a resend that the server refuses ends the loading with the server's failure. */
    @Test
    fun aRefusedOtpResendEndsInFailure() {
        val model = PinVerificationViewModel(app)
        // The server refuses this resend. The model must end in FAILED with its request type set
        // to resend_otp.
        model.resendOtpRequest("http://localhost/v1/en/registration/resend_otp", KEY, "nobody@example.com", "999999", DEVICE)
        // The response starts as LOADING, and await polls until it leaves that state.
        await { model.getApiResponseResponse().value!!.status != Status.LOADING }
        assertEquals("FAILED resend_otp", model.getApiResponseResponse().value!!.run { "$status $requestType" })
    }

    @Test
    fun theActionsOfAbsentModulesOpenTheUpcomingFeatureScreen() {
        // Each action intent resolves through the package manager to UpcomingFeatureActivity.
        for (intent in listOf(Actions.navigateToApplicationHomePageActivity(app), Actions.navigateToDocumentWalletActivity(app),
                Actions.navigateToGenderSelectionActivity(app)))
            assertEquals(UpcomingFeatureActivity::class.java.name, app.packageManager.resolveActivity(intent, 0)!!.activityInfo.name)
        // The title passed to the starter intent becomes the toolbar title.
        val screen = open<Activity>(UpcomingFeatureActivity.getStarterIntent(app, "Money Transfer"))
        assertEquals("Money Transfer", screen.findViewById<TextView>(R.id.toolBarTitle).text.toString())
    }

    @Test
    fun newHomeSwitchesTabsAndItsTilesOpenTheirScreens() {
        val home = open<FragmentActivity>(Actions.navigateToNewHomeActivity(app))
        // The primaryNavigationFragment of the NavHostFragment's child manager is the destination
        // on screen. Selecting a bottom-nav item navigates to that destination.
        val host = home.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        val nav = home.findViewById<BottomNavigationView>(R.id.bottomNavigationView)
        fun shown() = host.childFragmentManager.primaryNavigationFragment
        nav.selectedItemId = R.id.documentsFragment
        settle { shown() is DocumentsFragment }
        nav.selectedItemId = R.id.profileFragment
        settle { shown() is ProfileFragment }
        nav.selectedItemId = R.id.homeFragment
        // Back on the home tab, the test waits until the services list is shown, because its tiles
        // are tapped next.
        settle { shown()?.view?.findViewById<View>(R.id.rvServiceOptions)?.isShown == true }

        home.tap(R.id.flDestinationReporting)
        started(DestinationReportingActivity::class.java)
        home.tap(R.id.flStartApplication)
        started(UpcomingFeatureActivity::class.java)
        home.findViewById<View>(R.id.rvServiceOptions).tapText("Agencies")
        started(AgencyListActivity::class.java)
    }

    /** A new user: the list tutorials are due again, and the welcome dialog leads through the tutorial chain. */
    @Test
    fun aNewUserIsWalkedThroughTheTutorials() {
        // The expected greeting below uses only the last word of this stored full name.
        AppPreference.setString("USER_LOGIN_INFO_FULL_NAME", "Rina Akter")
        // The flag is set to true first, so the assertion below shows that opening as a new user
        // resets it.
        AppPreference.setBoolean("HAS_EMBASSY_OFFICE_LIST_TUTORIAL_SHOWN", true)
        val home = open<HomeActivity>(Actions.navigateToHomeActivity(app).putExtra(HomeActivity.IS_NEW_USER, true))
        assertFalse(AppPreference.getBoolean("HAS_EMBASSY_OFFICE_LIST_TUTORIAL_SHOWN"))
        val welcome = ShadowDialog.getLatestDialog() as MaterialDialog
        assertEquals("Welcome, Akter!", welcome.findViewById<TextView>(R.id.tvTitle).text.toString())
        // The welcome dialog's green button starts the chain. Each tutorial is a fragment found by
        // its tag and moved on by its own green button.
        welcome.findViewById<View>(R.id.ivGreenButtonView).performClick()
        for (tag in listOf("ToDoThingsTask", "InProgressTask", "BulletinsFullScreenDialog")) {
            settle { home.dialogView(tag) != null }
            home.dialogView(tag)!!.findViewById<View>(R.id.greenButtonView).performClick()
        }
        // After the last tutorial, another MaterialDialog appears that is not the welcome dialog.
        settle { ShadowDialog.getLatestDialog().let { it is MaterialDialog && it != welcome } }
    }

    /** The system rebuilds the screen (a rotation) while a tutorial shows: the tutorial comes back without its listener, and a tap closes it. */
    @Test
    fun aTutorialRestoredAfterARotationClosesOnATap() {
        AppPreference.setString("USER_LOGIN_INFO_FULL_NAME", "Rina Akter")
        // buildActivity keeps the controller, so recreate() can rebuild the same screen later.
        val screen = Robolectric.buildActivity(HomeActivity::class.java,
            Actions.navigateToHomeActivity(app).putExtra(HomeActivity.IS_NEW_USER, true)).setup()
        val tags = listOf("ToDoThingsTask", "InProgressTask", "BulletinsFullScreenDialog")
        for (shown in tags) {
            // the welcome dialog, shown again by each new screen, leads through the chain up to this tutorial
            ShadowDialog.getShownDialogs().last { it is MaterialDialog && it.isShowing }.findViewById<View>(R.id.ivGreenButtonView).performClick()
            // For each tutorial in turn, the earlier tutorials in the chain are moved past first.
            for (tag in tags.takeWhile { it != shown }) {
                settle { screen.get().dialogView(tag) != null }
                screen.get().dialogView(tag)!!.findViewById<View>(R.id.greenButtonView).performClick()
            }
            settle { screen.get().dialogView(shown) != null }
            // recreate() destroys the activity and restores it, and the fragment manager brings
            // the tutorial back under its tag.
            screen.recreate()
            settle { screen.get().dialogView(shown) != null }
            screen.get().dialogView(shown)!!.findViewById<View>(R.id.greenButtonView).performClick()
            // Waiting until the fragment is gone confirms that the tap closed the restored
            // tutorial.
            settle { screen.get().fragment(shown) == null }
        }
    }
}
