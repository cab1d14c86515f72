/*
 * Shows a screen with an all-agencies card and a RecyclerView of four fixed country names. Tapping
 * the card or any row starts AgencyListActivity, and the tapped country is not passed on. Callers
 * start this screen through getStarterIntent, and initView copies its URL extra into
 * optionMenuData. onCreate must inflate the layout before initView and initListeners, since both
 * look up views by id.
 */
package com.jalvozo.home.ui.activities.agency

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.jalvozo.home.R
import com.jalvozo.home.ui.adapters.AgencyTypeAdapter
import com.jalvozo.root.BaseActivity

class AgencyActivity : BaseActivity(), View.OnClickListener {

    private var optionMenuData: String? = null
    private lateinit var mAdapter: AgencyTypeAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Inflated first so that the findViewById calls in setAdapter and initListeners can find
        // their views.
        setContentView(com.jalvozo.home.R.layout.activity_agency)
        initView()
        initListeners()
    }

    private fun initView() {
        // The extra is required: if it is absent, getStringExtra returns null and the String cast
        // throws.
        optionMenuData = intent.getStringExtra(EXTRAS_OPTION_URL) as String
        initStatusBar()
        setAdapter()
    }

    private fun initListeners() {
        findViewById<CardView>(R.id.cvAllAgencies).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.cvAllAgencies -> navigateToAgencyListActivity()
        }
    }

    private fun navigateToAgencyListActivity() {
        startActivity(AgencyListActivity.getStarterIntent(this@AgencyActivity))
    }

    private fun setAdapter() {
        // mAdapter is lateinit and is assigned only here, so the item listener below must be set
        // after this line.
        mAdapter = AgencyTypeAdapter(getAgencyTypes())
        findViewById<RecyclerView>(R.id.rvAgenciesByCountry).let {
            it.layoutManager = LinearLayoutManager(this@AgencyActivity)
            it.itemAnimator = DefaultItemAnimator()
            it.adapter = mAdapter
        }
        mAdapter.setOnItemClickListener(object : AgencyTypeAdapter.ItemSelectionListener {
            override fun onSelection(data: String) {
                navigateToAgencyListActivity()
            }
        })
    }

    private fun getAgencyTypes(): List<String> {
        return mutableListOf<String>().apply {
            add("Malaysia")
            add("Saudi Arabia")
            add("United Arab Emirates")
            add("Qatar")
        }
    }

    companion object {
        private const val EXTRAS_OPTION_URL = "EXTRAS_OPTION_URL"
        /**
         * Stores url under the same key that initView reads, so callers should use this builder
         * rather than a bare Intent.
         */
        fun getStarterIntent(context: Context, url: String) =
            Intent(context, AgencyActivity::class.java).apply {
                putExtra(EXTRAS_OPTION_URL, url)
            }
    }
}
