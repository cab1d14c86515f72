package com.jalvozo.home

import android.view.ContextThemeWrapper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.jalvozo.home.data.emergency_contact.EmergencyContactData
import com.jalvozo.home.data.job_search.JobData
import com.jalvozo.home.ui.adapters.AgencyAdapter
import com.jalvozo.home.ui.adapters.AgencyListAdapter
import com.jalvozo.home.ui.adapters.CountriesAdapter
import com.jalvozo.home.ui.adapters.DemoOfficeListAdapter
import com.jalvozo.home.ui.adapters.EmbassyListAdapter
import com.jalvozo.home.ui.adapters.EmergencyContactListAdapter
import com.jalvozo.home.ui.adapters.InProgressTasksAdapter
import com.jalvozo.home.ui.adapters.JobListAdapter
import com.jalvozo.root.data.agency_data.AgencyData
import com.jalvozo.root.data.demo_office.DemoOffice
import com.jalvozo.root.data.desired_country.DesiredCountry
import com.jalvozo.root.data.embassies.Embassies
import com.jalvozo.root.local_storage.Task
import com.jalvozo.signup_signin.ScreenTest
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The contact, job and task list adapters bound as a scrolling list binds them: holders reused, rows tapped, lists replaced. */
@RunWith(RobolectricTestRunner::class)
class ContactAdaptersTest : ScreenTest() {

    private val context get() = ContextThemeWrapper(app, R.style.AppTheme)
    private val parent get() = RecyclerView(context).apply { layoutManager = LinearLayoutManager(context) }

    private inline fun <reified T> parse(vararg json: String) = json.map { Gson().fromJson(it, T::class.java) }

    /** One holder bound to the first row, then reused for the second. */
    private fun <VH : RecyclerView.ViewHolder> RecyclerView.Adapter<VH>.reused(): View =
        onCreateViewHolder(parent, 0).also { onBindViewHolder(it, 0); onBindViewHolder(it, 1) }.itemView

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun View.image(id: Int) = shadowOf(findViewById<ImageView>(id).drawable).createdFromResId

    @Test
    fun reusedRowsShowNoneOfThePreviousRowsContacts() {
        val agencies = parse<AgencyData>("""{"id":1,"agency_name":"A","web_address":"https://a.example","email":"a@example.com"}""", """{"id":2,"agency_name":"B"}""")
        val offices = parse<DemoOffice>("""{"id":1,"office_name":"A","email":"a@example.com"}""", """{"id":2,"office_name":"B"}""")
        val embassies = parse<Embassies>("""{"id":1,"mission_name":"A","email":"a@example.com"}""", """{"id":2,"mission_name":"B"}""")
        val rows = listOf(
            AgencyAdapter("en").apply { submitListData(agencies) }.reused(),
            DemoOfficeListAdapter("en").apply { submitListData(offices) }.reused(),
            EmbassyListAdapter("en").apply { submitListData(embassies) }.reused())
        assertEquals(List(3) { listOf("", "") }, rows.map { row -> listOf(R.id.tvWebsiteAddress, R.id.tvEmailAddress).map { row.text(it) } })
    }

    @Test
    fun reusedJobAndTaskRowsShowTheirOwnFavouriteAndBadge() {
        val jobs = listOf(JobData(1, "Engineer", "Malaysia", "MY", "", "", isFavorite = false, isExpanded = false),
            JobData(2, "Driver", "Italy", "IT", "", "", isFavorite = true, isExpanded = false))
        val job = JobListAdapter().apply { submitListData(jobs) }.reused()
        val task = InProgressTasksAdapter(listOf(Task(4, "Agencies", null, 0, "IN_PROGRESS", 3), Task(12, "Embassies", null, 0, "IN_PROGRESS", null))).reused()
        assertEquals(listOf(R.drawable.ic_favorite, View.INVISIBLE, R.drawable.ic_embassy_2),
            listOf(job.image(R.id.ivFavorite), task.findViewById<View>(R.id.tvBulletinCounter).visibility, task.image(R.id.ivIcon)))
    }

    /** A holder that has left the list (no adapter position) ignores a late tap instead of reading index -1. */
    @Test
    fun tapsOnRowsWithoutAPositionDoNothing() {
        val country = CountriesAdapter(app).run { onCreateViewHolder(parent, 0).also { it.bind(DesiredCountry(1, "Malaysia", "MY")) } }
        val rows = listOf(AgencyAdapter("en"), AgencyListAdapter("en"), DemoOfficeListAdapter("en"), EmbassyListAdapter("en"), JobListAdapter())
            .map { it.onCreateViewHolder(parent, 0).itemView }.plus(country.itemView)
        assertEquals(List(6) { null }, rows.map { runCatching { it.findViewById<View>(R.id.llItemLayout).performClick() }.exceptionOrNull() })
    }

    /** The first row's text after the list is replaced by one whose item keeps its id but not its details. */
    private fun <T> RecyclerView.Adapter<*>.redrawn(differ: AsyncListDiffer<T>, item: T, changed: T, textId: Int): String {
        val list = RecyclerView(context).apply { layoutManager = LinearLayoutManager(context); itemAnimator = null; adapter = this@redrawn }
        fun shown(): String {
            list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY))
            list.layout(0, 0, 1000, 5000)
            return list.findViewHolderForAdapterPosition(0)!!.itemView.text(textId)
        }
        differ.submitList(listOf(item))
        shown()
        differ.submitList(listOf(changed))
        await { differ.currentList == listOf(changed) }
        return shown()
    }

    @Test
    fun replacedListsRedrawRowsWhoseDetailsChanged() {
        val contact = EmergencyContactData(1, "Helpline", listOf("999"), null)
        val office = parse<DemoOffice>("""{"id":1,"office_name":"A","phone":"111"}""")[0]
        val embassy = parse<Embassies>("""{"id":1,"mission_name":"A","phone_no":"111"}""")[0]
        val job = JobData(1, "Engineer", "Malaysia", "MY", "", "Builds roads", isFavorite = false, isExpanded = false)
        assertEquals(listOf("112", "222", "222", "Builds bridges"), listOf(
            EmergencyContactListAdapter().run { redrawn(differ, contact, contact.copy(contactNumbers = listOf("112")), R.id.tvContact) },
            DemoOfficeListAdapter("en").run { redrawn(differ, office, office.copy(phone = "222"), R.id.tvContact) },
            EmbassyListAdapter("en").run { redrawn(differ, embassy, embassy.copy(phone = "222"), R.id.tvContact) },
            JobListAdapter().run { redrawn(differ, job, job.copy(jobDescription = "Builds bridges"), R.id.tvJobDescription) }))
    }
}
