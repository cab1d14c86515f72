/*
 * Drives the app's list adapters directly. Helpers create a holder and bind it to several
 * positions in turn, then read the texts, visibilities, colours and drawable resources that the
 * last binding left. Other tests attach an adapter to a RecyclerView that is measured and laid out
 * by hand, so holders really are recycled on scroll or rebound after the adapter's differ swaps
 * the list. The checks look for leftovers from an earlier row, clicks on holders without a
 * position, and rows that keep stale details. Rows come from the centre, office and ttc builders
 * or from Gson-parsed JSON that has only some fields set.
 */
package com.jalvozo.home

import android.view.ContextThemeWrapper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.model.LatLng
import com.google.gson.Gson
import com.jalvozo.home.data.SelectedItemsHolder
import com.jalvozo.home.data.emergency_contact.EmergencyContactData
import com.jalvozo.home.data.job_search.JobData
import com.jalvozo.home.data.selected_skills_country.ExpatDesiredJob
import com.jalvozo.home.ui.adapters.AgencyAdapter
import com.jalvozo.home.ui.adapters.AgencyListAdapter
import com.jalvozo.home.ui.adapters.CountriesAdapter
import com.jalvozo.home.ui.adapters.DemoOfficeListAdapter
import com.jalvozo.home.ui.adapters.EmbassyListAdapter
import com.jalvozo.home.ui.adapters.EmergencyContactListAdapter
import com.jalvozo.home.ui.adapters.InProgressTasksAdapter
import com.jalvozo.home.ui.adapters.JobListAdapter
import com.jalvozo.home.ui.adapters.MedicalCentreListAdapter
import com.jalvozo.home.ui.adapters.PassportOfficeListAdapter
import com.jalvozo.home.ui.adapters.SelectedSkillsAdapter
import com.jalvozo.home.ui.adapters.SkillsAdapter
import com.jalvozo.home.ui.adapters.TrainingCentreListAdapter
import com.jalvozo.root.data.agency_data.AgencyData
import com.jalvozo.root.data.demo_office.DemoOffice
import com.jalvozo.root.data.desired_country.DesiredCountry
import com.jalvozo.root.data.desired_job.DesiredJob
import com.jalvozo.root.data.embassies.Embassies
import com.jalvozo.root.data.medical_centre.MedicalCenter
import com.jalvozo.root.data.passport_office.PassportOffice
import com.jalvozo.root.data.training_centre.TrainingCentre
import com.jalvozo.root.local_storage.Task
import com.jalvozo.signup_signin.ScreenTest
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The list adapters as a scrolling list uses them: holders bound again to other rows, rows gone while tapped, lists replaced. */
@RunWith(RobolectricTestRunner::class)
class AdapterRecyclingTest : ScreenTest() {

    /** The app's theme, as the screens give their lists. */
    private val themed get() = ContextThemeWrapper(app, R.style.AppTheme)
    /**
     * Builds a new RecyclerView on each access. Here it is only the parent argument handed to
     * onCreateViewHolder.
     */
    private val parent get() = RecyclerView(themed).apply { layoutManager = LinearLayoutManager(themed) }

    /**
     * Each JSON string is parsed on its own, so the list keeps the order of the arguments.
     */
    private inline fun <reified T> parse(vararg json: String) = json.map { Gson().fromJson(it, T::class.java) }

    /**
     * The defaults fill every optional detail, and a test passes null for the details it wants
     * missing. The two trailing flags are always false.
     */
    private fun centre(id: Int, address: String? = "Dhanmondi", phone: String? = "+880 1000-000041", email: String? = "m@example.com", tests: Any? = listOf("Blood test")) =
        MedicalCenter(id, "Centre $id", address, email, phone, null, 23.82, 90.42, tests, null, false, false)

    private fun office(id: Int, address: String? = "Agargaon", email: String? = "p@example.com") =
        PassportOffice(id, "Office $id", address, email, "+880 1000-000051", null, 23.82, 90.42, false, false)

    /**
     * The id goes fourth here, because TrainingCentre takes the address first.
     */
    private fun ttc(id: Int, address: String? = "Mirpur", website: String? = "https://example.com/t", email: String? = "t@example.com") =
        TrainingCentre(address, 1, email, id, 23.82, 90.42, "+880 1000-000061", "TTC $id", website, false, false)

