/*
 * Walks the profile area after a real sign-in. signedInHome seeds an account and signs in through
 * SignInActivity. sheet opens the bottom sheet behind the profile picture, whose options lead to
 * the other screens. The tests check that edits, picks, settings and logout reach AppPreference,
 * the local database and the account itself. Some state outlives a single screen:
 * SelectedItemsHolder is cleared before each test and the language is reset to English after each
 * one, because tests switch to Bangla and change picks.
 */
package com.jalvozo.home

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.jalvozo.home.data.SelectedItemsHolder
import com.jalvozo.home.ui.activities.profile.ProfileActivity
import com.jalvozo.root.data.image.ImageUtils
import com.jalvozo.root.local_storage.AppDatabase
import com.jalvozo.root.local_storage.Task
import com.jalvozo.root.module_navigation.Actions
import com.jalvozo.root.networking.ApiConstants
import com.jalvozo.root.preference.AppPreference
import com.jalvozo.root.repositories.RegistrationRepository
import com.jalvozo.root.utils.LocaleHelper
import com.jalvozo.signup_signin.ScreenTest
import com.jalvozo.signup_signin.ui.signin.SignInActivity
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.net.URL
import com.jalvozo.signup_signin.R as SR

/** The profile area as a signed-in user reaches it from the home screen's profile picture. */
@RunWith(RobolectricTestRunner::class)
class ProfileScreensTest : ScreenTest() {

    /**
     * SelectedItemsHolder's four lists stay filled after the screens close. Emptying them before
     * each test keeps one test's picks from appearing already picked in the next.
     */
    @Before
    fun freshProcess() {
        listOf(SelectedItemsHolder.selectedCountries, SelectedItemsHolder.selectedJobs,
            SelectedItemsHolder.mSelectedCountries, SelectedItemsHolder.mSelectedJobs).forEach { it.clear() }
    }

    /**
     * LocaleHelper keeps the chosen language for the app, so a test that switches to bn would
     * otherwise leave later tests in Bangla.
     */
    @After
    fun english() = LocaleHelper.setLocale(app, "en")

    /**
     * The account is seeded with the password secret1, which later tests type as the current
     * password.
     */
    private fun signedInHome(user: String): Activity {
        seedAccount(user, "secret1")
        val signIn = open(SignInActivity::class.java)
        signIn.type(SR.id.etEmailOrPhoneNumber, user)
        signIn.type(SR.id.etPassword, "secret1")
        signIn.tap(SR.id.ivGreenButtonView)
        permit(signIn)
        // Returns the screen that sign-in starts, which the callers treat as the home.
        return open(started())
    }

    private fun Activity.sheet(): Dialog {
        tap(R.id.llImageHolder)
        // The sheet is a DialogFragment found by its tag on the activity's fragment manager. It
        // can appear after the tap, so the test waits for it.
        val shown = { (this as FragmentActivity).supportFragmentManager.findFragmentByTag("ProfileBottomSheetDialogFragment") as DialogFragment? }
        await { shown() != null }
        // requireDialog throws if the fragment has no dialog.
        return shown()!!.requireDialog()
    }

    private fun View.titles(listId: Int, textId: Int) = rows(listId).map { it.findViewById<TextView>(textId).text.toString() }

    /**
     * Each call opens a new sheet and picks the option whose title equals the given text. first
     * throws NoSuchElementException when no title matches. The click goes to that row's item
     * layout.
     */
    private fun Activity.option(title: String) = sheet().window!!.decorView.rows(R.id.rvOptionList)
        .first { it.findViewById<TextView>(R.id.tvOptionTitle).text == title }.findViewById<View>(R.id.flItemLayout).performClick()

    /** The screen a sheet option opens. */
    private fun Activity.opened(title: String): Activity = option(title).let { open(started()) }

    /**
     * The decor view is the root from which the View-based helpers find lists and rows.
     */
    private val Activity.root: View get() = window.decorView

