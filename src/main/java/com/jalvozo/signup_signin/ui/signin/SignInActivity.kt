/*
 * Runs the sign-in screen. A user can log in with an email or phone number and a password, or
 * through Facebook, Google or LinkedIn. Every path first fills mImeiNo, using the phone IMEI when
 * READ_PHONE_STATE is granted and the FCM device token otherwise. It then sends the request
 * through SignInViewModel, whose signInResponse LiveData drives consumeResponse. On success, the
 * user data is written to AppPreference and the stored country and job flags choose the next
 * screen. On failure, each error code maps to a message or a navigation. LinkedIn runs two chained
 * AsyncTasks, profile then email, which share oauthAccessToken, linkedInId and linkedInName before
 * the social request goes out.
 */
package com.jalvozo.signup_signin.ui.signin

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
import com.jalvozo.signup_signin.data.UserSocialLoginData
import com.jalvozo.signup_signin.data.facebook_signin.SocialLoginData
import com.jalvozo.signup_signin.data.login.UserData
import com.jalvozo.signup_signin.ui.forgot_password.ForgotPasswordActivity
import com.jalvozo.signup_signin.ui.linkedin.LinkedInActivity
import com.jalvozo.signup_signin.ui.signup.SignUpActivity
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.GraphRequest
import com.facebook.login.LoginManager
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task
import com.gun0912.tedpermission.PermissionListener
import com.gun0912.tedpermission.normal.TedPermission
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.net.URL
import javax.net.ssl.HttpsURLConnection
import kotlinx.android.synthetic.main.activity_sign_in.*
import org.json.JSONException
import org.json.JSONObject

/**
 * Handles its own clicks: initListeners registers this activity on every button, and onClick
 * dispatches on the view id.
 */
class SignInActivity : BaseActivity(), View.OnClickListener {

    /**
     * Assigned in initViewModel during onCreate, so any request sent after onCreate finds it set.
     */
    private lateinit var viewModel: SignInViewModel

    /**
     * Set from the USER_NAME extra in initView, and again from the input field in validateInputs
     * before each password login. handleErrorResponse and navigateToSignUpActivity read it, and
     * only the password-login failure path reaches them.
     */
    private lateinit var userName: String

    /**
     * Read by every login request. It is lateinit, so reading it before a value is set throws.
     * Each sign-in entry point therefore runs getIMEI or a permission-denied branch before sending
     * anything.
     */
    private lateinit var mImeiNo: String
    /**
     * Lazy, so the FCM token is read once, on first use. Every login request reads it with !!, so
     * a null result throws at that point.
     */
    private val deviceToken: String? by lazy { AppPreference.getString("FCM_DEVICE_TOKEN") }

    // Facebook components
    private var callbackManager: CallbackManager? = null

    companion object {
        /**
         * Request code for the Google sign-in intent; onActivityResult compares it with
         * googleSignInRequestCode to route the result.
         */
        private const val googleSignInRequestCode = 6809
        /**
         * Request code for LinkedInActivity, kept distinct from the Google code so
         * onActivityResult can tell the two results apart.
         */
        private const val linkedInSignInRequestCode = 9765
        /**
         * GetProfileRequestAsyncTask reads this value whatever argument it is given. The local val
         * profileUrl in onActivityResult shadows it but is only passed as the task argument.
         */
        var profileUrl = "https://api.linkedin.com/v2/me?projection=(id,firstName,lastName,profilePicture(displayImage~:playableStreams))"
        /**
         * Read by GetEmailRequestAsyncTask, which sends it with the bearer token held in
         * oauthAccessToken.
         */
        var emailAddressUrl = "https://api.linkedin.com/v2/emailAddress?q=members&projection=(elements*(handle~))"
        /**
         * Only getProfileUrl uses this, as the base of a URL that carries the token as a query
         * parameter.
         */
        private const val profileURL = "https://api.linkedin.com/v2/people/~"
        private const val OAUTH_ACCESS_TOKEN_PARAM = "oauth2_access_token"
        private const val QUESTION_MARK = "?"
        private const val EQUALS = "="
        /**
         * Intent extra key shared by getStarterIntent, which writes it, and initView, which reads
         * it to prefill the field.
         */
        private const val EXTRAS_USER_NAME = "USER_NAME"

        /**
         * Lets other screens open sign-in with the email or phone field already filled in and
         * validated.
         */
        fun getStarterIntent(context: Context, userName: String): Intent {
            val intent = Intent(context, SignInActivity::class.java)
            intent.putExtra(EXTRAS_USER_NAME, userName)
            return intent
        }
    }

    /**
     * Built on the first signInWithGoogle. requestEmail and requestId make the account's email and
     * id available, and handleSignInResult reads both with !!.
     */
    private val googleSignInClient: GoogleSignInClient by lazy {
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestEmail()
            .requestId()
            .build()
        GoogleSignIn.getClient(this, gso)
    }

    // LinkedIn Sign in components
    private var oauthAccessToken: String? = ""
    /**
     * Written by GetProfileRequestAsyncTask.onPostExecute and read by
     * GetEmailRequestAsyncTask.onPostExecute. The email task is only started after the profile
     * task has set it.
     */
    private var linkedInId: String = ""
    /**
     * Built as "first last" from the profile's en_US localized names, and sent as full_name in the
     * LinkedIn social request.
     */
    private var linkedInName: String = ""

