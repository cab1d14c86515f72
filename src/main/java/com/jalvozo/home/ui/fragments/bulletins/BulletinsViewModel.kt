/*
 * Builds a paged stream of bulletins for the bulletins screen. The language and four stored
 * session values are read once, when the view model is constructed, and packed into one ApiParams
 * object. Every fetch shares that object with a new paging source, and only the search key varies
 * between fetches.
 */
package com.jalvozo.home.ui.fragments.bulletins

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.cachedIn
import com.jalvozo.home.R
import com.jalvozo.root.data.bulletins.ApiParams
import com.jalvozo.root.data.bulletins.Bulletin
import com.jalvozo.root.preference.AppPreference
import com.jalvozo.root.repositories.BulletinPagingSource
import com.jalvozo.root.utils.LocaleHelper
import io.reactivex.disposables.CompositeDisposable
import kotlinx.coroutines.flow.Flow

class BulletinsViewModel(application: Application) : AndroidViewModel(application) {
    private val compositeDisposable = CompositeDisposable()
    /**
     * Both values are read only once, so a language change after construction is not seen by this
     * instance.
     */
    private var errorMessage: String = application.getString(R.string.can_not_connect_to_server)
    private var lan: String = LocaleHelper.getLanguage(application)
    /**
     * With these numbers the first load asks for 50 items, and each later page asks for 10 items.
     * So the second page starts at item 51.
     */
    private val limit = 10
    private val initialLoadSize = 50

    /**
     * Each !! throws NullPointerException while the view model is being constructed if that
     * preference has no stored value.
     */
    private val apiParams = ApiParams(
        lan,
        "1",
        AppPreference.getString("FCM_DEVICE_TOKEN")!!,
        AppPreference.getString("IMEI_NO")!!,
        AppPreference.getString("SESSION_KEY")!!,
        AppPreference.getString("USER_ID")!!,
        limit
    )

    /**
     * Each call makes a new Pager, and the factory captures searchKey. A refresh or invalidation
     * therefore rebuilds the source with the same key. cachedIn keeps the loaded pages while
     * viewModelScope is alive, so they survive configuration changes.
     */
    fun fetchBulletins(searchKey: String?): Flow<PagingData<Bulletin>> {
        return Pager(
            config = PagingConfig(pageSize = limit, initialLoadSize = initialLoadSize),
            pagingSourceFactory = { BulletinPagingSource(apiParams, searchKey) }
        ).flow.cachedIn(viewModelScope)
    }

    override fun onCleared() {
        super.onCleared()
        compositeDisposable.dispose()
    }
}
