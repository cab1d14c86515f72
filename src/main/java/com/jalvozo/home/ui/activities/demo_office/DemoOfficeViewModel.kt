/*
 * Loads a demo office list, either from a bundled JSON asset chosen by the app language or from a
 * remote endpoint, and also sends favorite-add and notification-counter update requests, pushing
 * every outcome into one LiveData of ApiResponse. Each network call runs on an IO thread and
 * reports back on the main thread. The raw result is converted through Gson, first into
 * CommonResponse to read its success flag and then, for the list, into DemoOfficeListResponse.
 * Network failures go through sendErrorMessage. All Rx subscriptions are held in one
 * CompositeDisposable and released when the ViewModel is cleared.
 */
package com.jalvozo.home.ui.activities.demo_office

import android.app.Application
import android.util.Log

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.jalvozo.home.R
import com.jalvozo.root.assetserver.ReadFileFromAsset
import com.jalvozo.root.data.ApiResponse
import com.jalvozo.root.data.CommonResponse
import com.jalvozo.root.data.demo_office.DemoOfficeListResponse
import com.jalvozo.root.data.demo_office.favorite_demo_office.FavDemoOfficeData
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
import kotlinx.coroutines.launch

import retrofit2.HttpException

class DemoOfficeViewModel(private val app: Application) : AndroidViewModel(app)  {

    /**
     * One stream shared by every request; observers tell list results ("REQUEST_TYPE_ONE") from
     * favorite-add results ("REQUEST_TYPE_TWO") by the tag, while loading and error values carry
     * no tag.
     */
    private val mutableLiveData = MutableLiveData<ApiResponse>()
    private val compositeDisposable = CompositeDisposable()
    /**
     * Starts as the generic connection message, is replaced whenever an HttpException arrives, and
     * keeps that text for later errors until the next HttpException.
     */
    private var errorMessage = app.getString(R.string.can_not_connect_to_server)
    /**
     * Read once at construction, so a language change made while this ViewModel lives is not used
     * by its requests or asset lookups.
     */
    private var lan: String = LocaleHelper.getLanguage(app)

    fun fetchDemoList() {
        // Runs on the main thread, so the asset read and JSON parsing happen there and the
        // LiveData value can be set directly.
        viewModelScope.launch(Dispatchers.Main) {

            val gson = Gson()

            // Demo office list is read from a language-specific asset file
            var dataText = ReadFileFromAsset.readAssetFile(app, Utils.fullAssetPath("json/demo_", lan))
            println("Data text $dataText")
            val mJsonResponse = gson.fromJson(dataText, DemoOfficeListResponse::class.java)
            // Uses the same tag as the network list request, so the observer handles asset data
            // and server data the same way.
            mutableLiveData.value = ApiResponse.success(
                mJsonResponse,
                mJsonResponse.message,
                "REQUEST_TYPE_ONE"
            )
        }
    }

