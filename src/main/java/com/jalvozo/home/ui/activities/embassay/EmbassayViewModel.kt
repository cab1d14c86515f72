/*
 * A ViewModel that loads an embassy list from a JSON asset chosen by the app language and sends
 * three network requests through RxJava repositories: a common item list, adding a favourite demo
 * office, and a notification counter status update. Every outcome, whether loading, success, API
 * failure or error, is written to one shared LiveData of ApiResponse, and observers tell results
 * apart by the requestType tag. The asset load and item list results use "REQUEST_TYPE_ONE", and
 * favourite results use "REQUEST_TYPE_TWO". Rx subscriptions are collected in a
 * CompositeDisposable that onCleared disposes.
 */
package com.jalvozo.home.ui.activities.embassay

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
import com.jalvozo.root.data.embassies.EmbassyOfficeResponse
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

class EmbassayViewModel(private val app: Application) : AndroidViewModel(app) {

    /**
     * Holds every Rx subscription made by the request methods, so disposing it in onCleared stops
     * callbacks from writing to the LiveData after the ViewModel is gone.
     */
    private var compositeDisposable: CompositeDisposable = CompositeDisposable()

    /**
     * One LiveData serves all requests, so each new value replaces the previous one. A loading
     * value from one request can overwrite another request's result before an observer reads it.
     */
    private val mutableLiveData = MutableLiveData<ApiResponse>()

    /**
     * This is the default error text. sendErrorMessage replaces it for HttpExceptions, and the
     * replacement persists, so later parse errors in the catch blocks report the last HTTP
     * message.
     */
    private var errorMessage = app.getString(R.string.can_not_connect_to_server)
    /**
     * The language is read once at construction. Later locale changes do not affect this
     * instance's asset path or request parameters.
     */
    private var lan = LocaleHelper.getLanguage(app)


    fun fetchEmbassiesList(){
        // The coroutine runs on Main without switching dispatchers, so the asset read and the Gson
        // parse both happen on the main thread. That is also why setting value directly is
        // allowed.
        viewModelScope.launch(Dispatchers.Main) {

            val gson = Gson()
            val jsonFileString = ReadFileFromAsset.readAssetFile(app,Utils.fullAssetPath("json/embassy_",
                lan
            ))

            println("Data text $jsonFileString")


            val embassyOfficeResponse=gson.fromJson(jsonFileString,
                EmbassyOfficeResponse::class.java)

            // This shares the "REQUEST_TYPE_ONE" tag with sendCommonItemListRequest, so an
            // observer handles both as the same kind of result.
            mutableLiveData.value  = ApiResponse.success(
                embassyOfficeResponse,
                message = embassyOfficeResponse.message,
                requestType = "REQUEST_TYPE_ONE"
            )

        }
    }

