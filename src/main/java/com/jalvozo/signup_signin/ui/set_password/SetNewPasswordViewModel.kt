/*
 * Sends the set-new-password request and reports its progress and outcome through one LiveData of
 * ApiResponse. The repository call runs on the io scheduler and its result is handled on the main
 * thread. There the observer first gets loading, then success or apiFailure depending on the
 * body's success flag, or error when the body can't be read or the call itself fails. Each
 * subscription is held in compositeDisposable and disposed in onCleared.
 */
package com.jalvozo.signup_signin.ui.set_password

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
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import retrofit2.HttpException

class SetNewPasswordViewModel(application: Application) : AndroidViewModel(application) {

    // observable payload
    val passwordSettingResponse: MutableLiveData<ApiResponse> get() = mutableLiveData

    // payload to be emitted
    private val mutableLiveData = MutableLiveData<ApiResponse>()
    private val compositeDisposable = CompositeDisposable()
    /**
     * Used for failures that are not HttpException. An HttpException shows the server's message
     * instead, for that error only.
     */
    private val errorMessage: String = application.getString(R.string.can_not_connect_to_server)

    /**
     * This is read once, at construction, so a language change made later is not sent by this
     * instance.
     */
    private var lan: String = LocaleHelper.getLanguage(application)

    fun sendSetNewPasswordRequest(
        deviceKey: String,
        userID: String,
        password: String,
        userName: String,
        otp: String
    ) {
        compositeDisposable.add(RegistrationRepository.requestSetNewPassword(lan, deviceKey, userID, password, userName, otp)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            // show loading view on progress
            .doOnSubscribe { mutableLiveData.value = ApiResponse.loading(null) }
            .subscribe({
                Log.d("ApiTesting", "SignUpViewModel onSuccess ")

                try {
                    val gson = Gson()
                    val type = object : TypeToken<CommonResponse>() {}.type
                    // The emitted object is written back to JSON and parsed as CommonResponse, so
                    // any object the repository emits can be read for its success flag and
                    // message. Parse failures land in the catch below.
                    var mResult = gson.fromJson(Gson().toJson(it), type) as CommonResponse

                    // Only an explicit true counts as success; anything else becomes apiFailure,
                    // which carries the whole CommonResponse.
                    if (mResult.success == true) {
                        mutableLiveData.value = ApiResponse.success(mResult, mResult.message, null)

                    } else {
                        mutableLiveData.value =
                            ApiResponse.apiFailure(mResult, mResult.message, null)
                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                    mutableLiveData.value =
                        ApiResponse.error(e, errorMessage, null)
                }

            }, {
                Log.d("ApiTesting", "onError $it")
                var message = errorMessage
                if (it is HttpException) {
                    message = CommonErrorHandler.getErrorMessage(it)
                    Log.d("ApiTesting", "onError2 : $it")
                }

                mutableLiveData.value = ApiResponse.error(it, message, null)
            })
        )
    }

    override fun onCleared() {
        super.onCleared()
        // Disposing cancels a request still in flight, so nothing is set on mutableLiveData after
        // the ViewModel is cleared.
        compositeDisposable.dispose()
    }
}
