/*
 * Sends and resends one-time-code verification requests and reports their progress as ApiResponse
 * values on one shared LiveData. Each method runs the repository call on the IO scheduler and
 * posts a loading state tagged "submit_otp_login" or "resend_otp". On the main thread it then
 * converts the reply into success, apiFailure or error with the same tag, and transport errors go
 * through sendErrorResponse. Both requests write to the same LiveData, so a newer state replaces
 * the older one as the current value, and observers use the tag to tell them apart. onCleared
 * disposes all pending subscriptions.
 */
package com.jalvozo.signup_signin.ui.otp

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.jalvozo.root.data.ApiResponse
import com.jalvozo.root.data.CommonResponse
import com.jalvozo.root.repositories.RegistrationRepository
import com.jalvozo.root.utils.CommonErrorHandler
import com.jalvozo.root.utils.LocaleHelper
import com.jalvozo.signup_signin.R
import com.jalvozo.signup_signin.data.pin_verification.PinVerificationResponse
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.lang.reflect.Type
import retrofit2.HttpException

class PinVerificationViewModel(application: Application) : AndroidViewModel(application) {

    private val compositeDisposable = CompositeDisposable()
    private val mutableLiveData = MutableLiveData<ApiResponse>()
    /**
     * Resolved from resources once and used both for parse failures and for errors that are not
     * HttpException.
     */
    private val errorMessage: String = application.getString(R.string.can_not_connect_to_server)

    private var lan: String = LocaleHelper.getLanguage(application)

    fun sendOtpVerificationRequest(
        url: String, whatToDo: String, fcmToken: String, userName: String,
        userID: String, otp: String, deviceID: String?
    ) {
        // deviceID may be null here, unlike in resendOtpRequest, and goes to the repository as
        // given.
        compositeDisposable.add(RegistrationRepository.requestOtpVerification(
            url, whatToDo, fcmToken, userName, userID, otp,deviceID)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                // The tag lets observers of the shared LiveData tell which request a state belongs
                // to. Resend uses "resend_otp", and submit errors sent through sendErrorResponse
                // carry a null tag.
                mutableLiveData.value =
                    ApiResponse.loading("submit_otp_login")
            }.subscribe({ t ->
                Log.d("ApiTesting", "sendOtpLoginRequest sendOtpVerificationRequest onSuccess")
                try {
                    // The reply is first read as CommonResponse to get its success flag and
                    // message.
                    val response: CommonResponse = Gson().fromJson<CommonResponse>(
                        Gson().toJson(t),
                        CommonResponse::class.java
                    )
                    if (response.success) {
                        Log.d(
                            "ApiTesting",
                            "sendOtpLoginRequest sendOtpVerificationRequest onSuccess 1"
                        )
                        // On success the same JSON is parsed again into PinVerificationResponse,
                        // while the posted message still comes from the CommonResponse read.
                        val pinVerificationResponse: PinVerificationResponse = Gson().fromJson(
                            Gson().toJson(t),
                            PinVerificationResponse::class.java
                        )
                        mutableLiveData.value =
                            ApiResponse.success(pinVerificationResponse, response.message, "submit_otp_login")
                    } else {
                        Log.d(
                            "ApiTesting",
                            "sendOtpLoginRequest sendOtpVerificationRequest ApiFailed Message: " + response.message + "  errorCode: " + response.error_code
                        )
                        // Failure posts a CommonResponse as data, so observers can read error_code
                        // and message from it.
                        val responseModel: CommonResponse = Gson().fromJson<CommonResponse>(
                            Gson().toJson(t),
                            CommonResponse::class.java
                        )
                        mutableLiveData.value =
                            ApiResponse.apiFailure(responseModel, responseModel.message, "submit_otp_login")
                    }
                } catch (e: Exception) {
                    // Parse exceptions become an error with the generic message, tagged as a
                    // submit so the error matches its loading state.
                    mutableLiveData.value = ApiResponse.error(e, errorMessage, "submit_otp_login")
                }

            }, { throwable ->
                sendErrorResponse(throwable)
            })
        )
    }

    fun resendOtpRequest(
        url: String, fcmToken: String, userName: String, userID: String, deviceID: String
    ) {
        // Unlike the submit path, resend takes no whatToDo or otp and needs a non-null deviceID.
        compositeDisposable.add(RegistrationRepository.requestResendOtp(
            url, fcmToken, userName, userID, deviceID)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                // Set through doOnSubscribe on the calling thread with setValue, so callers must
                // be on the main thread.
                mutableLiveData.value =
                    ApiResponse.loading("resend_otp")
            }.subscribe({ t ->
                Log.d("ApiTesting", "resendOtpRequest onSuccess ")
                try {
                    // Both outcomes post this one parsed CommonResponse; its success flag alone
                    // picks success or apiFailure.
                    val responseType: Type =
                        object : TypeToken<CommonResponse?>() {}.type
                    val response: CommonResponse =
                        Gson().fromJson<CommonResponse>(
                            Gson().toJson(t),
                            responseType
                        )
                    if (response.success) {
                        mutableLiveData.value = ApiResponse.success(response, response.message, "resend_otp")
                    } else {
                        mutableLiveData.value = ApiResponse.apiFailure(response, response.message, "resend_otp")
                    }
                } catch (e: Exception) {
                    mutableLiveData.value = ApiResponse.error(e, errorMessage, "resend_otp")
                }

            }, { throwable ->
                sendErrorResponse(throwable, "resend_otp")
            })
        )

    }

    /**
     * An HttpException shows its own message; any other failure shows errorMessage, the
     * connection string. Resend errors carry their tag, submit errors a null one.
     */
    private fun sendErrorResponse(throwable: Throwable, requestType: String? = null) {
        Log.d("ApiTesting", "onError $throwable")
        var message = errorMessage
        if (throwable is HttpException) {
            message =
                CommonErrorHandler.getErrorMessage(throwable)
            Log.d("ApiTesting", "onError2 : $throwable")
        }
        // Uses setValue; both callers reach it after observeOn(mainThread), so it runs on the main
        // thread.
        mutableLiveData.value = ApiResponse.error(throwable, message, requestType)
    }

    /**
     * Exposes the shared stream, where states from both requests arrive in the order they are
     * posted.
     */
    val apiResponseResponse: MutableLiveData<ApiResponse>
        get() = mutableLiveData

    override fun onCleared() {
        super.onCleared()
        // Cancels any submit or resend still running, so neither writes to the LiveData after the
        // view model is cleared.
        compositeDisposable.dispose()
    }
}
