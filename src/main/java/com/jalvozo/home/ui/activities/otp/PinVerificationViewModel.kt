/*
 * Verifies an OTP and requests a new one, turning each reply into an ApiResponse posted on a
 * single LiveData that the screen reads through getApiResponseResponse. Each request runs on the
 * io scheduler and switches back to the main thread. It posts a loading state when subscribed,
 * then serializes the reply with Gson and parses it as CommonResponse to read its success flag.
 * From that it posts success, apiFailure or error. The tags "submit_otp_login" and "resend_otp"
 * tell the observer which request a result belongs to. All subscriptions share one
 * CompositeDisposable that onCleared disposes.
 */
package com.jalvozo.home.ui.activities.otp

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.jalvozo.home.R
import com.jalvozo.home.data.pin_verificaiton.PinVerificationResponse
import com.jalvozo.root.data.ApiResponse
import com.jalvozo.root.data.CommonResponse
import com.jalvozo.root.repositories.RegistrationRepository
import com.jalvozo.root.utils.CommonErrorHandler
import com.jalvozo.root.utils.LocaleHelper
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import retrofit2.HttpException

class PinVerificationViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Collects every subscription started here so that onCleared can stop them all at once, and no
     * reply is posted after the ViewModel is cleared.
     */
    private val compositeDisposable = CompositeDisposable()
    /**
     * Both requests post to this one channel; LiveData keeps only the latest value, so an observer
     * tells results apart by their tag.
     */
    private val mutableLiveData:MutableLiveData<ApiResponse> = MutableLiveData()
    /**
     * Starts as the can't-connect text; sendErrorResponse overwrites it when an HTTP error carries
     * its own message, and later parse failures in either request then report that stored text.
     */
    private var errorMessage = application.getString(R.string.can_not_connect_to_server)
    private var lan = LocaleHelper.getLanguage(application)

    /*
    *
    * preparing submit otp for login
    *
    * */
    fun sendOtpVerificationRequest(url:String,whatToDo:String,fcmToken:String,userName:String,userID:String,
                            otp:String,deviceID:String?) {
        // subscribeOn keeps the call off the main thread; observeOn is required because
        // MutableLiveData.value may only be set on the main thread, and doOnSubscribe runs there
        // too, so loading is posted before the reply arrives.
        compositeDisposable.add(
                RegistrationRepository.requestOtpVerification(url,whatToDo,fcmToken,userName,userID,otp,deviceID)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnSubscribe { mutableLiveData.value = ApiResponse.loading("submit_otp_login") }
                        .subscribe({
                                       Log.d("ApiTesting","sendOtpLoginRequest sendOtpVerificationRequest onSuccess")
                                       // The reply is serialized back to JSON and re-read as typed
                                       // classes; any Gson exception here falls to the catch below
                                       // and becomes an error result.
                                       try {
                                           val gson = Gson()
                                           val json = gson.toJson(it)
                                           val commonResponse = gson.fromJson(json, CommonResponse::class.java)
                                           // Comparing with true sends both a false and a null
                                           // success flag to the failure branch.
                                           if (commonResponse.success == true){
                                               Log.d("ApiTesting","sendOtpLoginRequest sendOtpVerificationRequest onSuccess 1")
                                               val json = gson.toJson(it)
                                               // The same JSON is read a second time as
                                               // PinVerificationResponse, so the success result
                                               // carries the full typed body while the message
                                               // comes from the CommonResponse view.
                                               val response = gson.fromJson(json, PinVerificationResponse::class.java)
                                               mutableLiveData.value = ApiResponse.success(
                                                       response,
                                                       commonResponse.message,
                                                       "submit_otp_login"
                                               )

                                           }else{
                                               Log.d("ApiTesting","sendOtpLoginRequest sendOtpVerificationRequest ApiFailed Message: "+commonResponse.message+"  errorCode: "+commonResponse.error_code)
                                               val gson = Gson()
                                               val json = gson.toJson(it)
                                               val response = gson.fromJson(json, CommonResponse::class.java)
                                               // The failure result carries the server's own
                                               // message and CommonResponse body, so the screen can
                                               // show why verification was refused.
                                               mutableLiveData.value = ApiResponse.apiFailure(
                                                       response,
                                                       response.message,
                                                       "submit_otp_login"
                                               )
                                           }
                                       }catch (e:Exception){
                                           // Parse failures are reported with the current
                                           // errorMessage, which may be text left by an earlier
                                           // HTTP error rather than the default.
                                           mutableLiveData.value = ApiResponse.error(
                                                   e,
                                                   errorMessage, "submit_otp_login"
                                           )
                                       }
                                   }, {
                                       // Network and HTTP failures bypass the parsing above and
                                       // are posted without a tag.
                                       sendErrorResponse(it)
                                   }
                        ))
    }

    fun resendOtpRequest(url:String,fcmToken:String,userName:String,userID:String,deviceID:String){
        compositeDisposable.add(
                RegistrationRepository.requestResendOtp(url,fcmToken,userName,userID,deviceID)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnSubscribe { mutableLiveData.value = ApiResponse.loading("resend_otp") }
                        .subscribe({
                                       Log.d("ApiTesting","resendOtpRequest onSuccess ")
                                           try {
                                               val gson = Gson()
                                               // The TypeToken resolves to plain CommonResponse
                                               // because the type is not generic, so this parse
                                               // behaves like the class-based one in the
                                               // verification request.
                                               val responseType = object : TypeToken<CommonResponse>() {

                                               }.type

                                               val json = Gson().toJson(it)
                                               val otpLoginResponse = gson.fromJson<CommonResponse>(json, responseType)
                                               // As with verification, only an explicit true counts
                                               // as success; false or a missing flag posts
                                               // apiFailure with the server message.
                                               if (otpLoginResponse.success == true){
                                                   mutableLiveData.value = ApiResponse.success(
                                                           otpLoginResponse,
                                                           otpLoginResponse.message,
                                                           "resend_otp"
                                                   )
                                               }else{
                                                   mutableLiveData.value = ApiResponse.apiFailure(
                                                           otpLoginResponse,
                                                           otpLoginResponse.message,
                                                           "resend_otp"
                                                   )
                                               }
                                           }catch (e:Exception){
                                               mutableLiveData.value = ApiResponse.error(
                                                       e,
                                                       errorMessage,
                                                       "submit_otp_login"
                                               )
                                           }


                                   },{
                                       sendErrorResponse(it)
                                   }
                        ))
    }



    /**
     * Only an HttpException changes the stored message, using the text from CommonErrorHandler;
     * any other throwable, such as a timeout, is reported with whatever errorMessage currently
     * holds. The null tag means this error is not tied to either request.
     */
    private fun sendErrorResponse(t: Throwable) {
        Log.d("ApiTesting","onError " + t)
        if (t is HttpException) {
            errorMessage = CommonErrorHandler.getErrorMessage(t)
            Log.d("ApiTesting", "onError2 : " + t)
        }
        mutableLiveData.value = ApiResponse.error(t, errorMessage, null)
    }



    /*--------------------------------------------------getter method----------------------------------------------------*/

    fun getApiResponseResponse() : MutableLiveData<ApiResponse>{
        // The same instance is handed out every time, so any observer attached to it sees every
        // state posted by both requests.
        return mutableLiveData
    }

    /*----------------------------------------Override Method--------------------------------------------------*/
    override fun onCleared() {
        super.onCleared()
        // Disposing cancels requests still in flight so their callbacks never post; anything added
        // to the composite after this is disposed at once.
        compositeDisposable.dispose()
    }

}
