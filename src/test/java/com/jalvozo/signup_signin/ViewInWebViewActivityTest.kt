/*
 * Robolectric test that the screen opened through Actions.navigateToViewInWebViewActivity shows
 * the given title in its toolbar and loads the given address.
 */
package com.jalvozo.signup_signin

import android.widget.TextView
import android.webkit.WebView
import com.jalvozo.root.module_navigation.Actions
import com.jalvozo.root.networking.ApiConstants
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import android.app.Activity

@RunWith(RobolectricTestRunner::class)
class ViewInWebViewActivityTest : ScreenTest() {

    @Test
    fun showsTheGivenPageUnderItsTitle() {
        // The third argument must come back as the toolbar text and the fourth as the WebView's
        // last loaded URL.
        val page = open<Activity>(Actions.navigateToViewInWebViewActivity(app, "privacy", "Terms of Service", ApiConstants.PRIVACY_POLICY_ENG))
        assertEquals("Terms of Service", page.findViewById<TextView>(R.id.toolBarTitle).text)
        assertEquals(ApiConstants.PRIVACY_POLICY_ENG, shadowOf(page.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
    }
}
