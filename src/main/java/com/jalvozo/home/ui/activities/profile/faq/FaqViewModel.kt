/*
 * Supplies FAQ data to a screen through one LiveData of ApiResponse. The data comes either from a
 * bundled JSON asset chosen by the app language or from a network request through FaqRepository.
 * The language code is read once, when the view model is created, and both paths use it. Network
 * subscriptions are collected in a CompositeDisposable and disposed in onCleared. Error text
 * starts as a string resource and is replaced by the message taken from an HTTP error.
 */
package com.jalvozo.home.ui.activities.profile.faq

import android.app.Application
import android.util.Log

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.jalvozo.home.R
import com.jalvozo.root.assetserver.ReadFileFromAsset
import com.jalvozo.root.data.ApiResponse
import com.jalvozo.root.data.CommonResponse
import com.jalvozo.root.data.faq.FaqResponse
import com.jalvozo.root.repositories.FaqRepository
import com.jalvozo.root.utils.CommonErrorHandler
import com.jalvozo.root.utils.LocaleHelper
import com.jalvozo.root.utils.Utils
import com.google.gson.Gson

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import retrofit2.HttpException

class FaqViewModel(private val app: Application) : AndroidViewModel(app) {

    private val compositeDisposable = CompositeDisposable()
    private val mutableLiveData: MutableLiveData<ApiResponse> = MutableLiveData()
    /**
     * Once sendErrorResponse replaces this value, later errors from this instance reuse it,
     * including the parse failures caught in the success handler.
     */
    private var errorMessage = app.getString(R.string.can_not_connect_to_server)
    /**
     * Fixed at construction, so a language change afterwards reaches these requests only through a
     * new view model.
     */
    private var lan = LocaleHelper.getLanguage(app)

    // Loads the FAQ list from the bundled JSON asset for the current language.
    fun fetchFaqList() {
        // The asset path is built by Utils.fullAssetPath from "json/faq_" and lan. The cast throws
        // if readAssetFile returns something other than a String. The success uses the same
        // "REQUEST_TYPE_ONE" tag as the network path, so observers can treat both the same way.
        viewModelScope.launch(Dispatchers.Main) {
            val result = ReadFileFromAsset.readAssetFile(app, Utils.fullAssetPath("json/faq_" , lan)) as String
            println("Data text $result")
            val faqResponse = Gson().fromJson(result, FaqResponse::class.java)
            mutableLiveData.value = ApiResponse.success(faqResponse, faqResponse.message, "REQUEST_TYPE_ONE")
        }
    }

    fun sendFaqListRequest(
        deviceKey: String,
        deviceID: String,
        sessionKey: String,
        userID: String
    ) {
        // Loading is posted on subscribe, the request runs on the io scheduler, and results arrive
        // on the main thread, where setting LiveData.value is allowed.
        compositeDisposable.add(
            FaqRepository.requestFaqList(lan,deviceKey,deviceID,sessionKey,userID)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { mutableLiveData.value = ApiResponse.loading(null) }
                .subscribe(
                    {
                        Log.d("ApiTesting", "ProfileViewModel onSuccess ")
                        try {
                            val gson = Gson()
                            // The response is turned into JSON and parsed twice. First it becomes
                            // a CommonResponse for success and message, then a FaqResponse for
                            // data. When success is false, apiFailure carries the CommonResponse.
                            val commonResponse: CommonResponse =
                                gson.fromJson(gson.toJson(it), CommonResponse::class.java)
                            Log.d("ApiTesting", "ProfileViewModel onSuccess errorCode: ${commonResponse.error_code}")
                            if (commonResponse.success) {
                                val faqResponse: FaqResponse =
                                    gson.fromJson(gson.toJson(it), FaqResponse::class.java)
                                Log.d("ApiTesting", "ProfileViewModel onSuccess FullName: ${faqResponse.data?.size}")
                                mutableLiveData.value = ApiResponse.success(
                                    faqResponse,
                                    commonResponse.message,
                                    "REQUEST_TYPE_ONE"
                                )
                            } else {
                                mutableLiveData.value = ApiResponse.apiFailure(
                                    commonResponse, commonResponse.message, null
                                )
                            }
                        } catch (e: Exception) {
                            // Parse or mapping exceptions are reported as an error carrying the
                            // current errorMessage, not the exception text.
                            e.printStackTrace()
                            mutableLiveData.value = ApiResponse.error(e, errorMessage, null)
                        }
                    },
                    {
                        Log.d("ApiTesting", "onError $it")
                        sendErrorResponse(it)
                    },
                )
        )
    }

    /**
     * Only an HttpException changes the stored message, through CommonErrorHandler. Other
     * throwables reuse whatever errorMessage holds.
     */
    private fun sendErrorResponse(throwable: Throwable) {
        Log.d("ApiTesting", "onError $throwable")
        if (throwable is HttpException) {
            errorMessage = CommonErrorHandler.getErrorMessage(throwable)
            Log.d("ApiTesting", "onError2 : $throwable")
        }
        mutableLiveData.value = ApiResponse.error(throwable, errorMessage, null)
    }

    /**
     * Returns the mutable instance itself, so callers can observe it and can also set values on
     * it.
     */
    fun getApiResponse(): MutableLiveData<ApiResponse> {
        return mutableLiveData
    }

    /**
     * Disposing drops any request still in flight so its callbacks no longer post to the LiveData.
     * The viewModelScope coroutine is cancelled by the lifecycle library.
     */
    override fun onCleared() {
        super.onCleared()
        compositeDisposable.dispose()
    }
}