    /**
     * Order matters here. The layout must be set before any view is touched, and the observer is
     * registered before any click can send a request. callbackManager must exist before
     * onActivityResult dereferences it with !!.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign_in)
        initStatusBar()
        initView()
        initViewModel()
        initFacebookComponents()
        initListeners()
    }

    /**
     * Runs each time the screen returns to the front, for example back from forgot-password. It
     * re-highlights the current language, drops focus from both fields and hides the inline error.
     */
    override fun onResume() {
        super.onResume()
        setSelectedLanguage()
        clearInputFocus()
        tvInputError.visibility = View.GONE
    }

    private fun clearInputFocus() {
        etEmailOrPhoneNumber.clearFocus()
        etPassword.clearFocus()
    }

    /**
     * The prefilled value is validated straight away. isUserNameValid also sets the error text on
     * tilEmailOrPhoneNumber, so an invalid extra shows its error as soon as the screen opens.
     */
    private fun initView() {
        if (intent.hasExtra(EXTRAS_USER_NAME)) {
            intent.getStringExtra(EXTRAS_USER_NAME)?.let {
                this.userName = it
                etEmailOrPhoneNumber.setText(it)
                if (isUserNameValid(it)) {
                    // Shows the tick icon at the end of the field only when the value passed
                    // validation.
                    etEmailOrPhoneNumber.setCompoundDrawablesRelativeWithIntrinsicBounds(
                        null, null, ContextCompat.getDrawable(
                            this,
                            R.drawable.ic_tick_edit_text
                        ), null
                    )
                } else {
                    etEmailOrPhoneNumber.setCompoundDrawablesRelativeWithIntrinsicBounds(
                        null, null, null, null
                    )
                }
            }
        }

        initCreateAccountTextView()
    }

    /**
     * The create-account prompt is shown as a Spannable so CustomSpannable can give part of the
     * text a different font.
     */
    private fun initCreateAccountTextView() {
        val dontHaveAnAccountText = getString(R.string.create_account_text)
        val createAccountText: Spannable =
            CustomSpannable.convertToSpanDifferentFont(this, dontHaveAnAccountText)
        tvCreateAccount.text = createAccountText
    }

    private fun initViewModel() {
        // The observer is bound to this activity's lifecycle. Each emission, including LOADING,
        // goes to consumeResponse.
        viewModel = ViewModelProvider(this).get(SignInViewModel::class.java)
        viewModel.signInResponse.observe(this, Observer {
            consumeResponse(it)
        })
    }

    /**
     * Routes first by status and then by requestType. The type of response.data is implied by the
     * pair: a login success carries UserData and a login failure carries CommonResponse. A social
     * success carries SocialLoginData and a social failure carries UserSocialLoginData. Any other
     * requestType only hides the progress bar.
     */
    private fun consumeResponse(response: ApiResponse) {
        Log.d("ApiTesting", "consumeResponse 121")
        when (response.status) {
            Status.SUCCESS -> {
                hideProgressBar()
                if (response.requestType == "login") {
                    val userData = (response.data as UserData)
                    Log.d(
                        "ApiTesting",
                        "successResponse UserID: ${userData.userId} UserEmail: ${userData.email}"
                    )
                    onSuccessfulLogin(userData)
                } else if (response.requestType == "social_media_login") {
                    val socialLoginData = (response.data as SocialLoginData)
                    Log.d("ApiTesting", "successResponse ${socialLoginData.userId}")
                    onSuccessfulSocialLogin(socialLoginData)
                }
            }
            Status.FAILED -> {
                hideProgressBar()
                if (response.requestType == "login") {
                    val commonResponse = (response.data as CommonResponse)
                    Log.d(
                        "ApiTesting",
                        "consumeResponse ${commonResponse.message} errorCode: ${commonResponse.error_code}"
                    )
                    handleErrorResponse(commonResponse)
                } else if (response.requestType == "social_media_login") {
                    // Social failures carry the SocialMedia that was sent, so
                    // handleSocialMediaLoginError can reuse its email.
                    handleSocialMediaLoginError(response.data as UserSocialLoginData)
                }
            }
            // A network-level error is shown only when the response carries a message; otherwise
            // the progress bar just hides.
            Status.ERROR -> {
                hideProgressBar()
                response.message?.let {
                    notifyLongMessage(it)
                }
            }
            Status.LOADING -> {
                showProgressBar()
            }
        }
    }

    /**
     * Stores first and routes second, because the routing reads the two flags that storeLoginInfo
     * has just written. Only the value 1 counts as selected. Country 1 with job 1 goes to home,
     * and country 1 with job 0 goes to skill selection. Country 0 goes to country selection
     * whatever the job flag is.
     */
    private fun onSuccessfulLogin(userData: UserData) {
        storeLoginInfo(userData)
        when {
            AppPreference.getInteger("USER_LOGIN_INFO_COUNTRY_SELECTED") == 1 -> {
                when {
                    AppPreference.getInteger("USER_LOGIN_INFO_JOB_SELECTED") == 1 -> navigateToHomeActivity()
                    else -> navigateToSelectSkillsActivity()
                }
            }
            else -> {
                navigateToSelectCountriesActivity()
            }
        }
    }

