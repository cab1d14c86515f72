/*
 * Shows the splash layout and sets up the status bar, then after three seconds opens the home
 * screen and finishes itself. The delayed navigation is posted on a main-thread handler, and
 * onDestroy clears that handler, so a splash closed early never launches the next screen. It also
 * logs the device's smallest screen width in dp next to a test dimension converted to dp.
 */
package com.elmelin.jalvozo.splash_screen

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log

import com.jalvozo.root.BaseActivity
import com.jalvozo.root.module_navigation.Actions
import com.jalvozo.signup_signin.ui.onboarding.OnBoardingSliderActivity
import com.elmelin.jalvozo.R

@Suppress("DEPRECATION")
class SplashActivity : BaseActivity() {

    private val splashHandler = Handler(Looper.getMainLooper())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        initSplashScreenStatusBar()
        startSplashTimer()
        getDeviceDP()


    }

    private fun startSplashTimer() {
        // Posting to the main looper keeps navigation on the UI thread; after 3000 ms the splash
        // is replaced by the next screen, unless the splash is destroyed first (see onDestroy).
        splashHandler.postDelayed({
            navigateToNextScreen()
        }, 3000)
    }

    override fun onDestroy() {
        // Passing null removes every pending callback and message on this handler, which cancels
        // the navigation if the timer has not fired yet.
        splashHandler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    private fun navigateToNextScreen() {
        navigateToHomeActivity()
    }

    private fun navigateToOnBoardingScreens() {
        val intent: Intent = OnBoardingSliderActivity.getStarterIntent(this)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK// making this activity root activity
        startActivity(intent)
        finish()
    }

    private fun navigateToHomeActivity() {
        startActivity(Actions.navigateToHomeActivity(this))
        finish()
    }

    // getting the scale density
    @SuppressLint("LogNotTimber")
    private fun getDeviceDP() {
        val config = resources.configuration
        val dp = config.smallestScreenWidthDp
        val size = resources.getDimension(R.dimen.test_height)
        // Dividing pixels by density gives dp; for example, 96 px at a density of 2.0 yields 48.
        val min = size / resources.displayMetrics.density

        Log.d("DeviceDpTest", "$dp $min")
    }
}