    /** A holder the adapter makes, bound to these positions one after the other. */
    private fun <VH : RecyclerView.ViewHolder> RecyclerView.Adapter<VH>.bound(vararg positions: Int): View =
        onCreateViewHolder(parent, 0).also { holder -> positions.forEach { onBindViewHolder(holder, it) } }.itemView

    /**
     * Returns one string per id, in the order given, so the results can be compared as lists.
     */
    private fun View.texts(vararg ids: Int) = ids.map { findViewById<TextView>(it).text.toString() }

    /**
     * createdFromResId is the resource id Robolectric recorded when it loaded the drawable, so the
     * test compares R.drawable ids rather than images.
     */
    private fun View.image(id: Int) = shadowOf(findViewById<ImageView>(id).drawable).createdFromResId

    /** A holder bound to a row without phone, e-mail, address, website or tests, or an unselected job, shows none of the row before. */
    @Test
    fun aReboundHolderShowsOnlyItsOwnRow() {
        // The same holder is bound to position 0 and then 1. Row 1 has no phone, email or tests,
        // so any text left over from centre 1 would show up in the assertion below.
        val medical = MedicalCentreListAdapter("en").apply { submitListData(listOf(centre(1), centre(2, phone = null, email = null, tests = null))) }.bound(0, 1)
        // office(2, null, null) clears both the address and the email.
        val passport = PassportOfficeListAdapter("en").apply { submitListData(listOf(office(1), office(2, null, null))) }.bound(0, 1)
        val training = TrainingCentreListAdapter("en").apply { submitListData(listOf(ttc(1), ttc(2, website = null, email = null))) }.bound(0, 1)

        val driver = ExpatDesiredJob(1, "Driver")
        // SelectedItemsHolder.selectedJobs is shared between tests, so it is cleared before use
        // and again after the colours are read.
        SelectedItemsHolder.selectedJobs.apply { clear(); add(driver) }
        val skills = SelectedSkillsAdapter(app, listOf(driver, ExpatDesiredJob(2, "Cook")))
        val holder = skills.onCreateViewHolder(parent, 0)
        // One holder is bound to rows 0, 1 and 0. Driver is selected and Cook is not, so the
        // expected colours are white, primary and white. The third binding shows that going back
        // to the selected row restores its colour.
        val colours = listOf(0, 1, 0).map { skills.onBindViewHolder(holder, it); holder.itemView.findViewById<TextView>(R.id.tvSkillName).currentTextColor }
        SelectedItemsHolder.selectedJobs.clear()
        // The expected list matches the actual one item by item. It holds two empty medical texts,
        // a visible no-test view, zero test rows, three empty passport texts, two empty training
        // texts and then the three colours.
        assertEquals(listOf("", "", View.VISIBLE, 0, "", "", "", "", "") + listOf(R.color.white, R.color.primary_color, R.color.white).map { app.getColor(it) },
            medical.texts(R.id.tvContact, R.id.tvEmailAddress) + medical.findViewById<View>(R.id.tvNoTestFound).visibility +
                (medical.findViewById<RecyclerView>(R.id.rvMedicalTestList).adapter?.itemCount ?: 0) +
                passport.texts(R.id.tvAddress, R.id.tvFullAddress, R.id.tvEmailAddress) + training.texts(R.id.tvWebsiteAddress, R.id.tvEmailAddress) + colours)
    }

    @Test
    fun reusedRowsShowNoneOfThePreviousRowsContacts() {
        // Row 2's JSON has only an id and a name. Binding it after row 1 must therefore leave both
        // the website and the email fields empty.
        val agencies = parse<AgencyData>("""{"id":1,"agency_name":"A","web_address":"https://a.example","email":"a@example.com"}""", """{"id":2,"agency_name":"B"}""")
        val offices = parse<DemoOffice>("""{"id":1,"office_name":"A","email":"a@example.com"}""", """{"id":2,"office_name":"B"}""")
        val embassies = parse<Embassies>("""{"id":1,"mission_name":"A","email":"a@example.com"}""", """{"id":2,"mission_name":"B"}""")
        val rows = listOf(
            AgencyAdapter("en").apply { submitListData(agencies) }.bound(0, 1),
            DemoOfficeListAdapter("en").apply { submitListData(offices) }.bound(0, 1),
            EmbassyListAdapter("en").apply { submitListData(embassies) }.bound(0, 1))
        // Three adapters, each expected to show an empty website and an empty email.
        assertEquals(List(3) { listOf("", "") }, rows.map { it.texts(R.id.tvWebsiteAddress, R.id.tvEmailAddress) })
    }

