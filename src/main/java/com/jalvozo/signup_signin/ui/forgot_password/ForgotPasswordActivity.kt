/*
 * Drives a two-step password reset screen: the user enters an email or mobile number, the view
 * model is asked to send a one-time code, and after a successful reply the same screen swaps to a
 * PIN entry panel. Taps go through onClick to the validation methods, which call the view model.
 * Every reply comes back through the observed registrationResponse into consumeResponse, which
 * branches on the request type string. State such as userName, userNameType, userID and otp is
 * filled in stages across these callbacks, so the send step must succeed before the resend or
 * confirm steps read it. A 35 second timer gates the resend link, and a device identifier is read,
 * or replaced by the push token, before the code is verified.
 */
package com.jalvozo.signup_signin.ui.forgot_password

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.telephony.TelephonyManager
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.ViewTreeObserver
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.widget.ContentLoadingProgressBar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.jalvozo.root.BaseActivity
import com.jalvozo.root.data.ApiResponse
import com.jalvozo.root.data.CommonResponse
import com.jalvozo.root.data.Status
import com.jalvozo.root.preference.AppPreference
import com.jalvozo.root.utils.CustomType
import com.jalvozo.root.utils.EmailCheck
import com.jalvozo.root.utils.GreenButtonView
import com.jalvozo.root.utils.LocaleHelper
import com.jalvozo.signup_signin.R
import com.jalvozo.signup_signin.data.RegistrationResponse
import com.jalvozo.signup_signin.ui.set_password.SetNewPasswordActivity
import com.jalvozo.signup_signin.ui.signup.SignUpActivity
import com.chaos.view.PinView
import com.google.android.material.textfield.TextInputLayout
import com.karumi.dexter.Dexter
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionDeniedResponse
import com.karumi.dexter.listener.PermissionGrantedResponse
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.single.PermissionListener

/**
 * Implements View.OnClickListener itself, so the send, confirm and resend views share one onClick
 * dispatcher.
 */
class ForgotPasswordActivity : BaseActivity(), View.OnClickListener {

    /**
     * Read once when the activity instance is built, so later changes to the stored token are not
     * seen here. Every request below dereferences it with !!, so it must be stored before this
     * screen opens.
     */
    private val deviceToken: String? = AppPreference.getString("FCM_DEVICE_TOKEN")
    /**
     * Starts from the stored value. getIMEI overwrites it and writes it back under the same key,
     * so the next instance of this screen starts with it.
     */
    private var mImeiNo: String? = AppPreference.getString("IMEI_NO")
    private var mCountDownTimer: CountDownTimer? = null
    /**
     * Set from the intent extra or by validateInputs, then replaced by the server's username in
     * showPinVerificationView. It is the value sent with resend and verify and passed on to the
     * next screens.
     */
    private lateinit var userName: String
    /**
     * Assigned only when validateInputs accepts the input, and read in showPinVerificationView to
     * pick the PIN instruction text.
     */
    private lateinit var userNameType: String
    private lateinit var otp: String
    /**
     * Only assigned in showPinVerificationView, so resend and verify can read it only after a
     * successful forgot_password reply. The resend link first becomes visible at that same point.
     */
    private lateinit var userID: String
    private lateinit var viewModel: ForgotPasswordViewModel

    companion object {

        private const val EXTRAS_USER_NAME = "USER_NAME"
        /**
         * Values stored in userNameType and compared in showPinVerificationView.
         */
        const val USER_NAME_TYPE_MOBILE_NO = "MOBILE_NO"
        const val USER_NAME_TYPE_EMAIL = "EMAIL"

        /**
         * getStarterIntent builds the intent that opens this screen with the given user name
         *
         * @param context
         * @param userName
         * @return intent:
         */
        fun getStarterIntent(context: Context, userName: String): Intent {
            // The extra is read back in initView to prefill the input field.
            val intent = Intent(context, ForgotPasswordActivity::class.java)
            intent.putExtra(EXTRAS_USER_NAME, userName)
            return intent
        }
    }

