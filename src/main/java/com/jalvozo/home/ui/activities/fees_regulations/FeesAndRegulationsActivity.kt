/*
 * Loads the fees list through FeesAndRegulationViewModel. On success it fills rvRegulations with
 * the regulations and rvDocuments with the documents, and wires each list to open the tapped
 * entry.
 */
package com.jalvozo.home.ui.activities.fees_regulations

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import com.jalvozo.home.R
import com.jalvozo.home.ui.activities.ListScreenActivity
import com.jalvozo.home.ui.adapters.RegulationsListAdapter
import com.jalvozo.root.data.ApiResponse
import com.jalvozo.root.data.fees_regulations_new.FeesAndRegulationsResponse
import com.jalvozo.root.data.fees_regulations_new.Regulation

/**
 * The regulations and the required documents of the bundled fees list. Tapping an entry that has
 * a file opens CountryRegulationActivity2 with the entry's name and that text.
 */
class FeesAndRegulationsActivity : ListScreenActivity(R.layout.activity_fees_and_regulations) {

    companion object {
        fun getStarterIntent(context: Context): Intent {
            return Intent(context, FeesAndRegulationsActivity::class.java)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // ViewModelProvider returns the same view model after a rotation, but onCreate runs again
        // and so requests the list again.
        val viewModel = ViewModelProvider(this).get(FeesAndRegulationViewModel::class.java)
        observe(viewModel.getApiResponse())
        viewModel.fetchFeesList()
    }

    override fun onSuccess(apiResponse: ApiResponse) {
        // A success with no inner data leaves both lists null, and setRegulationList turns each
        // null into an empty adapter.
        val data = (apiResponse.data as FeesAndRegulationsResponse).data
        setRegulationList(R.id.rvRegulations, data?.regulations)
        setRegulationList(R.id.rvDocuments, data?.documents)
    }

    private fun setRegulationList(recyclerViewId: Int, list: List<Regulation>?) {
        // Each success builds a fresh adapter, which replaces the one already on that
        // RecyclerView.
        val mAdapter = RegulationsListAdapter(list ?: emptyList())
        mAdapter.setOnItemClickListener(object : RegulationsListAdapter.ItemSelectionListener {
            override fun onSelection(data: Regulation) {
                // The entry's name travels under the key TITLE and its file under REG_TX.
                startActivity(
                    Intent(this@FeesAndRegulationsActivity, CountryRegulationActivity2::class.java)
                        .putExtra("TITLE", data.documentName)
                        .putExtra("REG_TX", data.file)
                )
            }
        })
        setList(recyclerViewId, mAdapter)
    }
}
