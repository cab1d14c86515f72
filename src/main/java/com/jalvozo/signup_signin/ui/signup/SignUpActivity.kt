/*
 * Registers a new account from a name, an email-or-phone field and a password, and signs users in
 * through Facebook, Google or LinkedIn. The form path runs validateInputs, then signUpNow, then
 * SignUpViewModel; the social paths first settle mImeiNo, then fetch a profile, build a
 * SocialMedia object and pass it to the same view model. Both kinds of request report back through
 * the single registrationResponse LiveData, and consumeResponse tells them apart by status and
 * requestType. A successful social login is saved to AppPreference and then routes to country
 * selection, skill selection or home, depending on the saved flags. LinkedIn uses two chained
 * AsyncTasks, the profile request and then the email request, which share the token and the name
 * and id fields on the activity.
 */
package com.jalvozo.signup_signin.ui.signup

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.telephony.TelephonyManager
import android.text.Spannable
import android.util.Log
import android.view.View
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.jalvozo.root.BaseActivity
import com.jalvozo.root.data.ApiResponse
import com.jalvozo.root.data.CommonResponse
import com.jalvozo.root.data.SocialMedia
import com.jalvozo.root.data.Status
import com.jalvozo.root.module_navigation.Actions
import com.jalvozo.root.preference.AppPreference
import com.jalvozo.root.utils.CustomSpannable
import com.jalvozo.root.utils.CustomType
import com.jalvozo.root.utils.EmailCheck
import com.jalvozo.root.utils.LocaleHelper
import com.jalvozo.signup_signin.R
import com.jalvozo.signup_signin.data.RegistrationResponse
import com.jalvozo.signup_signin.data.UserSocialLoginData
import com.jalvozo.signup_signin.data.facebook_signin.SocialLoginData
import com.jalvozo.signup_signin.ui.forgot_password.ForgotPasswordActivity
import com.jalvozo.signup_signin.ui.linkedin.LinkedInActivity
import com.jalvozo.signup_signin.ui.otp.PinVerificationActivity
import com.jalvozo.signup_signin.ui.privacy_policy.ViewInWebViewActivity
import com.jalvozo.signup_signin.ui.signin.SignInActivity
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task
import com.gun0912.tedpermission.PermissionListener
import com.gun0912.tedpermission.normal.TedPermission
import kotlinx.android.synthetic.main.activity_sign_up.*
import org.json.JSONException
import org.json.JSONObject
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.net.URL
import javax.net.ssl.HttpsURLConnection

/**
 *
 * SignUp Activity
 *
 * */

class SignUpActivity : BaseActivity(), View.OnClickListener {
    /**
     * Assigned in initViewModel during onCreate, before any listener is attached, so every click
     * handler can reach it.
     */
    private lateinit var viewModel: SignUpViewModel

    /**
     * Set by validateInputs from the trimmed email-or-phone field. handleErrorResponse reads it
     * for error 601, which only follows a sign-up request started from validateInputs.
     */
    private lateinit var userName: String
    /**
     * Written only when isUserNameValid returns true, as "MOBILE_NO" for numeric input or "EMAIL".
     * It is forwarded to PinVerificationActivity after a successful registration.
     */
    private lateinit var userNameType: String
    /**
     * Device identifier sent with social login requests. getIMEI or a permission-denied callback
     * sets it before any social request is sent, and it falls back to the stored FCM token when
     * the phone identifier is unavailable.
     */
    private lateinit var mImeiNo: String

    /**
     * Read lazily from AppPreference. Call sites unwrap it with !!, so a stored FCM token must
     * exist before sign-up or social login runs.
     */
    private val deviceToken: String? by lazy { AppPreference.getString("FCM_DEVICE_TOKEN") }

    /**
     * Created in initFacebookComponents during onCreate; onActivityResult passes every result to
     * it so the Facebook login callback fires.
     */
    private var callbackManager: CallbackManager? = null
    /**
     * linkedInId and linkedInName are filled by GetProfileRequestAsyncTask and read later by
     * GetEmailRequestAsyncTask when it builds the SocialMedia object.
     */
    private var linkedInId: String = ""
    private var linkedInName: String = ""
    /**
     * Bearer token placed in the Authorization header of both LinkedIn requests; it must be set
     * before either task runs.
     */
    private var oauthAccessToken: String? = ""

    /**
     * Requesting email and id makes the account returned to handleSignInResult carry the fields it
     * copies into SocialMedia.
     */
    private val googleSignInClient: GoogleSignInClient by lazy {
        val options =
            GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestId()
                .build()
        GoogleSignIn.getClient(this, options)
    }

    /**
     * Order matters here: the layout must be inflated before the views are touched, and the view
     * model and Facebook callback manager exist before initListeners lets clicks reach code that
     * uses them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign_up)
        initStatusBar()
        initView()
        initViewModel()
        initFacebookComponents()
        initListeners()
    }

    /**
     * Runs on every return to the screen, so the language highlight and header size match the
     * locale, including in the fresh instance that setLanguage starts.
     */
    override fun onResume() {
        super.onResume()
        setSelectedLanguage()
        clearInputFocus()
    }

    private fun clearInputFocus() {
        etName.clearFocus()
        etEmailOrPhoneNumber.clearFocus()
        etPassword.clearFocus()
    }

    private fun initView() {
        // Prefills the email-or-phone field when another screen passed a user name through
        // getStarterIntent. Because isUserNameValid is called, the error text and userNameType are
        // also set here.
        if (intent.hasExtra(EXTRAS_USER_NAME)) {
            intent.getStringExtra(EXTRAS_USER_NAME)?.let {
                etEmailOrPhoneNumber.setText(it)
                if (isUserNameValid(it)) {
                    etEmailOrPhoneNumber.setCompoundDrawablesRelativeWithIntrinsicBounds(
                        null,
                        null,
                        ContextCompat.getDrawable(this, R.drawable.ic_tick_edit_text),
                        null
                    )
                } else {
                    etEmailOrPhoneNumber.setCompoundDrawablesRelativeWithIntrinsicBounds(
                        null,
                        null,
                        null,
                        null
                    )
                }
            }
        }

        initLoginButtonColor()
    }