    /**
     * The same routing as onSuccessfulLogin, but for social data. handleSocialMediaLoginError also
     * reaches it for codes 601 and 602.
     */
    private fun onSuccessfulSocialLogin(socialLoginData: SocialLoginData) {
        storeSocialLoginInfo(socialLoginData)
        when {
            AppPreference.getInteger("USER_LOGIN_INFO_COUNTRY_SELECTED") == 1 -> {
                when {
                    AppPreference.getInteger("USER_LOGIN_INFO_JOB_SELECTED") == 1 -> navigateToHomeActivity()
                    else -> navigateToSelectSkillsActivity()
                }
            }
            else -> {
                navigateToSelectCountriesActivity()
            }
        }
    }

    /**
     * Each navigate method finishes this activity, so Back from the next screen does not return to
     * sign-in.
     */
    private fun navigateToHomeActivity() {
        startActivity(Actions.navigateToHomeActivity(this))
        finish()
    }

    private fun navigateToSelectCountriesActivity() {
        startActivity(Actions.navigateToSelectCountriesActivity(this))
        finish()
    }

    private fun navigateToSelectSkillsActivity() {
        startActivity(Actions.navigateToSelectSkillsActivity(this))
        finish()
    }

    /**
     * Marks the user as logged in and copies the server profile into AppPreference. The session
     * key is written under both SESSION_KEY and USER_LOGIN_INFO_SESSION_KEY. The numeric user id
     * is stored as a string.
     */
    private fun storeLoginInfo(userData: UserData) {
        // Tell app that on boarding screens are already shown
        AppPreference.setBoolean("ON_BOARDING_SCREENS_ARE_SHOWN", true)
        // User is in login state now
        AppPreference.setBoolean("IS_LOGIN", true)
        // Store user login credentials
        AppPreference.setString("USER_ID", userData.userId.toString())
        AppPreference.setString("SESSION_KEY", userData.sessionKey)
        // Store user login info
        AppPreference.setString("USER_LOGIN_INFO_USER_SOCIAL_LOGIN_ID", userData.loginId)
        AppPreference.setInteger("USER_LOGIN_INFO_COUNTRY_SELECTED", userData.countrySelected)
        AppPreference.setInteger("USER_LOGIN_INFO_JOB_SELECTED", userData.jobSelected)
        AppPreference.setString("USER_LOGIN_INFO_FULL_NAME", userData.fullName)
        AppPreference.setString("USER_LOGIN_INFO_IMAGE", userData.img)
        AppPreference.setString("USER_LOGIN_INFO_CONTACT", userData.mobile)
        AppPreference.setInteger("USER_LOGIN_INFO_CONTACT_VERIFIED", userData.mobileVerified)
        AppPreference.setString("USER_LOGIN_INFO_EMAIL", userData.email)
        AppPreference.setInteger("USER_LOGIN_INFO_EMAIL_VERIFIED", userData.emailVerified)
        AppPreference.setString("USER_LOGIN_INFO_SESSION_KEY", userData.sessionKey)
        AppPreference.setBoolean("USER_LOGIN_INFO_HAS_PASSWORD", userData.hasPassword)
        resetFeatureTutorialsFlags()
    }

    /**
     * Writes the same keys as storeLoginInfo plus USER_LOGIN_INFO_STATUS. A later password login
     * does not overwrite that status key.
     */
    private fun storeSocialLoginInfo(socialLoginData: SocialLoginData) {
        // Tell app that on boarding screens are already shown
        AppPreference.setBoolean("ON_BOARDING_SCREENS_ARE_SHOWN", true)
        // User is in login state now
        AppPreference.setBoolean("IS_LOGIN", true)
        // Store user login credentials
        AppPreference.setString("USER_ID", socialLoginData.userId.toString())
        AppPreference.setString("USER_LOGIN_INFO_USER_SOCIAL_LOGIN_ID", socialLoginData.loginId)
        AppPreference.setString("SESSION_KEY", socialLoginData.sessionKey)
        // Store user login info
        AppPreference.setInteger("USER_LOGIN_INFO_COUNTRY_SELECTED", socialLoginData.countrySelected)
        AppPreference.setInteger("USER_LOGIN_INFO_JOB_SELECTED", socialLoginData.jobSelected)
        AppPreference.setString("USER_LOGIN_INFO_FULL_NAME", socialLoginData.fullName)
        AppPreference.setString("USER_LOGIN_INFO_IMAGE", socialLoginData.img)
        AppPreference.setString("USER_LOGIN_INFO_CONTACT", socialLoginData.mobile)
        AppPreference.setInteger(
            "USER_LOGIN_INFO_CONTACT_VERIFIED",
            socialLoginData.mobileVerified
        )
        AppPreference.setInteger(
            "USER_LOGIN_INFO_EMAIL_VERIFIED",
            socialLoginData.emailVerified
        )
        AppPreference.setString("USER_LOGIN_INFO_EMAIL", socialLoginData.email)
        AppPreference.setString("USER_LOGIN_INFO_SESSION_KEY", socialLoginData.sessionKey)
        AppPreference.setBoolean("USER_LOGIN_INFO_HAS_PASSWORD", socialLoginData.hasPassword)
        AppPreference.setInteger("USER_LOGIN_INFO_STATUS", socialLoginData.status)
        resetFeatureTutorialsFlags()
    }

