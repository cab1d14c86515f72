/*
 * Presents the destination reporting screen: a toolbar, a list of three fixed help options, two
 * cards and a first-run tutorial dialog. onCreate inflates the layout. initView then builds the
 * toolbar and the list and may open the tutorial, and initListeners wires the cards. Picking any
 * list row or the report-problem card starts ProblemReportingActivity. The destination card
 * instead hides itself and opens a dialog. A boolean preference is read on creation and written
 * when the tutorial closes, so the tutorial stops appearing once that flag is set.
 */
package com.jalvozo.home.ui.activities.destination_reporting

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.callbacks.onDismiss
import com.afollestad.materialdialogs.customview.customView
import com.afollestad.materialdialogs.customview.getCustomView
import com.afollestad.materialdialogs.lifecycle.lifecycleOwner
import com.jalvozo.home.R
import com.jalvozo.home.ui.adapters.AgencyTypeAdapter
import com.jalvozo.root.BaseActivity
import com.jalvozo.root.preference.AppPreference
import com.jalvozo.root.utils.GreenButtonViewSmallText

class DestinationReportingActivity : BaseActivity(), View.OnClickListener {

    /**
     * Assigned in setAdapter during onCreate; because it is lateinit, reading it before that point
     * throws.
     */
    private lateinit var mAdapter: AgencyTypeAdapter

    companion object {
        fun getStarterIntent(context: Context): Intent {
            return Intent(context, DestinationReportingActivity::class.java)
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_destination_reporting)

        initView()
        initListeners()
    }


    private fun initView() {
        initStatusBar()
        initToolBar()
        setAdapter()

        // This key is written as true in showCommonTutorialDialog's onDismiss, so the tutorial is
        // skipped on later launches once it has been closed.
        if (!AppPreference.getBoolean("HAS_DESTINATION_REPORTING_TUTORIAL_SHOWN")) {
            showCommonTutorialDialog()
        }

    }

    private fun initListeners() {
        findViewById<CardView>(R.id.cvDestinationReporting).setOnClickListener(this)
        findViewById<CardView>(R.id.cvReportProblem).setOnClickListener(this)
    }

    private fun initToolBar() {
        findViewById<AppCompatTextView>(R.id.toolBarTitle).text =
            getString(R.string.destination_reporting)
        findViewById<Toolbar>(R.id.toolbar).setNavigationIcon(com.jalvozo.root.R.drawable.ic_back_arrow_white)
        // The non-null assertions below rely on this call having just installed the toolbar as the
        // action bar. The action bar's own title is blanked because the visible title comes from
        // the toolBarTitle view set above.
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar!!.title = ""
        supportActionBar!!.setDisplayShowTitleEnabled(true)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
    }

    override fun onClick(v: View?) {
        // Because v is nullable, a null view gives a null id that matches no branch, and the click
        // is ignored.
        when (v?.id) {
            R.id.cvDestinationReporting -> {
                // The destination card and viewOne are hidden before the dialog opens, and nothing
                // in this class makes them visible again, so the card can be tapped only once per
                // activity instance.
                findViewById<CardView>(R.id.cvDestinationReporting).visibility = View.GONE
                findViewById<View>(R.id.viewOne).visibility = View.GONE
                showDestinationReportingDialog()
            }
            R.id.cvReportProblem -> {
                navigateToProblemReportingActivity()
            }
        }
    }

    private fun setAdapter() {
        mAdapter = AgencyTypeAdapter(getAgencyTypes())
        findViewById<RecyclerView>(R.id.rvAgenciesByCountry).apply {
            layoutManager = LinearLayoutManager(this@DestinationReportingActivity)
            itemAnimator = DefaultItemAnimator()
            adapter = mAdapter
            // Every row leads to the same screen; the selected string passed in as data is not
            // used.
            mAdapter.setOnItemClickListener(object : AgencyTypeAdapter.ItemSelectionListener {
                override fun onSelection(data: String) {
                    navigateToProblemReportingActivity()
                }
            })
        }
    }

    private fun navigateToProblemReportingActivity() {
        startActivity(ProblemReportingActivity.getStarterIntent(this))
    }

    /**
     * Returns three localized labels in a fixed order, and these become the adapter's rows.
     */
    private fun getAgencyTypes(): List<String> {
        val agencyTypes: MutableList<String> = ArrayList()
        agencyTypes.apply {
            add(getString(R.string.destination_reporting_i_can_not_find_an_embassy))
            add(getString(R.string.destination_reporting_I_do_not_have_a_place_to_stay))
            add(getString(R.string.destination_reporting_I_need_to_get_back_home))
        }
        return agencyTypes
    }

    /**
     * Tapping outside is disabled here, so the cvBack card in the custom layout is the dialog's
     * own way to close itself. lifecycleOwner ties the dialog to this activity's lifecycle.
     */
    private fun showDestinationReportingDialog() {
        var mDialog = MaterialDialog(this)
        mDialog.customView(
            R.layout.dialog_destination_reporting_layout,
            scrollable = true,
            horizontalPadding = true
        ).apply {
            cornerRadius(res = null, literalDp = 10f)
            cancelOnTouchOutside(false)
            lifecycleOwner(this@DestinationReportingActivity)
            debugMode(false)
            show()

            val layout = this.getCustomView()
            val cvBack = layout.findViewById<CardView>(R.id.cvBack)
            cvBack.setOnClickListener { this.dismiss() }
        }
    }

    /**
     * Shows the tutorial in the shared dialog_common_layout, with its title and body filled from
     * destination reporting strings. It can be closed by tapping outside, the green button or the
     * llParent container. Whichever way it closes, the onDismiss callback stores the flag that
     * initView checks.
     */
    private fun showCommonTutorialDialog() {
        var mDialog = MaterialDialog(this)
        mDialog.customView(
            R.layout.dialog_common_layout,
            scrollable = true,
            noVerticalPadding = true
        ).apply {
            cancelOnTouchOutside(true)
            cornerRadius(res = null, literalDp = 10f)
            lifecycleOwner(this@DestinationReportingActivity)
            debugMode(false)
            show()

            // window is nullable, so the inset background drawable is applied only when the dialog
            // has a window.
            this@apply.window?.setBackgroundDrawableResource(R.drawable.dialog_inset_bg)
            val layout = this.getCustomView()
            val llParent: LinearLayoutCompat = layout.findViewById(R.id.llParent)
            val tvTitle: AppCompatTextView = layout.findViewById(R.id.tvTitle)
            val tvBodyMessage: AppCompatTextView = layout.findViewById(R.id.tvBodyMessage)
            val ivGreenButtonView: GreenButtonViewSmallText = layout.findViewById(R.id.ivGreenButtonView)

            ivGreenButtonView.setOnClickListener { this.dismiss() }
            llParent.setOnClickListener { this.dismiss() }

            tvTitle.text = getString(R.string.destination_reporting)
            tvBodyMessage.text = getString(R.string.destination_reporting_tutorial_text)

            // The tutorial is only shown until it has been dismissed once
            onDismiss {
                AppPreference.setBoolean("HAS_DESTINATION_REPORTING_TUTORIAL_SHOWN", true)
            }
        }
    }
}
