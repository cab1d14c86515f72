/*
 * Drives ForgotPasswordActivity with ScreenTest's helpers. For a seeded account it requests a
 * code, enters the code Backend last made for that number, sets a new password on the next screen
 * and signs in with it. An unknown email is sent to sign-up instead.
 */
package com.jalvozo.signup_signin

import android.app.Activity
import android.view.View
import backend.Backend
import com.jalvozo.signup_signin.ui.forgot_password.ForgotPasswordActivity
import com.jalvozo.signup_signin.ui.signin.SignInActivity
import com.jalvozo.signup_signin.ui.signup.SignUpActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ForgotPasswordActivityTest : ScreenTest() {

    @Test
    fun setsANewPasswordThatSignsIn() {
        seedAccount("01811000002", "secret1")
        val forgot = open(ForgotPasswordActivity::class.java)
        forgot.type(R.id.etEmailOrPhoneNumber, "01811000002")
        forgot.tap(R.id.ivGreenButtonView)
        // The PIN section appears only after the server answers on another thread, so await runs
        // the main looper until it is visible.
        await { forgot.findViewById<View>(R.id.llPinVerificationView).visibility == View.VISIBLE }
        forgot.type(R.id.pinView, Backend.lastOtp("01811000002"))
        forgot.tap(R.id.greenButtonViewConfirm)
        // Confirm is tapped again after permit, because the first tap led to the permission screen
        // instead of the next step.
        permit(forgot)
        forgot.tap(R.id.greenButtonViewConfirm)

        val setPassword = open<Activity>(started())
        setPassword.type(R.id.etPassword, "secret9")
        setPassword.tap(R.id.ivGreenButtonView)
        val signInIntent = started()
        // The number typed as 01811000002 arrives in USER_NAME as +8801811000002.
        assertOpens(SignInActivity::class.java, signInIntent, "+8801811000002")
        val signIn = open<SignInActivity>(signInIntent)
        signIn.type(R.id.etPassword, "secret9")
        signIn.tap(R.id.ivGreenButtonView)
        permit(signIn)
        assertEquals(HOME, started().action)
    }

    @Test
    fun unknownUserGoesToSignUp() {
        val forgot = open(ForgotPasswordActivity::class.java)
        forgot.type(R.id.etEmailOrPhoneNumber, "stranger@example.com")
        forgot.tap(R.id.ivGreenButtonView)
        assertOpens(SignUpActivity::class.java, started(), "stranger@example.com")
    }
}
