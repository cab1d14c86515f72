/*
 * Shows a settings screen where the user picks the app language ("bn" or "en") and turns a stored
 * push-notification flag on or off. onResume repaints both pairs of toggle views from LocaleHelper
 * and AppPreference, so the highlight matches what is stored each time the screen comes back.
 * Picking a new language stores it through LocaleHelper, sets the static hasAppLanguageChanged
 * flag on ProfileBottomSheetDialogFragment and restarts this activity so its text reloads. While
 * that flag is set, leaving by the up arrow or back starts HomeActivity in a fresh task.
 */
package com.jalvozo.home.ui.activities.profile

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View

import androidx.core.content.ContextCompat

import com.jalvozo.home.R
import com.jalvozo.home.ui.activities.home.HomeActivity
import com.jalvozo.home.ui.fragments.ProfileBottomSheetDialogFragment
import com.jalvozo.root.BaseActivity
import com.jalvozo.root.preference.AppPreference
import com.jalvozo.root.utils.LocaleHelper

import kotlinx.android.synthetic.main.activity_settings.*

class SettingsActivity : BaseActivity(), View.OnClickListener {

    // The layout must be set before initView, because the synthetic view references used there
    // resolve against activity_settings.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        initView()
    }

    // The selection state is painted here rather than in onCreate, so it is redrawn both after the
    // restart in setLanguage and on return from other screens.
    override fun onResume() {
        super.onResume()
        setSelectedLanguage()
        setPushNotificationSettings()
    }

    private fun initView() {
        this.initStatusBar()
        this.initToolBar()
        this.initListeners()
    }

    // The action bar title is blanked so only toolBarTitle shows text, and enabling the up arrow
    // is what makes android.R.id.home reach onOptionsItemSelected.
    private fun initToolBar() {
        toolBarTitle.text = getString(R.string.settings_title)
        toolbar.setNavigationIcon(com.jalvozo.root.R.drawable.ic_back_arrow_black)
        setSupportActionBar(toolbar)
        supportActionBar!!.title = ""
        supportActionBar!!.setDisplayShowTitleEnabled(true)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
    }

    private fun initListeners() {
        tvLanguageBengali.setOnClickListener(this)
        tvLanguageEnglish.setOnClickListener(this)
        tvOff.setOnClickListener(this)
        tvOn.setOnClickListener(this)
    }

    // The flag is static on ProfileBottomSheetDialogFragment, so it outlives this instance and is
    // seen by the restarted SettingsActivity. Starting a new SettingsActivity and finishing this
    // one inflates the layout again under the new locale.
    private fun setLanguage(language: String) {
        ProfileBottomSheetDialogFragment.hasAppLanguageChanged = true
        LocaleHelper.setLocale(this, language)
        this.startActivity(Intent(this, SettingsActivity::class.java))
        this.finish()
    }

    // Taps on the option that is already selected do nothing. Language taps compare against
    // LocaleHelper's current value, and notification taps compare against the stored flag.
    override fun onClick(v: View?) {
        val targetViewId: Int? = v?.id
        when {
            targetViewId == R.id.tvLanguageBengali -> {
                if (!LocaleHelper.getLanguage(this).contentEquals("bn")) {
                    setLanguage("bn")
                    toggleLanguageSettingsView("bn")
                }
            }
            targetViewId == R.id.tvLanguageEnglish -> {
                if (!LocaleHelper.getLanguage(this).contentEquals("en")) {
                    setLanguage("en")
                    toggleLanguageSettingsView("en")
                }
            }
            // Tapping tvOff stores true and tapping tvOn stores false. This matches
            // togglePushNotificationSettings, which highlights tvOff when the value is true. For
            // example, with false stored, a tap on tvOff saves true and moves the highlight to
            // tvOff.
            targetViewId == R.id.tvOff -> {
                if (!AppPreference.getBoolean("IS_PUSH_NOTIFICATION_ON")) {
                    togglePushNotificationSettings(true)
                }
            }
            targetViewId == R.id.tvOn -> {
                if (AppPreference.getBoolean("IS_PUSH_NOTIFICATION_ON")) {
                    togglePushNotificationSettings(false)
                }
            }
        }
    }

    // The chosen option gets white text on shape_selected_bg, and the other gets primary_color
    // text with its background cleared by resource 0. Any value other than "bn" highlights
    // English.
    private fun toggleLanguageSettingsView(language: String) {
        if (language == "bn") {
            tvLanguageBengali.setTextColor(
                ContextCompat.getColor(
                    applicationContext,
                    R.color.white
                )
            )
            tvLanguageBengali.setBackgroundResource(R.drawable.shape_selected_bg)
            tvLanguageEnglish.setTextColor(
                ContextCompat.getColor(
                    applicationContext,
                    R.color.primary_color
                )
            )
            tvLanguageEnglish.setBackgroundResource(0)
        } else {
                    tvLanguageBengali.setTextColor(
                        ContextCompat.getColor(
                            applicationContext,
                            R.color.primary_color
                        )
                    )
                    tvLanguageBengali.setBackgroundResource(0)
                    tvLanguageEnglish.setTextColor(
                        ContextCompat.getColor(
                            applicationContext,
                            R.color.white
                        )
                    )
                    tvLanguageEnglish.setBackgroundResource(R.drawable.shape_selected_bg)
        }
    }

    // Reads the stored flag and writes the same value back while repainting, so only the views
    // change here.
    private fun setPushNotificationSettings() {
        togglePushNotificationSettings(AppPreference.getBoolean("IS_PUSH_NOTIFICATION_ON"))
    }

    // Saves status before repainting, so both the click path and the onResume path persist the
    // value.
    private fun togglePushNotificationSettings(status: Boolean) {
        AppPreference.setBoolean("IS_PUSH_NOTIFICATION_ON", status)
        if (status) {
            tvOff.setTextColor(ContextCompat.getColor(applicationContext, R.color.white))
            tvOff.setBackgroundResource(R.drawable.shape_selected_bg)
            tvOn.setTextColor(ContextCompat.getColor(applicationContext, R.color.primary_color))
            tvOn.setBackgroundResource(0)
        } else {
            tvOff.setTextColor(ContextCompat.getColor(applicationContext, R.color.primary_color))
            tvOff.setBackgroundResource(0)
            tvOn.setTextColor(ContextCompat.getColor(applicationContext, R.color.white))
            tvOn.setBackgroundResource(R.drawable.shape_selected_bg)
        }
    }

    // A language other than "bn" is shown as English. An exception from LocaleHelper is printed,
    // and the views stay as they were.
    private fun setSelectedLanguage() {
        try {
            if (LocaleHelper.getLanguage(this).contentEquals("bn")) {
                toggleLanguageSettingsView("bn")
            } else {
                toggleLanguageSettingsView("en")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // If the language was changed at any point, the up arrow rebuilds the task from HomeActivity.
    // Otherwise it simply finishes. false is returned for every item, including home.
    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {
            android.R.id.home -> {
                if (ProfileBottomSheetDialogFragment.hasAppLanguageChanged) {
                    navigateToHomeActivity()
                } else {
                    finish()
                }
            }
        }
        return false
    }

    // When the flag is set, HomeActivity is started and this activity finished before the default
    // back handling also runs.
    override fun onBackPressed() {
        if (ProfileBottomSheetDialogFragment.hasAppLanguageChanged) {
            navigateToHomeActivity()
        }
        super.onBackPressed()
    }

    // CLEAR_TASK with NEW_TASK removes every activity in the task, so no screen drawn in the old
    // language stays behind. Assigning flags replaces all flags set before it, including
    // CLEAR_TOP.
    private fun navigateToHomeActivity() {
        val intent: Intent = HomeActivity.getStarterIntent(this).apply {
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        }
        startActivity(intent)
        finish()
    }

    companion object {
        fun getStarterIntent(context: Context) = Intent(context, SettingsActivity::class.java)
    }
}
