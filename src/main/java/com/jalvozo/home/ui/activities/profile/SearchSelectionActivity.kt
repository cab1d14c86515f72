package com.jalvozo.home.ui.activities.profile

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.jalvozo.home.R
import com.jalvozo.home.ui.activities.ListScreenActivity
import com.jalvozo.root.data.ApiResponse
import com.jalvozo.root.preference.AppPreference
import com.jalvozo.root.utils.GreenButtonView
import com.jalvozo.root.utils.RxSearchObservable
import io.reactivex.disposables.Disposable

/**
 * Picks the user's desired items (countries or skills) from the server's list: searchView filters
 * the list by title, ignoring case, and the green button submits the picks that the adapter keeps
 * in SelectedItemsHolder. A saved submission closes the screen; the profile reloads on resume.
 * Started by sign-in's action (not the profile's Edit link), it first leads on to nextScreen.
 */
abstract class SearchSelectionActivity<T>(layoutId: Int) : ListScreenActivity(layoutId) {

    private var allDataList: List<T> = emptyList()
    private var searchDisposable: Disposable? = null

    protected val deviceKey: String get() = AppPreference.getString("FCM_DEVICE_TOKEN")!!
    protected val deviceId: String get() = AppPreference.getString("IMEI_NO")!!
    protected val sessionKey: String get() = AppPreference.getString("SESSION_KEY")!!
    protected val userId: String get() = AppPreference.getString("USER_ID")!!

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // An empty query is contained in every title, so it shows the whole list again.
        searchDisposable = RxSearchObservable.fromView(findViewById(R.id.searchView))
            .subscribe { query ->
                showList(allDataList.filter { titleOf(it)?.contains(query, ignoreCase = true) == true })
            }
        findViewById<GreenButtonView>(R.id.ivGreenButtonView).setOnClickListener { submit() }
    }

    override fun onSuccess(apiResponse: ApiResponse) {
        when (apiResponse.requestType) {
            "REQUEST_TYPE_ONE" -> {
                allDataList = listFrom(apiResponse.data)
                showList(allDataList)
            }
            "REQUEST_TYPE_TWO" -> {
                if (intent.action != null) startActivity(nextScreen(this))
                finish()
            }
        }
    }

    override fun onDestroy() {
        searchDisposable?.dispose()
        super.onDestroy()
    }

    protected abstract fun listFrom(data: Any?): List<T>

    protected abstract fun titleOf(item: T): String?

    protected abstract fun showList(list: List<T>)

    protected abstract fun submit()

    protected abstract fun nextScreen(context: Context): Intent
}
