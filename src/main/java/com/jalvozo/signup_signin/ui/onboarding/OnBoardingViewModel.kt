/*
 * Fetches onboarding items for a device and publishes each stage of that request as an ApiResponse
 * on one LiveData. sendOnBoardingItemRequest runs the repository call on the IO scheduler and
 * posts a loading state. It then turns the reply into success, apiFailure or error on the main
 * thread, and transport failures go through sendErrorResponse. onCleared disposes the
 * CompositeDisposable that holds every subscription.
 */
package com.jalvozo.signup_signin.ui.onboarding

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.jalvozo.root.data.ApiResponse
import com.jalvozo.root.repositories.RegistrationRepository
import com.jalvozo.root.utils.CommonErrorHandler
import com.jalvozo.root.utils.LocaleHelper
import com.jalvozo.signup_signin.R
import com.jalvozo.signup_signin.data.JsonParse
import com.jalvozo.signup_signin.data.onboarding.OnBoardingResponse
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.lang.reflect.Type
import org.json.JSONObject
import retrofit2.HttpException

class OnBoardingViewModel(application: Application) : AndroidViewModel(application) {

    private val compositeDisposable = CompositeDisposable()
    private val mutableLiveData = MutableLiveData<ApiResponse>()
    private val errorMessage: String = application.getString(R.string.can_not_connect_to_server)

    /**
     * Read once at construction, so every request from this instance sends this language even if
     * the locale changes later.
     */
    private var lan: String = LocaleHelper.getLanguage(application)

    fun sendOnBoardingItemRequest(deviceKey:String) {
        compositeDisposable.add(RegistrationRepository.requestOnBoardingItems(lan,deviceKey)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                // doOnSubscribe runs on the thread that subscribes, and this uses setValue, so the
                // method must be called from the main thread.
                mutableLiveData.value = ApiResponse.loading(null)
            }.subscribe({ t ->
                Log.d("ApiTesting", "sendOnBoardingItemRequest onSuccess ")
                try {
                    val jsonObject = JSONObject(Gson().toJson(t))
                    var message = ""
                    // A missing success key counts as false, so a reply holding only
                    // {"message":"x"} ends as apiFailure with message x.
                    val success = if (JsonParse.checkJson("success", jsonObject))
                        jsonObject.getBoolean("success") else false
                    if (JsonParse.checkJson("message", jsonObject))
                        message = jsonObject.getString("message")
                    // Defaults to 0 when absent and is only logged; it does not affect which state
                    // is posted.
                    val errorCode = if (JsonParse.checkJson("error_code", jsonObject))
                        jsonObject.getInt("error_code") else 0

                    Log.d("ApiTesting", "SignUpViewModel onSuccess errorCode:$errorCode")
                    if (success) {
                        val responseType: Type =
                            object : TypeToken<OnBoardingResponse?>() {}.type
                        // The same reply is serialized again and parsed into OnBoardingResponse; a
                        // parse failure lands in the catch below and posts error instead.
                        val response: OnBoardingResponse =
                            Gson().fromJson<OnBoardingResponse>(
                                Gson().toJson(t),
                                responseType
                            )
                        mutableLiveData.value = ApiResponse.success(response, message, null)
                    } else {
                        // apiFailure carries no data, only the server message, which is empty when
                        // the reply has none.
                        mutableLiveData.value = ApiResponse.apiFailure(null, message, null)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    mutableLiveData.value = ApiResponse.error(e, errorMessage, null)
                }

            }, { throwable ->
                sendErrorResponse(throwable)
            })
        )

    }


    /**
     * An HttpException shows its own message, for that error only. Other throwables show
     * errorMessage, the connection string.
     */
    private fun sendErrorResponse(throwable: Throwable) {
        Log.d("ApiTesting", "onError $throwable")
        var message = errorMessage
        if (throwable is HttpException) {
            message =
                CommonErrorHandler.getErrorMessage(throwable)
            Log.d("ApiTesting", "onError2 : $throwable")
        }
        mutableLiveData.value = ApiResponse.error(throwable, message, null)
    }


    /**
     * Every request state arrives on this one stream: loading first, then success, apiFailure or
     * error.
     */
    val onBoardingItemResponse: MutableLiveData<ApiResponse>
        get() = mutableLiveData

    override fun onCleared() {
        super.onCleared()
        // Cancels any request still running so its callbacks stop writing to the LiveData once the
        // view model is cleared.
        compositeDisposable.dispose()
    }
}
