/*
 * Takes the user name, user id and OTP from the extras set by getStarterIntent and checks the
 * password when the green button is tapped. When online, it sends the password through
 * SetNewPasswordViewModel. Each status the view model posts goes to consumeResponse: LOADING shows
 * the progress bar, SUCCESS opens sign-in, and FAILED or ERROR hide the bar and show the message.
 * The observer is attached in onCreate, before any click can start a request.
 */
package com.jalvozo.signup_signin.ui.set_password

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.core.widget.ContentLoadingProgressBar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.jalvozo.root.BaseActivity
import com.jalvozo.root.data.ApiResponse
import com.jalvozo.root.data.Status
import com.jalvozo.root.preference.AppPreference
import com.jalvozo.root.utils.GreenButtonView
import com.jalvozo.signup_signin.R
import com.jalvozo.signup_signin.ui.signin.SignInActivity
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

/**
 * Last step of the password retrieval: the new password goes to the server with the user name,
 * user id and the OTP checked on the previous screen. On success the sign-in screen opens with
 * the user name filled in.
 */
class SetNewPasswordActivity : BaseActivity(), View.OnClickListener {

    /**
     * Read once, when the activity object is constructed, so a token stored after that is not seen
     * by this instance.
     */
    private val deviceToken: String? = AppPreference.getString("FCM_DEVICE_TOKEN")
    private lateinit var userName: String
    private lateinit var userID: String
    private lateinit var otp: String
    private lateinit var viewModel: SetNewPasswordViewModel

    companion object {
        /**
         * The keys are private, so callers must build the intent with getStarterIntent.
         */
        private const val EXTRAS_USER_NAME = "USER_NAME"
        private const val EXTRAS_USER_ID = "USER_ID"
        private const val EXTRAS_OTP = "OTP"

        fun getStarterIntent(context: Context, userName: String, userID: String, otp: String): Intent {
            val intent = Intent(context, SetNewPasswordActivity::class.java)
            intent.putExtra(EXTRAS_USER_NAME, userName)
            intent.putExtra(EXTRAS_USER_ID, userID)
            intent.putExtra(EXTRAS_OTP, otp)
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_set_new_password)
        initStatusBar()
        initBackToolBar()

        // These are set in onCreate, before the click listener exists, so the lateinit fields are
        // ready when validateInputs sends them.
        userName = intent.getStringExtra(EXTRAS_USER_NAME).toString()
        userID = intent.getStringExtra(EXTRAS_USER_ID).toString()
        otp = intent.getStringExtra(EXTRAS_OTP).toString()
        findViewById<GreenButtonView>(R.id.ivGreenButtonView).setOnClickListener(this)

        viewModel = ViewModelProvider(this).get(SetNewPasswordViewModel::class.java)
        viewModel.passwordSettingResponse.observe(this, Observer { consumeResponse(it) })
    }

    override fun onClick(view: View?) {
        if (view?.id == R.id.ivGreenButtonView) validateInputs()
    }

    /**
     * Same password rule as sign-up: required, and at least 4 characters after trimming.
     */
    private fun validateInputs() {
        hideKeyBoard()
        // The check and the request both use the trimmed text: "  ab  " becomes "ab", length 2,
        // and gets the four-character error.
        val password = findViewById<TextInputEditText>(R.id.etPassword).text?.trim().toString()
        val tilPassword = findViewById<TextInputLayout>(R.id.tilPassword)
        when {
            // The empty case is checked first, so blank input shows required_field rather than the
            // length message.
            password.isEmpty() -> tilPassword.error = getString(R.string.required_field)
            password.length < 4 -> tilPassword.error = getString(R.string.password_at_least_four_digits)
            else -> {
                // Clears an error left from an earlier attempt.
                tilPassword.error = null
                setNewPasswordNow(password)
            }
        }
    }

    private fun setNewPasswordNow(password: String) {
        // When offline, nothing is sent; only the snackbar is shown.
        if (isOnline()) {
            hideSnackBarWhenNetAvailable()
            // The arguments go in this order: token, user id, password, user name, OTP.
            viewModel.sendSetNewPasswordRequest(deviceToken!!, userID, password, userName, otp)
        } else {
            showSnackBarWhenNetworkNotAvailable(findViewById(android.R.id.content))
        }
    }

    private fun consumeResponse(apiResponse: ApiResponse) {
        when (apiResponse.status) {
            Status.LOADING -> {
                // The bar stays visible until a SUCCESS, FAILED or ERROR status hides it.
                showProgressBar()
            }
            Status.SUCCESS -> {
                hideProgressBar()
                apiResponse.message?.let { notifyLongMessage(it) }
                navigateToSignInActivity()
            }
            // A wrong or expired OTP comes back as FAILED with the server's message.
            Status.FAILED, Status.ERROR -> {
                hideProgressBar()
                apiResponse.message?.let { notifyLongMessage(it) }
            }
        }
    }

    private fun showProgressBar() {
        findViewById<ContentLoadingProgressBar>(R.id.progress_circular).visibility = View.VISIBLE
    }

    private fun hideProgressBar() {
        findViewById<ContentLoadingProgressBar>(R.id.progress_circular).visibility = View.GONE
    }

    private fun navigateToSignInActivity() {
        // Passing userName lets the sign-in screen fill in the name.
        val intent = SignInActivity.getStarterIntent(this, userName)
        // If a SignInActivity is already in the task, the screens above it are cleared and it
        // comes to the front. finish() then removes this screen too.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
        finish()
    }
}
