/*
 * Asks the view model for the slides, passing the stored device token, and observes its LiveData
 * result: SUCCESS puts a SliderAdapter on the ViewPager2, while FAILED and ERROR only show the
 * message. Until a SUCCESS arrives the pager has no adapter, so the Next and Skip buttons both
 * lead to sign-in. Leaving always goes through navigateToSignInActivity, which also finishes this
 * screen.
 */
package com.jalvozo.signup_signin.ui.onboarding

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.widget.ViewPager2

import com.jalvozo.root.BaseActivity
import com.jalvozo.root.data.Status
import com.jalvozo.root.module_navigation.Actions
import com.jalvozo.root.preference.AppPreference
import com.jalvozo.root.preference.PrefKey
import com.jalvozo.signup_signin.R
import com.jalvozo.signup_signin.adapter.SliderAdapter
import com.jalvozo.signup_signin.data.onboarding.OnBoardingResponse

/**
 * Shows the on-boarding slides from the server. Next moves to the following slide; on the last
 * slide, or with Skip, the sign-in screen opens.
 */
class OnBoardingSliderActivity : BaseActivity() {

    companion object {
        fun getStarterIntent(context: Context): Intent {
            return Intent(context, OnBoardingSliderActivity::class.java)
        }
    }

    private lateinit var viewModel: OnBoardingViewModel
    private lateinit var viewPager: ViewPager2

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_on_boarding_slider)
        initStatusBar()

        viewPager = findViewById(R.id.viewPager)
        findViewById<AppCompatTextView>(R.id.tvSkip).setOnClickListener { navigateToSignInActivity() }
        findViewById<AppCompatTextView>(R.id.tvNext).setOnClickListener {
            // With no adapter yet the count is 0, so currentItem 0 < -1 is false and Next opens
            // sign-in. With 3 slides, Next on items 0 and 1 advances, and on item 2 it opens
            // sign-in.
            val count = viewPager.adapter?.itemCount ?: 0
            if (viewPager.currentItem < count - 1) viewPager.currentItem = viewPager.currentItem + 1
            else navigateToSignInActivity()
        }

        viewModel = ViewModelProvider(this).get(OnBoardingViewModel::class.java)
        viewModel.onBoardingItemResponse.observe(this) { apiResponse ->
            when (apiResponse.status) {
                Status.SUCCESS -> {
                    // The cast expects the view model to put an OnBoardingResponse in data on
                    // SUCCESS; any other type throws ClassCastException.
                    val response = apiResponse.data as OnBoardingResponse
                    // A missing "data" key gives an empty pager, so Next then goes straight to
                    // sign-in.
                    viewPager.adapter = SliderAdapter(ArrayList(response.data.orEmpty()))
                }
                Status.FAILED, Status.ERROR -> apiResponse.message?.let { notifyLongMessage(it) }
                Status.LOADING -> {
                }
            }
        }
        // With no token stored, an empty string is sent.
        viewModel.sendOnBoardingItemRequest(AppPreference.getString(PrefKey.FCM_DEVICE_TOKEN) ?: "")
    }

    private fun navigateToSignInActivity() {
        // Finishing keeps the slides off the back stack behind sign-in.
        startActivity(Actions.navigateToSignInActivity(this))
        finish()
    }
}
