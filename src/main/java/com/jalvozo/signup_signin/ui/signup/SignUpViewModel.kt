/*
 * Sends sign-up and social login requests through RegistrationRepository on an IO thread and turns
 * each outcome into an ApiResponse posted on the main thread. Both requests post to one shared
 * LiveData, exposed as registrationResponse. Observers tell the results apart by tag: "sign_up" or
 * "social_media_login", or null for network errors and for the sign-up parse error. Each request
 * first posts a loading state when subscribed, then posts one of success, apiFailure or error.
 * Every subscription goes into one CompositeDisposable that onCleared disposes, and the language
 * sent with each request is read once at construction.
 */
package com.jalvozo.signup_signin.ui.signup

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.jalvozo.root.data.ApiResponse
import com.jalvozo.root.data.CommonResponse
import com.jalvozo.root.data.SocialMedia
import com.jalvozo.root.repositories.RegistrationRepository
import com.jalvozo.root.utils.CommonErrorHandler
import com.jalvozo.root.utils.LocaleHelper
import com.jalvozo.signup_signin.R
import com.jalvozo.signup_signin.data.JsonParse
import com.jalvozo.signup_signin.data.RegistrationResponse
import com.jalvozo.signup_signin.data.UserSocialLoginData
import com.jalvozo.signup_signin.data.facebook_signin.SocialLoginResponse
import com.google.gson.Gson
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject
import retrofit2.HttpException

class SignUpViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Holds every request subscription so that onCleared can cancel them together. It is assigned
     * in the init block at the end of the class.
     */
    private val compositeDisposable: CompositeDisposable
    private val mutableLiveData: MutableLiveData<ApiResponse> = MutableLiveData<ApiResponse>()
    /**
     * Language code read once in init and passed to every repository call, so a locale change
     * after construction is not picked up by this instance.
     */
    private val lan: String
    /**
     * Shown for every error that has no HTTP message of its own, from either request.
     */
    private val errorMessage =
        application.getString(R.string.can_not_connect_to_server)


    /**
     * Posts loading, then success with a RegistrationResponse, apiFailure with a CommonResponse,
     * or error. The branch depends only on the reply's "success" field.
     */
    fun sendRegistrationRequest(
        deviceKey: String,
        userName: String,
        fullName: String,
        password: String
    ) {
        compositeDisposable.add(
            RegistrationRepository.requestRegistration(
                lan,
                deviceKey,
                userName,
                fullName,
                password
            ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnSubscribe(
                Consumer { mutableLiveData.setValue(ApiResponse.loading(null)) }
            ).subscribe(Consumer<Any> { o: Any? ->
                Log.d("ApiTesting", "SignUpViewModel onSuccess ")
                try {
                    // The reply arrives as an untyped object, so it is turned back into JSON with
                    // Gson and read as a JSONObject. This lets each field be checked by name
                    // before choosing a typed model.
                    val mainObject = JSONObject(Gson().toJson(o))
                    // A reply without a "success" field counts as false. For example, a reply
                    // holding only {"message":"x"} goes to the apiFailure branch.
                    val success = if (JsonParse.checkJson(
                            "success",
                            mainObject
                        )
                    ) mainObject.getBoolean("success") else false
                    // A missing message becomes an empty string rather than null, so ApiResponse
                    // always receives a non-null message here.
                    val message = if (JsonParse.checkJson(
                            "message",
                            mainObject
                        )
                    ) mainObject.getString("message") else ""
                    // Defaults to 0 when absent. The value is only logged and does not affect
                    // which branch is taken.
                    val errorCode =
                        if (JsonParse.checkJson("error_code", mainObject)) mainObject.getInt(
                            "error_code"
                        ) else 0
                    Log.d("ApiTesting", "SignUpViewModel onSuccess errorCode:$errorCode")
                    if (success) {
                        // The same reply is serialized a second time and read into the typed
                        // model. The observer receives it under the "sign_up" tag.
                        val registrationResponse: RegistrationResponse =
                            Gson().fromJson<RegistrationResponse>(
                                Gson().toJson(o),
                                RegistrationResponse::class.java
                            )
                        mutableLiveData.setValue(
                            ApiResponse.Companion.success(
                                registrationResponse,
                                message,
                                "sign_up"
                            )
                        )
                    } else {
                        // On failure the reply is read as a CommonResponse, and the message
                        // extracted above is passed alongside it.
                        val commonResponse: CommonResponse = Gson().fromJson<CommonResponse>(
                            Gson().toJson(o),
                            CommonResponse::class.java
                        )
                        mutableLiveData.setValue(
                            ApiResponse.Companion.apiFailure(
                                commonResponse,
                                message,
                                "sign_up"
                            )
                        )
                    }
                } catch (e: Exception) {
                    // Any exception while parsing, such as a "success" value that cannot be read
                    // as a boolean, posts a generic error. That error carries the exception but a
                    // null tag, unlike the social login path, which tags its parse error.
                    e.printStackTrace()
                    mutableLiveData.setValue(
                        ApiResponse.Companion.error(
                            e,
                            errorMessage,
                            null
                        )
                    )
                }
            }, Consumer<Throwable> { throwable: Throwable ->
                Log.d(
                    "ApiTesting",
                    "onError $throwable"
                )
                // Transport and HTTP failures go to the shared handler, which also leaves the tag
                // null.
                sendErrorResponse(
                    throwable
                )
            })
        )
    }

    /**
     * Results are tagged "social_media_login". Every failure result wraps the given socialMedia so
     * the observer knows which provider was used.
     */
    fun sendSocialLoginRequest(deviceKey: String, deviceID: String, socialMedia: SocialMedia) {
        compositeDisposable.add(
            RegistrationRepository.requestSocialLogIn(lan, deviceKey, deviceID, socialMedia).subscribeOn(
                Schedulers.io()
            ).observeOn(AndroidSchedulers.mainThread()).doOnSubscribe(
                Consumer { mutableLiveData.setValue(ApiResponse.loading(null)) }
            ).subscribe(Consumer<Any> { o: Any? ->
                Log.d("ApiTesting", "sendSocialLoginRequest onSuccess")
                try {
                    // The reply is first read as a CommonResponse only to read success, error_code
                    // and message. The fuller SocialLoginResponse is parsed only in the branches
                    // that use it.
                    val commonResponse: CommonResponse = Gson().fromJson<CommonResponse>(
                        Gson().toJson(o),
                        CommonResponse::class.java
                    )
                    if (commonResponse.getSuccess()) {
                        val socialLoginResponse: SocialLoginResponse =
                            Gson().fromJson<SocialLoginResponse>(
                                Gson().toJson(o),
                                SocialLoginResponse::class.java
                            )
                        Log.d(
                            "ApiTesting", "socialLoginResponse userID: " +
                                    socialLoginResponse.socialLoginData
                                .userId
                        )
                        mutableLiveData.setValue(
                            ApiResponse.Companion.success(
                                socialLoginResponse.socialLoginData,
                                commonResponse.getMessage(),
                                "social_media_login"
                            )
                        )
                    } else {
                        val errorCode: Int = commonResponse.getError_code()
                        // 601 and 602 carry social login data that still needs to be passed on
                        if (errorCode == 601 || errorCode == 602) {
                            // The full reply is parsed again so its login data travels with the
                            // failure inside UserSocialLoginData, together with the common fields.
                            val socialLoginResponse: SocialLoginResponse =
                                Gson().fromJson<SocialLoginResponse>(
                                    Gson().toJson(o),
                                    SocialLoginResponse::class.java
                                )
                            Log.d(
                                "ApiTesting", "socialLoginResponse onApiFailed errorCode " +
                                        commonResponse.getError_code() + " "
                            )
                            mutableLiveData.setValue(
                                ApiResponse.Companion.apiFailure(
                                    UserSocialLoginData(
                                        socialLoginResponse,
                                        commonResponse,
                                        socialMedia
                                    ),
                                    commonResponse.getMessage(),
                                    "social_media_login"
                                )
                            )
                        } else {
                            Log.d(
                                "ApiTesting", "socialLoginResponse onApiFailed Here errorCode: " +
                                        commonResponse.getError_code() + " "
                            )
                            // For any other error code, no social login data is attached; only the
                            // CommonResponse and the provider are passed on.
                            mutableLiveData.setValue(
                                ApiResponse.Companion.apiFailure(
                                    UserSocialLoginData(
                                        null,
                                        commonResponse,
                                        socialMedia
                                    ),
                                    commonResponse.getMessage(),
                                    "social_media_login"
                                )
                            )
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    // Here the error has no throwable but keeps the "social_media_login" tag, so
                    // observers can still route it to the social login flow.
                    mutableLiveData.setValue(
                        ApiResponse.Companion.error(
                            null,
                            errorMessage, "social_media_login"
                        )
                    )
                }
            }, Consumer<Throwable> { throwable: Throwable ->
                Log.d(
                    "ApiTesting",
                    "onError $throwable"
                )
                sendErrorResponse(
                    throwable
                )
            })
        )
    }

    /**
     * Shared by both requests, so the posted error always has a null tag and does not say which
     * request failed.
     */
    private fun sendErrorResponse(throwable: Throwable) {
        Log.d("ApiTesting", "onError $throwable")
        // Only an HttpException has its own message; timeouts and other throwables show
        // errorMessage.
        var message = errorMessage
        if (throwable is HttpException) {
            // For an HttpException, the message comes from CommonErrorHandler instead of
            // errorMessage.
            message = CommonErrorHandler.getErrorMessage(throwable)
            Log.d(
                "ApiTesting", "onError2 : $throwable"
            )
        }
        mutableLiveData.setValue(
            ApiResponse.Companion.error(
                throwable,
                message,
                null
            )
        )
    }


    override fun onCleared() {
        super.onCleared()
        // Disposing cancels in-flight requests so their callbacks no longer post to the LiveData.
        // With RxJava, a disposable added after this point is disposed at once.
        compositeDisposable.dispose()
    }

    /**
     * Returns the mutable instance itself, so any holder can also set values on it.
     */
    val registrationResponse: MutableLiveData<ApiResponse>
        get() = mutableLiveData

    /**
     * This block comes after the property initializers above, so errorMessage and the LiveData
     * already exist when it runs.
     */
    init {
        compositeDisposable = CompositeDisposable()
        lan = LocaleHelper.getLanguage(application)
    }
}
