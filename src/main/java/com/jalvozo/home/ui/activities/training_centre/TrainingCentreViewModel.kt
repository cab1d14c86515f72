/*
 * A view model that feeds one LiveData of ApiResponse values to a training-centre screen. The list
 * comes either from a language-specific JSON asset or from a remote request, and the same view
 * model also adds favourites and updates a notification counter through repository calls. Each
 * network call is an RxJava chain subscribed on the io scheduler, observed on the main thread and
 * held in one CompositeDisposable until onCleared. Observers tell results apart by a tag:
 * "REQUEST_TYPE_ONE" for the list, "REQUEST_TYPE_TWO" for favourites, and null for errors from the
 * counter update and from sendErrorMessage.
 */
package com.jalvozo.home.ui.activities.training_centre

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.jalvozo.home.R
import com.jalvozo.root.assetserver.ReadFileFromAsset
import com.jalvozo.root.data.ApiResponse
import com.jalvozo.root.data.CommonResponse
import com.jalvozo.root.data.training_centre.TrainingCentreListResponse
import com.jalvozo.root.data.training_centre.favorite_training_center.FavTrainingCenterData
import com.jalvozo.root.repositories.CommonItemRepository
import com.jalvozo.root.repositories.HomepageRepository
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

class TrainingCentreViewModel(private val app: Application) :
    AndroidViewModel(app) {
    /**
     * Starts as the can't-connect string resource and is overwritten by sendErrorMessage for each
     * HttpException; that new text then stays and is reused by the catch blocks of every later
     * request.
     */
    private var errorMessage: String
    /**
     * Read once at construction, so a language change made while this view model lives is not seen
     * by later asset loads or requests.
     */
    private var lan : String
    private val compositeDisposable = CompositeDisposable()
    /**
     * One stream shared by all requests, so a new value replaces the previous one whatever call
     * produced it; observers must check the tag to know which request it answers.
     */
    private val mutableLiveData = MutableLiveData<ApiResponse>()

    init {
        errorMessage = app.getString(R.string.can_not_connect_to_server)
        lan = LocaleHelper.getLanguage(app)
    }

    //load the training centre list from the bundled json asset for the current language
    fun fetchTrainingCenterList() {
        // Launched on the main dispatcher, which lets the block assign mutableLiveData.value
        // directly.
        viewModelScope.launch(Dispatchers.Main) {
            val gson = Gson()
            // The asset name is built from the "json/training_" prefix and the current language,
            // so each language needs its own bundled file.
            val path = Utils.fullAssetPath("json/training_", lan)
            val data =
                ReadFileFromAsset.readAssetFile(app, path)
            println("Data text $data")
            val trainingCentreListResponse =
                gson.fromJson(data, TrainingCentreListResponse::class.java)
            // Uses the parsed file's own message field and the same tag as the network list
            // request, so observers handle both sources alike.
            mutableLiveData.value =
                ApiResponse.success(
                    trainingCentreListResponse,
                    trainingCentreListResponse.message,"REQUEST_TYPE_ONE"
                )
        }
    }
    /**
     * The url is passed through to the repository unchanged, and the result carries the same list
     * tag as fetchTrainingCenterList.
     */
    fun sendCommonItemListRequest(
        deviceKey: String,
        deviceID: String,
        sessionKey: String,
        userID: String,
        url : String,
    ) {
        compositeDisposable.add(
            CommonItemRepository.requestCommonItemList(
                lan,
                url,
                deviceKey,
                deviceID,
                sessionKey,
                userID,
                null,
                500
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    // A loading state with no data goes out before the request starts, so the UI
                    // can show progress.
                    mutableLiveData.value = ApiResponse.loading(null)
                }
                .subscribe({
                    Log.d("ApiTesting", "AgencyViewModel onSuccess ")
                    try {
                        val gson = Gson()
                        // Serialising the emitted object back to JSON and reading it as
                        // CommonResponse exposes success, error_code and message whatever type the
                        // repository emits.
                        val commonResponse =
                            gson.fromJson(
                                Gson().toJson(
                                    it
                                ), CommonResponse::class.java
                            )
                        Log.d(
                            "ApiTesting",
                            "AgencyViewModel onSuccess errorCode: ${commonResponse.error_code}",
                        )
                        // Only on success is the same payload parsed a second time as the list
                        // type; the message passed on comes from commonResponse, not from the list
                        // object.
                        if (commonResponse.success) {
                            val trainingCentreListResponse =
                                gson.fromJson(
                                    Gson().toJson(it),
                                    TrainingCentreListResponse::class.java
                                )
                            mutableLiveData.value =
                                ApiResponse.success(
                                    trainingCentreListResponse,
                                    commonResponse.message,"REQUEST_TYPE_ONE"
                                )
                        } else {
                            // Parsed from the same JSON as commonResponse, so it carries the same
                            // fields and the server's message.
                            val failureResponse =
                                gson.fromJson(
                                    Gson().toJson(it),
                                    CommonResponse::class.java
                                )
                            mutableLiveData.value =
                                ApiResponse.apiFailure(
                                    failureResponse,
                                    failureResponse.message,"REQUEST_TYPE_ONE"
                                )
                        }

                    } catch (e: Exception) {
                        // A failure while converting or mapping is reported with the current
                        // errorMessage and keeps this request's tag, unlike transport errors.
                        e.printStackTrace()
                        mutableLiveData.value = ApiResponse.error(
                            e,
                            errorMessage,"REQUEST_TYPE_ONE"
                        )
                    }
                }, {
                    Log.d("ApiTesting", "onError $it")
                    // Transport and HTTP errors go through sendErrorMessage and lose the request
                    // tag.
                    sendErrorMessage(it)
                })
        )
    }

    /**
     * On success the CommonResponse itself is the payload; both outcomes carry "REQUEST_TYPE_TWO".
     */
    fun sendFavIDAddRequest(
        deviceKey: String,
        deviceID: String,
        sessionKey: String,
        userID: String,
        favData : FavTrainingCenterData
    ) {
        compositeDisposable.add(
            CommonItemRepository.requestFavTrainingCenterAdd(
                lan,
                deviceKey,
                deviceID,
                sessionKey,
                userID,
                favData
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    mutableLiveData.value = ApiResponse.loading(null)
                }
                .subscribe({
                    Log.d("ApiTesting", "sendFavIDAddRequest onSuccess ")
                    try {
                        val gson = Gson()
                        val commonResponse =
                            gson.fromJson(
                                gson.toJson(
                                    it
                                ), CommonResponse::class.java
                            )
                        if (commonResponse.success) {
                            Log.d(
                                "ApiTesting",
                                "sendFavIDAddRequest here ${commonResponse.error_code}",
                            )
                            mutableLiveData.value =
                                ApiResponse.success(
                                    commonResponse,
                                    commonResponse.message,"REQUEST_TYPE_TWO"
                                )
                        } else {
                            val failureResponse =
                                gson.fromJson(
                                    gson.toJson(it),
                                    CommonResponse::class.java
                                )
                            mutableLiveData.value =
                                ApiResponse.apiFailure(
                                    failureResponse,
                                    failureResponse.message,"REQUEST_TYPE_TWO"
                                )

                        }

                    } catch (e: Exception) {
                        e.printStackTrace()
                        mutableLiveData.value = ApiResponse.error(
                            e,
                            errorMessage,"REQUEST_TYPE_TWO"
                        )
                    }
                }, {
                    Log.d("ApiTesting", "onError $it")
                    sendErrorMessage(it)
                })
        )
    }
    /**
     * Sends no loading state and publishes nothing on success, so only errors from this call ever
     * reach the LiveData.
     */
    fun sendNotificationCounterStatusUpdateRequest(
        deviceKey: String,
        deviceID: String,
        sessionKey: String,
        userID: String,
        typeID: Int
    ) {
        compositeDisposable.add(
            HomepageRepository.requestNotificationCounterStatusUpdate(
                lan,
                deviceKey,
                deviceID,
                sessionKey,
                userID,
                typeID
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                }
                .subscribe({
                    Log.d("ApiTesting", "HomeViewModel sendBulletinStatusUpdateRequest onSuccess ")
                    try {
                        val gson = Gson()
                        // The converted value is discarded; this only checks that the payload
                        // converts, and an error is posted when it does not.
                        gson.fromJson(
                            gson.toJson(
                                it
                            ), CommonResponse::class.java
                        )
                    } catch (e: Exception) {
                        e.printStackTrace()
                        mutableLiveData.value = ApiResponse.error(
                            e,
                            errorMessage,null
                        )
                    }
                }, {
                    Log.d("ApiTesting", "onError $it")
                    sendErrorMessage(it)
                })
        )
    }

    /**
     * For an HttpException, CommonErrorHandler supplies the text and it is stored; any other
     * throwable reuses whatever text is stored, so a timeout after an earlier HttpException shows
     * that earlier message rather than the can't-connect string.
     */
    private fun sendErrorMessage(it: Throwable) {
        if(it is HttpException){
            errorMessage = CommonErrorHandler.getErrorMessage(it)
            Log.d("ApiTesting", "onError2 : $it")
        }
        // The error carries a null tag, so observers cannot tell which request failed.
        mutableLiveData.value =
            ApiResponse.error(it, errorMessage,null)

    }
    /**
     * Returns the mutable instance itself, so callers can both observe it and set values on it.
     */
    fun getApiResponse(): MutableLiveData<ApiResponse> {
        return mutableLiveData
    }
    override fun onCleared() {
        super.onCleared()
        // Disposing stops every pending subscription, so no callback writes to the LiveData after
        // the view model is cleared.
        compositeDisposable.dispose()
    }


}
