/*
 * Requests the FAQ list through FaqViewModel and, on each success, puts a new FaqListAdapter on
 * rvCommonList.
 */
package com.jalvozo.home.ui.activities.profile.faq

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import com.jalvozo.home.R
import com.jalvozo.home.ui.activities.ListScreenActivity
import com.jalvozo.home.ui.adapters.FaqListAdapter
import com.jalvozo.root.data.ApiResponse
import com.jalvozo.root.data.faq.FaqResponse

/**
 * The bundled questions and answers.
 */
class FaqActivity : ListScreenActivity(R.layout.activity_faq) {

    companion object {
        fun getStarterIntent(context: Context): Intent {
            return Intent(context, FaqActivity::class.java)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val viewModel = ViewModelProvider(this).get(FaqViewModel::class.java)
        observe(viewModel.getApiResponse())
        // Runs on every onCreate, so a rotation fetches the list again.
        viewModel.fetchFaqList()
    }

    override fun onSuccess(apiResponse: ApiResponse) {
        // A fresh adapter on each success also closes every open answer, and null data shows an
        // empty list.
        setList(R.id.rvCommonList, FaqListAdapter((apiResponse.data as FaqResponse).data ?: emptyList()))
    }
}