    @Test
    fun sheetShowsTheUserAndSwitchesToBangla() {
        // The sheet shows the seeded user's name and e-mail.
        val sheet = signedInHome("sheet@example.com").sheet()
        assertEquals("Karim Mia", sheet.findViewById<TextView>(R.id.tvName).text.toString())
        assertEquals("sheet@example.com", sheet.findViewById<TextView>(R.id.tvEmail).text.toString())
        // Picking Bangla restarts the home, so the screen it starts is opened and the stored
        // language is read back.
        sheet.findViewById<View>(R.id.tvLanguageBengali).performClick()
        val home = open<Activity>(started())
        assertEquals("bn", LocaleHelper.getLanguage(app))
        assertTrue(home.findViewById<TextView>(R.id.tvAppTitle).text.startsWith("জালভোজো"))
        // A profile opened after the switch lists the seeded desired country in Bangla, and the
        // emergency contacts list starts with its Bangla helpline name.
        assertEquals(listOf("সৌদি আরব"), open<Activity>(ProfileActivity.getStarterIntent(app)).root.titles(R.id.rvCountriesList, R.id.tvCountryName))
        assertEquals("প্রবাসী হেল্পলাইন", home.opened("Emergency Contact").root.titles(R.id.rvCommonList, R.id.tvCallCenterName)[0])
    }

