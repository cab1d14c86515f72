/*
 * Loads the list of desired countries and submits the user's selected countries through
 * SelectionRepository, and publishes each call's progress and outcome to one LiveData that the
 * screen observes. Both request methods follow the same path. The repository call runs on the IO
 * scheduler, results are delivered on the main thread, and a loading state is emitted on
 * subscribe. The response is then re-read as a CommonResponse to choose between success, API
 * failure and error. The two success cases are told apart by a request-type tag, and all
 * subscriptions are disposed when the ViewModel is cleared.
 */
package com.jalvozo.home.ui.activities.profile

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.jalvozo.home.R
import com.jalvozo.root.data.ApiResponse
import com.jalvozo.root.data.CommonResponse
import com.jalvozo.root.data.desired_country.DesiredCountryResponse
import com.jalvozo.root.data.submit_desired_country.SelectedCountriesData
import com.jalvozo.root.repositories.SelectionRepository
import com.jalvozo.root.utils.CommonErrorHandler
import com.jalvozo.root.utils.LocaleHelper
import com.google.gson.Gson
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import retrofit2.HttpException

class SearchCountriesViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Holds every subscription started by the request methods so onCleared can cancel them
     * together, which stops callbacks from reaching a ViewModel that is gone.
     */
    private val compositeDisposable = CompositeDisposable()
    /**
     * One stream is shared by both requests, so each call produces loading followed by one
     * success, apiFailure or error value, and calls made at the same time interleave here.
     */
    private val mutableLiveData: MutableLiveData<ApiResponse> = MutableLiveData()
    /**
     * Starts as the generic connection message, but sendErrorMessage overwrites it with the
     * server's text on an HttpException. That text then stays in use for later parse failures and
     * non-HTTP errors as well.
     */
    private var errorMessage: String = application.getString(R.string.can_not_connect_to_server)

    private lateinit var lan: String

    init {
        // The language is read once at construction and passed to every repository call, so a
        // later locale change is not seen by this instance.
        lan =  LocaleHelper.getLanguage(application)
    }

    /**
     * Requests the country list. It must be called on the main thread, because doOnSubscribe runs
     * on the subscribing thread and sets the LiveData value directly.
     */
    fun sendDesiredCountryListRequest(
        deviceKey: String,
        deviceID: String,
        sessionKey: String,
        userID: String
    ) {
        compositeDisposable.add(
            SelectionRepository.requestDesiredCountryList(
                lan,
                deviceKey,
                deviceID,
                sessionKey,
                userID
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { mutableLiveData.value = ApiResponse.loading() }
                .subscribe({ response ->
                    Log.d("ApiTesting", "SearchSkillsViewModel onSuccess ")
                    try {
                        // The raw response is re-parsed, first as the common envelope, then as the full payload
                        val gson = Gson()
                        val commonResponse =
                            gson.fromJson(gson.toJson(response), CommonResponse::class.java)
                        Log.d(
                            "ApiTesting",
                            "SearchSkillsViewModel onSuccess errorCode: ${commonResponse.error_code}"
                        )
                        // The payload is parsed a second time as DesiredCountryResponse only when
                        // the envelope reports success. Otherwise the envelope itself is passed on
                        // with its message, so the screen can show the server's reason.
                        if (commonResponse.success) {
                            val countryResponse =
                                gson.fromJson(
                                    gson.toJson(response),
                                    DesiredCountryResponse::class.java
                                )
                            // The REQUEST_TYPE_ONE tag lets the observer tell this list result
                            // apart from the submission result that shares the same LiveData.
                            mutableLiveData.value = ApiResponse.success(
                                countryResponse,
                                commonResponse.message,
                                "REQUEST_TYPE_ONE"
                            )
                        } else {
                            mutableLiveData.value =
                                ApiResponse.apiFailure(commonResponse, commonResponse.message)
                        }

                    } catch (e: Exception) {
                        // Exceptions from Gson parsing land here and are reported as an error with
                        // the current errorMessage, so they never reach the RxJava error callback.
                        e.printStackTrace()
                        mutableLiveData.value = ApiResponse.error(e, errorMessage)
                    }

                },
                    { throwable ->
                        Log.d("ApiTesting", "onError $throwable")
                        // Transport and HTTP failures are routed to sendErrorMessage, which picks
                        // the text to show.
                        this.sendErrorMessage(throwable)
                    })
        )
    }

    /**
     * Submits the chosen countries with the same threading rule and response handling. On success
     * only the envelope is published, because no further payload is read.
     */
    fun sendDesiredCountryListSubmissionRequest(
        deviceKey: String,
        deviceID: String,
        sessionKey: String,
        userID: String,
        selectedCountriesData: SelectedCountriesData
    ) {
        compositeDisposable.add(
            SelectionRepository.requestSelectedCountrySubmission(
                lan,
                deviceKey,
                deviceID,
                sessionKey,
                userID,
                selectedCountriesData
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { mutableLiveData.value = ApiResponse.loading() }
                .subscribe({ response ->
                    Log.d("ApiTesting", "SelectCountriesViewModel onSuccess ")
                    try {
                        val gson = Gson()
                        val commonResponse =
                            gson.fromJson(gson.toJson(response), CommonResponse::class.java)
                        Log.d(
                            "ApiTesting",
                            "SelectCountriesViewModel onSuccess errorCode: ${commonResponse.error_code}"
                        )
                        if (commonResponse.success) {
                            // The REQUEST_TYPE_TWO tag marks a finished submission.
                            mutableLiveData.value = ApiResponse.success(
                                commonResponse,
                                commonResponse.message,
                                "REQUEST_TYPE_TWO"
                            )
                        } else {
                            mutableLiveData.value =
                                ApiResponse.apiFailure(commonResponse, commonResponse.message)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        mutableLiveData.value = ApiResponse.error(e, errorMessage)
                    }

                },
                    { throwable ->
                        Log.d("ApiTesting", "onError $throwable")
                        this.sendErrorMessage(throwable)
                    })
        )
    }

    /**
     * Turns an RxJava error into an error state. For an HttpException the text comes from
     * CommonErrorHandler and is kept in errorMessage, while any other throwable, such as a
     * timeout, reuses whatever errorMessage holds at that moment.
     */
    private fun sendErrorMessage(throwable: Throwable) {
        if (throwable is HttpException) {
            errorMessage = CommonErrorHandler.getErrorMessage(throwable)
            Log.d("ApiTesting", "onError2 : $throwable")
        }
        mutableLiveData.value = ApiResponse.error(throwable, errorMessage)
    }

    override fun onCleared() {
        super.onCleared()
        // Disposing the container, rather than clearing it, means any subscription added after
        // this point is disposed at once.
        compositeDisposable.dispose()
    }

    /**
     * Returns the mutable instance itself, so callers can observe it and can also set values on
     * it.
     */
    fun getApiResponse(): MutableLiveData<ApiResponse> {
        return mutableLiveData
    }
}
