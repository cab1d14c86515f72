/*
 * Loads the medical centre list and sends favourite and notification-counter updates, reporting
 * results through one LiveData of ApiResponse. The list comes either from a bundled JSON asset for
 * the current language, filtered by test id in fetchMedicalList, or from the server through
 * CommonItemRepository. Network calls run on the io scheduler, deliver on the main thread and are
 * held in compositeDisposable until onCleared disposes them. Observers tell results apart by tag:
 * list results carry REQUEST_TYPE_ONE, favourite adds carry REQUEST_TYPE_TWO, and errors from
 * sendErrorMessage or the notification call carry null.
 */
package com.jalvozo.home.ui.activities.medical_centre

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.jalvozo.home.R
import com.jalvozo.root.assetserver.ReadFileFromAsset
import com.jalvozo.root.data.ApiResponse
import com.jalvozo.root.data.CommonResponse
import com.jalvozo.root.data.medical_centre.MedicalCentreListResponse
import com.jalvozo.root.data.medical_centre.MedicalCenter
import com.jalvozo.root.data.medical_centre.favorite_medical_center.FavMedicalCenterData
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

class MedicalCentreViewModel(private val app: Application) : AndroidViewModel(app) {

    /**
     * Collects every Rx subscription so onCleared can cancel requests still in flight.
     */
    private val compositeDisposable = CompositeDisposable()
    /**
     * Shared by all requests, so an observer that is not active when several results arrive sees
     * only the latest one.
     */
    private val mutableLiveData = MutableLiveData<ApiResponse>()
    /**
     * Fallback text for error results; sendErrorMessage overwrites it on an HttpException, and the
     * new text stays for every later error, including parse failures.
     */
    private var errorMessage = app.getString(R.string.can_not_connect_to_server)
    /**
     * Read once at construction and used both in the asset path and in every request, so the
     * language stays fixed for this ViewModel's lifetime.
     */
    private var lan: String = LocaleHelper.getLanguage(app)

    val apiResponse: MutableLiveData<ApiResponse>
        get() = mutableLiveData

    override fun onCleared() {
        super.onCleared()
        compositeDisposable.dispose()
    }


    fun fetchMedicalList(testId: String?) {

        // Runs on the main dispatcher, so the asset read and parse happen on the main thread and
        // the value can be set directly; unlike the network path, no loading state is posted
        // first.
        viewModelScope.launch(context = Dispatchers.Main) {

            val gson = Gson()
            val data = ReadFileFromAsset.readAssetFile(
                app,
                Utils.fullAssetPath("json/medical_", lan)
            )
            System.out.println("Data text $data")
            val allCentres =
                gson.fromJson(data, MedicalCentreListResponse::class.java)
            // A test id keeps the centres that offer that test; none (or empty) keeps them all
            val offers = { c: MedicalCenter -> testId.isNullOrEmpty() || c.testIds.orEmpty().contains(testId.toInt()) }
            // With testId "2", a centre whose testIds are [1, 2] is kept, while one with [3] or
            // with null testIds is dropped; a non-numeric id would make toInt throw. The two
            // filtered lists go positionally into the data copy, and null data or a null list
            // stays null.
            val responseBody = allCentres.copy(data = allCentres.data?.run { copy(favourite?.filter(offers), notFavorite?.filter(offers)) })
            // Tagged like the network result so the screen handles both sources the same way.
            mutableLiveData.value = ApiResponse.success(
                responseBody,
                responseBody.message,
                "REQUEST_TYPE_ONE"
            )
        }
    }

