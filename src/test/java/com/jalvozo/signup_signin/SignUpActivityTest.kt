/*
 * Drives SignUpActivity and the code, success and choice screens it leads to, using ScreenTest.
 * The main test signs up, waits out the resend countdown, asks for a new code and types it in
 * Bangla digits. It then picks a country and a skill and reaches home. Other tests cover resending
 * without an IMEI, after verification elsewhere and with the server down. The rest cover the
 * success screen moving on once, validation messages, a wrong code, the navigation action and an
 * existing user.
 */
package com.jalvozo.signup_signin

import android.Manifest
import android.app.Activity
import android.view.View
import backend.Backend
import com.jalvozo.root.module_navigation.Actions
import com.jalvozo.root.preference.AppPreference
import com.jalvozo.root.repositories.RegistrationRepository
import com.jalvozo.signup_signin.ui.otp.PinVerificationActivity
import com.jalvozo.signup_signin.ui.reg_done.RegistrationSuccessActivity
import com.jalvozo.signup_signin.ui.signin.SignInActivity
import com.jalvozo.signup_signin.ui.signup.SignUpActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class SignUpActivityTest : ScreenTest() {

    /**
     * Fills name, user and secret1 and taps submit; the caller reads the next started intent.
     */
    private fun signUp(user: String): SignUpActivity {
        val signUp = open(SignUpActivity::class.java)
        signUp.type(R.id.etName, "Rahima Begum")
        signUp.type(R.id.etEmailOrPhoneNumber, user)
        signUp.type(R.id.etPassword, "secret1")
        signUp.tap(R.id.ivGreenButtonView)
        return signUp
    }

    @Test
    fun signsUpWithTheCodeAfterAResend() {
        signUp("rahima@example.com")
        val pin = open<PinVerificationActivity>(started())
        permit(pin)
        // Advances the looper 35 seconds so the countdown holding back resend has run out before
        // the tap.
        ShadowLooper.idleMainLooper(35, TimeUnit.SECONDS)
        pin.tap(R.id.tvResendCode)
        await { ShadowToast.getTextOfLatestToast() == "A new code has been sent" }
        // typed in Bangla digits, as a user of the bn screens may
        pin.type(R.id.pinView, Backend.lastOtp("rahima@example.com").map { it + ('০' - '0') }.joinToString(""))
        pin.tap(R.id.ivGreenButtonView)

        // Opens the screen the verified code led to; it moves on only after a pause, so the looper
        // is advanced two seconds before reading the next intent.
        open<Activity>(started())
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        var next = started()
        assertEquals(SELECT_COUNTRIES, next.action)
        assertNotEquals("", AppPreference.getString("SESSION_KEY"))
        assertEquals(1, AppPreference.getInteger("USER_LOGIN_INFO_EMAIL_VERIFIED"))
        assertEquals(0, AppPreference.getInteger("USER_LOGIN_INFO_CONTACT_VERIFIED"))

        // the new user picks a country, then a skill, and reaches home
        for ((row, following) in listOf((R.id.tvCountryName to "Malaysia") to SELECT_SKILLS, (R.id.tvSkillName to "Driver") to HOME)) {
            val screen = open<Activity>(next)
            screen.window.decorView.tapRow(R.id.rvCommonList, row.first, row.second)
            screen.tap(R.id.ivGreenButtonView)
            next = started()
            assertEquals(following, next.action)
        }
    }

    /** The code screen, after its countdown, on a device whose IMEI the screen has read (or none with a modem missing). */
    private fun codeScreen(user: String, imei: Boolean = true): Pair<PinVerificationActivity, String> {
        signUp(user)
        val intent = started()
        val pin = open<PinVerificationActivity>(intent)
        // Without permit no IMEI is set on the telephony shadow, but the permission is still
        // granted and the permission screen opened.
        if (imei) permit(pin) else {
            shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE)
            open<Activity>(started())
        }
        ShadowLooper.idleMainLooper(35, TimeUnit.SECONDS)
        // USER_ID comes from the intent that opened the code screen, for tests that verify on the
        // server directly.
        return pin to intent.getStringExtra("USER_ID")!!
    }

    @Test
    fun resendWorksOnADeviceWithoutAModem() {
        val (pin, _) = codeScreen("01899000002", imei = false)
        pin.tap(R.id.tvResendCode)
        await { ShadowToast.getTextOfLatestToast() == "A new code has been sent" }
    }

    @Test
    fun refusedResendCanBeAskedForAgain() {
        val (pin, userId) = codeScreen("01899000003")
        // meanwhile the code is entered on another device
        RegistrationRepository.requestOtpVerification("http://localhost/v1/en/registration/submit_otp_login",
            "PIN_VERIFICATION_TO_NEW_SIGN_UP", "", "01899000003", userId, Backend.lastOtp("01899000003"), "").blockingFirst()
        pin.tap(R.id.tvResendCode)
        await { ShadowToast.getTextOfLatestToast() == "This account is already verified, please sign in" }
        assertTrue(pin.findViewById<View>(R.id.tvResendCode).isEnabled)
    }

    @Test
    fun resendThatCannotConnectCanBeAskedForAgain() {
        val (pin, _) = codeScreen("01899000004")
        // Backend is started again in finally so later tests have a server even if this one fails.
        try {
            Backend.stop()
            pin.tap(R.id.tvResendCode)
            await { ShadowToast.getTextOfLatestToast() == pin.getString(R.string.can_not_connect_to_server) }
            assertTrue(pin.findViewById<View>(R.id.tvResendCode).isEnabled)
        } finally {
            Backend.start(80)
        }
    }

    @Test
    fun successScreenMovesOnOnceAfterAPause() {
        // A pause and resume must not schedule a second move on: exactly one intent after two
        // seconds and none after it.
        Robolectric.buildActivity(RegistrationSuccessActivity::class.java).setup().pause().resume()
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        assertEquals(SELECT_COUNTRIES, started().action)
        assertEquals(null, shadowOf(app).nextStartedActivity)
    }

    @Test
    fun wrongInputShowsItsMessage() {
        val signUp = open(SignUpActivity::class.java)
        // Every field is wrong: a two-letter name, an address with no dot after the @, a
        // three-character password; each layout shows its own message.
        signUp.type(R.id.etName, "Al")
        signUp.type(R.id.etEmailOrPhoneNumber, "al@example")
        signUp.type(R.id.etPassword, "abc")
        signUp.tap(R.id.ivGreenButtonView)
        assertEquals(signUp.getString(R.string.name_length), signUp.error(R.id.tilName))
        assertEquals(signUp.getString(R.string.invalid_email_address), signUp.error(R.id.tilEmailOrPhoneNumber))
        assertEquals(signUp.getString(R.string.password_at_least_four_digits), signUp.error(R.id.tilPassword))

        // A short digits-only entry is judged as a mobile number and gets the mobile message
        // instead of the email one.
        signUp.type(R.id.etEmailOrPhoneNumber, "01711")
        signUp.tap(R.id.ivGreenButtonView)
        assertEquals(signUp.getString(R.string.invalid_mobile_no), signUp.error(R.id.tilEmailOrPhoneNumber))
    }

    @Test
    fun wrongCodeIsRefused() {
        signUp("01899000001")
        val pin = open<PinVerificationActivity>(started())
        permit(pin)
        // Picks a code that differs from the real one: 4321 when the real code is 1234, otherwise
        // 1234.
        pin.type(R.id.pinView, if (Backend.lastOtp("01899000001") == "1234") "4321" else "1234")
        pin.tap(R.id.ivGreenButtonView)
        await { ShadowToast.getTextOfLatestToast() == "The code is not correct" }
    }

    @Test
    fun pinVerificationActionOpensThePinScreen() {
        assertEquals(PinVerificationActivity::class.java.name,
            app.packageManager.resolveActivity(Actions.navigateToPinVerificationActivity(app), 0)!!.activityInfo.name)
    }

    @Test
    fun existingUserIsSentToSignIn() {
        seedAccount("karim@example.com", "secret1")
        // Signing up with an email that already has an account passes it as USER_NAME to
        // SignInActivity.
        signUp("karim@example.com")
        assertOpens(SignInActivity::class.java, started(), "karim@example.com")
    }
}
