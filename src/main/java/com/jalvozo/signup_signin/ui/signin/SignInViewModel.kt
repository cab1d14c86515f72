/*
 * Runs the username/password and social media sign-in requests and reports both through one shared
 * LiveData of ApiResponse. Results that come back with a body are tagged "login" or
 * "social_media_login", so the observer can tell which request they belong to. Each request runs
 * on the io scheduler, posts loading on subscribe, and handles its result on the main thread. The
 * emitted object is re-parsed with Gson, first as CommonResponse to read the success flag, then,
 * where needed, as the request's own response type. Transport failures from either request go to
 * sendErrorResponse, and compositeDisposable is disposed in onCleared.
 */
package com.jalvozo.signup_signin.ui.signin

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
import com.jalvozo.signup_signin.data.UserSocialLoginData
import com.jalvozo.signup_signin.data.facebook_signin.SocialLoginResponse
import com.jalvozo.signup_signin.data.login.LoginResponse
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import retrofit2.HttpException

class SignInViewModel(application: Application) : AndroidViewModel(application) {

    // observable payload
    val signInResponse: MutableLiveData<ApiResponse> get() = mutableLiveData

    // payload to be emitted
    private val mutableLiveData = MutableLiveData<ApiResponse>()
    private val compositeDisposable = CompositeDisposable()
    private val errorMessage: String = application.getString(R.string.can_not_connect_to_server)

    /**
     * This is read once, when the ViewModel is created, and sent with every request it makes.
     */
    private var lan: String = LocaleHelper.getLanguage(application)

    fun sendLoginRequest(deviceKey: String, deviceID: String, userName: String, password: String) {
        compositeDisposable.add(RegistrationRepository.requestLogIn(lan, deviceKey, deviceID, userName, password)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            // show loading view on progress
            .doOnSubscribe { mutableLiveData.value = ApiResponse.loading(null) }
            .subscribe({
                Log.d("ApiTesting", "sendLoginRequest onSuccess ")

                try {
                    val gson = Gson()
                    val type1 = object : TypeToken<CommonResponse>() {}.type
                    var mResult = gson.fromJson(Gson().toJson(it), type1) as CommonResponse

                    if (mResult.success == true) {

                        val type = object : TypeToken<LoginResponse>() {}.type
                        var loginResponse = gson.fromJson(Gson().toJson(it), type) as LoginResponse

                        Log.d("ApiTesting", "loginResponse userID: ${loginResponse.userData.userId}")

                        // Success carries only userData, not the whole LoginResponse, together
                        // with the body's message.
                        mutableLiveData.value = ApiResponse.success(loginResponse.userData, mResult.message, "login")
                    } else {
                        Log.d("ApiTesting", "sendLoginRequest onApiFailed errorCode " + mResult.error_code + " ")

                        val failed = ApiResponse.apiFailure(mResult, mResult.message, "login")
                        // postValue hands the value to the main thread later, so this failure
                        // reaches observers after the current callback returns. The other branches
                        // set value at once.
                        mutableLiveData.postValue(failed)

                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                    Log.d("ApiTesting", "sendLoginRequest exception ${e.localizedMessage} ")
                    // The "login" tag is kept so the observer knows which request failed, but the
                    // exception itself is not passed on.
                    mutableLiveData.value = ApiResponse.error(null, errorMessage, "login")
                }
            }, {
                Log.d("ApiTesting", "onError1 : $it")

                sendErrorResponse(it)
            })
        )
    }

    /**
     * socialMedia is sent with the request and also echoed back inside UserSocialLoginData on
     * every apiFailure, so the observer gets it with the result.
     */
    fun sendSocialLoginRequest(deviceKey: String, deviceID: String, socialMedia: SocialMedia) {
        compositeDisposable.add(RegistrationRepository.requestSocialLogIn(lan, deviceKey, deviceID, socialMedia)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            // show loading view on progress
            .doOnSubscribe { mutableLiveData.value = ApiResponse.loading(null) }
            .subscribe({
                Log.d("ApiTesting", "sendSocialLoginRequest onSuccess")

                try {
                    val gson = Gson()
                    val type1 = object : TypeToken<CommonResponse>() { }.type
                    val mResult = gson.fromJson(Gson().toJson(it), type1) as CommonResponse
                    Log.d("ApiTesting", "socialLoginResponse 1 errorCode: ${mResult.error_code}")
                    // success alone picks the branch; error_code only matters when success is not
                    // true.
                    if (mResult.success == true) {

                        val type2 = object : TypeToken<SocialLoginResponse>() {}.type
                        val socialLoginResponse = gson.fromJson(Gson().toJson(it), type2) as SocialLoginResponse

                        Log.d("ApiTesting", "socialLoginResponse userID: ${socialLoginResponse.socialLoginData.userId}  errorCode: ${mResult.error_code}")

                        // Success carries only socialLoginData, together with the body's message.
                        mutableLiveData.value = ApiResponse.success(socialLoginResponse.socialLoginData, mResult.message, "social_media_login")

                    } else {

                        // Only for codes 601 and 602 is the body also parsed as
                        // SocialLoginResponse and passed on. For any other code null takes its
                        // place, so the observer sees parsed social login data only for these two
                        // codes.
                        if (mResult.error_code == 601 || mResult.error_code == 602) {

                            val type2 = object : TypeToken<SocialLoginResponse>() { }.type
                            val socialLoginResponse = gson.fromJson(Gson().toJson(it), type2)
                                    as SocialLoginResponse

                            Log.d("ApiTesting", "socialLoginResponse onApiFailed errorCode ${mResult.error_code} ")

                            mutableLiveData.value = ApiResponse.apiFailure(
                                UserSocialLoginData(
                                    socialLoginResponse,
                                    mResult,
                                    socialMedia
                                ),
                                mResult.message,
                                "social_media_login"
                            )
                        } else {
                            Log.d("ApiTesting", "socialLoginResponse onApiFailed Here errorCode: ${mResult.error_code} ")

                            mutableLiveData.value = ApiResponse.apiFailure(
                                UserSocialLoginData(
                                    null,
                                    mResult,
                                    socialMedia
                                ),
                                mResult.message,
                                "social_media_login"
                            )
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    mutableLiveData.value = ApiResponse.error(null, errorMessage, "social_media_login")
                }

            }, {
                Log.d("ApiTesting", "onError $it")

                sendErrorResponse(it)
            })
        )
    }

    /**
     * Shared by both requests, so the tag is always null here. An HttpException shows the
     * server's message; any other failure shows errorMessage.
     */
    private fun sendErrorResponse(throwable: Throwable) {
        Log.d("ApiTesting", "onError $throwable")

        var message = errorMessage
        if (throwable is HttpException) {
            message = CommonErrorHandler.getErrorMessage(throwable)
            Log.d("ApiTesting", "onError2 : $throwable")
        }

        mutableLiveData.value = ApiResponse.error(throwable, message, null)
    }

    override fun onCleared() {
        super.onCleared()
        // Disposing cancels any request still running, so neither request can set a value after
        // the ViewModel is cleared.
        compositeDisposable.dispose()
    }
}
