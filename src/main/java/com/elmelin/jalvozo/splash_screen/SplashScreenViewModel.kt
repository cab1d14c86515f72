/*
 * Requests onboarding items for the current language and a given device key, and reports the
 * outcome through LiveData as an ApiResponse. The request runs on the IO scheduler, and results
 * are delivered on the main thread: loading when subscribed, then success, API failure or error.
 * The subscription is held in a CompositeDisposable that onCleared disposes, so a response that
 * arrives after clearing is not delivered.
 */
package com.elmelin.jalvozo.splash_screen

import android.app.Application
import android.util.Log

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import com.jalvozo.root.data.ApiResponse
import com.jalvozo.root.repositories.RegistrationRepository
import com.jalvozo.root.utils.CommonErrorHandler
import com.jalvozo.root.utils.LocaleHelper
import com.jalvozo.signup_signin.data.JsonParse
import com.jalvozo.signup_signin.data.onboarding.OnBoardingResponse
import com.google.gson.Gson
import com.elmelin.jalvozo.R

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import org.json.JSONObject

import retrofit2.HttpException

class SplashScreenViewModel(application: Application) :
    AndroidViewModel(application) {
    private val compositeDisposable = CompositeDisposable()
    private val mutableLiveData: MutableLiveData<ApiResponse> = MutableLiveData()
    /**
     * Starts as the can't-connect string; an HttpException replaces it with the server's message,
     * and later errors reuse the latest value.
     */
    private var errorMessage: String
    /**
     * Read once at construction, so a later locale change is not sent until a new view model is
     * created.
     */
    private var lan: String

    fun sendOnBoardingItemRequest(deviceKey: String) {
        compositeDisposable.add(
            RegistrationRepository.requestOnBoardingItems(lan, deviceKey)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    mutableLiveData.value = ApiResponse.loading(null)
                }
                .subscribe({ o ->

                    Log.d("ApiTesting", "sendOnBoardingItemRequest onSuccess ")

                    try {
                        // The response is converted through Gson into a JSONObject so fields can
                        // be read by name whatever the response's declared type.
                        val jsonObject = JSONObject(Gson().toJson(o))
                        var success = false
                        var message = ""

                        if (JsonParse.checkJson("success", jsonObject)) {
                            success = jsonObject.getBoolean("success")
                        }

                        if (JsonParse.checkJson("message", jsonObject)) {
                            message = jsonObject.getString("message")
                        }

                        // A missing error_code becomes 0; the code is only logged and does not
                        // decide the outcome.
                        val errorCode =
                            if (JsonParse.checkJson("error_code", jsonObject)) {
                                jsonObject.getInt("error_code")
                            } else {
                                0
                            }
                        Log.d("ApiTesting", "SignUpViewModel onSuccess errorCode:$errorCode")
                        // A missing success field counts as false, so such a response is reported
                        // as an API failure with whatever message was found.
                        if (success) {
                            val gson = Gson()
                            // The same JSON is parsed again into OnBoardingResponse using the
                            // TypeToken's type.
                            val subObject = gson.fromJson<OnBoardingResponse>(
                                Gson().toJson(o),
                                OnBoardingResponseType().type
                            )

                            mutableLiveData.value = ApiResponse.success(subObject, message, null)
                        } else {
                            mutableLiveData.value = ApiResponse.apiFailure(null, message, null)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        // Parsing problems, such as a field of the wrong JSON type, are reported
                        // as errors with the stored message.
                        mutableLiveData.value = ApiResponse.error(e, errorMessage, null)
                    }
                }) { e -> sendErrorResponse(e) }
        )
    }

    private fun sendErrorResponse(throwable: Throwable) {
        Log.d("ApiTesting", "onError $throwable")
        // Only HTTP errors get a server-derived message; other failures keep the current
        // errorMessage.
        if (throwable is HttpException) {
            errorMessage = CommonErrorHandler.getErrorMessage(throwable)
            Log.d("ApiTesting", "onError2 : $throwable")
        }
        mutableLiveData.value = ApiResponse.error(throwable, errorMessage, null)
    }

    val onBoardingItemResponse: MutableLiveData<ApiResponse>
        get() = mutableLiveData

    override fun onCleared() {
        super.onCleared()
        compositeDisposable.dispose()
    }

    init {
        errorMessage = application.getString(R.string.can_not_connect_to_server)
        lan = LocaleHelper.getLanguage(application)
    }
}