    fun sendCommonItemListRequest(
        deviceKey: String,
        deviceID: String,
        sessionKey: String,
        userID: String,
        url: String
    ) {
        // doOnSubscribe sits after observeOn, so the loading value is set on the thread that calls
        // this method; the method must be called from the main thread for that LiveData value
        // assignment to be allowed.
        compositeDisposable.add(
            CommonItemRepository.requestCommonItemList(
                lan, url, deviceKey, deviceID, sessionKey, userID, null, 500
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    mutableLiveData.value = ApiResponse.loading(null)
                }
                .subscribe(
                    { result ->
                        try {
                            val gson = Gson()
                            // The response is serialized back to JSON so the same text can be
                            // parsed as CommonResponse to check success, and then as the specific
                            // list type.
                            val jsonInString = gson.toJson(result)
                            val mJsonResponse = gson.fromJson(jsonInString, CommonResponse::class.java)
                            if(mJsonResponse.success) {
                                val demoOfficeListResponse = gson.fromJson(jsonInString, DemoOfficeListResponse::class.java)

                                mutableLiveData.value =
                                    ApiResponse.success(
                                        demoOfficeListResponse,
                                        mJsonResponse.message,
                                        "REQUEST_TYPE_ONE"
                                    )
                            } else {
                                // On a server-side failure the generic response, with its message,
                                // is delivered as apiFailure instead of error.
                                val mJsonResponse = Gson().fromJson(Gson().toJson(result), CommonResponse::class.java)
                                mutableLiveData.value =
                                    ApiResponse.apiFailure(
                                        mJsonResponse,
                                        mJsonResponse.message,
                                        "REQUEST_TYPE_ONE"
                                    )
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                            // A parsing failure is reported with the current errorMessage and no
                            // tag, so the observer cannot tell which request it came from.
                            mutableLiveData.value = ApiResponse.error(e, errorMessage, null)
                        }
                    },
                    { error ->
                        Log.d("ApiTesting", "onError " + error)
                        sendErrorMessage(error)
                    }
                )
        )
    }

    /**
     * Same pattern as the list request, but a successful result is delivered only as the generic
     * CommonResponse under "REQUEST_TYPE_TWO".
     */
    fun sendFavIDAddRequest(
        deviceKey: String,
        deviceID: String,
        sessionKey: String,
        userID: String,
        favData: FavDemoOfficeData
    ) {
        compositeDisposable.add(
            CommonItemRepository.requestFavDemoOfficeAdd(
                lan, deviceKey, deviceID, sessionKey, userID, favData
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    mutableLiveData.value = ApiResponse.loading(null)
                }
                .subscribe(
                    { result ->
                        Log.d("ApiTesting", "AgencyViewModel onSuccess ")
                        try {
                            val gson = Gson()
                            val jsonInString = gson.toJson(result)
                            val mJsonResponse = gson.fromJson(jsonInString, CommonResponse::class.java)
                            Log.d("FavDemoOfficeTest","FavDemoOfficeTest "+mJsonResponse.error_code)
                            if(mJsonResponse.success) {
                                mutableLiveData.value =
                                    ApiResponse.success(
                                        mJsonResponse,
                                        mJsonResponse.message,
                                        "REQUEST_TYPE_TWO"
                                    )
                            } else {
                                val mJsonResponse = gson.fromJson(jsonInString, CommonResponse::class.java)
                                mutableLiveData.value =
                                    ApiResponse.apiFailure(
                                        mJsonResponse,
                                        mJsonResponse.message,
                                        "REQUEST_TYPE_TWO"
                                    )
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                            mutableLiveData.value = ApiResponse.error(e, errorMessage, null)
                        }
                    },
                    { error ->
                        Log.d("ApiTesting", "onError " + error)
                        sendErrorMessage(error)
                    }
                )
        )
    }

    fun sendNotificationCounterStatusUpdateRequest(
        deviceKey: String,
        deviceID: String,
        sessionKey: String,
        userID: String,
        typeID: Int
    ) {
        // No loading state is posted and a successful result is parsed but discarded; only
        // failures reach the shared LiveData, where they look like errors from any other request.
        compositeDisposable.add(
            HomepageRepository.requestNotificationCounterStatusUpdate(
                lan,deviceKey, deviceID, sessionKey, userID, typeID
            ).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                }
                .subscribe(
                    { result ->
                        Log.d("ApiTesting", "HomeViewModel sendBulletinStatusUpdateRequest onSuccess ")
                        try {
                            val gson = Gson()
                            val jsonInString = gson.toJson(result)
                            gson.fromJson(jsonInString, CommonResponse::class.java)
                        } catch (e: Exception) {
                            e.printStackTrace()
                            mutableLiveData.value = ApiResponse.error(e, errorMessage, null)
                        }
                    },
                    { error ->
                        Log.d("ApiTesting", "onError " + error)
                        sendErrorMessage(error)
                    }
                )
        )
    }

    /**
     * Only an HttpException updates errorMessage; any other throwable is reported with whatever
     * message was stored last.
     */
    private fun sendErrorMessage(throwable: Throwable) {
        when (throwable) {
            is HttpException -> {
                errorMessage = CommonErrorHandler.getErrorMessage(throwable)
                Log.d("ApiTesting", "onError2 : " + throwable)
            }
        }
        mutableLiveData.value = ApiResponse.error(throwable, errorMessage, null)
    }

    /**
     * The single stream the screen observes for loading, success, apiFailure and error values of
     * all requests.
     */
    fun getApiResponse(): MutableLiveData<ApiResponse> {
        return mutableLiveData
    }

    override fun onCleared() {
        super.onCleared()
        // Disposing stops pending requests, so their callbacks do not write to the LiveData after
        // the ViewModel is cleared.
        compositeDisposable.dispose()
    }


}