    /**
     * Builds the styled "already have account" text through CustomSpannable and puts it on the
     * sign-in link.
     */
    private fun initLoginButtonColor() {
        val already_have_account = this@SignUpActivity
            .getString(R.string.already_have_account)

        val sb: Spannable = CustomSpannable
            .convertToSpanDifferentFont(this@SignUpActivity, already_have_account)

        tvSignIn.text = sb

    }

    /**
     * The view model is scoped to this activity, and the observer is tied to its lifecycle, so
     * responses are delivered only while the screen is started. Sign-up and social login results
     * both arrive through this one observer.
     */
    private fun initViewModel() {
        viewModel = ViewModelProvider(this).get(SignUpViewModel::class.java)


        viewModel.registrationResponse.observe(
            this, Observer<ApiResponse> {
                consumeResponse(it)
            }
        )
    }

    private fun initListeners() {
        ivFacebookSignIn.setOnClickListener(this)
        ivGoogleSignIn.setOnClickListener(this)
        ivLinkedInSignIn.setOnClickListener(this)
        ivGreenButtonView.setOnClickListener(this)
        tvSignIn.setOnClickListener(this)
        tvPrivacyPolicy.setOnClickListener(this)
        tvLanguageBengali.setOnClickListener(this)
        tvLanguageEnglish.setOnClickListener(this)
    }


    /**
     * Stores the session first and then reads the flags back from AppPreference, so the routing
     * uses the values just saved. For example, countrySelected 1 with jobSelected 0 goes to skill
     * selection, while countrySelected 0 goes to country selection whatever the job flag is.
     */
    private fun onSuccessfulSocialLogin(socialLoginData: SocialLoginData) {

        storeSocialLoginInfo(socialLoginData)

        //Checkup if Country is Selected or Not for this user

        val countrySelected = AppPreference.getInteger("USER_LOGIN_INFO_COUNTRY_SELECTED")

        //Yes, Country is Selected and Stored,
        // now need to checkup if JOB/SKILL is selected or not for this User

        //Checkup if SKILL is Selected or Not for this User
        if (countrySelected == 1) {

            // Checked only after a country is known; only the value 1 counts as selected.
            val skillSelected = AppPreference.getInteger("USER_LOGIN_INFO_JOB_SELECTED")

            //JOB/SKILL is selected and stored,
            // so, navigate user to HomeMenuActivity

            if (skillSelected == 1) {
                navigateToHomeActivity()
            } else {
                //Navigate to SelectSkillsActivity

                navigateToSelectSkillsActivity()
            }


        } else {

            /*
                * Country is not selected for this user,
                navigate to SelectCountryActivity*/
            navigateToSelectCountriesActivity()
        }

    }

    /**
     * Marks onboarding as shown and the user as logged in, then copies each field of the server
     * response into AppPreference. The session key is written under both "SESSION_KEY" and
     * "USER_LOGIN_INFO_SESSION_KEY".
     */
    private fun storeSocialLoginInfo(socialLoginData: SocialLoginData) {

        AppPreference.setBoolean("ON_BOARDING_SCREENS_ARE_SHOWN", true)
        AppPreference.setBoolean("IS_LOGIN", true)

        AppPreference.setString("USER_ID", socialLoginData.userId.toString())
        AppPreference.setString("SESSION_KEY", socialLoginData.sessionKey)
        AppPreference.setString(
            "USER_LOGIN_INFO_USER_SOCIAL_LOGIN_ID",
            socialLoginData.loginId
        )
        AppPreference.setInteger(
            "USER_LOGIN_INFO_COUNTRY_SELECTED",
            socialLoginData.countrySelected
        )
        AppPreference.setInteger(
            "USER_LOGIN_INFO_JOB_SELECTED",
            socialLoginData.jobSelected
        )
        AppPreference.setString("USER_LOGIN_INFO_FULL_NAME", socialLoginData.fullName)
        AppPreference.setString(
            "USER_LOGIN_INFO_IMAGE",
            socialLoginData.img
        )
        AppPreference.setString("USER_LOGIN_INFO_CONTACT", socialLoginData.mobile)
        AppPreference.setString("USER_LOGIN_INFO_EMAIL", socialLoginData.email)

        AppPreference.setInteger(
            "USER_LOGIN_INFO_EMAIL_VERIFIED",
            socialLoginData.emailVerified
        )
        AppPreference.setInteger(
            "USER_LOGIN_INFO_CONTACT_VERIFIED",
            socialLoginData.mobileVerified
        )
        AppPreference.setString(
            "USER_LOGIN_INFO_SESSION_KEY",
            socialLoginData.sessionKey
        )

        AppPreference.setBoolean(
            "USER_LOGIN_INFO_HAS_PASSWORD",
            socialLoginData.hasPassword
        )

        AppPreference.setInteger(
            "USER_LOGIN_INFO_STATUS",
            socialLoginData.status
        )
    }

