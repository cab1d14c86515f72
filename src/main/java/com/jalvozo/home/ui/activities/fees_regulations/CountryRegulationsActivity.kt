/*
 * Hub screen with three tiles. The journey map and the document checklist open in the shared web
 * view activity, and fees and regulations opens its own list screen. onCreate sets up the status
 * bar, toolbar and hint text, then routes all three tiles to this activity's onClick. A tutorial
 * dialog appears on each launch until it is first dismissed, which stores a preference flag. Web
 * URLs depend on the app language: Bengali gets its own links and every other language gets the
 * English ones.
 */
package com.jalvozo.home.ui.activities.fees_regulations

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.appcompat.widget.Toolbar
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.callbacks.onDismiss
import com.afollestad.materialdialogs.customview.customView
import com.afollestad.materialdialogs.customview.getCustomView
import com.afollestad.materialdialogs.lifecycle.lifecycleOwner
import com.jalvozo.home.R
import com.jalvozo.root.BaseActivity
import com.jalvozo.root.module_navigation.Actions
import com.jalvozo.root.networking.ApiConstants
import com.jalvozo.root.preference.AppPreference
import com.jalvozo.root.utils.CustomSpannable
import com.jalvozo.root.utils.GreenButtonViewSmallText
import com.jalvozo.root.utils.LocaleHelper

class CountryRegulationsActivity : BaseActivity(), View.OnClickListener {

    companion object{
        /**
         * The intent carries no extras, since everything the screen shows comes from resources,
         * preferences and ApiConstants.
         */
        fun getStarterIntent(context: Context): Intent{
            return Intent(context, CountryRegulationsActivity::class.java)
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_country_regulations)
        initView()
        initListeners()
    }

    private fun initView() {
        initStatusBar()
        initToolBar()
        setHintText()
        // The flag is written only when the dialog is dismissed, so the tutorial keeps returning
        // until the user has closed it once.
        if (!AppPreference.getBoolean("HAS_FEES_AND_REGULATIONS_TUTORIAL_SHOWN")) {
            showCommonTutorialDialog()
        }
    }

    private fun initListeners() {

        findViewById<FrameLayout>(R.id.flEmployeeJourneyMap).setOnClickListener(this)
        findViewById<FrameLayout>(R.id.flFeesAndRegulations).setOnClickListener(this)
        findViewById<FrameLayout>(R.id.flDocumentCheckList).setOnClickListener(this)

    }


    private fun initToolBar() {
        findViewById<AppCompatTextView>(R.id.toolBarTitle).text = getString(R.string.country_regulations_title)
        findViewById<Toolbar>(R.id.toolbar).setNavigationIcon(com.jalvozo.root.R.drawable.ic_back_arrow_white)
        // setSupportActionBar must run before the supportActionBar calls below, because they use
        // !! and would throw without an action bar. The bar's own title is blanked because the
        // visible title is the toolBarTitle view.
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar!!.title = ""
        supportActionBar!!.setDisplayShowTitleEnabled(true)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)



    }
    private fun setHintText() {
        val spannableString = getString(R.string.here_you_can_find_information_about_normal_agencies_fees_and_regulations_in_any_country)

        val ssFirst = CustomSpannable.convertToSpanDifferentFontWithoutUnderline(
            this@CountryRegulationsActivity,
            spannableString,
            "#FFFFFF",
            "#FFFFFF"
        )

        findViewById<AppCompatTextView>(R.id.tvIndicationText).text = ssFirst

    }

    /**
     * A null view, or any id other than the three tiles, falls through the when and does nothing.
     */
    override fun onClick(p0: View?) {
        when(p0?.id){
            R.id.flEmployeeJourneyMap -> {
                val lang = LocaleHelper.getLanguage(applicationContext)
                // contentEquals matches the code exactly, so "bn" selects the Bengali URL and any
                // other value, such as "en", selects the English one.
                val url = if (lang.contentEquals("bn")) ApiConstants.JOURNEY_MAP_BN_URL else ApiConstants.JOURNEY_MAP_EN_URL
                val title = getString(R.string.employee_journey_map)
                // The journey map opens with an empty type, while the document checklist passes
                // "pdf" as its type.
                navigateToWebViewActivity("", title, url)
            }
            R.id.flFeesAndRegulations -> {

                startActivity(FeesAndRegulationsActivity.getStarterIntent(this))


            }
            R.id.flDocumentCheckList -> {
                val lang = LocaleHelper.getLanguage(applicationContext)
                val url = if (lang.contentEquals("bn")) ApiConstants.DOCUMENT_CHECK_LIST_BN_URL else ApiConstants.DOCUMENT_CHECK_LIST_EN_URL
                val title = getString(R.string.document_check_list_title)


                navigateToWebViewActivity("pdf", title, url)

            }
        }
    }

    /**
     * Both web tiles pass through here, so the intent is built in one place by
     * Actions.navigateToViewInWebViewActivity.
     */
    private fun navigateToWebViewActivity(type: String, title: String, url: String) {
        startActivity(
            Actions.navigateToViewInWebViewActivity(
                this,
                type,
                title,
                url
            )
        )
    }

    private fun showCommonTutorialDialog() {
        val dialog = MaterialDialog(this)
        dialog.customView(R.layout.dialog_common_layout, null, true, true, false, false)
        dialog.cancelOnTouchOutside(true)
        dialog.cornerRadius(10f)
        // Ties the dialog to this activity's lifecycle so it does not outlive the screen.
        dialog.lifecycleOwner(this)
        dialog.debugMode(false)
        dialog.show()
        // The window is styled after show(), and the lookups below depend on the layout that
        // customView attached above.
        val window = dialog.window
        window?.setBackgroundDrawableResource(R.drawable.dialog_inset_bg)
        val tvTitle = dialog.getCustomView().findViewById<AppCompatTextView>(R.id.tvTitle)
        val tvBodyMessage = dialog.getCustomView().findViewById<AppCompatTextView>(R.id.tvBodyMessage)
        tvTitle.text = getString(R.string.country_regulations_title)
        tvBodyMessage.text = getString(R.string.fees_and_regulations_tutorial_text)

        val ivGreenButtonView =
            dialog.getCustomView().findViewById<GreenButtonViewSmallText>(R.id.ivGreenButtonView)
        // The dialog closes in three ways: the green button, a tap anywhere on the llParent root,
        // or a touch outside, which cancelOnTouchOutside enables.
        ivGreenButtonView.setOnClickListener {
            dialog.dismiss()
        }

        val llParent = dialog.getCustomView().findViewById<LinearLayoutCompat>(R.id.llParent)
        llParent.setOnClickListener {
            dialog.dismiss()
        }

        // onDismiss runs whichever of those ways closed the dialog, so any close marks the
        // tutorial as shown.
        dialog.onDismiss {
            AppPreference.setBoolean("HAS_FEES_AND_REGULATIONS_TUTORIAL_SHOWN", true)
        }
    }
}