    /**
     * Sets each of the seven tutorial flags to true on every successful login, password or social.
     */
    private fun resetFeatureTutorialsFlags() {
        AppPreference.setBoolean("HAS_AGENCY_LIST_TUTORIAL_SHOWN", true)
        AppPreference.setBoolean("HAS_MEDICAL_CENTER_LIST_TUTORIAL_SHOWN", true)
        AppPreference.setBoolean("HAS_TRAINING_CENTER_LIST_TUTORIAL_SHOWN", true)
        AppPreference.setBoolean("HAS_PASSPORT_OFFICE_LIST_TUTORIAL_SHOWN", true)
        AppPreference.setBoolean("HAS_DEMO_OFFICE_LIST_TUTORIAL_SHOWN", true)
        AppPreference.setBoolean("HAS_DESTINATION_REPORTING_TUTORIAL_SHOWN", true)
        AppPreference.setBoolean("HAS_FEES_AND_REGULATIONS_TUTORIAL_SHOWN", true)
    }

    /**
     * Handles a failed password login. Codes 404 and 605 show the server message, then open
     * sign-up with the entered username and finish this screen. Code 500 shows a local string as a
     * short message, and 607 only reveals the inline tvInputError. Code 606 opens forgot-password
     * with the username but keeps this screen on the back stack. Codes 600, 406 and any other code
     * just show the server message.
     */
    private fun handleErrorResponse(commonResponse: CommonResponse) {
        when (commonResponse.error_code) {
            404, 605 -> {
                notifyLongMessage(commonResponse.message)
                navigateToSignUpActivity()
            }
            500 -> {
                val message = getString(R.string.internet_not_available)
                notifyShortMessage(message)
            }
            600 -> {
                notifyLongMessage(commonResponse.message)
            }
            406 -> {
                notifyLongMessage(commonResponse.message)
            }
            607 -> {
                tvInputError.visibility = View.VISIBLE
            }
            606 -> {
                notifyLongMessage(commonResponse.message)
                startActivity(ForgotPasswordActivity.getStarterIntent(this, userName))
            }
            else -> {
                notifyLongMessage(commonResponse.message)
            }
        }
    }

    /**
     * Carries the entered username to sign-up, adds CLEAR_TOP and finishes this activity, unlike
     * the create-account link in onClick.
     */
    private fun navigateToSignUpActivity() {
        val intent = SignUpActivity.getStarterIntent(this, userName)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
        finish()
    }

    /**
     * Every listener is this activity, so each new clickable view also needs a branch in onClick.
     */
    private fun initListeners() {
        ivFacebookSignIn.setOnClickListener(this)
        ivGoogleSignIn.setOnClickListener(this)
        ivLinkedInSignIn.setOnClickListener(this)
        tvCreateAccount.setOnClickListener(this)
        tvForgotPassword.setOnClickListener(this)
        ivGreenButtonView.setOnClickListener(this)
        tvLanguageBengali.setOnClickListener(this)
        tvLanguageEnglish.setOnClickListener(this)
    }

    /**
     * Saves the locale through LocaleHelper and restarts this activity with a bare Intent. The
     * USER_NAME extra is not carried over, so the field is empty after a switch.
     */
    private fun setLanguage(language: String) {
        Log.d("LanguageTest", "App Lan: $language")
        LocaleHelper.setLocale(this, language)
        val intent = Intent(this, SignInActivity::class.java)
        startActivity(intent)
        finish()
    }

