/*
 * Loads map search parameters and map locations, either from JSON assets bundled per language or
 * from server requests, and publishes every outcome through one shared LiveData of ApiResponse.
 * Asset loads run as coroutines in viewModelScope on the main dispatcher. Server calls go through
 * CommonItemRepository as RxJava streams that work on the io scheduler, deliver on the main thread
 * and are held in a CompositeDisposable until onCleared. Results are tagged "REQUEST_TYPE_ONE" for
 * search parameters and "REQUEST_TYPE_TWO" for locations, so one observer can tell them apart.
 */
package com.jalvozo.home.ui.activities.maps

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.jalvozo.home.R
import com.jalvozo.home.data.map.MapData
import com.jalvozo.home.data.map.MapLocation
import com.jalvozo.home.data.map.MapLocationResponse
import com.jalvozo.home.data.map.MapSearchParameterListResponse
import com.jalvozo.root.assetserver.ReadFileFromAsset
import com.jalvozo.root.data.ApiResponse
import com.jalvozo.root.data.CommonResponse
import com.jalvozo.root.repositories.CommonItemRepository
import com.jalvozo.root.utils.CommonErrorHandler
import com.jalvozo.root.utils.LocaleHelper
import com.jalvozo.root.utils.Utils
import com.google.android.gms.maps.model.LatLng
import com.google.gson.Gson
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import retrofit2.HttpException

