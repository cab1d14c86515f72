/*
 * Shows the medical test types as a list and opens the medical centre list screen, either for all
 * centres or for one test. onCreate sets the layout first, then initView builds the status bar,
 * toolbar and adapter, and initListeners wires the green button; both look views up by id, so they
 * need the layout in place. The button passes the all-centres path with no test id, while a row
 * tap maps its label to an id from 1 to 4 and passes the by-test path. Both routes go through
 * navigateToMedicalListActivity.
 */
package com.jalvozo.home.ui.activities.medical_centre

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jalvozo.home.R
import com.jalvozo.home.ui.adapters.MedicalTestTypeAdapter
import com.jalvozo.root.BaseActivity
import com.jalvozo.root.utils.GreenButtonView

class MedicalCentreActivity : BaseActivity(), View.OnClickListener {

    /**
     * Assigned in setAdapter during onCreate, before any row tap can reach it.
     */
    private lateinit var mAdapter: MedicalTestTypeAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_medical_centre)
        initView()
        initListeners()
    }

    private fun initView() {
        initStatusBar()
        initToolBar()
        setAdapter()
    }

    private fun initListeners() {
        findViewById<GreenButtonView>(R.id.ivGreenButtonView).setOnClickListener(this)
    }

    private fun initToolBar() {

        findViewById<AppCompatTextView>(R.id.toolBarTitle).text = getString(R.string.title_health_check)
        findViewById<Toolbar>(R.id.toolbar).setNavigationIcon(com.jalvozo.root.R.drawable.ic_back_arrow_white)
        // setSupportActionBar has to come before the supportActionBar calls below, which rely on
        // it with !!; the empty title leaves only the custom toolBarTitle text visible.
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar!!.title = ""
        supportActionBar!!.setDisplayShowTitleEnabled(true)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
    }

    override fun onClick(v: View?) {

        when (v?.id) {

            R.id.ivGreenButtonView -> {
                // A null test id is passed on with the all-centres path instead of a test number.
                navigateToMedicalListActivity("/home/all_medical_center?", null)
            }
        }
    }

    private fun setAdapter() {

        // The labels handed to the adapter are the strings onSelection receives back, so they must
        // stay in step with the checks there.
        mAdapter = MedicalTestTypeAdapter(getMedicalTestTypes())
        findViewById<RecyclerView>(R.id.rvMedicalTests).apply {

            layoutManager = LinearLayoutManager(this@MedicalCentreActivity)
            itemAnimator = DefaultItemAnimator()
            adapter = mAdapter
        }

        mAdapter.setOnItemClickListener(object : MedicalTestTypeAdapter.ItemSelectionListener {

            override fun onSelection(data: String) {

                // Matching is on the displayed label, built from the same string resources as
                // getMedicalTestTypes: covid 1, blood 2, health 3, other 4. A label matching
                // none does nothing.
                if (data == getString(R.string.medical_covid_test)) {
                    navigateToMedicalListActivity("/home/medical_by_test?", "1")
                } else if (data == getString(R.string.medical_blood_test)) {
                    navigateToMedicalListActivity("/home/medical_by_test?", "2")
                } else if (data == getString(R.string.medical_health_test)) {
                    navigateToMedicalListActivity("/home/medical_by_test?", "3")
                } else if (data == getString(R.string.medical_other_test)) {
                    navigateToMedicalListActivity("/home/medical_by_test?", "4")
                }
            }
        })

    }

    private fun navigateToMedicalListActivity(url: String, testID: String?) {
        startActivity(
            MedicalCentreListActivity.getStarterIntent(
                this@MedicalCentreActivity,
                url,
                testID
            )
        )
    }

    /**
     * Order here is the row order: covid, blood, health, other.
     */
    private fun getMedicalTestTypes(): List<String> {

        val medicalTypes: MutableList<String> = ArrayList()
        medicalTypes.add(getString(R.string.medical_covid_test))
        medicalTypes.add(getString(R.string.medical_blood_test))
        medicalTypes.add(getString(R.string.medical_health_test))
        medicalTypes.add(getString(R.string.medical_other_test))
        return medicalTypes
    }

    companion object {
        /**
         * Callers use this to open the screen; it puts no extras on the intent.
         */
        fun getStarterIntent(context: Context): Intent {
            return Intent(context, MedicalCentreActivity::class.java)
        }
    }
}
