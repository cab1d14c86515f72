/*
 * A view model for the agency screen that keeps one LiveData of ApiResponse and also exposes a
 * paged flow of agencies. The agency list comes either from a bundled JSON asset picked by
 * language, or page by page from AgencyPagingSource using shared request parameters. The
 * favorite-add and notification-counter requests run through RxJava repositories on the io
 * scheduler, and their results land on the main thread in that same LiveData. Subscriptions are
 * kept in a CompositeDisposable that is cleared in onCleared, and request errors go through
 * sendErrorMessage.
 */
package com.jalvozo.home.ui.activities.agency

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.cachedIn
import com.jalvozo.home.R
import com.jalvozo.root.assetserver.ReadFileFromAsset
import com.jalvozo.root.data.ApiResponse
import com.jalvozo.root.data.CommonResponse
import com.jalvozo.root.data.agency_data.AgencyData
import com.jalvozo.root.data.agency_data.AgencyListResponse
import com.jalvozo.root.data.agency_data.favorite_agency.FavAgencyData
import com.jalvozo.root.data.bulletins.ApiParams
import com.jalvozo.root.preference.AppPreference
import com.jalvozo.root.repositories.AgencyPagingSource
import com.jalvozo.root.repositories.CommonItemRepository
import com.jalvozo.root.repositories.HomepageRepository
import com.jalvozo.root.utils.CommonErrorHandler
import com.jalvozo.root.utils.LocaleHelper
import com.jalvozo.root.utils.Utils
import com.google.gson.Gson
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import retrofit2.HttpException

class AgencyViewModel(private val app: Application) : AndroidViewModel(app) {

    private val compositeDisposable = CompositeDisposable()
    private val mutableLiveData = MutableLiveData<ApiResponse>()
    /**
     * Starts as the connect-failure text. sendErrorMessage replaces it for HTTP errors, and the
     * new text stays for every later error, including parse errors from other requests.
     */
    private var errorMessage = app.getString(R.string.can_not_connect_to_server)
    /**
     * Read once when the view model is created. The asset path, apiParams and every request use
     * this value.
     */
    private var lan:String = LocaleHelper.getLanguage(app)
    private val limit = 10
    private val initialLoadSize = 50
    /**
     * Built once at construction from stored preferences. Each !! throws a NullPointerException
     * right away if its preference key is missing.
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
     * Reads the agency JSON asset for the current language and posts it as a success tagged
     * "REQUEST_TYPE_ONE". It runs on the main dispatcher, so writing value directly is allowed.
     */
    fun fetchAgencyList() {
        viewModelScope.launch(Dispatchers.Main) {
            val gson = Gson()
            val stringData = ReadFileFromAsset.readAssetFile(
                app,
                Utils.fullAssetPath("json/agency_", lan)
            )
            System.out.println("Data text $stringData")
            val jsonData = gson.fromJson(stringData, AgencyListResponse::class.java)
            mutableLiveData.value =
                ApiResponse.success(jsonData, jsonData.message, "REQUEST_TYPE_ONE")
        }
    }

    fun fetchAgencyList(searchKey: String?): Flow<PagingData<AgencyData>> {

        // Pager calls this factory for each refresh or invalidation, because a PagingSource can't
        // be reused. Every instance gets the same apiParams and searchKey.
        val pagingSourceFactory = { AgencyPagingSource(apiParams,searchKey) }

        // The first load asks for 50 items and each later page asks for 10. cachedIn keeps loaded
        // pages for re-collection until viewModelScope ends, and each call builds a new Pager.
        return Pager(
            config = PagingConfig(pageSize = limit, initialLoadSize =initialLoadSize),
            pagingSourceFactory = pagingSourceFactory
        ).flow
            .cachedIn(viewModelScope)
    }

