/*
 * Loads the task status list for the home screen and sends a bulletin status update, both through
 * the repository on the IO scheduler, with results handled on the main thread. The task list call
 * follows a fixed sequence on one shared LiveData. It posts a loading state, then reads the
 * response again as CommonResponse to choose between a TaskStatusResponse success and an
 * apiFailure. The bulletin update posts nothing on success and writes to the same LiveData only
 * when conversion fails or the call errors, so observers of the task list also see those errors.
 * sendErrorResponse turns network throwables into error states, and onCleared cancels pending
 * calls.
 */
package com.jalvozo.home.ui.activities.home

import android.app.Application
import android.util.Log

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import com.jalvozo.home.R
import com.jalvozo.home.data.task_status.TaskStatusResponse
import com.jalvozo.root.data.ApiResponse
import com.jalvozo.root.data.CommonResponse
import com.jalvozo.root.repositories.HomepageRepository
import com.jalvozo.root.utils.CommonErrorHandler
import com.jalvozo.root.utils.LocaleHelper
import com.google.gson.Gson

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import retrofit2.HttpException

class HomeViewModel(application: Application) : AndroidViewModel(application) {
    private val compositeDisposable = CompositeDisposable()
    private val mutableLiveData: MutableLiveData<ApiResponse> = MutableLiveData()
    /**
     * Starts as the cannot-connect text. sendErrorResponse swaps in the handler's message whenever
     * an HttpException arrives.
     */
    private var errorMessage = application.getString(R.string.can_not_connect_to_server)
    /**
     * Read once at construction and sent as the language of both requests.
     */
    private var lan = LocaleHelper.getLanguage(application)

    fun sendTaskStatusListRequest(
        deviceKey: String,
        deviceID: String,
        sessionKey: String,
        userID: String
    ) {
        compositeDisposable.add(
            HomepageRepository.requestTaskStatusList(lan, deviceKey, deviceID, sessionKey, userID)
                .subscribeOn(
                    Schedulers.io()
                )
                .observeOn(
                    AndroidSchedulers.mainThread()
                )
                .doOnSubscribe {
                    // This runs on the subscribing thread, so sendTaskStatusListRequest must be
                    // called from the main thread for value to be set here.
                    mutableLiveData.value = ApiResponse.loading(null)
                }
                .subscribe(
                    { response ->
                        Log.d("ApiTesting", "HomeViewModel onSuccess ")
                        try {
                            val gson = Gson()
                            // Serialising and re-parsing lets the common success, message and
                            // error_code fields be read from whatever object the repository emits.
                            val jsonObject: CommonResponse =
                                gson.fromJson(gson.toJson(response), CommonResponse::class.java)

                            Log.d("ApiTesting", "HomeViewModel onSuccess errorCode: ${jsonObject.error_code}")

                            if (jsonObject.success) {
                                val taskStatusResponse: TaskStatusResponse =
                                    gson.fromJson(
                                        gson.toJson(response),
                                        TaskStatusResponse::class.java
                                    )
                                Log.d("ApiTesting", "HomeViewModel onSuccess")

                                // A success carries the parsed TaskStatusResponse tagged
                                // "option_menu". The failure branch below passes the
                                // CommonResponse itself with no tag.
                                mutableLiveData.value = ApiResponse.success(
                                    taskStatusResponse,
                                    jsonObject.message,
                                    "option_menu"
                                )
                            } else {
                                mutableLiveData.value =
                                    ApiResponse.apiFailure(jsonObject, jsonObject.message, null)
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                            // A response that cannot be mapped, for example JSON that does not fit
                            // either class, becomes an error state here rather than an RxJava
                            // error.
                            mutableLiveData.value = ApiResponse.error(e, errorMessage, null)
                        }
                    }, { onError ->
                        Log.d("ApiTesting", "onError $onError")
                        sendErrorResponse(onError)
                    })
        )
    }

    fun sendBulletinStatusUpdateRequest(
        deviceKey: String,
        deviceID: String,
        sessionKey: String,
        userID: String
    ) {
        compositeDisposable.add(
            HomepageRepository.requestBulletinStatusUpdate(lan, deviceKey, deviceID, sessionKey, userID)
                .subscribeOn(
                    Schedulers.io()
                )
                .observeOn(
                    AndroidSchedulers.mainThread()
                )
                .doOnSubscribe {
                }
                .subscribe(
                    { response ->
                        Log.d("ApiTesting", "HomeViewModel sendBulletinStatusUpdateRequest onSuccess ")
                        try {
                            val gson = Gson()
                            // The result is discarded. The parse only checks that the response can
                            // be read as CommonResponse, and a failure is reported through the
                            // catch below.
                            gson.fromJson(gson.toJson(response), CommonResponse::class.java)

                        } catch (e: Exception) {
                            e.printStackTrace()
                            mutableLiveData.value = ApiResponse.error(e, errorMessage, null)
                        }
                    }, { onError ->
                        Log.d("ApiTesting", "onError $onError")
                        sendErrorResponse(onError)
                    })
        )
    }


    private fun sendErrorResponse(onError: Throwable) {
        Log.d("ApiTesting", "onError $onError")
        // Only HTTP errors get a specific message; any other throwable reuses the current
        // errorMessage.
        if (onError is HttpException) {
            errorMessage = CommonErrorHandler.getErrorMessage(onError)
            Log.d("ApiTesting", "onError2 : $onError")
        }
        mutableLiveData.value = ApiResponse.error(onError, errorMessage, null)
    }

    override fun onCleared() {
        super.onCleared()
        // Cancels either request if it is still running, so no callback touches the LiveData after
        // clearing.
        compositeDisposable.dispose()
    }

    fun getApiResponse(): MutableLiveData<ApiResponse> {
        return mutableLiveData
    }
}