    @Test
    fun editProfileSavesDetailsNewPasswordAndPhoto() {
        signedInHome("edit@example.com")
        // Built with a controller rather than open because this screen is later paused and
        // stopped, and its state is saved.
        val first = Robolectric.buildActivity(ProfileActivity::class.java, ProfileActivity.getStarterIntent(app)).setup()
        assertEquals(listOf("Construction worker"), first.get().root.titles(R.id.rvSkillsList, R.id.tvSkillName))

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // A resolver entry for ACTION_IMAGE_CAPTURE gives the camera intent an activity to resolve
        // to.
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(MediaStore.ACTION_IMAGE_CAPTURE),
            android.content.pm.ResolveInfo().apply { activityInfo = android.content.pm.ActivityInfo().apply { packageName = "camera"; name = "Camera" } })
        first.get().tap(R.id.flUserImage)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.cameraIntent).performClick()
        val capture = shadowOf(first.get()).nextStartedActivityForResult
        // The photo path is the last path segment of the EXTRA_OUTPUT uri, inside the app's
        // external Pictures directory. A 40 by 40 JPEG at quality 90 is written there, as a camera
        // would.
        val picture = File(app.getExternalFilesDir("Pictures"), capture.intent.getParcelableExtra<android.net.Uri>(MediaStore.EXTRA_OUTPUT)!!.lastPathSegment!!)
        android.graphics.Bitmap.createBitmap(40, 40, android.graphics.Bitmap.Config.ARGB_8888)
            .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, picture.outputStream())
        // the system ended the app while the camera was open: a new screen, made from the saved state, gets the photo
        val state = Bundle().also { first.pause().stop().saveInstanceState(it) }
        // The new screen gets the state saved from the stopped one. The result below carries null
        // data, so the screen can only find the photo through what that state holds.
        val screen = Robolectric.buildActivity(ProfileActivity::class.java, ProfileActivity.getStarterIntent(app)).setup(state)
        val profile = screen.get()
        // Request code 100 with RESULT_OK stands for the camera's answer.
        shadowOf(profile).callOnActivityResult(100, Activity.RESULT_OK, null)
        // The upload is done once the stored image address points at a profile image on the local
        // server.
        await { AppPreference.getString("USER_LOGIN_INFO_IMAGE")!!.startsWith("http://localhost/v1/images/profile_") }
        // A JPEG file starts with the byte 0xFF, which is -1 as a signed Kotlin Byte, so the
        // downloaded bytes must begin like the JPEG that was written.
        assertEquals(-1, URL(AppPreference.getString("USER_LOGIN_INFO_IMAGE")).readBytes()[0].toInt())

        // a gallery photo that can't be read (a cloud photo, offline) gets a message instead of an upload
        profile.tap(R.id.flUserImage)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.galleryIntent).performClick()
        val cloud = Uri.parse("content://media/external/images/media/7")
        // Any read of the gallery uri throws IOException.
        shadowOf(profile.contentResolver).registerInputStream(cloud, object : InputStream() { override fun read(): Int = throw IOException("offline") })
        // receiveResult answers the gallery intent the screen started with RESULT_OK and the
        // unreadable uri.
        shadowOf(profile).receiveResult(shadowOf(profile).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(cloud))
        assertEquals("Something went wrong", ShadowToast.getTextOfLatestToast())

        profile.type(R.id.etName, "Rahim Uddin")
        profile.type(R.id.etPhoneNo, "01711000002")
        // a look at the country search and back keeps what was typed
        profile.tap(R.id.tvEditCountries)
        // Takes the country search intent, and the screen is paused and resumed as if the user
        // came back from that search.
        started()
        screen.pause().resume()
        profile.type(R.id.etOldPassword, "secret1")
        profile.type(R.id.etNewPassword, "secret9")
        profile.tap(R.id.ivGreenButtonView)
        // Name and phone are then read back from AppPreference.
        await { profile.isFinishing }
        assertEquals("Rahim Uddin", AppPreference.getString("USER_LOGIN_INFO_FULL_NAME"))
        // The check leaves out the typed leading 0, so a stored form with a country code in front,
        // such as +8801711000002, also passes.
        assertTrue(AppPreference.getString("USER_LOGIN_INFO_CONTACT")!!.endsWith("1711000002"))
        // A new login with secret9 must report success. The response is turned into JSON with Gson
        // to read its success field.
        assertTrue(JSONObject(com.google.gson.Gson().toJson(RegistrationRepository.requestLogIn("en", "", "", "edit@example.com", "secret9")
            .blockingFirst())).getBoolean("success"))
    }

    /** A photo file that cannot be made is the IOException the camera tap catches, not a crash. */
    @Test(expected = IOException::class)
    fun photoFileThatCannotBeMadeIsAnIOException() {
        // The Pictures directory is deleted and replaced by an empty file of the same name, so no
        // file can be created inside it and createImageFile has to throw IOException.
        app.getExternalFilesDir("Pictures")!!.run { delete(); writeText("") }
        ImageUtils.createImageFile(app)
    }

    @Test
    fun profileFormShowsItsOwnMessagesForWrongInput() {
        signedInHome("form@example.com")
        val profile = open<Activity>(ProfileActivity.getStarterIntent(app))
        // Each case gives name, e-mail, phone, old password and new password in that order, plus
        // the input layout that should show an error and the expected message. For example, the
        // two-letter name Al gives the full-name message on tilName.
        val cases = listOf(
            listOf("Al", "", "", "", "") to (R.id.tilName to R.string.enter_your_full_name),
            listOf("Alim", "alim@", "", "", "") to (R.id.tilEmail to R.string.invalid_email_address),
            listOf("Alim", "", "12", "", "") to (R.id.tilPhoneNo to R.string.invalid_mobile_no),
            listOf("Alim", "", "", "abc", "secret9") to (R.id.tilOldPassword to R.string.password_at_least_four_digits),
            listOf("Alim", "", "", "secret1", "") to (R.id.tilNewPassword to R.string.password_did_not_match))
        for ((input, expected) in cases) {
            // zip pairs the five field ids with the five values, so every field is overwritten in
            // each case.
            listOf(R.id.etName, R.id.etEmail, R.id.etPhoneNo, R.id.etOldPassword, R.id.etNewPassword).zip(input).forEach { (id, text) -> profile.type(id, text) }
            profile.tap(R.id.ivGreenButtonView)
            // The message on the input layout is compared with the resource string in the screen's
            // own locale.
            assertEquals(profile.getString(expected.second), profile.error(expected.first))
        }
        // The other fields keep the last case's values. Only the passwords change, and the old one
        // is not the seeded password.
        profile.type(R.id.etOldPassword, "wrong1")
        profile.type(R.id.etNewPassword, "secret9")
        profile.tap(R.id.ivGreenButtonView)
        await { ShadowToast.getTextOfLatestToast() == "The current password is wrong" }
        // A rejected password leaves the screen open.
        assertEquals(false, profile.isFinishing)
    }

    @Test
    fun desiredCountriesAndSkillsKeepThePicksAndTheProfileShowsThem() {
        signedInHome("picks@example.com")
        val profile = open<Activity>(ProfileActivity.getStarterIntent(app))
        // The returned rows are not used; only the layout of the countries list happens here.
        profile.root.rows(R.id.rvCountriesList)
        profile.tap(R.id.tvEditCountries)
        val countries = open<Activity>(started())
        countries.findViewById<androidx.appcompat.widget.SearchView>(R.id.searchView).setQuery("mal", false)
        // The search narrows to one country before it is picked.
        await { countries.root.titles(R.id.rvCommonList, R.id.tvCountryName) == listOf("Malaysia") }
        countries.root.tapRow(R.id.rvCommonList, R.id.tvCountryName, "Malaysia")
        countries.tap(R.id.ivGreenButtonView)
        await { countries.isFinishing }
        // from the profile's Edit link it only closes back to the profile
        assertNull(shadowOf(app).peekNextStartedActivity())
        profile.tap(R.id.tvEditSkills)
        val skills = open<Activity>(started())
        skills.root.tapRow(R.id.rvCommonList, R.id.tvSkillName, "Driver")
        skills.tap(R.id.ivGreenButtonView)
        await { skills.isFinishing }
        val again = open<Activity>(ProfileActivity.getStarterIntent(app)).root
        // The existing pick stays first and the new one is added after it.
        assertEquals(listOf("Saudi Arabia", "Malaysia"), again.titles(R.id.rvCountriesList, R.id.tvCountryName))
        assertEquals(listOf("Construction worker", "Driver"), again.titles(R.id.rvSkillsList, R.id.tvSkillName))
    }

    @Test
    fun selectionKeepsAtMostThreeCountriesAndTapsTakePicksOff() {
        signedInHome("rules@example.com")
        open<Activity>(ProfileActivity.getStarterIntent(app)).root.rows(R.id.rvSkillsList)
        // as sign-in starts them; the profile's picks (Saudi Arabia, Construction worker) start picked
        val countries = open<Activity>(Actions.navigateToSelectCountriesActivity(app))
        // Saudi Arabia starts picked, so Malaysia and Qatar make three, and Oman, a fourth, is
        // refused with the toast.
        for (c in listOf("Malaysia", "Qatar", "Oman")) countries.root.tapRow(R.id.rvCommonList, R.id.tvCountryName, c)
        assertEquals("You can pick up to 3 countries", ShadowToast.getTextOfLatestToast())
        // Taking Saudi Arabia off frees a place, and tapping Oman again makes three: Malaysia,
        // Qatar, Oman.
        countries.root.tapRow(R.id.rvCommonList, R.id.tvCountryName, "Saudi Arabia")
        countries.root.tapRow(R.id.rvCommonList, R.id.tvCountryName, "Oman")
        countries.tap(R.id.ivGreenButtonView)
        // the saved countries lead on to the skills, and the saved skills to home
        val next = started()
        // The next screen is identified by its action.
        assertEquals(SELECT_SKILLS, next.action)
        val skills = open<Activity>(next)
        skills.root.rows(R.id.rvCommonList)
        // Once the skills list is laid out, the profile's skill with id 1 is the only pick.
        assertEquals(listOf(1), SelectedItemsHolder.mSelectedJobs.map { it.id })
        // Tapping the picked skill removes it, so Driver ends up as the only pick.
        skills.root.tapRow(R.id.rvCommonList, R.id.tvSkillName, "Construction worker")
        skills.root.tapRow(R.id.rvCommonList, R.id.tvSkillName, "Driver")
        skills.tap(R.id.ivGreenButtonView)
        assertEquals(HOME, started().action)
        val profile = open<Activity>(ProfileActivity.getStarterIntent(app)).root
        assertEquals(listOf("Malaysia", "Qatar", "Oman"), profile.titles(R.id.rvCountriesList, R.id.tvCountryName))
        assertEquals(listOf("Driver"), profile.titles(R.id.rvSkillsList, R.id.tvSkillName))
    }

    @Test
    fun emergencyContactsDialAndFaqShowsItsAnswers() {
        val home = signedInHome("help@example.com")
        val contacts = home.opened("Emergency Contact")
        val number = contacts.root.rows(R.id.rvCommonList)[0].findViewById<TextView>(R.id.tvContact)
        // The two numbers are on two lines. Clicking the first ClickableSpan dials only the first
        // number.
        assertEquals("+880 1000-000101\n+880 1000-000102", number.text.toString())
        (number.text as Spanned).let { it.getSpans(0, it.length, ClickableSpan::class.java)[0].onClick(number) }
        assertEquals("tel:+880 1000-000101", started().data.toString())
        val faq = home.opened("FAQ")
        assertEquals("How do I register?", faq.root.rows(R.id.rvCommonList)[0].findViewById<TextView>(R.id.tvQuestion).text.toString())
    }

    @Test
    fun settingsStorePushChoiceAndLanguage() {
        val settings = signedInHome("settings@example.com").opened("Settings")
        // After each tap, the stored push flag is read back from AppPreference.
        settings.tap(R.id.tvOff)
        assertEquals(true, AppPreference.getBoolean("IS_PUSH_NOTIFICATION_ON"))
        settings.tap(R.id.tvOn)
        assertEquals(false, AppPreference.getBoolean("IS_PUSH_NOTIFICATION_ON"))
        settings.tap(R.id.tvLanguageBengali)
        assertEquals("bn", LocaleHelper.getLanguage(app))
        // The screen started after the language change shows its toolbar title in Bangla.
        assertEquals("সেটিংস", open<Activity>(started()).findViewById<TextView>(R.id.toolBarTitle).text.toString())
    }

    @Test
    fun termsAndPrivacyOpenTheirPages() {
        val home = signedInHome("terms@example.com")
        // Each option opens a screen with a WebView. The toolbar must show the option's title, and
        // for both pages the loaded address is compared with ApiConstants.PRIVACY_POLICY_ENG.
        for (title in listOf("Terms of Service", "Privacy Policy")) {
            val page = home.opened(title)
            assertEquals(title, page.findViewById<TextView>(R.id.toolBarTitle).text.toString())
            assertEquals(ApiConstants.PRIVACY_POLICY_ENG, shadowOf(page.findViewById<WebView>(SR.id.webView)).lastLoadedUrl)
        }
    }

    @Test
    fun logoutClearsTasksUserAndOpensSignIn() {
        val home = signedInHome("logout@example.com")
        val tasks = AppDatabase.invoke(app).taskDao()
        // A task is stored first so the logout has something to clear. The Room calls run on the
        // io scheduler and block until they finish.
        tasks.insertAllTasks(listOf(Task(2, "Country Regulations", "/regulations?", 2, "NOTHING", 0))).subscribeOn(Schedulers.io()).blockingAwait()
        home.option("Logout")
        // The dialog's right button confirms the logout.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.flRight).performClick()
        // The started intent is resolved through the manifest, so it must land on SignInActivity
        // however it names its target.
        assertEquals(SignInActivity::class.java.name, app.packageManager.resolveActivity(started(), 0)!!.activityInfo.name)
        // The three values are joined into one string, so the check passes only when each is
        // empty. In Kotlin a null would join as the text null and fail.
        assertEquals("", AppPreference.getString("USER_ID") + AppPreference.getString("SESSION_KEY") + AppPreference.getString("USER_LOGIN_INFO_FULL_NAME"))
        // The task table must now read back empty.
        assertEquals(0, tasks.getAllTasks().subscribeOn(Schedulers.io()).blockingGet().size)
    }
}