    /**
     * onCreate Method
     *
     * @param savedInstanceState
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set first because every init step below looks views up with
        // findViewById.
        setContentView(R.layout.activity_forgot_password)
        initStatusBar()
        initToolBar()
        initView()
        initListeners()
        initViewModel()
    }

    /**
     * initToolBar Method set title , back button in tool bar
     *
     */
    private fun initToolBar() {
        val tvToolBarTitle: AppCompatTextView = findViewById(R.id.toolBarTitle)
        tvToolBarTitle.text = getString(R.string.password_retrieval)

        val toolBar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolBar)
        supportActionBar!!.setDisplayShowTitleEnabled(true)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        // The action bar title is emptied so only the custom toolBarTitle view shows text.
        supportActionBar!!.title = ""
        // Set after setSupportActionBar and the up flag, so the custom arrow replaces the default
        // up indicator.
        findViewById<Toolbar>(R.id.toolbar).setNavigationIcon(com.jalvozo.root.R.drawable.ic_back_arrow_black)
    }

    /**
     * initView Method fills the user name passed in the intent
     *
     */
    private fun initView() {
        // Without the extra, userName stays uninitialised until validateInputs assigns it from the
        // field.
        if (intent.hasExtra(EXTRAS_USER_NAME)) {
            val userName: String? = intent.getStringExtra(EXTRAS_USER_NAME)
            if (userName != null) {
                this@ForgotPasswordActivity.userName = userName
                findViewById<AppCompatEditText>(R.id.etEmailOrPhoneNumber).setText(
                    this@ForgotPasswordActivity.userName
                )
            }
        }
    }

    /**
     * initListeners Method set click listeners on the buttons and a text watcher on the pin view
     *
     */
    private fun initListeners() {
        findViewById<GreenButtonView>(R.id.ivGreenButtonView).setOnClickListener(this)
        findViewById<GreenButtonView>(R.id.greenButtonViewConfirm).setOnClickListener(this)
        findViewById<AppCompatTextView>(R.id.tvResendCode).setOnClickListener(this)

        findViewById<PinView>(R.id.pinView).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                Log.d("TextWatcher", "")
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                Log.d("TextWatcher", "")
            }

            override fun afterTextChanged(editable: Editable?) {
                // Hides the keyboard once the fourth character is entered, that is, when the
                // length exceeds 3.
                if (editable?.length!! > 3) hideKeyBoard()
                Log.d("TextWatcher", "")
            }

        })
    }

    /**
     * initViewModel Method
     *
     */
    private fun initViewModel() {
        viewModel = ViewModelProvider(this).get(ForgotPasswordViewModel::class.java)
        // Each emission, including LOADING, goes through consumeResponse. The !! means a null
        // value is not expected.
        viewModel.registrationResponse.observe(this, Observer { consumeResponse(it!!) })
    }

    /**
     * onClick is override method
     * @param view
     * */
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.ivGreenButtonView -> {
                validateInputs()
            }
            R.id.greenButtonViewConfirm -> {
                validateOtpInputs()
            }

            R.id.tvResendCode -> {
                resendOtpNow()
            }
        }
    }

    private fun resendOtpNow() {
        hideKeyBoard()
        // Sends the userName and userID set by showPinVerificationView. On success,
        // consumeResponse restarts the countdown for the resend_otp reply.
        viewModel.resendOtpRequest(
            "http://localhost/v1/${LocaleHelper.getLanguage(application)}/forgot_password/resend_otp",
            deviceToken!!,
            userName,
            userID,
            mImeiNo!!
        )
    }

    /**
     * validateInputs Method Checking username is valid or not
     *
     */
    private fun validateInputs() {
        hideKeyBoard()
        var isUserNameValid = true

        // Re-read from the field on every tap, so it overwrites any value prefilled from the
        // intent.
        userName = findViewById<AppCompatEditText>(R.id.etEmailOrPhoneNumber).text?.trim().toString()

        // The input is sorted three ways: empty, numeric (checked as a mobile number) or otherwise
        // email. Only a passing branch sets userNameType and shows the tick icon.
        if (userName.isEmpty()) {
            isUserNameValid = false
            findViewById<TextInputLayout>(R.id.tilEmailOrPhoneNumber).error =
                getString(R.string.required_field)
        } else if (isNumeric(userName)) {
            if (!isNumValid(userName)) {
                isUserNameValid = false
                findViewById<TextInputLayout>(R.id.tilEmailOrPhoneNumber).error =
                    CustomType.customTextInputLayoutErrorFontRegular(
                        this,
                        getString(R.string.invalid_mobile_no)
                    )
            } else {
                userNameType = USER_NAME_TYPE_MOBILE_NO
                findViewById<TextInputLayout>(R.id.tilEmailOrPhoneNumber).error = null
                findViewById<AppCompatEditText>(R.id.etEmailOrPhoneNumber).setCompoundDrawablesRelativeWithIntrinsicBounds(
                    null, null, ContextCompat.getDrawable(this, R.drawable.ic_tick_edit_text), null
                )
            }
        } else {
            if (!EmailCheck.isEmailValid(userName)) {
                isUserNameValid = false
                findViewById<TextInputLayout>(R.id.tilEmailOrPhoneNumber).error =
                    CustomType.customTextInputLayoutErrorFontRegular(
                        this,
                        getString(R.string.invalid_email_address)
                    )
            } else {
                userNameType = USER_NAME_TYPE_EMAIL
                findViewById<TextInputLayout>(R.id.tilEmailOrPhoneNumber).error = null
                findViewById<AppCompatEditText>(R.id.etEmailOrPhoneNumber).setCompoundDrawablesRelativeWithIntrinsicBounds(
                    null, null, ContextCompat.getDrawable(this, R.drawable.ic_tick_edit_text), null
                )
            }
        }

        // Clears any tick left from an earlier valid attempt.
        if (!isUserNameValid) {
            findViewById<AppCompatEditText>(R.id.etEmailOrPhoneNumber).setCompoundDrawablesRelativeWithIntrinsicBounds(
                null, null, null, null
            )
        }

        // Only a valid input reaches the network step. A failing one just shows its field error.
        if (isUserNameValid) sendOtpRequestToResetPassword(deviceToken!!, userName)
    }

    /**
     * Returns whether verification was sent. When no IMEI is stored, it asks for one and sends
     * nothing on this tap, so a later tap does the verification.
     */
    private fun validateOtpInputs(): Boolean {
        hideKeyBoard()
        var isPinVerificationValid = true
        otp = findViewById<PinView>(R.id.pinView).text?.trim().toString()
        if (otp.isEmpty()) {
            isPinVerificationValid = false
            notifyLongMessage(getString(R.string.enter_pin))
        } else {
            if (mImeiNo.isNullOrEmpty()) {
                requestImeiNo()
                isPinVerificationValid = false
            } else {
                otpVerificationRequest()
            }
        }
        return isPinVerificationValid
    }

    /**
     * Requests an OTP for resetting the password when online, otherwise shows the offline snackbar.
     */
    private fun sendOtpRequestToResetPassword(fcmToken: String, userInput: String) {
        // Offline, the request is skipped and a snackbar anchored on parentLayout is shown
        // instead.
        if (isOnline()) {
            hideSnackBarWhenNetAvailable()
            viewModel.sendOtpToResetPassword(deviceToken!!, userInput)
        } else {
            showSnackBarWhenNetworkNotAvailable(findViewById(R.id.parentLayout))
        }
    }

    /**
     * consumeResponse Check If Response is Success , error , loading
     *
     * @param result
     */
    private fun consumeResponse(result: ApiResponse) {
        when (result.status) {
            Status.LOADING -> {
                showProgressBar()
            }
            Status.SUCCESS -> {
                hideProgressBar()

                // Any server message is shown before branching on the request type.
                result.message?.let { notifyLongMessage(it) }

                // requestType tells which of the three calls answered. An unknown type only shows
                // the message.
                when (result.requestType) {
                    "forgot_password" -> {
                        // The cast assumes the forgot_password reply carries a
                        // RegistrationResponse. Any other type throws ClassCastException.
                        val registrationResponse = result.data as RegistrationResponse

                        Log.d(
                            "ApiResponse",
                            "UserId: ${registrationResponse.pinData.user_id} " +
                                    "UserName: ${registrationResponse.pinData.username}"
                        )
                        showPinVerificationView(registrationResponse)
                    }
                    "resend_otp" -> {
                        startCountdownTimer()
                    }
                    "otp_verification_request" -> {
                        navigateToSetNewPasswordActivity()
                    }
                }
            }

            Status.FAILED -> {
                hideProgressBar()
                // FAILED replies are expected to carry a CommonResponse, whose error_code drives
                // handlePinVerificationError.
                val commonResponse = result.data as CommonResponse
                handlePinVerificationError(commonResponse)

            }

            // ERROR only shows the message and leaves whichever panel is visible as it is.
            Status.ERROR -> {
                hideProgressBar()
                result.message?.let { notifyLongMessage(it) }
            }
        }
    }

    /**
     * showProgressBar Method showing progress bar when loading
     *
     */
    private fun showProgressBar() {
        findViewById<ContentLoadingProgressBar>(R.id.progress_circular).visibility = View.VISIBLE
    }

    /**
     * hideProgressBar Method Hide progress bar when onSuccess or onError
     *
     */
    private fun hideProgressBar() {
        findViewById<ContentLoadingProgressBar>(R.id.progress_circular).visibility = View.GONE
    }

    // pin verification view show
    private fun showPinVerificationView(registrationResponse: RegistrationResponse) {

        // Swaps the panels on the same screen: the send panel is hidden and the PIN panel is
        // shown.
        findViewById<LinearLayoutCompat>(R.id.llPinVerificationView).visibility = View.VISIBLE
        findViewById<LinearLayoutCompat>(R.id.llSendConfirmationCode).visibility = View.GONE

        // The server's values replace what the user typed, so resend, verify and the next screen
        // use them.
        userID = registrationResponse.pinData.user_id.toString()
        userName = registrationResponse.pinData.username

        // If userNameType matches neither constant, the layout's default instruction text stays.
        if (userNameType == USER_NAME_TYPE_MOBILE_NO) {
            findViewById<AppCompatTextView>(R.id.tvPinVerificationIndication).text =
                getString(R.string.pin_verification_text_for_mobile)
        }
        if (userNameType == USER_NAME_TYPE_EMAIL) {
            findViewById<AppCompatTextView>(R.id.tvPinVerificationIndication).text =
                getString(R.string.pin_verification_text_for_email)
        }

        startCountdownTimer()

        val etInputTextView: PinView = findViewById(R.id.pinView)
        // Spacing needs the measured size, which is zero before layout, so it waits for the first
        // global layout pass.
        etInputTextView.viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Removed at once so the spacing is worked out only on the first layout, not on
                // every later pass.
                etInputTextView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                // Spread the 4 square items evenly across the view width
                val totalSpace =
                    ((etInputTextView.width.toDouble()) - (etInputTextView.height.toDouble()) * 4)
                // Four items leave three gaps. For example, width 400 and height 70 give 400 - 280
                // = 120 and a spacing of 40. A width under four heights gives a negative value.
                val itemSpacing = totalSpace / 3
                etInputTextView.setItemSpacing(itemSpacing.toInt())

                Log.d(
                    "EditTextTest",
                    "Height: ${etInputTextView.height} and Width: ${etInputTextView.width} " +
                            "totalSpace: $totalSpace itemSpacing: $itemSpacing"
                )
            }
        })
    }

    private fun navigateToSetNewPasswordActivity() {
        // Passes the entered otp along with userName and userID. finish removes this screen from
        // the back stack.
        startActivity(
            SetNewPasswordActivity.getStarterIntent(
                this,
                userName,
                userID,
                otp
            )
        )
        finish()
    }

    private fun otpVerificationRequest() {
        if (isOnline()) {
            hideSnackBarWhenNetAvailable()
            // The fixed request tag and the trailing null are passed through to the view model.
            // consumeResponse navigates on the otp_verification_request reply.
            viewModel.sendOtpVerificationRequest(
                "http://localhost/v1/${
                    LocaleHelper.getLanguage(
                        application
                    )
                }/forgot_password/check_otp",
                "PIN_VERIFICATION_TO_RESET_PASSWORD",
                deviceToken!!,
                userName,
                userID,
                otp,
                null
            )
        } else {
            showSnackBarWhenNetworkNotAvailable(findViewById(R.id.parentLayout))
        }
    }

    /**
     *  This function is used to handle various errors related to pin verification.
     */
    private fun handlePinVerificationError(commonResponse: CommonResponse) {
        // 404 opens sign up with the current userName and closes this screen. 500 shows the
        // no-internet text instead of the server message. Any other code shows the server message.
        when (commonResponse.error_code) {

            404 -> {
                notifyLongMessage(commonResponse.message)
                startActivity(
                    SignUpActivity.getStarterIntent(
                        this@ForgotPasswordActivity,
                        userName
                    )
                )
                finish()
            }
            500 -> {
                notifyLongMessage(getString(R.string.internet_not_available))
            }
            else -> notifyLongMessage(commonResponse.message)
        }
    }

    /**
     * startCountdownTimer Method Start a countdown timer
     *
     */
    private fun startCountdownTimer() {
        // The link is disabled and greyed while counting, so resendOtpNow cannot be triggered
        // until onFinish.
        findViewById<AppCompatTextView>(R.id.tvResendCode).isEnabled = false
        findViewById<AppCompatTextView>(R.id.tvResendCode).visibility = View.VISIBLE
        findViewById<AppCompatTextView>(R.id.tvResendCode).setTextColor(
            ContextCompat.getColor(
                baseContext,
                R.color.h1_text_color
            )
        )
        // Counts 35 seconds and ticks each second, and the resend link shows the remaining time.
        mCountDownTimer = object : CountDownTimer(35000L, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                val sec = millisUntilFinished / 1000
                // Pads single-digit seconds. For example, 34990 ms gives sec 34 and " 00:34",
                // while 8500 ms gives 8 and " 00:08".
                if (sec > 9) {
                    findViewById<AppCompatTextView>(R.id.tvResendCode).text =
                        getString(R.string.countdown_timer_text) + " 00:$sec"
                } else
                    findViewById<AppCompatTextView>(R.id.tvResendCode).text =
                        getString(R.string.countdown_timer_text) + " 00:0$sec"
            }

            override fun onFinish() {
                // Re-enables the link in the primary colour with the resend text.
                findViewById<AppCompatTextView>(R.id.tvResendCode).isEnabled = true
                findViewById<AppCompatTextView>(R.id.tvResendCode).setTextColor(
                    ContextCompat.getColor(
                        baseContext,
                        R.color.primary_color
                    )
                )
                findViewById<AppCompatTextView>(R.id.tvResendCode).text =
                    getString(R.string.countdown_timer_resend_code)
            }
        }
        (mCountDownTimer as CountDownTimer).start()
    }

    /**
     * requestImeiNo is a common function that manages run time permission for collecting IMEI number
     *
     */
    private fun requestImeiNo() {
        // Below API 23, permissions are granted at install time, so the read is done directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Dexter.withContext(this@ForgotPasswordActivity)
                .withPermission(Manifest.permission.READ_PHONE_STATE)
                .withListener(object : PermissionListener {
                    override fun onPermissionGranted(response: PermissionGrantedResponse) {
                        try {
                            getIMEI()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }

                    override fun onPermissionDenied(response: PermissionDeniedResponse) {
                        // A denial still calls getIMEI, which finds the permission missing and
                        // stores the device token instead.
                        getIMEI()
                    }

                    override fun onPermissionRationaleShouldBeShown(
                        permission: PermissionRequest,
                        token: PermissionToken
                    ) {
                        // Continues the system request instead of showing a custom rationale.
                        token.continuePermissionRequest()
                    }

                }).check()
        } else {
            getIMEI()
        }
    }

    /**
     * getIMEI stores the IMEI number, falling back to the device token when it can't be read
     *
     */
    private fun getIMEI() {
        try {
            val telephonyManager =
                this@ForgotPasswordActivity.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

            // Without the permission, the push token is stored as the identifier and the method
            // returns early.
            if (ActivityCompat.checkSelfPermission(
                    this@ForgotPasswordActivity,
                    Manifest.permission.READ_PHONE_STATE
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                mImeiNo = deviceToken!!
                AppPreference.setString("IMEI_NO", mImeiNo)
                return
            }

            // TelephonyManager.imei exists from API 26. Older releases only offer deviceId. A device
            // without a modem gives null, and the device token stands in then as well.
            mImeiNo = (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                telephonyManager.imei
            } else {
                telephonyManager.deviceId
            }) ?: deviceToken
            // Persisted so the next instance's field initializer, and validateOtpInputs, find a
            // value.
            AppPreference.setString("IMEI_NO", mImeiNo)

        } catch (e: Exception) {
            // Any exception from the reads also falls back to the device token, so mImeiNo ends up
            // with a value.
            mImeiNo = deviceToken!!
            AppPreference.setString("IMEI_NO", mImeiNo)
            e.printStackTrace()
        }
    }

}
