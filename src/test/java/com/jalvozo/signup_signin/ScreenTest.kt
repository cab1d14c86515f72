package com.jalvozo.signup_signin

import android.Manifest
import android.app.Activity
import android.content.Intent
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import android.telephony.TelephonyManager
import android.view.View
import android.widget.TextView
import backend.Backend
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.Gson
import com.gun0912.tedpermission.provider.TedPermissionProvider
import com.jalvozo.root.data.submit_desired_country.SelectedCountriesData
import com.jalvozo.root.data.submit_desired_country.SelectedCountry
import com.jalvozo.root.data.submit_desired_job.SelectedJob
import com.jalvozo.root.data.submit_desired_job.SelectedJobsData
import com.jalvozo.root.repositories.RegistrationRepository
import com.jalvozo.root.repositories.SelectionRepository
import com.jalvozo.signup_signin.data.RegistrationResponse
import com.jalvozo.signup_signin.data.pin_verification.PinVerificationResponse
import linkedin.LinkedInService
import org.junit.Assert.assertEquals
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** The sign-up and sign-in screens' tests: the stand-in services, and a user's hands. */
abstract class ScreenTest {
    val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun startServices() {
        Backend.start(80)
        LinkedInService.install()
        // the view models' factory is a static that would keep an earlier test's application (and its language)
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        // Android creates the manifest's content providers when the app starts; Robolectric does not
        Robolectric.setupContentProvider(TedPermissionProvider::class.java)
    }

    /** Runs the main looper until done() holds: the backend answers on other threads. */
    fun await(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 30000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            ShadowLooper.idleMainLooper()
            Thread.sleep(10)
        }
    }

    /** The next screen the app starts. */
    fun started(): Intent {
        var intent: Intent? = null
        await { shadowOf(app).nextStartedActivity.also { intent = it } != null }
        return intent!!
    }

    /** Shows the screen an intent names, as the system would. */
    @Suppress("UNCHECKED_CAST")
    fun <T : Activity> open(intent: Intent): T {
        val name = intent.component?.className ?: app.packageManager.resolveActivity(intent, 0)!!.activityInfo.name
        return Robolectric.buildActivity(Class.forName(name) as Class<T>, intent).setup().get()
    }

    fun <T : Activity> open(type: Class<T>): T = open(Intent(app, type))

    fun Activity.type(id: Int, text: String?) = findViewById<TextView>(id).setText(text)
    fun Activity.tap(id: Int) = findViewById<View>(id).performClick()
    fun Activity.error(id: Int) = findViewById<TextInputLayout>(id).error.toString()

    /** The rows a list shows, laid out as the screen would. */
    fun View.rows(id: Int): List<View> = findViewById<RecyclerView>(id).run {
        await { (adapter?.itemCount ?: 0) > 0 }
        measure(0, 0); layout(0, 0, 1080, 5000)
        (0 until childCount).map { getChildAt(it) }
    }

    fun View.tapRow(listId: Int, textId: Int, title: String) =
        rows(listId).first { it.findViewById<TextView>(textId).text == title }.findViewById<View>(R.id.llItemLayout).performClick()

    /** The user allows the phone-state permission on the permission screen the activity started. */
    fun permit(activity: Activity) {
        shadowOf(activity.getSystemService(TelephonyManager::class.java)).setImei(IMEI)
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        open<Activity>(started())
    }

    /** The intent opens this screen for this user name. */
    fun assertOpens(type: Class<*>, intent: Intent, user: String) {
        assertEquals(type.name, intent.component!!.className)
        assertEquals(user, intent.getStringExtra("USER_NAME"))
    }

    /** An account made with the app's own requests: signed up with its code, a country and a job chosen. */
    fun seedAccount(user: String, password: String) {
        val gson = Gson()
        val pin = gson.fromJson(gson.toJson(RegistrationRepository.requestRegistration("en", "", user, "Karim Mia", password)
            .blockingFirst()), RegistrationResponse::class.java).pinData
        val signedUp = gson.fromJson(gson.toJson(RegistrationRepository.requestOtpVerification(
            "http://localhost/v1/en/registration/submit_otp_login", "PIN_VERIFICATION_TO_NEW_SIGN_UP", "", user,
            pin.user_id.toString(), Backend.lastOtp(user), "").blockingFirst()), PinVerificationResponse::class.java).userSignUpData!!
        val id = signedUp.userId
        SelectionRepository.requestSelectedCountrySubmission("en", "", "", signedUp.sessionKey!!, "$id",
            SelectedCountriesData(listOf(SelectedCountry(1)), id)).blockingFirst()
        SelectionRepository.requestSelectedJobsSubmission("en", "", "", signedUp.sessionKey!!, "$id",
            SelectedJobsData(listOf(SelectedJob(1)), id)).blockingFirst()
    }

    companion object {
        const val IMEI = "356938035643809"
        const val HOME = "com.jalvozo.home.ui.activities.home.HomeActivity"
        const val SELECT_COUNTRIES = "com.jalvozo.skill_country.ui.activities.select_countries.SelectCountriesActivity"
        const val SELECT_SKILLS = "com.jalvozo.skill_country.ui.activities.select_skills.SelectSkillsActivity"
    }
}