    /**
     * Dispatches first on status and then on requestType. The casts depend on the view model
     * pairing each case with one data type: a sign_up success carries RegistrationResponse and a
     * failure CommonResponse, while a social_media_login success carries SocialLoginData and a
     * failure UserSocialLoginData. Other request types fall through without action.
     */
    private fun consumeResponse(apiResponse: ApiResponse) {
        Log.d("ApiTesting", "consumeResponse")
        when (apiResponse.status) {

            Status.LOADING -> {
                showProgressBar()
            }

            Status.SUCCESS -> {

                hideProgressBar()

                if (apiResponse.requestType.equals("sign_up")) {
                    (apiResponse.data as RegistrationResponse).let {
                        Log.d("ApiResponse",
                        "UserId: ${it.pinData.user_id}" +
                        " UserName: ${it.pinData.username}")
                        navigateToPinVerificationActivity(it)
                    }
                } else if (apiResponse.requestType.equals("social_media_login")) {
                    (apiResponse.data as SocialLoginData).let {
                        Log.d("ApiTesting", "successResponse ${it.userId}")

                        onSuccessfulSocialLogin(it)
                    }
                }


            }

            // FAILED means the server answered with an error code; handling for each code lives in
            // handleErrorResponse and handleSocialMediaLoginError.
            Status.FAILED -> {

                hideProgressBar()

                if (apiResponse.requestType.equals("sign_up")) {
                    handleErrorResponse((apiResponse.data as CommonResponse))
                } else if (apiResponse.requestType.equals("social_media_login")) {
                    handleSocialMediaLoginError(apiResponse.data as UserSocialLoginData)
                }
            }

            // ERROR only hides the spinner and shows the message when one is present; no
            // navigation follows.
            Status.ERROR -> {
                hideProgressBar()
                apiResponse.message?.let { notifyLongMessage(it) }
            }

            else -> {
            }
        }
    }

    private fun showProgressBar() {
        Log.d("ProgressBarTest", "ShowProgressBar")
        progressCircular.apply {
            visibility = View.VISIBLE
        }
    }

    private fun hideProgressBar() {
        progressCircular.apply {
            visibility = View.GONE
        }
    }

    /**
     * Routes taps from the views registered in initListeners by id; a null view matches no branch.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivFacebookSignIn -> {
                requestFaceBookSignIn()
            }

            R.id.ivGoogleSignIn -> {
                requestGoogleSignIn()
            }

            R.id.ivLinkedInSignIn -> {
                requestLinkedInSignIn()
            }

            R.id.ivGreenButtonView -> {
                validateInputs()
            }

            R.id.tvSignIn -> {
                navigateToSignInActivity()
            }

            R.id.tvPrivacyPolicy -> {
                navigateToPrivacyPolicyActivity()
            }


            // Only switches when Bengali is not already the current language, so tapping the
            // active language does not restart the screen.
            R.id.tvLanguageBengali -> {
                val language: String = LocaleHelper.getLanguage(this)
                if (!language.contentEquals("bn")) {
                    setLanguage("bn")
                    toggleLanguageSettingsView("bn")
                }
            }
            R.id.tvLanguageEnglish -> {
                val language: String = LocaleHelper.getLanguage(this)
                if (!language.contentEquals("en")) {
                    setLanguage("en")
                    toggleLanguageSettingsView("en")
                }
            }

        }

    }

    /**
     * Any value other than "bn" styles English as selected. setBackgroundResource(0) removes the
     * highlight shape from the language that is not selected.
     */
    private fun toggleLanguageSettingsView(language: String) {
        if (language == "bn") {
            tvLanguageBengali.setTextColor(ContextCompat.getColor(applicationContext, R.color.primary_color))
            tvLanguageBengali.setBackgroundResource(R.drawable.shape_selected_language_bg)

            tvLanguageEnglish.setTextColor(ContextCompat.getColor(applicationContext, R.color.sub_title_text_color))
            tvLanguageEnglish.setBackgroundResource(0)
        } else {
            tvLanguageBengali.setTextColor(ContextCompat.getColor(applicationContext, R.color.sub_title_text_color))
            tvLanguageBengali.setBackgroundResource(0)

            tvLanguageEnglish.setTextColor(ContextCompat.getColor(applicationContext, R.color.primary_color))
            tvLanguageEnglish.setBackgroundResource(R.drawable.shape_selected_language_bg)
        }
    }