    /**
     * Server version of the list, passing url and testID through to the repository unchanged.
     */
    fun sendMedicalCenterListRequest(
        deviceKey: String,
        deviceID: String,
        sessionKey: String,
        userID: String,
        url: String,
        testID: String?
    ) {
        compositeDisposable.add(CommonItemRepository.requestMedicalCenterList(
            lan,
            url,
            deviceKey,
            deviceID,
            sessionKey,
            userID,
            testID
        ).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).doOnSubscribe {
                // Posts a loading state as soon as the chain is subscribed, before any response.
                mutableLiveData.setValue(ApiResponse.loading(null))
            }.subscribe({ response: Any? ->
                Log.d("MedicalCenterTesting", "sendMedicalCenterListRequest onSuccess ")
                try {
                    val gsonObj = Gson()
                    // The response arrives untyped, so it is written back to JSON and read as
                    // CommonResponse to check success; the same round trip then reads it as the
                    // full list type.
                    val commonResponse =
                        gsonObj.fromJson(gsonObj.toJson(response), CommonResponse::class.java)
                    Log.d(
                        "MedicalCenterTesting",
                        "sendMedicalCenterListRequest onSuccess errorCode: " + commonResponse.error_code
                    )
                    // success picks between a success result carrying the list and an apiFailure
                    // carrying the server's CommonResponse and message.
                    if (commonResponse.success) {
                        val responseBody: MedicalCentreListResponse =
                            gsonObj.fromJson(
                                gsonObj.toJson(response),
                                MedicalCentreListResponse::class.java
                            )
                        mutableLiveData.setValue(
                            ApiResponse.success(
                                responseBody,
                                commonResponse.message,
                                "REQUEST_TYPE_ONE"
                            )
                        )
                    } else {
                        val commonResponses: CommonResponse =
                            gsonObj.fromJson(
                                gsonObj.toJson(response),
                                CommonResponse::class.java
                            )
                        mutableLiveData.setValue(
                            ApiResponse.apiFailure(
                                commonResponses,
                                commonResponses.message,
                                "REQUEST_TYPE_ONE"
                            )
                        )
                    }
                } catch (e: java.lang.Exception) {
                    // A response that fails to parse becomes an error tagged REQUEST_TYPE_ONE with
                    // the current errorMessage, while transport errors below go through
                    // sendErrorMessage untagged.
                    e.printStackTrace()
                    mutableLiveData.setValue(
                        ApiResponse.error(
                            e,
                            errorMessage,
                            "REQUEST_TYPE_ONE"
                        )
                    )
                }
            }, { error ->
                Log.d("ApiTesting", "onError $error")
                sendErrorMessage(error)
            })
        )
    }


    /**
     * Adds a favourite centre with the same loading, success and apiFailure flow as the list
     * request, tagged REQUEST_TYPE_TWO; the success payload is the CommonResponse itself.
     */
    fun sendFavIDAddRequest(
        deviceKey: String,
        deviceID: String,
        sessionKey: String,
        userID: String,
        favData: FavMedicalCenterData
    ) {
        compositeDisposable.add(
            CommonItemRepository.requestFavMedicalCenterAdd(
                lan,
                deviceKey,
                deviceID,
                sessionKey,
                userID,
                favData
            ).subscribeOn(
                Schedulers.io()
            ).observeOn(
                AndroidSchedulers.mainThread()
            ).doOnSubscribe { mutableLiveData.setValue(ApiResponse.loading(null)) }.subscribe(
                { response: Any? ->
                    Log.d("ApiTesting", "sendFavIDAddRequest onSuccess ")
                    try {
                        val gsonObj = Gson()
                        val commonResponse =
                            gsonObj.fromJson(gsonObj.toJson(response), CommonResponse::class.java)
                        if (commonResponse.success) {
                            Log.d(
                                "ApiTesting", "sendFavIDAddRequest here " +
                                        commonResponse.error_code
                            )
                            mutableLiveData.setValue(
                                ApiResponse.success(
                                    commonResponse,
                                    commonResponse.message,
                                    "REQUEST_TYPE_TWO"
                                )
                            )
                        } else {
                            val commonResponses: CommonResponse =
                                gsonObj.fromJson(
                                    gsonObj.toJson(response),
                                    CommonResponse::class.java
                                )
                            mutableLiveData.setValue(
                                ApiResponse.apiFailure(
                                    commonResponses,
                                    commonResponses.message,
                                    "REQUEST_TYPE_TWO"
                                )
                            )
                        }
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                        mutableLiveData.setValue(
                            ApiResponse.error(
                                e,
                                errorMessage,
                                "REQUEST_TYPE_TWO"
                            )
                        )
                    }
                }
            ) { error: Throwable? ->
                Log.d("ApiTesting", "onError $error")
                sendErrorMessage(
                    error!!
                )
            }
        )
    }

    /**
     * Sends the status update without a loading state and posts nothing on success; only a parse
     * failure or a transport error reaches the LiveData, tagged null.
     */
    fun sendNotificationCounterStatusUpdateRequest(
        deviceKey: String, deviceID: String,
        sessionKey: String, userID: String, typeID: Int
    ) {
        compositeDisposable.add(HomepageRepository.requestNotificationCounterStatusUpdate(
            lan, deviceKey, deviceID, sessionKey,
            userID, typeID
        ).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { }
            .subscribe({ response: Any? ->
                Log.d("ApiTesting", "HomeViewModel sendBulletinStatusUpdateRequest onSuccess ")
                try {
                    val gsonObj = Gson()
                    // Parsed only to surface malformed responses as errors
                    gsonObj.fromJson(gsonObj.toJson(response),
                        CommonResponse::class.java)
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                    mutableLiveData.setValue(ApiResponse.error(e, errorMessage, null))
                }
            }, { error ->
                Log.d("ApiTesting", "onError $error")
                sendErrorMessage(error)
            })
        )
    }


    /**
     * Only an HttpException gets a message from CommonErrorHandler; any other throwable reuses
     * errorMessage as it stands, which may be the text from an earlier HttpException. The result
     * is always tagged null.
     */
    private fun sendErrorMessage(throwable: Throwable) {
        if (throwable is HttpException) {
            errorMessage = CommonErrorHandler.getErrorMessage(throwable)

            Log.d(
                "ApiTesting",
                "onError2 : $throwable"
            )
        }
        mutableLiveData.value = ApiResponse.error(throwable, errorMessage, null)
    }

}
