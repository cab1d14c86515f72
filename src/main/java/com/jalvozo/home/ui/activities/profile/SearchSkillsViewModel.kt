/*
 * Fetches the desired-job list and submits the user's selected jobs through SelectionRepository,
 * and reports every step to a single LiveData. Each request subscribes on the IO scheduler,
 * observes on the main thread and emits loading when subscribed. The response is converted to a
 * CommonResponse whose success flag decides between a success or apiFailure value. Parse problems
 * and network errors both become error values. Success values carry REQUEST_TYPE_ONE for the list
 * and REQUEST_TYPE_TWO for the submission, so one observer can handle both.
 */
package com.jalvozo.home.ui.activities.profile

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.jalvozo.home.R
import com.jalvozo.root.data.ApiResponse
import com.jalvozo.root.data.CommonResponse
import com.jalvozo.root.data.desired_job.DesiredJobResponse
import com.jalvozo.root.data.submit_desired_job.SelectedJobsData
import com.jalvozo.root.repositories.SelectionRepository
import com.jalvozo.root.utils.CommonErrorHandler
import com.jalvozo.root.utils.LocaleHelper
import com.google.gson.Gson
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import retrofit2.HttpException

class SearchSkillsViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Collects the subscriptions from both requests so they can all be cancelled in onCleared.
     */
    private val compositeDisposable = CompositeDisposable()
    /**
     * Both requests publish into this same LiveData, so the observer must check the request-type
     * tag on success values to know which call finished.
     */
    private val mutableLiveData: MutableLiveData<ApiResponse> = MutableLiveData()
    /**
     * Defaults to the connection-failure string until an HttpException replaces it. The replaced
     * text is then reused for any later error that is not an HttpException.
     */
    private var errorMessage: String = application.getString(R.string.can_not_connect_to_server)

    private lateinit var lan: String

    init {
        // Captured once and sent with each request as the language parameter.
        lan =  LocaleHelper.getLanguage(application)
    }

    /**
     * Fetches the job list. The fcmToken argument is passed in the repository's second position,
     * and the method must run on the main thread because the loading value is set with a direct
     * assignment during subscription.
     */
    fun sendDesiredJobListRequest(
        fcmToken: String,
        deviceID: String,
        sessionKey: String,
        userID: String
    ) {
        compositeDisposable.add(
            SelectionRepository.requestDesiredJobList(
                lan,
                fcmToken,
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
                        // When success is false, the job payload is never parsed, and the envelope
                        // plus its message become an apiFailure value.
                        if (commonResponse.success) {
                            val jobResponse =
                                gson.fromJson(
                                    gson.toJson(response),
                                    DesiredJobResponse::class.java
                                )
                            // Publishes the parsed jobs tagged REQUEST_TYPE_ONE, together with the
                            // server's message.
                            mutableLiveData.value = ApiResponse.success(
                                jobResponse,
                                commonResponse.message,
                                "REQUEST_TYPE_ONE"
                            )
                        } else {
                            mutableLiveData.value =
                                ApiResponse.apiFailure(commonResponse, commonResponse.message)
                        }

                    } catch (e: Exception) {
                        // A malformed body that Gson cannot map is turned into an error value here
                        // instead of propagating.
                        e.printStackTrace()
                        mutableLiveData.value = ApiResponse.error(e, errorMessage)
                    }

                },
                    { throwable ->
                        Log.d("ApiTesting", "onError $throwable")
                        // Network and HTTP errors are delegated so the message choice stays in one
                        // place.
                        this.sendErrorMessage(throwable)
                    })
        )
    }

    /**
     * Sends the selected jobs. Handling matches the list request, except that success publishes
     * the CommonResponse tagged REQUEST_TYPE_TWO.
     */
    fun sendDesiredJobListSubmissionRequest(
        deviceKey: String,
        deviceID: String,
        sessionKey: String,
        userID: String,
        selectedJobsData: SelectedJobsData
    ) {
        compositeDisposable.add(
            SelectionRepository.requestSelectedJobsSubmission(
                lan,
                deviceKey,
                deviceID,
                sessionKey,
                userID,
                selectedJobsData
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { mutableLiveData.value = ApiResponse.loading() }
                .subscribe({ response ->
                    Log.d("ApiTesting", "SelectSkillsViewModel onSuccess ")
                    try {
                        val gson = Gson()
                        val commonResponse =
                            gson.fromJson(gson.toJson(response), CommonResponse::class.java)
                        Log.d(
                            "ApiTesting",
                            "SelectSkillsViewModel onSuccess errorCode: ${commonResponse.error_code}"
                        )
                        // A successful submission has no payload beyond the envelope, so only
                        // commonResponse is forwarded.
                        if (commonResponse.success) {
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
     * An HttpException updates errorMessage from CommonErrorHandler before the error value is set.
     * Other throwables fall back to the stored text, which may be a message left by an earlier
     * HTTP failure.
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
        // Stops all pending requests so none of them set LiveData after the ViewModel is gone.
        compositeDisposable.dispose()
    }

    /**
     * Exposes the backing MutableLiveData directly instead of a read-only LiveData view.
     */
    fun getApiResponse(): MutableLiveData<ApiResponse> {
        return mutableLiveData
    }
}
