/*
 * Shows the report-a-problem screen: a toolbar with a back arrow and one card that opens an
 * informational dialog. onCreate inflates the layout, then sets up the status bar and toolbar
 * before wiring the card's click. The dialog reuses dialog_common_layout with problem-reporting
 * strings. Nothing is stored when it closes, so it opens again on every tap.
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
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import com.afollestad.materialdialogs.customview.getCustomView
import com.afollestad.materialdialogs.lifecycle.lifecycleOwner
import com.jalvozo.home.R
import com.jalvozo.root.BaseActivity
import com.jalvozo.root.utils.GreenButtonViewSmallText

class ProblemReportingActivity : BaseActivity(), View.OnClickListener {

    companion object {
        fun getStarterIntent(context: Context): Intent {
            return Intent(context, ProblemReportingActivity::class.java)
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_problem_reporting)

        initView()
        initListeners()
    }


    private fun initView() {
        initStatusBar()
        initToolBar()
    }

    private fun initListeners() {
        findViewById<CardView>(R.id.cvProblemReporting).setOnClickListener(this)
    }

    private fun initToolBar() {
        findViewById<AppCompatTextView>(R.id.toolBarTitle).text =
            getString(R.string.title_report_a_problem)
        findViewById<Toolbar>(R.id.toolbar).setNavigationIcon(com.jalvozo.root.R.drawable.ic_back_arrow_black)
        // The non-null assertions hold because the toolbar was just installed as the action bar.
        // Its own title stays empty so that only toolBarTitle shows text.
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar!!.title = ""
        supportActionBar!!.setDisplayShowTitleEnabled(true)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
    }

    override fun onClick(v: View?) {
        // Only cvProblemReporting is registered with this listener. hideKeyBoard runs before the
        // dialog opens.
        when (v?.id) {
            R.id.cvProblemReporting -> {
                hideKeyBoard()
                showReadyToStartDialog()
            }
        }
    }


    private fun showReadyToStartDialog() {
        var mDialog = MaterialDialog(this)
        mDialog.customView(
            R.layout.dialog_common_layout,
            scrollable = true,
            noVerticalPadding = true
        ).apply {
            // The dialog closes on an outside tap, on the green button or on a tap anywhere on the
            // llParent container, each of which dismisses it. lifecycleOwner binds it to this
            // activity's lifecycle.
            cornerRadius(res = null, literalDp = 10f)
            cancelOnTouchOutside(true)
            lifecycleOwner(this@ProblemReportingActivity)
            debugMode(false)
            show()

            // window is nullable, so the inset background is applied only when the dialog has one.
            this@apply.window?.setBackgroundDrawableResource(R.drawable.dialog_inset_bg)
            val layout = this.getCustomView()
            val llParent: LinearLayoutCompat = layout.findViewById(R.id.llParent)
            val tvTitle: AppCompatTextView = layout.findViewById(R.id.tvTitle)
            val tvBodyMessage: AppCompatTextView = layout.findViewById(R.id.tvBodyMessage)
            val ivGreenButtonView: GreenButtonViewSmallText = layout.findViewById(R.id.ivGreenButtonView)

            ivGreenButtonView.setOnClickListener { this.dismiss() }
            llParent.setOnClickListener { this.dismiss() }


            tvTitle.text = getString(R.string.title_dialog_problem_reporting)
            tvBodyMessage.text =
                getString(R.string.dialog_problem_reporting_message)
        }
    }

    /**
     * hideKeyBoard is called again when the activity is destroyed, after the superclass teardown.
     */
    override fun onDestroy() {
        super.onDestroy()
        hideKeyBoard()
    }

}
