/*
 * Tests SignInActivity's outcomes with ScreenTest. A seeded account reaches home, and its session,
 * name, verification flags and IMEI are stored in AppPreference. A wrong password shows the input
 * error. An account made by social login without a password goes to forgot-password, and an
 * unknown user goes to sign-up.
 */
package com.jalvozo.signup_signin

import android.view.View
import com.jalvozo.root.data.SocialMedia
import com.jalvozo.root.preference.AppPreference
import com.jalvozo.root.repositories.RegistrationRepository
import com.jalvozo.signup_signin.ui.forgot_password.ForgotPasswordActivity
import com.jalvozo.signup_signin.ui.signin.SignInActivity
import com.jalvozo.signup_signin.ui.signup.SignUpActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SignInActivityTest : ScreenTest() {

    /**
     * Fills both fields, taps the button and grants phone state through the permission screen the
     * tap started; callers then read whatever is started next.
     */
    private fun signIn(user: String, password: String): SignInActivity {
        val signIn = open(SignInActivity::class.java)
        signIn.type(R.id.etEmailOrPhoneNumber, user)
        signIn.type(R.id.etPassword, password)
        signIn.tap(R.id.ivGreenButtonView)
        permit(signIn)
        return signIn
    }

    @Test
    fun signsInAndOpensHome() {
        seedAccount("nasir@example.com", "pass")
        signIn("nasir@example.com", "pass")
        assertEquals(HOME, started().action)
        // seedAccount used an email, so email counts as verified and contact does not; IMEI_NO
        // must be the IMEI that permit set on the telephony shadow.
        assertNotEquals("", AppPreference.getString("SESSION_KEY"))
        assertEquals("Karim Mia", AppPreference.getString("USER_LOGIN_INFO_FULL_NAME"))
        assertEquals(1, AppPreference.getInteger("USER_LOGIN_INFO_EMAIL_VERIFIED"))
        assertEquals(0, AppPreference.getInteger("USER_LOGIN_INFO_CONTACT_VERIFIED"))
        assertEquals(IMEI, AppPreference.getString("IMEI_NO"))
    }

    @Test
    fun wrongCredentialsShowTheInputError() {
        seedAccount("salma@example.com", "secret1")
        val signIn = signIn("salma@example.com", "secret2")
        await { signIn.findViewById<View>(R.id.tvInputError).visibility == View.VISIBLE }
    }

    @Test
    fun accountWithoutPasswordGoesToForgotPassword() {
        // Creates the account on the server through social login, with no password, before the
        // screen is opened.
        RegistrationRepository.requestSocialLogIn("en", "", "", SocialMedia().apply {
            social_media = "google"; social_id = "g-77"; full_name = "Jamal Hossain"; email = "jamal@example.com"
        }).blockingFirst()
        signIn("jamal@example.com", "secret1")
        assertOpens(ForgotPasswordActivity::class.java, started(), "jamal@example.com")
    }

    @Test
    fun unknownUserGoesToSignUp() {
        signIn("nobody@example.com", "secret1")
        assertOpens(SignUpActivity::class.java, started(), "nobody@example.com")
    }
}