    /**
     * The three social buttons and the sign-in button hide the inline error before starting, so a
     * stale error does not linger. The create-account link opens sign-up without the username
     * extra. The language links act only when the chosen code differs from the current one.
     */
    override fun onClick(clickedView: View?) {
        when (clickedView?.id) {
            R.id.ivFacebookSignIn -> {
                tvInputError.visibility = View.GONE
                requestFaceBookSignIn()
            }
            R.id.ivGoogleSignIn -> {
                tvInputError.visibility = View.GONE
                requestGoogleSignIn()
            }
            R.id.ivLinkedInSignIn -> {
                tvInputError.visibility = View.GONE
                requestLinkedInSignIn()
            }
            R.id.tvCreateAccount -> {
                val intent = Intent(this, SignUpActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                startActivity(intent)
            }
            R.id.tvForgotPassword -> {
                val intent = Intent(this, ForgotPasswordActivity::class.java)
                startActivity(intent)
            }
            R.id.ivGreenButtonView -> {
                tvInputError.visibility = View.GONE
                checkPermission()
            }
            R.id.tvLanguageBengali -> {
                val currentLanguage = LocaleHelper.getLanguage(this)
                if (!currentLanguage.contentEquals("bn")) {
                    // setLanguage has already called finish, so the toggle that follows restyles
                    // the closing instance; the new one is styled again in onResume.
                    setLanguage("bn")
                    toggleLanguageSettingsView("bn")
                }
            }
            R.id.tvLanguageEnglish -> {
                val currentLanguage = LocaleHelper.getLanguage(this)
                if (!currentLanguage.contentEquals("en")) {
                    setLanguage("en")
                    toggleLanguageSettingsView("en")
                }
            }
        }
    }

    /**
     * Highlights the chosen language and passes 0 to setBackgroundResource to clear the other
     * one's background. Any value other than "bn" highlights English.
     */
    private fun toggleLanguageSettingsView(language: String) {
        if (language == "bn") {
            tvLanguageBengali.setTextColor(
                ContextCompat.getColor(
                    applicationContext,
                    R.color.primary_color
                )
            )
            tvLanguageBengali.setBackgroundResource(R.drawable.shape_selected_language_bg)
            tvLanguageEnglish.setTextColor(
                ContextCompat.getColor(
                    applicationContext,
                    R.color.sub_title_text_color
                )
            )
            tvLanguageEnglish.setBackgroundResource(0)
        } else {
            tvLanguageBengali.setTextColor(
                ContextCompat.getColor(
                    applicationContext,
                    R.color.sub_title_text_color
                )
            )
            tvLanguageBengali.setBackgroundResource(0)
            tvLanguageEnglish.setTextColor(
                ContextCompat.getColor(
                    applicationContext,
                    R.color.primary_color
                )
            )
            tvLanguageEnglish.setBackgroundResource(R.drawable.shape_selected_language_bg)
        }
    }

    /**
     * On API 23 and up, READ_PHONE_STATE is requested at runtime through TedPermission. Both
     * outcomes go on to validateInputs. A grant fills mImeiNo via getIMEI, while a denial uses the
     * FCM token and does not write IMEI_NO. Below API 23 the permission is granted at install, so
     * getIMEI runs directly.
     */
    private fun checkPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            TedPermission.create()
                .setPermissionListener(object : PermissionListener {
                    override fun onPermissionGranted() {
                        getIMEI()
                        validateInputs()
                    }

                    override fun onPermissionDenied(deniedPermissions: List<String>) {
                        mImeiNo = deviceToken!!
                        validateInputs()
                    }
                })
                .setDeniedMessage(getString(R.string.permission_alert_message))
                .setPermissions(Manifest.permission.READ_PHONE_STATE)
                .check()
        } else {
            getIMEI()
            validateInputs()
        }
    }

    /**
     * hideKeyBoard runs first so the error labels and snackbar are not hidden behind the keyboard.
     * The trimmed username replaces the userName field each time.
     */
    private fun validateInputs() {
        hideKeyBoard()
        this.userName = etEmailOrPhoneNumber.text.toString().trim()
        val password = etPassword.text.toString().trim()
        val isUserNameValid = isUserNameValid(userName)

        when {
            isUserNameValid -> {
                etEmailOrPhoneNumber.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    null, null, ContextCompat.getDrawable(
                        this,
                        R.drawable.ic_tick_edit_text
                    ), null
                )
            }
            else -> {
                etEmailOrPhoneNumber.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    null, null, null, null
                )
            }
        }

        // The password is validated before the && rather than inside it, so its error label
        // updates even when the username is already invalid.
        val isPasswordValid = isPasswordValid(password)
        if (isUserNameValid && isPasswordValid) {
            signInNow(userName, password)
        }
    }

    /**
     * Returns the result and sets or clears the error on tilEmailOrPhoneNumber as a side effect.
     * An empty value gets the required-field error. Text that isNumeric accepts is checked as a
     * mobile number by isNumValid. Anything else goes to EmailCheck.isEmailValid.
     */
    private fun isUserNameValid(userName: String): Boolean {
        if (userName.isEmpty()) {
            tilEmailOrPhoneNumber.error = getString(R.string.required_field)
            return false
        } else if (isNumeric(userName)) {
            if (isNumValid(userName)) {
                tilEmailOrPhoneNumber.error = null
                return true
            } else {
                tilEmailOrPhoneNumber.error = CustomType.customTextInputLayoutErrorFontRegular(
                    this,
                    getString(R.string.invalid_mobile_no)
                )
                return false
            }
        } else {
            if (EmailCheck.isEmailValid(userName)) {
                tilEmailOrPhoneNumber.error = null
                return true
            } else {
                tilEmailOrPhoneNumber.error = CustomType.customTextInputLayoutErrorFontRegular(
                    this,
                    getString(R.string.invalid_email_address)
                )
                return false
            }
        }
    }

    /**
     * The password is checked after trimming, and anything shorter than 4 characters is rejected.
     */
    private fun isPasswordValid(password: String): Boolean {
        if (password.isEmpty()) {
            tilPassword.error = getString(R.string.required_field)
            return false
        } else {
            // For example, "abc" (length 3) sets the four-character error, while "abcd" clears the
            // error and passes.
            if (password.length < 4) {
                tilPassword.error = getString(R.string.password_at_least_four_digits)
                return false
            }
            tilPassword.error = null
            return true
        }
    }

    /**
     * When offline, nothing is sent and only the snackbar shows; the caller gets no other signal.
     */
    private fun signInNow(userName: String, password: String) {
        if (isOnline()) {
            hideSnackBarWhenNetAvailable()
            viewModel.sendLoginRequest(deviceToken!!, mImeiNo, userName, password)
        } else {
            showSnackBarWhenNetworkNotAvailable(parentLayout)
        }
    }

    /**
     * Every social path ends here, so mImeiNo must be set and the FCM token must be present when
     * it is called.
     */
    internal fun sendSocialMediaLoginRequestNow(socialMedia: SocialMedia) {
        viewModel.sendSocialLoginRequest(deviceToken!!, mImeiNo, socialMedia)
    }

    /**
     * A failure reading the language is printed and skipped, leaving the language views as the
     * layout defined them.
     */
    private fun setSelectedLanguage() {
        try {
            val currentLanguage = LocaleHelper.getLanguage(this)
            if (currentLanguage.contentEquals("bn")) {
                toggleLanguageSettingsView("bn")
            } else {
                toggleLanguageSettingsView("en")
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Has three outcomes, and each stores the value under IMEI_NO. Without the permission, the FCM
     * token is used. On API 26 and up the value comes from imei, and on older versions from
     * deviceId. Any exception thrown while reading the identifier falls back to the FCM token.
     */
    private fun getIMEI() {
        try {
            val telephonyManager =
                this.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            if (ActivityCompat.checkSelfPermission(
                    this,
                    Manifest.permission.READ_PHONE_STATE
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                mImeiNo = deviceToken!!
                AppPreference.setString("IMEI_NO", mImeiNo)
                return
            }
            mImeiNo =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    telephonyManager.imei
                } else {
                    telephonyManager.deviceId
                }
            AppPreference.setString("IMEI_NO", mImeiNo)
        } catch (ex: Exception) {
            mImeiNo = deviceToken!!
            AppPreference.setString("IMEI_NO", mImeiNo)
            ex.printStackTrace()
        }
    }

    /**
     * Public so that code outside this class can also toggle the spinner around requests it
     * starts.
     */
    fun showProgressBar() {
        progressCircular.visibility = View.VISIBLE
    }

    fun hideProgressBar() {
        progressCircular.visibility = View.GONE
    }

    /////////////////////
    /// FACEBOOK AREA ///
    /////////////////////

    private fun initFacebookComponents() {
        // onActivityResult forwards every result to this manager, so it must be created before any
        // activity result arrives.
        callbackManager = CallbackManager.Factory.create()
    }

    /**
     * Uses the same permission pattern as checkPermission: both outcomes still proceed to
     * signInWithGoogle, and only mImeiNo differs.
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
            getIMEI()
            signInWithGoogle()
        }
    }

    /**
     * The chosen account comes back in onActivityResult under googleSignInRequestCode.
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
     * Uses the same permission pattern as the other sign-in paths, then hands over to
     * signInWithLinkedIn.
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
     * A token cached in the linkedin_user_info preferences skips LinkedInActivity and goes
     * straight to the profile request. oauthAccessToken is set before execute, because
     * doInBackground reads the field rather than its argument. Without a cached token,
     * LinkedInActivity is started and onActivityResult reads the token back from the same
     * preferences.
     */
    private fun signInWithLinkedIn() {
        if (isOnline()) {
            hideSnackBarWhenNetAvailable()
            val sharedPreferences = getSharedPreferences("linkedin_user_info", Context.MODE_PRIVATE)
            val accessToken = sharedPreferences.getString("accessToken", null)
            if (accessToken != null){
                showProgressBar()
                getProfileUrl(accessToken)
                this.oauthAccessToken = accessToken
                GetProfileRequestAsyncTask().execute(accessToken)
            } else {
                val intent = Intent(this, LinkedInActivity::class.java)
                startActivityForResult(intent, linkedInSignInRequestCode)
            }
        } else {
            showSnackBarWhenNetworkNotAvailable(parentLayout)
        }
    }

    /**
     * Joins the base, "?", the parameter name, "=" and the token. For a token "abc" the result is
     * profileURL followed by "?oauth2_access_token=abc".
     */
    private fun getProfileUrl(accessToken: String): String {
        return profileURL + QUESTION_MARK + OAUTH_ACCESS_TOKEN_PARAM + EQUALS + accessToken
    }

    /**
     * Same permission pattern, but the online check sits inside each branch here because
     * signInWithFaceBook does not check connectivity itself.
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
     * With no current Facebook token, SignInWithFaceBookCallback is registered to receive the
     * login outcome. With a token, a Graph "me" request fetches id, name and email and sends the
     * social login from its callback. In both cases logInWithReadPermissions is then called for
     * email and public_profile.
     */
    private fun signInWithFaceBook() {
        Log.d("FaceBookLogin", "faceBookLogin")
        try {
            val accessToken = AccessToken.getCurrentAccessToken()
            if (accessToken == null) {
                LoginManager.getInstance()
                    .registerCallback(callbackManager, SignInWithFaceBookCallback(this))
            } else {
                val request =
                    GraphRequest.newMeRequest(accessToken) { `object`, _ ->
                        try {
                            // JSONObject.getString throws when a field is absent. A profile
                            // without an email therefore lands in the catch, and no request is
                            // sent.
                            val facebookId = `object`.getString("id")
                            val name = `object`.getString("name")
                            val email = `object`.getString("email")

                            val socialMediaItem = SocialMedia()
                            socialMediaItem.social_media = "facebook"
                            socialMediaItem.social_id = facebookId
                            socialMediaItem.email = email
                            socialMediaItem.full_name = name
                            showProgressBar()
                            sendSocialMediaLoginRequestNow(socialMediaItem)
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    }
                val parameters = Bundle()
                // Asks the Graph API for these fields explicitly; the callback reads id, name and
                // email.
                parameters.putString("fields", "id,name,email,link")
                request.parameters = parameters
                request.executeAsync()
            }
            LoginManager.getInstance()
                .logInWithReadPermissions(this, listOf("email", "public_profile"))
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Every result goes to the Facebook callbackManager first, whatever the request code. Google
     * and LinkedIn results are handled only with RESULT_OK, so a cancelled picker does nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Pass the activity result back to the Facebook SDK
        callbackManager!!.onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
        Log.d("ApiTesting", "onActivityResult googleSignInRequest 1")
        if (requestCode == googleSignInRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                Log.d("ApiTesting", "onActivityResult googleSignInRequest")
                val task = GoogleSignIn.getSignedInAccountFromIntent(data)
                handleSignInResult(task)
            }
        } else if (requestCode == linkedInSignInRequestCode){
            Log.d("ApiTesting", "onActivityResult linkedInSignIn 1 ")
            if (resultCode == Activity.RESULT_OK) {
                Log.d("ApiTesting", "onActivityResult linkedInSignIn 2")
                // LinkedInActivity's result is not read from the Intent. The token is taken from
                // the linkedin_user_info preferences and copied to oauthAccessToken before the
                // profile task runs.
                val sharedPreferences = getSharedPreferences("linkedin_user_info", Context.MODE_PRIVATE)
                val accessToken = sharedPreferences.getString("accessToken", null)
                this.oauthAccessToken = accessToken
                if (accessToken != null){
                    showProgressBar()
                    val profileUrl = getProfileUrl(accessToken)
                    GetProfileRequestAsyncTask().execute(profileUrl)
                }
            }
        }
    }

    /**
     * getResult throws ApiException when Google sign-in failed; that is logged and nothing is
     * sent. The account's id, email and displayName become the social_id, email and full_name of
     * the request.
     */
    private fun handleSignInResult(completedTask: Task<GoogleSignInAccount>) {
        try {
            val account = completedTask.getResult(ApiException::class.java)

            val socialMedia = SocialMedia()
            socialMedia.social_media = "google"
            val social_id = account?.id!!
            socialMedia.social_id = social_id
            val email = account.email!!
            socialMedia.email = email
            val fullName = account.displayName!!
            socialMedia.full_name = fullName

            showProgressBar()
            Log.d("ApiTesting", "handleSignInResult social_id: $social_id email: $email fullName: $fullName")
            sendSocialMediaLoginRequestNow(socialMedia)
        } catch (ex: ApiException) {
            ex.printStackTrace()
            Log.d("ApiTesting", "googleSignInException ${ex.localizedMessage} FullError: $ex")
        }
    }

    /**
     * Handles a failed social login. Codes 601 and 602 are treated as a login when
     * socialLoginResponse is present: the data is stored and the user is routed as on success. If
     * socialLoginResponse is null, nothing is shown. Code 500 shows a fixed English message. Codes
     * 404, 406, 600 and any other code show the server message.
     */
    private fun handleSocialMediaLoginError(userSocialLoginData: UserSocialLoginData) {
        val commonResponse = userSocialLoginData.commonResponse
        when (commonResponse.error_code) {
            404 -> {
                notifyLongMessage(commonResponse.message)
            }
            406 -> {
                notifyLongMessage(commonResponse.message)
            }
            // Internet connection is not available
            500 -> {
                notifyLongMessage("No Internet connection available")
            }
            600 -> {
                notifyLongMessage(commonResponse.message)
            }
            601 -> {
                val socialLoginResponse = userSocialLoginData.socialLoginResponse
                if (socialLoginResponse != null) {
                    onSuccessfulSocialLogin(socialLoginResponse.socialLoginData)
                }
            }
            602 -> {
                val socialLoginResponse = userSocialLoginData.socialLoginResponse
                if (socialLoginResponse != null) {
                    onSuccessfulSocialLogin(socialLoginResponse.socialLoginData)
                }
            }
            // The account is the social one, so its email fills the forgot-password screen.
            606 -> {
                notifyLongMessage(commonResponse.message)
                startActivity(
                    ForgotPasswordActivity.getStarterIntent(
                        this@SignInActivity,
                        userSocialLoginData.socialMedia.email
                    )
                )
            }
            else -> {
                notifyLongMessage(commonResponse.message)
            }
        }
    }

    /////////////////////////////
    /// LINKEDIN SIGN IN AREA ///
    /////////////////////////////

    inner class GetEmailRequestAsyncTask: AsyncTask<String, Void, JSONObject>(){
        /**
         * Like the profile task, the argument only gates the call; the URL is the companion
         * emailAddressUrl and the bearer token comes from oauthAccessToken.
         */
        override fun doInBackground(vararg params: String?): JSONObject? {
            // Empty params return null, and onPostExecute then does nothing, with no message
            // shown.
            if (params.isNotEmpty()) {
                try {
                    val url = URL(emailAddressUrl)
                    // Opens an HTTPS GET with the bearer token and a Rest.li protocol header. The
                    // body is read line by line and joined without line breaks before parsing.
                    val connection: HttpsURLConnection = url.openConnection() as HttpsURLConnection
                    connection.requestMethod = "GET"
                    connection.setRequestProperty("Authorization", "Bearer $oauthAccessToken")
                    connection.setRequestProperty("cache-control", "no-cache")
                    connection.setRequestProperty("X-Restli-Protocol-Version", "2.0.0")
                    val buffer = BufferedReader(InputStreamReader(connection.inputStream))
                    val result = StringBuilder()
                    var line = buffer.readLine()
                    while (line != null) {
                        result.append(line)
                        line = buffer.readLine()
                    }
                    return JSONObject(result.toString())
                } catch (ioException: IOException) {
                    Log.e("ApiTesting", "GetEmailRequestAsyncTask Error Http response 1" + ioException.localizedMessage)
                } catch (jsonException: JSONException) {
                    Log.e("ApiTesting", "GetEmailRequestAsyncTask Error Http response 2" + jsonException.localizedMessage)
                }
            }
            return null
        }

        override fun onPreExecute() {
            showProgressBar()
        }

        override fun onPostExecute(result: JSONObject?) {
            hideProgressBar()
            result?.let {
                var error = false
                val socialMedia = SocialMedia()
                try {
                    val email = result.getJSONArray("elements").getJSONObject(0).getJSONObject("handle~").getString("emailAddress")
                    socialMedia.social_media = "linkedin"
                    socialMedia.social_id = linkedInId
                    socialMedia.email = email
                    socialMedia.full_name = linkedInName
                } catch (jsonException: Exception) {
                    error = true
                    Log.e("ApiTesting","GetEmailRequestAsyncTask Error Parsing json " + jsonException.localizedMessage)
                }
                if (!error){
                    Log.d("ApiTesting","GetEmailRequestAsyncTask onActivityResult GetEmailRequestAsyncTask")
                    sendSocialMediaLoginRequestNow(socialMedia)
                } else {
                    hideProgressBar()
                }
            }
        }
    }

    /**
     * First step of the LinkedIn chain. It fetches the profile, stores the id and name, and on
     * success starts GetEmailRequestAsyncTask.
     */
    inner class GetProfileRequestAsyncTask: AsyncTask<String, Void, JSONObject>(){
        /**
         * The argument only has to be present; the request always uses the companion profileUrl
         * and the token held in oauthAccessToken, so that field must be set before execute() is
         * called.
         */
        override fun doInBackground(vararg params: String?): JSONObject? {
            // Empty params skip the request and return null. onPostExecute then treats that as a
            // failure and clears the cached token.
            if (params.isNotEmpty()) {
                try {
                    val url = URL(profileUrl)
                    val connection: HttpsURLConnection = url.openConnection() as HttpsURLConnection
                    connection.requestMethod = "GET"
                    connection.setRequestProperty("Authorization", "Bearer $oauthAccessToken")
                    connection.setRequestProperty("cache-control", "no-cache")
                    connection.setRequestProperty("X-Restli-Protocol-Version", "2.0.0")
                    val buffer = BufferedReader(InputStreamReader(connection.inputStream))
                    val result = StringBuilder()
                    var line = buffer.readLine()
                    while (line != null) {
                        result.append(line)
                        line = buffer.readLine()
                    }
                    return JSONObject(result.toString())
                } catch (ioException: IOException) {
                    Log.e("ApiTesting", "GetProfileRequestAsyncTask Error Http response " + ioException.localizedMessage)
                } catch (jsonException: JSONException) {
                    Log.e("ApiTesting", "GetProfileRequestAsyncTask Error Http response " + jsonException.localizedMessage)
                }
            }
            return null
        }

        override fun onPreExecute() {
            showProgressBar()
        }

        /**
         * Builds the name from the en_US localized first and last names. For example, first "A"
         * and last "B" give "A B". A profile without an en_US entry throws JSONException and sets
         * error.
         */
        override fun onPostExecute(result: JSONObject?) {
            hideProgressBar()
            var error = false
            // A null result means the HTTP call or the JSON parse failed in doInBackground, as with
            // an expired token. The stored token is dropped, so the next tap signs in to LinkedIn
            // again.
            if (result == null) {
                getSharedPreferences("linkedin_user_info", Context.MODE_PRIVATE).edit().remove("accessToken").apply()
                notifyLongMessage(getString(R.string.can_not_connect_to_server))
            }
            result?.let {
                try {
                    Log.d("Complete json object", result.toString())
                    try {
                        val firstName = result.getJSONObject("firstName").getJSONObject("localized").getString("en_US")
                        val lastName = result.getJSONObject("lastName").getJSONObject("localized").getString("en_US")
                        linkedInId = result.getString("id")
                        linkedInName = "$firstName $lastName"
                    } catch (jsonException: JSONException) {
                        error = true
                        jsonException.printStackTrace()
                    }
                } catch (e: Exception) {
                    error = true
                    Log.e("ApiTesting","GetProfileRequestAsyncTask Error Parsing json " + e.localizedMessage)
                }
                if (!error){
                    // The token argument only satisfies the non-empty check in doInBackground; the
                    // email task reads oauthAccessToken itself.
                    GetEmailRequestAsyncTask().execute(oauthAccessToken)
                } else {
                    hideProgressBar()
                }
            }
        }
    }

}
