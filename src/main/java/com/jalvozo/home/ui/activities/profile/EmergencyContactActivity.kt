/*
 * Fetches the emergency contacts through EmergencyContactViewModel and feeds each successful list
 * into one adapter made with the activity. Taps on numbers go to showDialer and taps on addresses
 * go to handleEmailDispatchEvent.
 */
package com.jalvozo.home.ui.activities.profile

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import com.jalvozo.home.R
import com.jalvozo.home.data.emergency_contact.EmergencyContactListResponse
import com.jalvozo.home.ui.activities.ListScreenActivity
import com.jalvozo.home.ui.adapters.EmergencyContactListAdapter
import com.jalvozo.root.data.ApiResponse

/**
 * The bundled list of emergency contact centres. A tapped number opens the dialer and a tapped
 * address the mail app.
 */
class EmergencyContactActivity : ListScreenActivity(R.layout.activity_emergency_contact) {

    private val mAdapter = EmergencyContactListAdapter()

    companion object {
        fun getStarterIntent(context: Context): Intent {
            return Intent(context, EmergencyContactActivity::class.java)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The click listener and the list are attached before the request starts, so the first
        // success lands in an adapter that is already on screen.
        mAdapter.setOnItemClickListener(object : EmergencyContactListAdapter.ItemSelectionListener {
            override fun onEmailClick(data: String) {
                // The tapped address becomes the only recipient, with a fixed subject and fixed
                // body text.
                handleEmailDispatchEvent(arrayOf(data), "Email subject", "Type your message...")
            }

            override fun onContactClick(data: String) {
                showDialer(data)
            }
        })
        setList(R.id.rvCommonList, mAdapter)
        val viewModel = ViewModelProvider(this).get(EmergencyContactViewModel::class.java)
        observe(viewModel.apiResponseResponse)
        viewModel.emergencyContactList()
    }

    /**
     * A success whose data is null leaves the rows already shown in place.
     */
    override fun onSuccess(apiResponse: ApiResponse) {
        (apiResponse.data as EmergencyContactListResponse).data?.let { mAdapter.submitListData(it) }
    }
}
