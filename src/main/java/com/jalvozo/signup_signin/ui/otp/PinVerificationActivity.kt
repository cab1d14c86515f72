/*
 * A screen where the user enters a code sent to their mobile number or email. The code is
 * submitted together with a device identifier. On success the returned account data is stored in
 * preferences and the task is replaced by the registration-success screen. onCreate reads the
 * intent extras, starts a 35-second timer that gates the resend control, subscribes to the view
 * model's single response stream, wires the clicks, and asks for READ_PHONE_STATE to get an
 * identifier. Every request outcome, for resend and for submit, comes back through
 * consumeResponse, which branches on requestType and status. mImeiNo is shared state: submission
 * waits until it is filled, and the device token is used in its place when the hardware ID can't
 * be read.
 */
package com.jalvozo.signup_signin.ui.otp

import android.Manifest
import android.annotation.SuppressLint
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
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.jalvozo.root.BaseActivity
import com.jalvozo.root.data.ApiResponse
import com.jalvozo.root.data.CommonResponse
import com.jalvozo.root.data.Status
import com.jalvozo.root.preference.AppPreference
import com.jalvozo.root.utils.LocaleHelper
import com.jalvozo.signup_signin.R
import com.jalvozo.signup_signin.data.pin_verification.PinVerificationResponse
import com.jalvozo.signup_signin.data.pin_verification.UserSignUpData
import com.jalvozo.signup_signin.ui.reg_done.RegistrationSuccessActivity
import com.jalvozo.signup_signin.ui.signin.SignInActivity
import com.karumi.dexter.Dexter
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionDeniedResponse
import com.karumi.dexter.listener.PermissionGrantedResponse
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.single.PermissionListener
import kotlinx.android.synthetic.main.activity_pin_verification_new.*

