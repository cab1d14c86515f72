/*
 * Runs three RxJava network calls through RegistrationRepository and reports each one's outcome as
 * an ApiResponse on a single LiveData, which registrationResponse exposes. Each call does its
 * network work on the io scheduler and handles the result on the main thread. It sets a loading
 * state on subscribe, then turns the untyped response into a CommonResponse with a Gson round
 * trip. Its success flag chooses between success and apiFailure, and a tag string names the
 * operation. Transport failures go through sendErrorResponse, and a Gson failure becomes a generic
 * error. Every subscription is kept in compositeDisposable, which onCleared disposes.
 */
package com.jalvozo.signup_signin.ui.forgot_password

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
import com.jalvozo.signup_signin.data.RegistrationResponse
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import retrofit2.HttpException

/**
 * Extends AndroidViewModel so the Application is on hand at construction to read the locale and a
 * string resource.
 */
class ForgotPasswordViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * All three requests write here, so each loading state replaces the previous result; observers
     * tell outcomes apart by the tag string.
     */
    private val mutableLiveData = MutableLiveData<ApiResponse?>()
    /**
     * Holds every in-flight subscription so that onCleared can cancel them together.
     */
    private val compositeDisposable = CompositeDisposable()
    /**
     * Read once at construction and passed only to sendOtpToResetPassword; later locale changes
     * are not seen by this instance.
     */
    private var lan: String = LocaleHelper.getLanguage(application)
    /**
     * Resolved once and used as the message for every non-HTTP error and every Gson conversion
     * failure.
     */
    private val errorMessage = application.getString(R.string.can_not_connect_to_server)

    /**
     * Only this request decodes the full body a second time, into RegistrationResponse, and tags
     * its result "forgot_password".
     */
    fun sendOtpToResetPassword(deviceKey: String,userName: String) {

        // doOnSubscribe runs on the calling thread, not on the scheduler, and it uses setValue, so
        // this method must be called from the main thread.
        compositeDisposable.add(
            RegistrationRepository.requestOtpSendToResetPassword(
                lan,
                deviceKey,
                userName
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { mutableLiveData.value = ApiResponse.loading(null) }
                .subscribe(
                    { response: Any? ->
                        Log.d("ApiTesting", "SignUpViewModel onSuccess ")
                        // Keeps Gson exceptions inside the success callback so they are reported
                        // as an ApiResponse error on the LiveData.
                        try {
                            val gson = Gson()
                            val typeCommonResponse =
                                object : TypeToken<CommonResponse>() {}.type
                            // The response comes in untyped, so it is written back to JSON and
                            // read again as CommonResponse to get at success and message.
                            val commonResponse: CommonResponse =
                                gson.fromJson(gson.toJson(response), typeCommonResponse)
                            // The HTTP call has already succeeded here, so only the server's own
                            // success flag picks between the success and apiFailure branches.
                            if (commonResponse.success) {
                                val typeSignUpResponse =
                                    object : TypeToken<RegistrationResponse>() {}.type
                                val registrationResponse: RegistrationResponse =
                                    gson.fromJson(gson.toJson(response), typeSignUpResponse)
                                mutableLiveData.value = ApiResponse.success(
                                    registrationResponse,
                                    commonResponse.message,
                                    "forgot_password"
                                )
                            } else {
                                // The decoded CommonResponse is passed along so observers can read
                                // the server's failure details.
                                mutableLiveData.value = ApiResponse.apiFailure(
                                    commonResponse,
                                    commonResponse.message,
                                    "forgot_password"
                                )
                            }
                        } catch (e: java.lang.Exception) {
                            e.printStackTrace()
                            // Any parse failure becomes an error with errorMessage, the connection
                            // string.
                            mutableLiveData.value =
                                ApiResponse.error(e, errorMessage, null)
                        }
                    },
                ) { throwable: Throwable ->
                    Log.d("ApiTesting", "onError $throwable")
                    // HttpException and other transport errors are handled by the shared error
                    // path.
                    sendErrorResponse(throwable)
                }
        )
    }


    /**
     * Shared by all three requests. It always posts a null tag, so observers cannot tell which
     * call failed. For example, an HttpException gets its message from CommonErrorHandler, while
     * an IOException gets errorMessage.
     */
    private fun sendErrorResponse(throwable: Throwable) {
        Log.d("ApiTesting", "onError $throwable")
        var message = errorMessage
        if (throwable is HttpException) {
            // Only this error shows the HTTP message; later parse or network errors still report
            // the connection string.
            message = CommonErrorHandler.getErrorMessage(throwable)
            Log.d("ApiTesting", "onError2 : $throwable")
        }
        // Called from onError after observeOn, so setValue runs on the main thread.
        mutableLiveData.value = ApiResponse.error(throwable, message, null)
    }

    /**
     * url and whatToDo go straight to the repository unchecked; on success the result is a
     * CommonResponse tagged "otp_verification_request".
     */
    fun sendOtpVerificationRequest(
        url: String,
        whatToDo: String,
        deviceKey: String,
        userName: String,
        userID: String,
        otp: String,
        deviceID: String?,
    ) {

        compositeDisposable.add(
            RegistrationRepository.requestOtpVerification(
                url,
                whatToDo,
                deviceKey,
                userName,
                userID,
                otp,
                deviceID
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { mutableLiveData.value = ApiResponse.loading(null) }
                .subscribe(
                    { response: Any? ->
                        Log.d("ApiTesting", "sendOtpLoginRequest onSuccess")
                        try {
                            val gson = Gson()
                            val typeResponse =
                                object : TypeToken<CommonResponse>() {}.type
                            val commonResponse: CommonResponse =
                                gson.fromJson(gson.toJson(response), typeResponse)
                            if (commonResponse.success) {
                                Log.d("ApiTesting", "sendOtpLoginRequest onSuccess 2")
                                // postValue queues delivery to the main thread rather than setting
                                // the value at once as the other branches do, so a value set
                                // synchronously before the post runs is replaced by this one.
                                mutableLiveData.postValue(
                                    ApiResponse.success(
                                        commonResponse,
                                        commonResponse.message,
                                        "otp_verification_request"
                                    )
                                )
                            } else {
                                mutableLiveData.value = ApiResponse.apiFailure(
                                    commonResponse,
                                    commonResponse.message,
                                    "otp_verification_request"
                                )
                            }
                        } catch (e: java.lang.Exception) {
                            // Unlike resendOtpRequest, this request's conversion error carries a
                            // null tag.
                            mutableLiveData.value = ApiResponse.error(e, errorMessage, null)
                        }
                    },
                ) { throwable: Throwable -> sendErrorResponse(throwable) }
        )
    }

    /**
     * deviceID is non-null here, while sendOtpVerificationRequest accepts null.
     */
    fun resendOtpRequest(url: String, deviceKey: String, userName: String, userID: String, deviceID: String) {


        compositeDisposable.add(
            RegistrationRepository.requestResendOtp(
                url,
                deviceKey,
                userName,
                userID,
                deviceID
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { mutableLiveData.value = ApiResponse.loading(null) }
                .subscribe(
                    { response: Any? ->
                        Log.d("ApiTesting", "resendOtpRequest onSuccess ")
                        try {
                            val gson = Gson()
                            val typeResponse =
                                object : TypeToken<CommonResponse>() {}.type
                            val commonResponse: CommonResponse =
                                gson.fromJson(gson.toJson(response), typeResponse)
                            if (commonResponse.success) {
                                mutableLiveData.value = ApiResponse.success(
                                    commonResponse,
                                    commonResponse.message,
                                    "resend_otp"
                                )
                            } else {
                                mutableLiveData.value = ApiResponse.apiFailure(
                                    commonResponse,
                                    commonResponse.message,
                                    "resend_otp"
                                )
                            }
                        } catch (e: java.lang.Exception) {
                            // Tagged "resend_otp" so observers can tie a conversion failure to
                            // this call; a transport failure still arrives with a null tag.
                            mutableLiveData.value =
                                ApiResponse.error(e, errorMessage, "resend_otp")
                        }
                    },
                ) { throwable: Throwable -> sendErrorResponse(throwable) }
        )
    }

    /**
     * Hands out the MutableLiveData itself, so code outside this class can also write to it.
     */
    val registrationResponse: MutableLiveData<ApiResponse?>
        get() = mutableLiveData

    override fun onCleared() {
        super.onCleared();
        // Disposing cancels pending requests, so no callback writes to the LiveData after the
        // ViewModel is cleared.
        compositeDisposable.dispose();
    }
}
