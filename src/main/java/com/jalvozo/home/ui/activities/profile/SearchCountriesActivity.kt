/*
 * Fills SearchSelectionActivity's hooks for countries. listFrom reads the server list and seeds
 * the picks, titleOf feeds the search filter, showList fills CountriesAdapter, and submit sends
 * the ids held in SelectedItemsHolder.mSelectedCountries. The profile's current countries sit in a
 * wrapping row above the list, and the adapter's limit message appears as a short toast.
 */
package com.jalvozo.home.ui.activities.profile

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import com.google.android.flexbox.FlexboxLayoutManager
import com.jalvozo.home.R
import com.jalvozo.home.data.SelectedItemsHolder
import com.jalvozo.home.ui.adapters.CountriesAdapter
import com.jalvozo.home.ui.adapters.SelectedCountriesAdapter
import com.jalvozo.root.data.desired_country.DesiredCountry
import com.jalvozo.root.data.desired_country.DesiredCountryResponse
import com.jalvozo.root.data.submit_desired_country.SelectedCountriesData
import com.jalvozo.root.data.submit_desired_country.SelectedCountry
import com.jalvozo.root.module_navigation.Actions

/**
 * The user's desired countries (as the profile shows them) above the list to pick up to three
 * from.
 */
class SearchCountriesActivity : SearchSelectionActivity<DesiredCountry>(R.layout.activity_search_countries) {

    private lateinit var viewModel: SearchCountriesViewModel
    /**
     * Created with the activity, so the toast listener, setList and later showList calls all act
     * on the same instance.
     */
    private val mAdapter = CountriesAdapter(this)

    companion object {
        fun getStarterIntent(context: Context): Intent {
            return Intent(context, SearchCountriesActivity::class.java)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mAdapter.setToastDisplayListener(object : CountriesAdapter.ToastDisplayListener {
            override fun showToast() {
                notifyShortMessage(getString(R.string.max_countries_selected))
            }
        })
        // FlexboxLayoutManager lets the selected-country chips flow onto as many lines as they
        // need.
        setList(R.id.rvSelectedItems, SelectedCountriesAdapter(this, SelectedItemsHolder.selectedCountries), FlexboxLayoutManager(this))
        setList(R.id.rvCommonList, mAdapter)
        // Assigned here, before any button tap can reach submit, which reads it.
        viewModel = ViewModelProvider(this).get(SearchCountriesViewModel::class.java)
        observe(viewModel.getApiResponse())
        viewModel.sendDesiredCountryListRequest(deviceKey, deviceId, sessionKey, userId)
    }

    // The profile's countries start picked, so a submission keeps those not tapped off.
    override fun listFrom(data: Any?): List<DesiredCountry> = ((data as DesiredCountryResponse).data ?: emptyList()).also { list ->
        SelectedItemsHolder.mSelectedCountries = list.filter { c -> SelectedItemsHolder.selectedCountries.any { it.countryId == c.id } }.toMutableList()
    }

    /**
     * An entry with a null title never matches a search query.
     */
    override fun titleOf(item: DesiredCountry): String? = item.title

    /**
     * Receives the whole list after loading and a filtered subset on each query.
     */
    override fun showList(list: List<DesiredCountry>) = mAdapter.submitListData(list)

    override fun submit() {
        // Only ids are sent: for example, picks with ids 3 and 8 become two SelectedCountry
        // entries.
        val countries = SelectedItemsHolder.mSelectedCountries.map { SelectedCountry(it.id) }
        // A USER_ID that is not a whole number is sent as 0 in the body.
        viewModel.sendDesiredCountryListSubmissionRequest(
            deviceKey, deviceId, sessionKey, userId,
            SelectedCountriesData(countries, userId.toIntOrNull() ?: 0)
        )
    }

    /**
     * Opened only when the screen was started with an action, and only after a saved submission.
     */
    override fun nextScreen(context: Context): Intent = Actions.navigateToSelectSkillsActivity(context)
}
