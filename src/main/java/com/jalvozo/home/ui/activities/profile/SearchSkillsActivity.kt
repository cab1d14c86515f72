/*
 * Handles skills the same way SearchCountriesActivity handles countries. listFrom reads
 * DesiredJobResponse and seeds SelectedItemsHolder.mSelectedJobs, titleOf drives the search
 * filter, showList fills SkillsAdapter, and submit posts the picked job ids. The current skills
 * are shown as wrapping chips above the list, and the adapter's limit message appears as a short
 * toast.
 */
package com.jalvozo.home.ui.activities.profile

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import com.google.android.flexbox.FlexboxLayoutManager
import com.jalvozo.home.R
import com.jalvozo.home.data.SelectedItemsHolder
import com.jalvozo.home.ui.adapters.SelectedSkillsAdapter
import com.jalvozo.home.ui.adapters.SkillsAdapter
import com.jalvozo.root.data.desired_job.DesiredJob
import com.jalvozo.root.data.desired_job.DesiredJobResponse
import com.jalvozo.root.data.submit_desired_job.SelectedJob
import com.jalvozo.root.data.submit_desired_job.SelectedJobsData
import com.jalvozo.root.module_navigation.Actions

/**
 * The user's desired skills (as the profile shows them) above the list to pick up to five from.
 */
class SearchSkillsActivity : SearchSelectionActivity<DesiredJob>(R.layout.activity_search_skills) {

    private lateinit var viewModel: SearchSkillsViewModel
    /**
     * One adapter per activity, so the listener setup, setList and later showList calls all reach
     * the same rows.
     */
    private val mAdapter = SkillsAdapter(this)

    companion object {
        fun getStarterIntent(context: Context): Intent {
            return Intent(context, SearchSkillsActivity::class.java)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mAdapter.setToastDisplayListener(object : SkillsAdapter.ToastDisplayListener {
            override fun showToast() {
                notifyShortMessage(getString(R.string.max_skills_selected))
            }
        })
        // The chips are given SelectedItemsHolder.selectedJobs, the same list that listFrom
        // matches the server's skills against.
        setList(R.id.rvSelectedItems, SelectedSkillsAdapter(this, SelectedItemsHolder.selectedJobs), FlexboxLayoutManager(this))
        setList(R.id.rvCommonList, mAdapter)
        viewModel = ViewModelProvider(this).get(SearchSkillsViewModel::class.java)
        observe(viewModel.getApiResponse())
        // Each of the four values is read from preferences at the moment of this call.
        viewModel.sendDesiredJobListRequest(deviceKey, deviceId, sessionKey, userId)
    }

    // The profile's skills start picked, so a submission keeps those not tapped off.
    override fun listFrom(data: Any?): List<DesiredJob> = ((data as DesiredJobResponse).data ?: emptyList()).also { list ->
        SelectedItemsHolder.mSelectedJobs = list.filter { j -> SelectedItemsHolder.selectedJobs.any { it.jobId == j.id } }.toMutableList()
    }

    /**
     * A skill with a null title is left out of every search result.
     */
    override fun titleOf(item: DesiredJob): String? = item.title

    override fun showList(list: List<DesiredJob>) = mAdapter.submitListData(list)

    override fun submit() {
        // For example, picks with ids 2, 5 and 9 become three SelectedJob entries, and no picks
        // send an empty list.
        val jobs = SelectedItemsHolder.mSelectedJobs.map { SelectedJob(it.id) }
        // userId goes into the request credentials as text and into the body as a number, falling
        // back to 0 when it does not parse.
        viewModel.sendDesiredJobListSubmissionRequest(
            deviceKey, deviceId, sessionKey, userId,
            SelectedJobsData(jobs, userId.toIntOrNull() ?: 0)
        )
    }

    /**
     * After a saved submission that began from sign-in, the user goes on to the home screen.
     */
    override fun nextScreen(context: Context): Intent = Actions.navigateToHomeActivity(context)
}