class MapViewModel(private val app: Application)
    : AndroidViewModel(app) {
    /**
     * Collects every Rx subscription so that onCleared can dispose all of them at once.
     */
    private val compositeDisposable = CompositeDisposable()
    /**
     * Single channel for all four loaders, so the latest posted value replaces any earlier one
     * when requests overlap.
     */
    private val mutableLiveData = MutableLiveData<ApiResponse>()
    /**
     * Default error text. sendErrorMessage overwrites it on an HttpException, and the new text
     * stays in use for later errors, including the parse failures caught in the subscribe blocks.
     */
    private var errorMessage = app.getString(R.string.can_not_connect_to_server)
    /**
     * Read once at construction and used only by the asset loaders; the two request senders take
     * their own lan parameter, which shadows this field.
     */
    private var lan: String = LocaleHelper.getLanguage(app)

    /**
     * No try block surrounds the read or the parse, so an exception here leaves the coroutine
     * instead of reaching mutableLiveData as an error.
     */
    fun fetchLocationSearchParameter() {
        viewModelScope.launch(Dispatchers.Main) {
            val gson = Gson()
            val jsonFileString = ReadFileFromAsset.readAssetFile(app,
                Utils.fullAssetPath("mapjson/location_", lan)
            )
            System.out.println("Data text $jsonFileString")
            val mapSearchParameterListResponse = gson.fromJson(jsonFileString,
                MapSearchParameterListResponse::class.java)

            // Assigning value directly is allowed because this coroutine runs on Dispatchers.Main.
            mutableLiveData.value = ApiResponse.success(
                mapSearchParameterListResponse,
                mapSearchParameterListResponse.message,
                "REQUEST_TYPE_ONE"
            )
        }
    }


    /**
     * Reads the asset file for the feature in the current language, then keeps only the locations
     * that belong to one division.
     */
    fun fetchMapDataByFeature(feature: String, divisionId: String) {
        viewModelScope.launch(Dispatchers.Main) {
            val gson = Gson()
            val jsonFileString = ReadFileFromAsset.readAssetFile(app,
                Utils.fullMapAssetPath(feature, lan)
            )
            System.out.println("Data text $jsonFileString")
            val mapLocationResponse = gson.fromJson(jsonFileString, MapLocationResponse::class.java)

           // An unknown divisionId falls back to an empty list, so MapData is still posted as a
           // success; for example, a missing id "7" yields MapData with no locations.
           var mapLocationList = mapLocationResponse.data[divisionId] ?: arrayListOf<MapLocation>()

            mutableLiveData.value = ApiResponse.success(
                MapData(mapLocationList),
                mapLocationResponse.message,
                "REQUEST_TYPE_TWO"
            )
        }
    }

    fun sendMapSearchParameterRequest(
        lan: String,
        deviceKey: String,
        deviceID: String,
        sessionKey: String,
        userID: String,
        type: String
    ) {
        // doOnSubscribe posts a loading state on subscription, before any response arrives.
        compositeDisposable.add(
            CommonItemRepository
                .requestMapSearchParameter(lan, deviceKey, deviceID, sessionKey, userID, type)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { mutableLiveData.setValue(ApiResponse.loading(null)) }
                .subscribe({ result ->
                    Log.d("ApiTesting", "MapViewModel onSuccess ")
                    try {
                        val gson = Gson()
                        // The result is turned back into JSON and read as CommonResponse to get
                        // the success flag, error code and message, whatever the concrete response
                        // type is.
                        val commonResponse = gson.fromJson(
                            Gson().toJson(result),
                            CommonResponse::class.java,
                        )
                        Log.d(
                            "ApiTesting",
                            "MapViewModel onSuccess errorCode: " + commonResponse.error_code,
                        )
                        // Only on success is the same JSON parsed a second time into the full
                        // MapSearchParameterListResponse; otherwise the generic CommonResponse is
                        // posted as an apiFailure.
                        if (commonResponse.success) {
                            val data = gson.fromJson(
                                Gson().toJson(result),
                                MapSearchParameterListResponse::class.java,
                            )
                            mutableLiveData.setValue(
                                ApiResponse.success(
                                    data,
                                    commonResponse.message,
                                    "REQUEST_TYPE_ONE"
                                ),
                            )
                        } else {
                            val apiFailureResponse =
                                gson.fromJson(Gson().toJson(result), CommonResponse::class.java)
                            mutableLiveData.setValue(
                                ApiResponse.apiFailure(
                                    apiFailureResponse,
                                    apiFailureResponse.message,
                                    "REQUEST_TYPE_ONE"
                                ),
                            )
                        }
                    } catch (e: Exception) {
                        // A conversion failure is reported with the current errorMessage and keeps
                        // its request tag, unlike transport errors.
                        e.printStackTrace()
                        mutableLiveData.setValue(
                            ApiResponse.error(
                                e, errorMessage, "REQUEST_TYPE_ONE"
                            )
                        )
                    }
                }) { e ->
                    Log.d("ApiTesting", "onError $e")
                    // Transport and HTTP errors are passed to sendErrorMessage, which posts them
                    // with a null tag.
                    sendErrorMessage(e)
                },
        )
    }


    /**
     * Requests locations near a point for the given id; the coordinates are sent as strings.
     */
    fun sendNearbyMapLocationRequest(
        lan: String,
        deviceKey: String,
        deviceID: String,
        sessionKey: String,
        userID: String,
        id: Int,
        latLng: LatLng?,
        type: String
    ) {
        // For LatLng(23.8, 90.4) the arguments are "23.8" and "90.4"; when latLng is null, the
        // safe calls give null, whose toString() is the text "null".
        compositeDisposable.add(
            CommonItemRepository
                .requestNearbyMapLocation(lan,
                    deviceKey,
                    deviceID,
                    sessionKey,
                    userID,
                    id,
                    String.format("%s", latLng?.latitude.toString()),
                    String.format("%s", latLng?.longitude.toString()),
                    type)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { mutableLiveData.setValue(ApiResponse.loading(null)) }
                .subscribe({ result ->
                    Log.d("ApiTesting", "MapViewModel onSuccess ")
                    try {
                        val gson = Gson()
                        val commonResponse = gson.fromJson(
                            Gson().toJson(result),
                            CommonResponse::class.java,
                        )
                        Log.d(
                            "ApiTesting",
                            "MapViewModel onSuccess errorCode: " + commonResponse.error_code,
                        )
                        // Success posts the whole MapLocationResponse, whereas the asset path
                        // filters it by divisionId and wraps the result in MapData.
                        if (commonResponse.success) {
                            val data = gson.fromJson(
                                Gson().toJson(result),
                                MapLocationResponse::class.java,
                            )
                            mutableLiveData.setValue(
                                ApiResponse.success(
                                    data,
                                    commonResponse.message,
                                    "REQUEST_TYPE_TWO"
                                ),
                            )
                        } else {
                            val apiFailureResponse =
                                gson.fromJson(Gson().toJson(result), CommonResponse::class.java)
                            mutableLiveData.setValue(
                                ApiResponse.apiFailure(
                                    apiFailureResponse,
                                    apiFailureResponse.message,
                                    "REQUEST_TYPE_TWO"
                                ),
                            )
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        mutableLiveData.setValue(
                            ApiResponse.error(
                                e, errorMessage, "REQUEST_TYPE_TWO"
                            )
                        )
                    }
                }) { e ->
                    Log.d("ApiTesting", "onError $e")
                    // Same error route as the search-parameter request.
                    sendErrorMessage(e)
                },
        )
    }

    /**
     * Only an HttpException changes errorMessage, through CommonErrorHandler; any other throwable
     * reuses the text already stored.
     */
    private fun sendErrorMessage(throwable: Throwable) {
        if (throwable is HttpException) {
            errorMessage = CommonErrorHandler.getErrorMessage(throwable)
            Log.d("ApiTesting", "onError2 : $throwable")
        }
        // The null tag means observers cannot link this error to REQUEST_TYPE_ONE or
        // REQUEST_TYPE_TWO.
        mutableLiveData.setValue(
            ApiResponse.error(
                throwable, errorMessage,
                null
            ),
        )
    }

    /**
     * Returns the mutable instance itself, so callers can observe it and also post to it.
     */
    fun getApiResponse(): MutableLiveData<ApiResponse> {
        return mutableLiveData
    }

    override fun onCleared() {
        super.onCleared()
        // Disposing stops pending network subscriptions so that no result is posted after the view
        // model is cleared. The framework cancels the viewModelScope coroutines on its own.
        compositeDisposable.dispose()
    }
}
