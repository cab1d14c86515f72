package com.jalvozo.signup_signin

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.webkit.WebView
import com.jalvozo.root.preference.AppPreference
import com.jalvozo.signup_signin.ui.signin.SignInActivity
import com.jalvozo.signup_signin.ui.signup.SignUpActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Each sign-in service's stand-in answers with its account, which the app sends to social_login. */
@RunWith(RobolectricTestRunner::class)
class SocialSignInTest : ScreenTest() {

    private fun assertSignedUp(email: String) {
        assertEquals(SELECT_COUNTRIES, started().action)
        assertEquals(email, AppPreference.getString("USER_LOGIN_INFO_EMAIL"))
        assertNotEquals("", AppPreference.getString("SESSION_KEY"))
    }

    @Test
    fun facebookOnSignIn() {
        val signIn = open(SignInActivity::class.java)
        signIn.tap(R.id.ivFacebookSignIn)
        permit(signIn)
        assertSignedUp("fb.tester@example.com")
    }

    @Test
    fun googleOnSignUp() {
        val signUp = open(SignUpActivity::class.java)
        signUp.tap(R.id.ivGoogleSignIn)
        permit(signUp)
        shadowOf(signUp).receiveResult(started(), Activity.RESULT_OK, Intent())
        assertSignedUp("google.tester@example.com")
        assertEquals(1, AppPreference.getInteger("USER_LOGIN_INFO_EMAIL_VERIFIED"))
        assertEquals(0, AppPreference.getInteger("USER_LOGIN_INFO_CONTACT_VERIFIED"))
    }

    @Test
    fun linkedInTokenThatFailsIsDropped() {
        val linkedInPrefs = app.getSharedPreferences("linkedin_user_info", 0)
        // commit() writes synchronously, so the stored token is in place before the screen opens.
        linkedInPrefs.edit().putString("accessToken", "expired").commit()
        // profileUrl is static and outlives this test, so it is saved here and restored in finally
        // even when an assertion fails.
        val profileUrl = SignUpActivity.profileUrl
        // LinkedIn's profile request fails for the stored token
        SignUpActivity.profileUrl = "https://api.linkedin.com/v2/refused"
        try {
            val signUp = open(SignUpActivity::class.java)
            signUp.tap(R.id.ivLinkedInSignIn)
            permit(signUp)
            await { ShadowToast.getTextOfLatestToast() == signUp.getString(R.string.can_not_connect_to_server) }
            assertEquals(null, linkedInPrefs.getString("accessToken", null))
        } finally {
            SignUpActivity.profileUrl = profileUrl
        }
    }

    @Test
    fun linkedInOnSignIn() {
        val signIn = open(SignInActivity::class.java)
        signIn.tap(R.id.ivLinkedInSignIn)
        permit(signIn)
        val linkedInIntent = started()
        // The intent is kept so its result can be routed back to the sign-in screen later.
        val linkedIn = open<Activity>(linkedInIntent)
        // LinkedIn's page sends the user back to the app's address with a code
        val webView = linkedIn.findViewById<WebView>(R.id.webView)
        val page = Uri.parse(shadowOf(webView).lastLoadedUrl)
        // With redirect_uri r and state s this gives "r?code=c-1&state=s", echoing the state the
        // page was opened with.
        val back = "${page.getQueryParameter("redirect_uri")}?code=c-1&state=${page.getQueryParameter("state")}"
        shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, back)
        await { linkedIn.isFinishing }
        // Forwards the LinkedIn screen's own result code, with no data, as its result to the
        // sign-in screen.
        shadowOf(signIn).receiveResult(linkedInIntent, shadowOf(linkedIn).resultCode, null)
        assertSignedUp("linked.tester@example.com")
    }
}
