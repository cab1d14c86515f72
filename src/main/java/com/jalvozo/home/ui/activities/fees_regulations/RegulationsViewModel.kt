/*
 * Fetches the agency regulations for the current user and publishes each stage of that request
 * through one LiveData of ApiResponse. sendAgencyRegulationsRequest runs the repository call on
 * the IO scheduler and switches to the main thread. It posts a loading state, then writes the
 * response to JSON and reads it back as CommonResponse to check its success flag. Only after that
 * does it read the response again as AgencyRegulationResponse. Network errors go through
 * sendErrorMessage, and onCleared cancels any call still running.
 */
package com.jalvozo.home.ui.activities.fees_regulations

import android.app.Application
import android.util.Log

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import com.jalvozo.home.R
import com.jalvozo.home.data.fees_regulations.regulations.AgencyRegulationResponse
import com.jalvozo.root.data.ApiResponse
import com.jalvozo.root.data.CommonResponse
import com.jalvozo.root.repositories.FeesAndRegulationsRepository
import com.jalvozo.root.utils.CommonErrorHandler
import com.jalvozo.root.utils.LocaleHelper
import com.google.gson.Gson

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import retrofit2.HttpException

class RegulationsViewModel(application: Application) : AndroidViewModel(application) {
    private val compositeDisposable = CompositeDisposable()
    private val mutableLiveData: MutableLiveData<ApiResponse> = MutableLiveData()
    /**
     * Default text for error states. Only sendErrorMessage replaces it, with the message
     * CommonErrorHandler derives from an HttpException.
     */
    private var errorMessage = application.getString(R.string.can_not_connect_to_server)
    /**
     * Read once when the ViewModel is created and sent as the language of every request.
     */
    private var lan = LocaleHelper.getLanguage(application)

    fun sendAgencyRegulationsRequest(deviceKey: String, deviceID: String, sessionKey: String, userID: String) {
        compositeDisposable.add(
            FeesAndRegulationsRepository.requestAgencyRegulations(lan, deviceKey, deviceID, sessionKey, userID)
                .subscribeOn(
                    Schedulers.io()
                )
                .observeOn(
                    AndroidSchedulers.mainThread()
                )
                .doOnSubscribe {
                    // doOnSubscribe sits below subscribeOn, so this runs on the thread that calls
                    // sendAgencyRegulationsRequest, and setting value here needs that to be the
                    // main thread.
                    mutableLiveData.value = ApiResponse.loading(null)
                }
                .subscribe(
                    { response ->
                        Log.d("ApiTesting", "AgencyViewModel onSuccess ")
                        try {
                            val gson = Gson()
                            // The round trip through JSON lets the shared success, message and
                            // error_code fields be read from whatever object the repository emits.
                            val jsonObject: CommonResponse =
                                gson.fromJson(gson.toJson(response), CommonResponse::class.java)
                            Log.d("ApiTesting", "AgencyViewModel onSuccess errorCode: ${jsonObject.error_code}")

                            if (jsonObject.success) {
                                val regulationResponse = gson.fromJson(
                                    gson.toJson(response),
                                    AgencyRegulationResponse::class.java
                                )
                                mutableLiveData.value = ApiResponse.success(
                                    regulationResponse,
                                    jsonObject.message,
                                    "REQUEST_TYPE_ONE"
                                )
                            } else {
                                val commonResponse = gson.fromJson(Gson().toJson(response), CommonResponse::class.java)
                                mutableLiveData.value =
                                    ApiResponse.apiFailure(commonResponse, commonResponse.message, "REQUEST_TYPE_ONE")
                            }
                        } catch (e: Exception) {
                            // Any failure while converting, such as JSON that fits neither class,
                            // becomes an error state with the current errorMessage instead of
                            // reaching RxJava's error path.
                            e.printStackTrace()
                            mutableLiveData.value = ApiResponse.error(e, errorMessage, null)
                        }
                    }, { onError ->
                        Log.d("ApiTesting", "onError $onError")
                        sendErrorMessage(onError)
                    })
        )
    }

    private fun sendErrorMessage(onError: Throwable) {
        // Only HTTP failures get a server-specific message; other throwables are posted with
        // errorMessage as it stands.
        if (onError is HttpException) {
            errorMessage = CommonErrorHandler.getErrorMessage(onError)
            Log.d("ApiTesting", "onError2 : $onError")
        }
        mutableLiveData.value = ApiResponse.error(onError, errorMessage, null)
    }

    override fun onCleared() {
        super.onCleared()
        // Disposing cancels a request still in flight, so no callback writes to the LiveData after
        // the ViewModel is gone.
        compositeDisposable.dispose()
    }

    /**
     * Each request posts loading first, then exactly one of success, apiFailure or error.
     */
    fun getApiResponse(): MutableLiveData<ApiResponse> {
        return mutableLiveData
    }
}