    @Test
    fun reusedJobAndTaskRowsShowTheirOwnFavouriteAndBadge() {
        // Row 0 is not a favourite and row 1 is. After binding 0 and then 1, the holder must show
        // ic_favorite.
        val jobs = listOf(JobData(1, "Engineer", "Malaysia", "MY", "", "", isFavorite = false, isExpanded = false),
            JobData(2, "Driver", "Italy", "IT", "", "", isFavorite = true, isExpanded = false))
        val job = JobListAdapter().apply { submitListData(jobs) }.bound(0, 1)
        // Task 4 has 3 as its last argument and task 12 has null. After the second binding the
        // badge must be INVISIBLE and the icon must be the embassy drawable.
        val task = InProgressTasksAdapter(listOf(Task(4, "Agencies", null, 0, "IN_PROGRESS", 3), Task(12, "Embassies", null, 0, "IN_PROGRESS", null))).bound(0, 1)
        assertEquals(listOf(R.drawable.ic_favorite, View.INVISIBLE, R.drawable.ic_embassy_2),
            listOf(job.image(R.id.ivFavorite), task.findViewById<View>(R.id.tvBulletinCounter).visibility, task.image(R.id.ivIcon)))
    }

    /** A tap on a row that has just left the list (its holder has no position) does nothing. */
    @Test
    fun aTapOnARowNoLongerListedIsIgnored() {
        // None of these holders is ever attached to a RecyclerView, so each reports NO_POSITION
        // when its row is clicked. The five adapters in the middle are bound to no position at
        // all, and CountriesAdapter binds through its own bind method.
        val rows = listOf(
            SkillsAdapter(app).apply { submitListData(listOf(DesiredJob(1, "Driver"))) }.bound(0).findViewById<View>(R.id.llItemLayout),
            MedicalCentreListAdapter("en").apply { submitListData(listOf(centre(1))) }.bound(0).findViewById<View>(R.id.rlItemLayout),
            PassportOfficeListAdapter("en").apply { submitListData(listOf(office(1))) }.bound(0).findViewById(R.id.llItemLayout),
            TrainingCentreListAdapter("en").apply { submitListData(listOf(ttc(1))) }.bound(0).findViewById(R.id.llItemLayout)) +
            listOf(AgencyAdapter("en"), AgencyListAdapter("en"), DemoOfficeListAdapter("en"), EmbassyListAdapter("en"), JobListAdapter())
                .map { it.bound().findViewById<View>(R.id.llItemLayout) } +
            CountriesAdapter(app).run { onCreateViewHolder(parent, 0).also { it.bind(DesiredCountry(1, "Malaysia", "MY")) } }.itemView.findViewById<View>(R.id.llItemLayout)
        // Ten rows: four bound rows, five unbound rows and one country row. runCatching turns a
        // crash in a click listener into a value, so the assertion names every row that threw, not
        // only the first one.
        assertEquals(List(10) { null }, rows.map { runCatching { it.performClick() }.exceptionOrNull() })
    }