    /**
     * Header text is 25 for Bengali and 30 otherwise. Exceptions are printed rather than rethrown,
     * so a locale lookup failure leaves the default styling in place.
     */
    private fun setSelectedLanguage() {
        try {
            val language: String = LocaleHelper.getLanguage(this)
            if (language.contentEquals("bn")) {
                toggleLanguageSettingsView("bn")
                tvCreateAccountText.textSize = 25f
            } else {
                toggleLanguageSettingsView("en")
                tvCreateAccountText.textSize = 30f
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Saves the locale through LocaleHelper, then starts a new SignUpActivity and finishes this
     * one so resources are loaded again in the new language. The new intent carries no extras, so
     * the prefilled user name and any typed text are not kept.
     */
    private fun setLanguage(language: String) {
        Log.d("LanguageTest", "App Lan: $language")
        LocaleHelper.setLocale(
            this@SignUpActivity, language
        )
        val intent = Intent(
            this, SignUpActivity::class.java
        )
        startActivity(intent)
        finish()
    }

    /**
     * Runs all three validators before checking the combined result, so each field shows its own
     * error on a single tap. Only the name and user-name fields get a tick icon. For example, a
     * name of "Al" shows the length error, and nothing is sent.
     */
    private fun validateInputs() {
        hideKeyBoard()
        val fullName: String = etName.text?.trim().toString()
        userName = etEmailOrPhoneNumber.text?.trim().toString()
        val password: String = etPassword.text?.trim().toString()

        val validFullName: Boolean = isFullNameValid(fullName)

        if (validFullName) {
            etName.setCompoundDrawablesRelativeWithIntrinsicBounds(
                null,
                null,
                ContextCompat.getDrawable(this, R.drawable.ic_tick_edit_text),
                null
            )
        } else {
            etName.setCompoundDrawablesRelativeWithIntrinsicBounds(
                null,
                null,
                null,
                null
            )
        }


        // Valid input also sets userNameType as a side effect, which the later PIN screen needs.
        val validUserName: Boolean = isUserNameValid(userName)

        if (validUserName) {
            etEmailOrPhoneNumber.setCompoundDrawablesRelativeWithIntrinsicBounds(
                null,
                null,
                ContextCompat.getDrawable(this, R.drawable.ic_tick_edit_text),
                null
            )
        } else {
            etEmailOrPhoneNumber.setCompoundDrawablesRelativeWithIntrinsicBounds(
                null,
                null,
                null,
                null
            )
        }
        val validPassword: Boolean = isPasswordValid(password)

        if (validFullName && validUserName && validPassword) {
            // Sends only when all three fields pass; deviceToken must be present at this point.
            signUpNow(deviceToken!!, userName, fullName, password)
        }
    }

    /**
     * Input arrives already trimmed. Empty gives the required-field error, a length of 1 or 2
     * gives the name-length error, and anything else clears the error; "Al" fails and "Ali"
     * passes.
     */
    private fun isFullNameValid(fullName: String): Boolean {

        return if (fullName.isEmpty()) {
            tilName.error =
                getString(R.string.required_field)
            false
        } else if (fullName.length < 3) {//Name length must be at least three characters

            tilName.error =
                getString(R.string.name_length)
            false
        } else {
            tilName.error = null
            true
        }
    }

    /**
     * Checks run in order: empty, then numeric, then email. Input that isNumeric accepts is judged
     * only by isNumValid and never as an email. Each branch sets or clears the field's error, and
     * only the two passing branches set userNameType.
     */
    private fun isUserNameValid(userName: String): Boolean {

        return when {

            userName.isEmpty() -> {
                tilEmailOrPhoneNumber.error =
                    getString(R.string.required_field)
                false
            }

            isNumeric(userName) -> {
                if (isNumValid(userName)) {
                    userNameType = "MOBILE_NO"
                    tilEmailOrPhoneNumber.error = null
                    true
                } else {
                    tilEmailOrPhoneNumber.error = CustomType
                        .customTextInputLayoutErrorFontRegular(
                            this,
                            getString(R.string.invalid_mobile_no)
                        )
                    false
                }
            }

            !EmailCheck.isEmailValid(userName) -> {
                tilEmailOrPhoneNumber.error =
                    CustomType
                        .customTextInputLayoutErrorFontRegular(
                            this,
                            getString(R.string.invalid_email_address)
                        )
                false
            }

            else -> {
                userNameType = "EMAIL"
                tilEmailOrPhoneNumber.error = null
                true
            }
        }
    }

    /**
     * Requires at least four characters after trimming: "abc" fails with the four-digit message
     * and "abcd" passes.
     */
    private fun isPasswordValid(password: String): Boolean {

        return when {
            password.isEmpty() -> {
                tilPassword.error = getString(R.string.required_field)
                false
            }

            password.length < 4 -> {
                tilPassword.error = getString(R.string.password_at_least_four_digits)
                false
            }

            else -> {
                tilPassword.error = null
                true
            }
        }
    }

    /**
     * Only connectivity is checked here. When offline, a snackbar is shown on parentLayout and
     * nothing is sent. When online, the request goes to the view model, and its result comes back
     * through the registrationResponse observer.
     */
    private fun signUpNow(
        fcmToken: String,
        userName: String,
        fullName: String,
        password: String
    ) {
        if (isOnline()) {
            hideSnackBarWhenNetAvailable()

            viewModel.sendRegistrationRequest(
                fcmToken, userName, fullName, password
            )

        } else {
            /*
            * Network is not available*/
            showSnackBarWhenNetworkNotAvailable(parentLayout)
        }
    }

    /**
     * These three destinations finish this activity, so Back does not return to sign-up once a
     * social login has been stored.
     */
    private fun navigateToHomeActivity() {
        startActivity(
            Actions
                .navigateToHomeActivity(this)
        )
        finish()
    }

    private fun navigateToSelectCountriesActivity() {
        startActivity(
            Actions
                .navigateToSelectCountriesActivity(this)
        )
        finish()
    }

    private fun navigateToSelectSkillsActivity() {
        startActivity(
            Actions
                .navigateToSelectSkillsActivity(this)
        )
        finish()
    }

    /**
     * With CLEAR_TOP, an existing SignInActivity in the task is brought forward and the screens
     * above it are removed; finish also closes this screen.
     */
    private fun navigateToSignInActivity() {
        val intent = Intent(this, SignInActivity::class.java).apply {
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        }
        startActivity(intent)
        finish()
    }

    /**
     * Used after error 601, passing the entered user name to SignInActivity's starter intent so
     * the sign-in screen opens with that name.
     */
    private fun navigateToSignInActivity(userName: String) {
        val intent = SignInActivity.getStarterIntent(this, userName)
            .apply {
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            }
        startActivity(intent)
        finish()
    }

    /**
     * Shows the server message and opens PIN entry with the returned user name, the user id as a
     * string and userNameType. This screen is not finished, so Back returns to the form.
     */
    private fun navigateToPinVerificationActivity(registrationResponse: RegistrationResponse) {
        notifyLongMessage(registrationResponse.message)

        startActivity(
            PinVerificationActivity.getStarterIntent(
                this,
                registrationResponse.pinData.username,
                registrationResponse.pinData.user_id.toString(),
                userNameType
            )
        )
    }

    /**
     * Hands ViewInWebViewActivity its type, title and page path through the "nType", "nTitle" and
     * "nPath" extras; the page path depends on whether the current language is Bengali.
     */
    private fun navigateToPrivacyPolicyActivity() {
        val intent = Intent(this, ViewInWebViewActivity::class.java)
        intent.putExtra("nType", "privacy")
        intent.putExtra("nTitle", resources.getString(R.string.privacy_policy_title))

        val language: String = LocaleHelper.getLanguage(this)
        if (language.contentEquals("bn")) {
            intent.putExtra("nPath", "http://203.0.113.10/migration-info/mi-policy_bn.php")
        } else {
            intent.putExtra("nPath", "http://203.0.113.10/migration-info/mi-policy.php")
        }
        startActivity(intent)
    }

    /**
     * Every error code shows the server message. Only 601 also leaves for the sign-in screen,
     * carrying the entered user name; for example, error_code 601 shows the message and then opens
     * sign-in prefilled.
     */
    private fun handleErrorResponse(commonResponse: CommonResponse) {
        when (commonResponse.error_code) {

            /** All these conditions handled below are FAILED cases */

            300, 302, 406, 500 -> {
                notifyLongMessage(commonResponse.message)
            }

            601 -> {
                notifyLongMessage(commonResponse.message)
                navigateToSignInActivity(userName)
            }

            602, 600 -> {
                notifyLongMessage(commonResponse.message)
            }

            else -> {
                notifyLongMessage(commonResponse.message)
            }
        }

    }

    /**
     * Must run before the first onActivityResult, which unwraps callbackManager with !!.
     */
    private fun initFacebookComponents() {
        callbackManager = CallbackManager.Factory.create()
    }

    /**
     * On Android 6 and above, READ_PHONE_STATE is requested at run time. Both outcomes continue to
     * Google sign-in: on grant getIMEI reads the device id, and on denial the FCM token becomes
     * mImeiNo. On older versions the permission is granted at install time, so getIMEI runs
     * directly.
     */
    private fun requestGoogleSignIn() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            TedPermission.create()
                .setPermissionListener(object : PermissionListener {
                    override fun onPermissionGranted() {
                        getIMEI()
                        signInWithGoogle()
                    }

                    override fun onPermissionDenied(deniedPermissions: List<String>) {
                        mImeiNo = deviceToken!!
                        signInWithGoogle()
                    }
                })
                .setDeniedMessage(getString(R.string.permission_alert_message))
                .setPermissions(Manifest.permission.READ_PHONE_STATE)
                .check()
        } else {
            /*we have read phone state permission as well by default*/
            getIMEI()
            signInWithGoogle()
        }
    }

    /**
     * Opens the Google account picker when online; the chosen account comes back to
     * onActivityResult under googleSignInRequestCode.
     */
    private fun signInWithGoogle() {
        if (isOnline()) {
            hideSnackBarWhenNetAvailable()
            val signInIntent = googleSignInClient.signInIntent
            startActivityForResult(signInIntent, googleSignInRequestCode)
        } else {
            showSnackBarWhenNetworkNotAvailable(parentLayout)
        }
    }

    /**
     * Same permission pattern as Google: mImeiNo is set on every branch before the LinkedIn flow
     * can send a login request.
     */
    private fun requestLinkedInSignIn() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            TedPermission.create()
                .setPermissionListener(object : PermissionListener {
                    override fun onPermissionGranted() {
                        getIMEI()
                        signInWithLinkedIn()
                    }

                    override fun onPermissionDenied(deniedPermissions: List<String>) {
                        mImeiNo = deviceToken!!
                        signInWithLinkedIn()
                    }
                })
                .setDeniedMessage(getString(R.string.permission_alert_message))
                .setPermissions(Manifest.permission.READ_PHONE_STATE)
                .check()
        } else {
            getIMEI()
            signInWithLinkedIn()
        }
    }


    /**
     * A token saved in the "linkedin_user_info" preferences skips the LinkedIn login screen: it is
     * copied to oauthAccessToken and the profile task starts. Without a saved token,
     * LinkedInActivity opens, and its result is handled in onActivityResult under
     * linkedInSignInRequestCode.
     */
    private fun signInWithLinkedIn() {
        if (isOnline()) {
            hideSnackBarWhenNetAvailable()
            val preferences = getSharedPreferences("linkedin_user_info", Context.MODE_PRIVATE)
            val accessToken = preferences.getString("accessToken", null)

            if (accessToken != null) {
                showProgressBar()
                getProfileUrl(accessToken)
                oauthAccessToken = accessToken
                GetProfileRequestAsyncTask().execute(accessToken)
            } else {
                val intent = Intent(this, LinkedInActivity::class.java)
                startActivityForResult(intent, linkedInSignInRequestCode)
            }
        } else {
            /*
            * Network is not available*/
            showSnackBarWhenNetworkNotAvailable(parentLayout)
        }
    }

    /**
     * Joins profileURL, "?", the parameter name, "=" and the token; a token "abc" gives profileURL
     * followed by "?oauth2_access_token=abc".
     */
    private fun getProfileUrl(accessToken: String): String {
        return "$profileURL$questionMark$OAUTH_ACCESS_TOKEN_PARAM$EQUALS$accessToken"
    }

    /**
     * Same permission pattern as the other providers, but the network check happens here on each
     * branch, because signInWithFaceBook does not check connectivity itself.
     */
    private fun requestFaceBookSignIn() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            TedPermission.create()
                .setPermissionListener(object : PermissionListener {
                    override fun onPermissionGranted() {
                        getIMEI()
                        if (isOnline()) {
                            hideSnackBarWhenNetAvailable()
                            signInWithFaceBook()
                        } else {
                            showSnackBarWhenNetworkNotAvailable(parentLayout)
                        }
                    }

                    override fun onPermissionDenied(deniedPermissions: List<String>) {
                        mImeiNo = deviceToken!!
                        if (isOnline()) {
                            hideSnackBarWhenNetAvailable()
                            signInWithFaceBook()
                        } else {
                            showSnackBarWhenNetworkNotAvailable(parentLayout)
                        }
                    }
                })
                .setDeniedMessage(getString(R.string.permission_alert_message))
                .setPermissions(Manifest.permission.READ_PHONE_STATE)
                .check()
        } else {
            /*we have read phone state permission as well by default*/
            getIMEI()
            if (isOnline()) {
                hideSnackBarWhenNetAvailable()
                signInWithFaceBook()
            } else {
                showSnackBarWhenNetworkNotAvailable(parentLayout)
            }
        }
    }

    /**
     * With no current Facebook token, a login callback is registered that fetches the profile
     * after login succeeds. With a token, the profile is requested at once. In either case, login
     * is then started with the email and public_profile permissions, and its result reaches the
     * callback through callbackManager in onActivityResult.
     */
    private fun signInWithFaceBook() {
        Log.d("FaceBookLogin", "faceBookLogin")
        try {

            val accessToken = AccessToken.getCurrentAccessToken()

            if (accessToken == null) {
                LoginManager.getInstance()
                    .registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
                        // Runs after a fresh login; the Graph "me" request runs asynchronously,
                        // and its callback builds the SocialMedia object and sends it.
                        override fun onSuccess(result: LoginResult) {
                            //fetch the profile info of the freshly logged in user
                            val request =
                                GraphRequest.newMeRequest(result.accessToken) { obj, _ ->
                                    try {
                                        val socialMedia = SocialMedia()

                                        socialMedia.social_media = "facebook"
                                        // getString throws JSONException when a field is absent,
                                        // for example when no email was shared. The catch below
                                        // only prints it, so no request is sent and no spinner is
                                        // shown.
                                        socialMedia.social_id = obj.getString("id")
                                        socialMedia.email = obj.getString("email")
                                        socialMedia.full_name = obj.getString("name")

                                        showProgressBar()
                                        sendSocialMediaLoginRequestNow(socialMedia)
                                    } catch (e: JSONException) {
                                        e.printStackTrace()
                                    }
                                }

                            val bundle = Bundle()
                            // Restricts the Graph response to these fields; only id, email and
                            // name are read.
                            bundle.putString("fields", "id,name,email,link")
                            request.parameters = bundle
                            request.executeAsync()
                        }

                        // Cancel and error are only logged, so the screen stays as it was with no
                        // message to the user.
                        override fun onCancel() {
                            Log.d("FaceBookLogin", "onCancel")
                        }

                        override fun onError(error: FacebookException) {
                            error.printStackTrace()
                        }
                    })
            } else {
                //user is already logged in
                //get his/her profile info via SDK
                val request =
                    GraphRequest.newMeRequest(accessToken) { obj, _ ->
                        try {
                            // Same extraction as the fresh-login path, applied to the already
                            // valid token; a missing field ends in the JSONException catch without
                            // sending anything.
                            val socialId = obj.getString("id")
                            val userName = obj.getString("name")
                            val email = obj.getString("email")
                            /** setup social media object */
                            val socialMedia = SocialMedia()

                            socialMedia.social_media = "facebook"
                            socialMedia.social_id = socialId
                            socialMedia.email = email
                            socialMedia.full_name = userName

                            showProgressBar()
                            sendSocialMediaLoginRequestNow(socialMedia)

                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }

                    }

                val bundle = Bundle()
                bundle.putString("fields", "id,name,email,link")
                request.parameters = bundle
                request.executeAsync()
            }

            // Starts the Facebook login; any exception from this block is printed and swallowed.
            LoginManager.getInstance()
                .logInWithReadPermissions(this, listOf("email", "public_profile"))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Every result is first passed to the Facebook callback manager, whatever its request code.
     * Google and LinkedIn results are then picked out by their own request codes, and results that
     * are not RESULT_OK are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        callbackManager!!.onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == googleSignInRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                Log.d("ApiTesting", "onActivityResult googleSignInRequest")
                // Turns the returned intent into a task whose getResult either yields the account
                // or throws ApiException inside handleSignInResult.
                val task = GoogleSignIn.getSignedInAccountFromIntent(data)
                handleSignInResult(task)
            }
        } else if (requestCode == linkedInSignInRequestCode) {
            Log.d("ApiTesting", "onActivityResult linkedInSignIn 1 ")
            if (resultCode == Activity.RESULT_OK) {
                Log.d("ApiTesting", "onActivityResult linkedInSignIn 2")

                // The LinkedIn token is read from the "linkedin_user_info" preferences, not from
                // the result intent, and is copied to oauthAccessToken, which both tasks use for
                // authorization.
                val preferences = getSharedPreferences("linkedin_user_info", Context.MODE_PRIVATE)
                val accessToken = preferences.getString("accessToken", null)
                oauthAccessToken = accessToken

                if (accessToken != null) {
                    showProgressBar()
                    val profileUrl = getProfileUrl(accessToken)
                    // The profile URL goes in as the task parameter; doInBackground only checks
                    // that a parameter is present before requesting the companion profileUrl.
                    GetProfileRequestAsyncTask().execute(profileUrl)
                }
            }
        }
    }

    /**
     * getResult throws ApiException when Google sign-in failed; that is caught and printed, and no
     * request follows. On success the account's id, email and display name, which the client
     * options requested, fill the SocialMedia object.
     */
    private fun handleSignInResult(completedTask: Task<GoogleSignInAccount>) {
        try {
            val account: GoogleSignInAccount? =
                completedTask.getResult(ApiException::class.java)


            /** setup social media object */
            val socialMedia = SocialMedia()
            socialMedia.social_media = "google"
            socialMedia.social_id = account?.id!!

            socialMedia.email = account.email!!
            socialMedia.full_name = account.displayName!!

            showProgressBar()

            Log.d(
                "ApiTesting",
                "handleSignInResult social_id: ${account.id!!} email: ${account.email!!} fullName: ${account.displayName!!}"
            )

            sendSocialMediaLoginRequestNow(socialMedia)

        } catch (e: ApiException) {
            e.printStackTrace()
        }

    }

    /**
     * Handles a FAILED social login. 404 and 406 show the server message, 500 shows a fixed
     * no-connection text, and 606 shows the message and opens password recovery with the social
     * email. 601 and 602 are treated as success when a socialLoginResponse is present, and then
     * continue as a normal login.
     */
    private fun handleSocialMediaLoginError(userSocialLoginData: UserSocialLoginData) {
        Log.d("ApiTesting", "handleSocialMediaLoginError")

        val commonResponse: CommonResponse = userSocialLoginData.commonResponse

        when (commonResponse.error_code) {

            /** All these conditions handled below are FAILED cases */

            404, 406 -> {
                notifyLongMessage(commonResponse.message)
            }

            500 -> {
                notifyLongMessage("No Internet connection available")
            }

            606 -> {
                notifyLongMessage(commonResponse.message)
                startActivity(
                    ForgotPasswordActivity
                        .getStarterIntent(this, userSocialLoginData.socialMedia.email)
                )
            }

            /** All these conditions handled below are SUCCESS cases */

            602, 601 -> {

                // When socialLoginResponse is null for 601 or 602, nothing happens and no message
                // is shown.
                userSocialLoginData.socialLoginResponse?.let {
                    onSuccessfulSocialLogin(it.socialLoginData)
                }

            }

            else -> {
                notifyLongMessage(commonResponse.message)
            }
        }
    }

    /**
     * Requires deviceToken and mImeiNo; each of the three social flows sets mImeiNo before it can
     * reach this call.
     */
    private fun sendSocialMediaLoginRequestNow(socialMedia: SocialMedia) {
        viewModel.sendSocialLoginRequest(deviceToken!!, mImeiNo, socialMedia)
    }

    /**
     * mImeiNo is set on every exit: the FCM token without permission, the device id when it is
     * readable, and the FCM token again if any exception occurs. Android 8 and above use imei, and
     * older versions use deviceId.
     */
    private fun getIMEI() {

        try {

            val telephonyService: TelephonyManager =
                getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

            val deviceId: String

            // Checked again here because the pre-Android 6 path and the grant callback both call
            // this method without passing the permission state.
            if (ActivityCompat.checkSelfPermission(
                    this,
                    Manifest.permission.READ_PHONE_STATE
                )
                != PackageManager.PERMISSION_GRANTED
            ) {
                mImeiNo = deviceToken!!
                return
            }

            deviceId = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                telephonyService.imei
            } else {
                telephonyService.deviceId
            }

            mImeiNo = deviceId

        } catch (e: Exception) {
            mImeiNo = deviceToken!!
            e.printStackTrace()
        }
    }


    /**
     * An inner class, so it can read oauthAccessToken and write linkedInId and linkedInName.
     * doInBackground performs a GET on the companion profileUrl with bearer authorization and the
     * Rest.li 2.0.0 header, and returns the parsed JSON or null. onPostExecute runs on the main
     * thread and starts the email task once the profile parses.
     */
    inner class GetProfileRequestAsyncTask : AsyncTask<String?, Void?, JSONObject?>() {
        override fun onPreExecute() {
            /*Show progress bar while trying to hit the url*/
            showProgressBar()
        }

        override fun doInBackground(vararg params: String?): JSONObject? {
            var url: URL?
            val httpURLConnection: HttpsURLConnection
            var result: StringBuilder
            result = StringBuilder()
            // An empty parameter list returns null without any network call, which onPostExecute
            // treats as a failed request.
            if (params.isNotEmpty()) {
                try {
                    url = URL(profileUrl)
                    httpURLConnection = url.openConnection() as HttpsURLConnection
                    httpURLConnection.requestMethod = "GET"
                    httpURLConnection.setRequestProperty(
                        "Authorization",
                        "Bearer $oauthAccessToken"
                    )
                    httpURLConnection.setRequestProperty("cache-control", "no-cache")
                    httpURLConnection.setRequestProperty("X-Restli-Protocol-Version", "2.0.0")
                    val inputStream = httpURLConnection.inputStream
                    val bufferedReader = BufferedReader(
                        InputStreamReader(inputStream)
                    )
                    // Lines are joined without separators, which is harmless because the body is
                    // parsed as JSON.
                    var line = bufferedReader.readLine()
                    while (line != null) {
                        result.append(line)
                        line = bufferedReader.readLine()
                    }
                    return JSONObject(result.toString())
                } catch (ioException: IOException) {
                    // An HTTP error status makes inputStream throw an IOException, so a rejected
                    // token also ends here and the task returns null.
                    Log.e("ApiTesting", "GetProfileRequestAsyncTask Error Http response " + ioException.localizedMessage)
                } catch (e: JSONException) {
                    Log.e("ApiTesting", "GetProfileRequestAsyncTask Error Http response " + e.localizedMessage)
                }
            }
            return null
        }

        override fun onPostExecute(jsonObject: JSONObject?) {
            /*
            * Hide progress bar after successful retrieval of data*/
            hideProgressBar()

            var success = false

            if (jsonObject != null) {
                try {
                    Log.d("Complete json object", jsonObject.toString())
                    try {
                        val id = jsonObject.getString("id")
                        // Only the en_US localized names are read. For example, id "x",
                        // firstName.localized.en_US "Jane" and lastName.localized.en_US "Doe" give
                        // linkedInName "Jane Doe". A profile without en_US throws JSONException,
                        // and success stays false.
                        val localizedFirstName = jsonObject.getJSONObject("firstName")
                            .getJSONObject("localized").getString("en_US")
                        val localizedLastName = jsonObject.getJSONObject("lastName")
                            .getJSONObject("localized").getString("en_US")
                        linkedInId = id
                        linkedInName = "$localizedFirstName $localizedLastName"
                        success = true
                    } catch (je: JSONException) {
                        je.printStackTrace()
                        success = false
                    }
                } catch (e: Exception) {
                    Log.e("ApiTesting", "GetProfileRequestAsyncTask Error Parsing json " + e.localizedMessage)
                    success = false
                }
            } else {
                // The request failed, as with an expired token: the stored token is dropped so the
                // next tap signs in to LinkedIn again.
                getSharedPreferences("linkedin_user_info", Context.MODE_PRIVATE).edit()
                    .remove("accessToken").apply()
                notifyLongMessage(getString(R.string.can_not_connect_to_server))
            }

            if (success) {
                // The email task starts only after the profile succeeded, so linkedInId and
                // linkedInName are filled when it builds the SocialMedia object.
                GetEmailRequestAsyncTask().execute(oauthAccessToken)
            } else {
                hideProgressBar()
            }
        }
    }

    /**
     * Same request pattern as the profile task, but for emailAddressUrl. The email it reads
     * completes the LinkedIn SocialMedia object, which is then sent as a social login.
     */
    inner class GetEmailRequestAsyncTask : AsyncTask<String?, Void?, JSONObject?>() {
        override fun onPreExecute() {
            showProgressBar()
        }

        override fun doInBackground(vararg params: String?): JSONObject? {
            var url: URL?
            val httpURLConnection: HttpsURLConnection
            var result: StringBuilder
            result = StringBuilder()
            // As in the profile task, the parameter is only checked for presence; the URL comes
            // from the companion object.
            if (params.isNotEmpty()) {
                try {
                    url = URL(emailAddressUrl)
                    httpURLConnection = url.openConnection() as HttpsURLConnection
                    httpURLConnection.requestMethod = "GET"
                    httpURLConnection.setRequestProperty(
                        "Authorization",
                        "Bearer $oauthAccessToken"
                    )
                    httpURLConnection.setRequestProperty("cache-control", "no-cache")
                    httpURLConnection.setRequestProperty("X-Restli-Protocol-Version", "2.0.0")
                    val inputStream = httpURLConnection.inputStream
                    val bufferedReader = BufferedReader(
                        InputStreamReader(inputStream)
                    )
                    var line = bufferedReader.readLine()
                    while (line != null) {
                        result.append(line)
                        line = bufferedReader.readLine()
                    }
                    return JSONObject(result.toString())
                } catch (ioException: IOException) {
                    Log.e("ApiTesting", "GetEmailRequestAsyncTask Error Http response 1" + ioException.localizedMessage)
                } catch (e: JSONException) {
                    Log.e("ApiTesting", "GetEmailRequestAsyncTask Error Http response 2" + e.localizedMessage)
                }
            }
            return null
        }

        override fun onPostExecute(jsonObject: JSONObject?) {

            /*
            * Hide progress bar after successful retrieval of data*/
            hideProgressBar()

            val socialMedia = SocialMedia()

            // A null result from a failed request sends nothing and shows no message; only the
            // spinner is hidden.
            if (jsonObject != null) {
                var success = false

                try {
                    // Reads elements[0], then "handle~", then "emailAddress". An empty elements
                    // array or a missing key throws, and the catch leaves success false.
                    val emailAddress = jsonObject.getJSONArray("elements")
                        .getJSONObject(0).getJSONObject("handle~").getString("emailAddress")

                    // Marks the provider so the server can tell LinkedIn logins from the
                    // "facebook" and "google" ones built elsewhere.
                    socialMedia.social_media = "linkedin"
                    socialMedia.social_id = linkedInId
                    socialMedia.email = emailAddress
                    socialMedia.full_name = linkedInName
                    success = true
                } catch (e: Exception) {
                    Log.e("ApiTesting", "GetEmailRequestAsyncTask Error Parsing json " + e.localizedMessage)
                }

                if (success) {
                    Log.d("ApiTesting", "GetEmailRequestAsyncTask onActivityResult GetEmailRequestAsyncTask")

                    // The result comes back through the registrationResponse observer as a
                    // social_media_login response.
                    sendSocialMediaLoginRequestNow(socialMedia)

                } else {
                    hideProgressBar()

                }
            }
        }
    }

    companion object {

        /**
         * Intent extra key written by getStarterIntent and read by initView to prefill the
         * email-or-phone field.
         */
        private const val EXTRAS_USER_NAME = "USER_NAME"

        /**
         * Used only by getProfileUrl; the profile task itself requests profileUrl below.
         */
        private const val profileURL = "https://api.linkedin.com/v2/people/~"
        private const val OAUTH_ACCESS_TOKEN_PARAM = "oauth2_access_token"

        private const val questionMark = "?"
        private const val EQUALS = "="

        /**
         * Requests only the id, the names and the profile picture; onPostExecute reads only id,
         * firstName and lastName.
         */
        var profileUrl: String =
            "https://api.linkedin.com/v2/me?projection=(id,firstName,lastName,profilePicture(displayImage~:playableStreams))"

        /**
         * Requests the email handle elements that GetEmailRequestAsyncTask reads.
         */
        var emailAddressUrl: String =
            "https://api.linkedin.com/v2/emailAddress?q=members&projection=(elements*(handle~))"

        /**
         * These two request codes let onActivityResult tell Google and LinkedIn results apart;
         * they must differ from each other.
         */
        private const val googleSignInRequestCode = 6809
        private const val linkedInSignInRequestCode = 9765


        /**
         * Builds an intent that opens this screen with the given user name prefilled and checked
         * by initView.
         */
        fun getStarterIntent(context: Context, userName: String): Intent {
            val intent = Intent(context, SignUpActivity::class.java)
            intent.putExtra(EXTRAS_USER_NAME, userName)
            return intent
        }
    }

}