    fun sendFavAgencyAddRequest(
        deviceKey: String,
        deviceID: String,
        sessionKey: String,
        userID: String,
        favAgencyData: FavAgencyData
    ) {
        // Emits a loading state on subscribe, before the request, so observers can show progress
        // until the success, failure or error value replaces it.
        compositeDisposable.add(
            CommonItemRepository.requestFavAgencyAdd(lan,deviceKey, deviceID, sessionKey, userID,  favAgencyData)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    mutableLiveData.value = ApiResponse.loading(null)
                }
                .subscribe(
                    { results ->

                        Log.d("ApiTesting", "AgencyViewModel onSuccess ")
                        try {
                            // directly parsing response
                            val gson = Gson()
                            // Re-serializing the result and parsing it as CommonResponse maps any
                            // reply with matching fields onto its success flag and message.
                            val json = gson.toJson(results)
                            val responseData = gson.fromJson(json, CommonResponse::class.java)
                            if (responseData.success) {
                                mutableLiveData.value =
                                    ApiResponse.success(
                                        responseData,
                                        responseData.message,
                                        "REQUEST_TYPE_ONE"
                                    )
                            } else {

                                // Parses the same reply again and posts it through apiFailure with
                                // the server's message.
                                val json2 = gson.toJson(results)
                                val responseErr = gson.fromJson(json2, CommonResponse::class.java)
                                mutableLiveData.value =
                                    ApiResponse.apiFailure(
                                        responseErr,
                                        responseErr.message,
                                        "REQUEST_TYPE_ONE"
                                    )
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                            // An exception while converting the reply is posted as an error with
                            // the current errorMessage.
                            mutableLiveData.value = ApiResponse.error(e, errorMessage, null)
                        }
                    },
                    { throwable ->

                        Log.d("ApiTesting", "onError " + throwable)

                        sendErrorMessage(throwable)
                    }
                )
        )
    }

    /**
     * Posts no loading state. A successful reply is parsed and then discarded, so observers only
     * hear about parse errors or failed requests.
     */
    fun sendNotificationCounterStatusUpdateRequest(
        deviceKey: String,
        deviceID: String,
        sessionKey: String,
        userID: String,
        typeID: Int
    ) {
        compositeDisposable.add(
            HomepageRepository.requestNotificationCounterStatusUpdate(
                lan,deviceKey,
                deviceID,
                sessionKey,
                userID,
                typeID
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                }
                .subscribe(
                    { results ->

                        Log.d(
                            "ApiTesting",
                            "HomeViewModel sendBulletinStatusUpdateRequest onSuccess "
                        )
                        try {
                            // directly parsing response
                            val gson = Gson()
                            val json = gson.toJson(results)
                            gson.fromJson(json, CommonResponse::class.java)

                        } catch (e: Exception) {
                            e.printStackTrace()
                            mutableLiveData.value = ApiResponse.error(e, errorMessage, null)
                        }
                    },
                    { throwable ->

                        Log.d("ApiTesting", "onError " + throwable)

                        sendErrorMessage(throwable)
                    }
                )
        )
    }

    /**
     * An HttpException swaps errorMessage for the handler's text. Any other throwable keeps
     * whatever message was stored before and is posted with it.
     */
    private fun sendErrorMessage(throwable: Throwable){
        if (throwable is HttpException) {
            errorMessage =
                CommonErrorHandler.getErrorMessage(throwable)


            Log.d("ApiTesting", "onError2 : " + throwable)
        }

        mutableLiveData.value = ApiResponse.error(throwable, errorMessage, null)
    }

    /**
     * All requests share this one LiveData, so observers must tell results apart by the
     * ApiResponse state and request type.
     */
    fun getApiResponse(): MutableLiveData<ApiResponse> {
        return mutableLiveData
    }

    override fun onCleared() {
        super.onCleared()
        // Disposes the running subscriptions so their callbacks stop writing to the LiveData. The
        // paging flow ends with viewModelScope.
        compositeDisposable.clear()
    }

}