    fun sendCommonItemListRequest(
        deviceKey: String,
        deviceID: String,
        sessionKey: String,
        userID: String,
        url:String
    ) {
        // The repository receives fixed arguments null and 500 in addition to the caller's
        // credentials and url.
        compositeDisposable.add(
            CommonItemRepository.requestCommonItemList(
                lan,url,deviceKey,deviceID,sessionKey,userID,null,500)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    // doOnSubscribe runs on the thread that calls subscribe. Assigning value there
                    // therefore needs this method to be called from the main thread.
                    mutableLiveData.value = ApiResponse.loading(null)
                }.subscribe(
                    { response ->
                        try {
                            val gson = Gson()
                            // The response is serialized back to JSON so the same text can be
                            // parsed twice: first as CommonResponse to read success and message,
                            // then as DemoOfficeListResponse for the payload.
                            val jsonString = gson.toJson(response)

                            val jsonObj = gson.fromJson(jsonString, CommonResponse::class.java)

                            if (jsonObj.success) {
                                val pojoResponse =
                                    gson.fromJson(
                                        jsonString,
                                        DemoOfficeListResponse::class.java
                                    )

                                mutableLiveData.value  = ApiResponse.success(
                                    pojoResponse,
                                    message = jsonObj.message,
                                    requestType = "REQUEST_TYPE_ONE"
                                )
                            } else {

                                // Re-serializing the same response yields the same JSON. The
                                // CommonResponse parsed from it becomes the failure payload.
                                val gson = Gson()
                                val jsonString = gson.toJson(response)
                                val pojoObj =
                                   gson.fromJson(
                                        jsonString,
                                        CommonResponse::class.java
                                    )

                                mutableLiveData.value = ApiResponse.apiFailure(
                                    apiFailureData = pojoObj,
                                    message = pojoObj.message,
                                    requestType = "REQUEST_TYPE_ONE"
                                )

                            }
                        }catch (e: Exception) {
                            e.printStackTrace()
                            // Any exception while parsing becomes an error result with the current
                            // errorMessage, null data and no request type.
                            mutableLiveData.value = ApiResponse.error(
                                e, errorMessage, null
                            )
                        }
                    }
                ) { e ->
                    Log.d("ApiTesting", "onError $e")
                    // Transport and HTTP failures skip the parsing block and go through
                    // sendErrorMessage.
                    sendErrorMessage(e)
                }
        )
    }

    fun sendFavIDAddRequest(
        deviceKey: String,
        deviceID: String,
        sessionKey: String,
        userID: String,
        favData: FavDemoOfficeData
    ) {
        compositeDisposable.add(
            CommonItemRepository.requestFavDemoOfficeAdd(
                lan,deviceKey,deviceID,sessionKey,userID,favData)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    mutableLiveData.value = ApiResponse.loading(null)
                }
                .subscribe(
                { response ->
                    Log.d("ApiTesting", "AgencyViewModel onSuccess ")
                    try {
                        val gson = Gson()
                        val jsonString = gson.toJson(response)
                        // Only the CommonResponse shape is read here. On success that same object
                        // is the result data, tagged "REQUEST_TYPE_TWO".
                        val jsonObj = gson.fromJson(jsonString, CommonResponse::class.java)
                        Log.d("FavDemoOfficeTest", "FavDemoOfficeTest ${jsonObj.error_code}")
                        if (jsonObj.success) {
                            mutableLiveData.value  = ApiResponse.success(
                                jsonObj,
                                message = jsonObj.message,
                                requestType = "REQUEST_TYPE_TWO"
                            )
                        } else {
                            val pojoObj =
                                gson.fromJson(
                                    jsonString,
                                    CommonResponse::class.java
                                )
                            mutableLiveData.value = ApiResponse.apiFailure(
                                apiFailureData = pojoObj,
                                message = pojoObj.message,
                                requestType = "REQUEST_TYPE_TWO"
                            )
                        }
                    }catch (e: Exception) {
                        e.printStackTrace()
                        mutableLiveData.value = ApiResponse.error(
                            e, errorMessage, null
                        )
                    }
                }
            ) { e ->
                    Log.d("ApiTesting", "onError $e")
                    sendErrorMessage(e)
                }
        )
    }

    /**
     * This request sends nothing to the LiveData on start or on success. Only errors reach
     * observers, and they arrive without a request type.
     */
    fun sendNotificationCounterStatusUpdateRequest(deviceKey:String, deviceID:String, sessionKey:String, userID:String, typeID:Int){
        compositeDisposable.add(
            HomepageRepository.requestNotificationCounterStatusUpdate(
                lan,deviceKey,deviceID,sessionKey,userID,typeID)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe{

                }
                .subscribe(
                    {  response->
                        Log.d("ApiTesting", "HomeViewModel sendBulletinStatusUpdateRequest onSuccess ")
                        try {
                            val gson = Gson()
                            val jsonString = gson.toJson(response)

                            // The parsed result is discarded. The call only matters because a
                            // parse failure lands in the catch below.
                            gson.fromJson(jsonString, CommonResponse::class.java)
                        }catch (e: Exception) {
                            e.printStackTrace()
                            mutableLiveData.value = ApiResponse.error(
                                e, errorMessage, null
                            )
                        }


                    }){ e-> Log.d("ApiTesting", "onError $e")
                    sendErrorMessage(e)
                }
        )
    }
    /**
     * For an HttpException, the message comes from CommonErrorHandler and is stored in
     * errorMessage. Any other throwable, such as a timeout, reuses whatever message is stored at
     * that moment.
     */
    private fun sendErrorMessage(throwable: Throwable) {
        if (throwable is HttpException) {
            errorMessage = CommonErrorHandler.getErrorMessage(throwable)
            Log.d("ApiTesting", "onError2 : $throwable")
        }
        mutableLiveData.value = ApiResponse.error(throwable, errorMessage, null)
    }

    /**
     * This returns the mutable instance itself, so callers can also write to it.
     */
    fun getApiResponse(): MutableLiveData<ApiResponse> {
        return mutableLiveData
    }

    override fun onCleared() {
        super.onCleared()
        // Disposing cancels in-flight requests. After this, any subscription added to the same
        // CompositeDisposable is disposed immediately.
        compositeDisposable.dispose()
    }
}