    /** The first row's text after the list is replaced by one whose item keeps its id but not its details. */
    private fun <T> RecyclerView.Adapter<*>.redrawn(differ: AsyncListDiffer<T>, item: T, changed: T, textId: Int): String {
        // Setting itemAnimator to null stops a changed item from being drawn through a second,
        // animating holder, so position 0 has a single holder to read.
        val list = RecyclerView(themed).apply { layoutManager = LinearLayoutManager(themed); itemAnimator = null; adapter = this@redrawn }
        fun shown(): String {
            // Measuring and laying out by hand is what makes the RecyclerView create and bind
            // holders for its current list. The 5000 px height leaves room for the single row.
            list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY))
            list.layout(0, 0, 1000, 5000)
            return list.findViewHolderForAdapterPosition(0)!!.itemView.texts(textId).single()
        }
        // The first layout binds the original item. The second layout shows the new text only if
        // the differ's item callback reports the replacement as changed.
        differ.submitList(listOf(item))
        shown()
        differ.submitList(listOf(changed))
        // The differ compares the lists off the main thread and applies the result later, so the
        // test polls until currentList holds the replacement.
        await { differ.currentList == listOf(changed) }
        return shown()
    }

    @Test
    fun replacedListsRedrawRowsWhoseDetailsChanged() {
        // Each pair keeps id 1 and changes one shown detail, so the items stay the same by id
        // while their contents differ.
        val contact = EmergencyContactData(1, "Helpline", listOf("999"), null)
        val office = parse<DemoOffice>("""{"id":1,"office_name":"A","phone":"111"}""")[0]
        val embassy = parse<Embassies>("""{"id":1,"mission_name":"A","phone_no":"111"}""")[0]
        val job = JobData(1, "Engineer", "Malaysia", "MY", "", "Builds roads", isFavorite = false, isExpanded = false)
        val medical = MedicalCentreListAdapter("en")
        val passport = PassportOfficeListAdapter("en")
        val training = TrainingCentreListAdapter("en")
        // The expected strings follow the order of the calls below: a contact number, two phones,
        // a job description and three addresses.
        assertEquals(listOf("112", "222", "222", "Builds bridges", "Mirpur", "Uttara", "Tejgaon"), listOf(
            EmergencyContactListAdapter().run { redrawn(differ, contact, contact.copy(contactNumbers = listOf("112")), R.id.tvContact) },
            DemoOfficeListAdapter("en").run { redrawn(differ, office, office.copy(phone = "222"), R.id.tvContact) },
            EmbassyListAdapter("en").run { redrawn(differ, embassy, embassy.copy(phone = "222"), R.id.tvContact) },
            JobListAdapter().run { redrawn(differ, job, job.copy(jobDescription = "Builds bridges"), R.id.tvJobDescription) },
            medical.redrawn(medical.differ, centre(1), centre(1, address = "Mirpur"), R.id.tvAddress),
            passport.redrawn(passport.differ, office(1), office(1, address = "Uttara"), R.id.tvAddress),
            training.redrawn(training.differ, ttc(1), ttc(1, address = "Tejgaon"), R.id.tvAddress)))
    }

    /** A row expanded while its distance shows, scrolled off screen and back, shows its short address again on one name line. */
    @Test
    fun anExpandedRowScrolledAwayComesBackCollapsed() {
        val here = LatLng(23.81, 90.41)
        // The user's location is set before the data so that the rows show a distance. Eight rows
        // in a list 300 px high leave some rows off screen.
        val medical = MedicalCentreListAdapter("en").apply { setUserLatLng(here); submitListData((1..8).map { centre(it) }) }
        val passport = PassportOfficeListAdapter("en").apply { setUserLatLng(here); submitListData((1..8).map { office(it) }) }
        val training = TrainingCentreListAdapter("en").apply { setUserLatLng(here); submitListData((1..8).map { ttc(it) }) }
        val shown = listOf(medical to R.id.rlItemLayout, passport to R.id.llItemLayout, training to R.id.llItemLayout).map { (adapter, row) ->
            val list = RecyclerView(themed).apply { layoutManager = LinearLayoutManager(app); this.adapter = adapter }
            list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY))
            list.layout(0, 0, 1000, 300)
            val first = list.getChildAt(0)
            // Tapping the row expands it and hides the short address. The assertion confirms that
            // expanded state before the list scrolls.
            first.findViewById<View>(row).performClick()
            assertEquals(View.GONE, first.findViewById<View>(R.id.tvAddress).visibility)
            // Scrolling one pixel past the first row's height takes that row fully off screen so
            // its holder is recycled. Scrolling back binds a holder to position 0 again.
            list.scrollBy(0, first.height + 1)
            list.scrollBy(0, -(first.height + 1))
            val back = list.findViewHolderForAdapterPosition(0)!!.itemView
            // maxLines of 1 is the collapsed name line.
            listOf(back.findViewById<View>(R.id.tvAddress).visibility, back.findViewById<TextView>(R.id.tvName).maxLines)
        }
        assertEquals(List(3) { listOf(View.VISIBLE, 1) }, shown)
    }
}