class PinVerificationActivity : BaseActivity(),
    View.OnClickListener,
    LifecycleOwner {

    // Filled from intent extras in initView; toString turns a missing extra into the text "null"
    // rather than failing.
    private lateinit var userName: String
    private lateinit var userID: String
    private lateinit var userNameType: String

    // Read once when the activity is constructed; resend and submit both unwrap it with !!, so the
    // token must already be stored before this screen opens.
    private val deviceToken: String? = AppPreference.getString("FCM_DEVICE_TOKEN")
    private lateinit var viewModel: PinVerificationViewModel

    // Assigned only when a submit request succeeds.
    private lateinit var pinVerificationResponse: PinVerificationResponse

    // Kept so onDestroy can cancel the running countdown.
    private var mCountDownTimer: CountDownTimer? = null

    // Set by validateInputs and read by otpVerificationRequest, so validation must run before the
    // request is built.
    private lateinit var otp: String
    // Starts from the value an earlier getIMEI run cached, and can be null on a first launch until
    // requestImeiNo completes.
    private var mImeiNo: String? = AppPreference.getString("IMEI_NO")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pin_verification_new)

        initView()
        initViewModel()
        initListeners()
        // Runs on every creation, even when a cached identifier already exists, so the stored
        // value is refreshed.
        requestImeiNo()
    }

    private fun initView() {

        initStatusBar()
        initToolBar()

        userName = intent.getStringExtra(EXTRAS_USER_NAME).toString()
        userID = intent.getStringExtra(EXTRAS_USER_ID).toString()
        userNameType = intent.getStringExtra(EXTRAS_USER_NAME_TYPE).toString()

        // If the type matches neither constant, the layout's default indication text stays.
        if (userNameType == USER_NAME_TYPE_MOBILE_NO) {
            tvIndication.text = getString(R.string.pin_verification_text_for_mobile)
        }

        if (userNameType == USER_NAME_TYPE_EMAIL) {
            tvIndication.text = getString(R.string.pin_verification_text_for_email)
        }
        // Resend stays disabled from the moment the screen opens until the first countdown ends.
        startCountdownTimer()

        // Width and height are still zero before layout, so the spacing waits for the first pass;
        // the listener removes itself so the spacing is computed only once.
        pinView.viewTreeObserver
            .addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    pinView.viewTreeObserver.removeOnGlobalLayoutListener(this)

                    val itemCount = 4.0
                    val spaceCount = 3

                    // The cells are treated as squares as wide as the view is tall; for example,
                    // width 1000 and height 160 gives 1000 - 640 = 360, split over 3 gaps = 120 px
                    // each.
                    val totalSpace = (pinView.width - (pinView.height * itemCount))
                    val itemSpacing = totalSpace / spaceCount

                    pinView.setItemSpacing(itemSpacing.toInt())

                    Log.d(
                        "EditTextTest", "Height: " + pinView.height +
                                " and Width: " + pinView.width +
                                " totalSpace: " + totalSpace +
                                " itemSpacing: " + itemSpacing

                    )
                }
            })
    }

    private fun initToolBar() {
        toolBarTitle.text = getString(R.string.pin_verification)
        setSupportActionBar(toolbar)
        // setSupportActionBar on the line above must run first, or supportActionBar would be null
        // here.
        supportActionBar!!.setDisplayShowTitleEnabled(true)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        // Blanked so that only toolBarTitle shows the screen name.
        supportActionBar!!.title = ""
        toolbar.setNavigationIcon(com.jalvozo.root.R.drawable.ic_back_arrow_black)
    }

    private fun startCountdownTimer() {
        tvResendCode.isEnabled = false
        tvResendCode.visibility = View.VISIBLE
        tvResendCode.setTextColor(ContextCompat.getColor(baseContext, R.color.h1_text_color))

        // 35 seconds in 1-second ticks; the minutes part is fixed at 00, which holds because the
        // count never reaches 60.
        mCountDownTimer = object : CountDownTimer(35000L, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Integer division, so 34,600 ms left shows as 34.
                val secondsUntilFinished = (millisUntilFinished / 1000)

                // Single digits are zero-padded, so 7 shows as "00:07".
                if (secondsUntilFinished > 9) {
                    tvResendCode.text = getString(R.string.countdown_timer_text) + " 00:" + secondsUntilFinished
                } else {
                    tvResendCode.text = getString(R.string.countdown_timer_text) + " 00:0" + secondsUntilFinished
                }

            }

            // Only the end of the countdown enables resend again and switches it to the primary
            // colour.
            override fun onFinish() {
                tvResendCode.isEnabled = true
                tvResendCode.setTextColor(ContextCompat.getColor(baseContext, R.color.primary_color))
                tvResendCode.text = getString(R.string.countdown_timer_resend_code)
            }
        }.start()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops ticks from writing to views after the activity is gone.
        mCountDownTimer?.cancel()
    }

    private fun initViewModel() {
        // The observer is bound to this activity's lifecycle, and all responses, for resend and
        // for submit, share this one stream.
        viewModel = ViewModelProvider(this).get(PinVerificationViewModel::class.java)
        viewModel.apiResponseResponse.observe(this, Observer {
            consumeResponse(it)
        })
    }

    private fun initListeners() {

        // Both clicks go through onClick, which tells them apart by view id.
        ivGreenButtonView.setOnClickListener(this)
        tvResendCode.setOnClickListener(this)

        pinView.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                Log.d("TextWatcher", "")
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                Log.d("TextWatcher", "")
            }

            override fun afterTextChanged(editable: Editable?) {
                // Four characters match the four cells sized in initView; reaching them only hides
                // the keyboard, and the user still has to tap the button to submit.
                if(editable?.length!! > 3) {
                    hideKeyBoard()
                }
                Log.d("TextWatcher", "")
            }
        })

    }

    // Routes each state of a request to the views, using requestType to tell resend outcomes from
    // submit outcomes.
    private fun consumeResponse(apiResponse: ApiResponse) {
        Log.d("ApiTesting", "consumeResponse " + apiResponse.requestType + " " + apiResponse.status)
        when (apiResponse.status) {

            Status.LOADING -> {
                // Disables resend while the request is in flight; on success the restarted
                // countdown keeps it disabled, and a failure or error enables it again.
                if(apiResponse.requestType == "resend_otp"){
                    tvResendCode.isEnabled = false
                }
                showProgressBar()
            }

            Status.SUCCESS -> {
                hideProgressBar()
                if (apiResponse.requestType == "resend_otp") {
                    startCountdownTimer()
                    notifyLongMessage((apiResponse.data as CommonResponse).message)

                } else if (apiResponse.requestType == "submit_otp_login") {
                    Log.d("ApiTesting", "REQUEST_TYPE_SUBMIT_OTP_LOGIN")
                    // For submit_otp_login the success data must be a PinVerificationResponse, or
                    // this cast throws.
                    pinVerificationResponse = (apiResponse.data as PinVerificationResponse)
                    // When userSignUpData is null, nothing is stored and the user stays on this
                    // screen.
                    pinVerificationResponse.userSignUpData?.let {
                        storeRegistrationUserInfo(it)
                        navigateToRegistrationSuccessActivity()
                    }
                }
            }

            Status.FAILED -> {
                hideProgressBar()
                Log.d("ApiTesting", "ApiFailure Happened  Here")
                apiResponse.message?.let { notifyLongMessage(it) }
                // A refused resend gives the control back, so another code can be asked for.
                if (apiResponse.requestType == "resend_otp") tvResendCode.isEnabled = true

                // Only submit failures with a body get error-code handling; the message alone is
                // shown for the rest.
                if (apiResponse.requestType == "submit_otp_login") {
                    if (apiResponse.data != null) {
                        handleApiFailureResponse(apiResponse.data as CommonResponse)
                    }
                }
            }

            // Unlike FAILED, this branch does no error-code handling; it shows the message and
            // restores resend.
            Status.ERROR -> {
                hideProgressBar()
                apiResponse.message?.let { notifyLongMessage(it) }
                if (apiResponse.requestType == "resend_otp") tvResendCode.isEnabled = true
            }
        }
    }

    // Marks the user as logged in and past onboarding, then copies the profile fields; a null
    // field is not written, so any value already stored under that key stays.
    private fun storeRegistrationUserInfo(userSignUpData: UserSignUpData) {

        AppPreference.setBoolean("ON_BOARDING_SCREENS_ARE_SHOWN", true)
        AppPreference.setString("USER_ID", userSignUpData.userId.toString())
        AppPreference.setString("SESSION_KEY", userSignUpData.sessionKey)
        AppPreference.setBoolean("IS_LOGIN", true)

        userSignUpData.img?.let {
            AppPreference.setString("USER_LOGIN_INFO_IMAGE", it)
        }

        userSignUpData.fullName?.let {
            AppPreference.setString("USER_LOGIN_INFO_FULL_NAME", it)
        }

        userSignUpData.mobile?.let {
            AppPreference.setString("USER_LOGIN_INFO_CONTACT", it)
        }

        userSignUpData.email?.let {
            AppPreference.setString("USER_LOGIN_INFO_EMAIL", it.toString())
        }

        userSignUpData.mobileVerified?.let {
            Log.d("ApiTesting", "mobileVerified Here:  $it")
            AppPreference.setInteger(
                "USER_LOGIN_INFO_CONTACT_VERIFIED", it
            )
        }

        userSignUpData.emailVerified?.let {
            AppPreference.setInteger(
                "USER_LOGIN_INFO_EMAIL_VERIFIED", it
            )
        }
    }

    private fun navigateToRegistrationSuccessActivity() {
        Log.d("ApiTesting", "navigateToRegistrationSuccessActivity")
        val intent = RegistrationSuccessActivity.getStarterIntent(this)

        // The assignment on the next line replaces every flag set before it, so only CLEAR_TASK
        // and NEW_TASK apply; together they leave the new screen as the task's only activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK

        startActivity(intent)
        finish()
    }

    // Any code other than 601 leaves the user on this screen with the message the FAILED branch
    // already showed.
    private fun handleApiFailureResponse(commonResponse: CommonResponse) {
        // 601: the user must sign in instead
        if (commonResponse.error_code == 601) {

            navigateToSignInActivity(userName)
        }

    }

    private fun navigateToSignInActivity(username: String) {

        // Passes the entered user name on to the sign-in screen.
        val intent = SignInActivity.getStarterIntent(this, username)

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // As in the success navigation, the task is cleared so back can't return to this screen.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK

        startActivity(intent)
        finish()
    }

    private fun showProgressBar() {
        progress_circular.visibility = View.VISIBLE
    }

    private fun hideProgressBar() {
        progress_circular.visibility = View.GONE
    }

    override fun onClick(v: View?) {

        when (v?.id) {
            // Tapping the button only validates; the request is sent from validateInputs once all
            // checks pass.
            R.id.ivGreenButtonView -> {
                Log.d("ApiTesting", "ImeiNo1: $mImeiNo")
                validateInputs()
            }

            R.id.tvResendCode -> {
                resendOtpNow()
            }
        }
    }

    private fun resendOtpNow() {
        hideKeyBoard()
        // Unlike submission, resend makes no isOnline check here.
        val token = deviceToken!!
        val currentLocale = LocaleHelper.getLanguage(application)
        val apiUrl = "http://localhost/v1/" + currentLocale + "/registration/resend_otp"

        // Requires mImeiNo to be filled already; resend stays disabled until the countdown ends,
        // which gives requestImeiNo time to run.
        viewModel.resendOtpRequest(
            apiUrl,
            token,
            userName,
            userID,
            mImeiNo!!
        )
    }

    private fun validateInputs(): Boolean {
        hideKeyBoard()
        // Trimmed, so a code typed with spaces around it is still accepted.
        otp = pinView.text?.trim().toString()

        if (otp.isEmpty()) {

            notifyLongMessage(getString(R.string.enter_pin))
            return false
        }

        // If the identifier isn't ready, the code asks for it again and returns; the user must tap
        // once more, because nothing submits automatically when it arrives.
        if (mImeiNo.isNullOrEmpty()) {
            requestImeiNo()
            return false
        }

        otpVerificationRequest()
        return true
    }

    private fun otpVerificationRequest() {
        if (isOnline()) {
            hideSnackBarWhenNetAvailable()
            val token = deviceToken!!
            Log.d("ApiTesting", "ImeiNo2: $mImeiNo")

            val currentLocale = LocaleHelper.getLanguage(application)
            val apiUrl = "http://localhost/v1/" + currentLocale + "/registration/submit_otp_login"

            // The constant marks this request as coming from verification for a new sign-up.
            viewModel.sendOtpVerificationRequest(
                apiUrl,
                "PIN_VERIFICATION_TO_NEW_SIGN_UP", // API Type Constant
                token,
                userName,
                userID,
                otp,
                mImeiNo!!
            )
        } else {
            // Nothing is sent while offline; the user has to tap again after the connection
            // returns.
            showSnackBarWhenNetworkNotAvailable(parentLayout)
        }
    }

    // Fetch device imei
    @SuppressLint("MissingPermission", "HardwareIds")
    private fun requestImeiNo() {
        // Below Android M, permissions are granted at install time, so the ID is read directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Whether the permission is granted or denied, getIMEI runs, and it picks between the
            // hardware ID and the device token.
            Dexter.withContext(this)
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
                        getIMEI()
                    }

                    override fun onPermissionRationaleShouldBeShown(
                        permission: PermissionRequest, token: PermissionToken
                    ) {
                        // Continuing without a custom rationale shows the system dialog again.
                        token.continuePermissionRequest()
                    }
                }).check()
        } else {
            getIMEI()
        }
    }

    @SuppressLint("MissingPermission", "HardwareIds")
    private fun getIMEI() {
        try {
            val telephonyManager = (getSystemService(Context.TELEPHONY_SERVICE)) as TelephonyManager
            // The permission is checked again here because getIMEI is also reached from the denied
            // callback and from the pre-M path.
            if (ActivityCompat.checkSelfPermission(
                    this,
                    Manifest.permission.READ_PHONE_STATE
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                // Without the permission the device token stands in for the IMEI
                mImeiNo = deviceToken!!
                // Saved so that the next launch starts with a value in mImeiNo.
                AppPreference.setString("IMEI_NO", mImeiNo)
                return
            }

            // The imei property exists from Android O; older releases use deviceId. If either read
            // throws, the catch below uses the device token; if it gives null (a device without a
            // modem), the device token is used too.
            mImeiNo = (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                telephonyManager.imei
            } else {
                telephonyManager.deviceId
            }) ?: deviceToken
            // A null result was already replaced by the device token, so this stores whichever
            // value was chosen.
            AppPreference.setString("IMEI_NO", mImeiNo)
        } catch (e: Exception) {
            // Any read failure, such as a security exception, falls back to the same device token.
            mImeiNo = deviceToken!!
            AppPreference.setString("IMEI_NO", mImeiNo)
            e.printStackTrace()
        }
    }

    companion object {
        const val EXTRAS_USER_NAME = "USER_NAME"
        const val EXTRAS_USER_ID = "USER_ID"
        const val EXTRAS_USER_NAME_TYPE = "USER_NAME_TYPE"

        const val USER_NAME_TYPE_MOBILE_NO = "MOBILE_NO"
        const val USER_NAME_TYPE_EMAIL = "EMAIL"

        /**
         * Builds the only intent this screen reads; userNameType should be one of the two
         * constants above, or the indication text is left at its default.
         */
        fun getStarterIntent(
            context: Context,
            userName: String,
            userID: String,
            userNameType: String
        ): Intent {
            val starter = Intent(context, PinVerificationActivity::class.java)
            starter.putExtra(EXTRAS_USER_NAME, userName)
            starter.putExtra(EXTRAS_USER_ID, userID)
            starter.putExtra(EXTRAS_USER_NAME_TYPE, userNameType)
            return starter
        }
    }
}
