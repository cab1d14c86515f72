/*
 * Supplies fees and regulations data through one MutableLiveData of ApiResponse, which observers
 * get from getApiResponse. fetchFeesList reads a language-specific JSON asset and posts it as a
 * success. sendFeesAndRegulationsRequest calls the repository through RxJava and posts loading,
 * then a success, an API failure or an error. Both success paths use the tag "REQUEST_TYPE_ONE".
 * The language is read once at construction, and onCleared disposes the Rx subscriptions.
 */
package com.jalvozo.home.ui.activities.fees_regulations

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.jalvozo.home.R
import com.jalvozo.root.assetserver.ReadFileFromAsset
import com.jalvozo.root.data.ApiResponse
import com.jalvozo.root.data.CommonResponse
import com.jalvozo.root.data.fees_regulations_new.FeesAndRegulationsResponse
import com.jalvozo.root.repositories.FeesAndRegulationsRepository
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

class FeesAndRegulationViewModel(private val app: Application) : AndroidViewModel(app) {

    private val compositeDisposable = CompositeDisposable()
    private val mutableLiveData = MutableLiveData<ApiResponse>()
    /**
     * Message attached to error results. sendErrorMessage replaces it for HTTP errors, and the new
     * text stays for any later errors.
     */
    private var errorMessage: String = app.getString(R.string.can_not_connect_to_server)
    /**
     * Read once, so changing the language while this view model lives does not change asset paths
     * or request parameters.
     */
    private var lan: String = LocaleHelper.getLanguage(app)

    fun fetchFeesList() {
        // The main dispatcher means the asset read and JSON parsing run on the main thread, and
        // setValue can be called directly.
        viewModelScope.launch(Dispatchers.Main) {

            val gson = Gson()
            val jsonFileString: String? = ReadFileFromAsset.readAssetFile(
                app,
                Utils.fullAssetPath(
                    feature = "json/fees_",
                    lan
                )
            )
            println("Data text $jsonFileString")
            val baseResponse: FeesAndRegulationsResponse =
                gson.fromJson(jsonFileString, FeesAndRegulationsResponse::class.java)
            mutableLiveData.value = ApiResponse.success(
                baseResponse,
                baseResponse.message,
                "REQUEST_TYPE_ONE"
            )
        }
    }

    fun sendFeesAndRegulationsRequest(
        deviceKey: String,
        deviceID: String,
        sessionKey: String,
        userID: String
    ) {


        compositeDisposable.add(
            FeesAndRegulationsRepository.requestFeesAndRegulations(
                lan,
                deviceKey,
                deviceID,
                sessionKey,
                userID
            ).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    // doOnSubscribe runs when subscribe is called, on the caller's thread, so the
                    // request must be started from the main thread for this setValue.
                    mutableLiveData.setValue(ApiResponse.loading(null))
                }
                .subscribe({ result: Any? ->
                    Log.d("ApiTesting", "FeesAndRegulationViewModel onSuccess ")
                    try {

                        val gson = Gson()
                        // The untyped result is serialised back to JSON and read as
                        // CommonResponse, only to check success and take the message.
                        val baseResponse =
                            gson.fromJson(gson.toJson(result), CommonResponse::class.java)



                        Log.d("ApiTesting", "FeesAndRegulationViewModel onSuccess errorCode: ${baseResponse.error_code}")

                        if (baseResponse.success) {
                            // The same JSON is parsed again as the full
                            // FeesAndRegulationsResponse, while the message still comes from the
                            // CommonResponse parse.
                            val response =
                                gson.fromJson(gson.toJson(result), FeesAndRegulationsResponse::class.java)

                            mutableLiveData.setValue(
                                ApiResponse.success(
                                    response,
                                    baseResponse.message,
                                    "REQUEST_TYPE_ONE"
                                )
                            )
                        } else {

                            val baseResponse =
                                gson.fromJson(Gson().toJson(result), CommonResponse::class.java)


                            mutableLiveData.setValue(
                                ApiResponse.apiFailure(
                                    baseResponse,
                                    baseResponse.message,
                                    "REQUEST_TYPE_ONE"
                                )
                            )

                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        // A parse or posting failure becomes an error result that carries the
                        // current errorMessage and no payload.
                        mutableLiveData.setValue(ApiResponse.error(e, errorMessage, null))
                    }
                }
                ) { throwable: Throwable ->
                    Log.d("ApiTesting", "FeesAndRegulationViewModel onError $throwable")
                    sendErrorMessage(throwable)
                }
        )

    }

    private fun sendErrorMessage(throwable: Throwable){
        // Only an HttpException gets a message from CommonErrorHandler; any other throwable reuses
        // the current errorMessage.
        if (throwable is HttpException) {
            errorMessage = CommonErrorHandler.getErrorMessage(throwable)
            Log.d("ApiTesting", "FeesAndRegulationViewModel onError2 : $throwable")
        }
        mutableLiveData.setValue(ApiResponse.error(throwable, errorMessage, null))
    }


    fun getApiResponse(): MutableLiveData<ApiResponse> {
        return mutableLiveData
    }

    override fun onCleared() {
        super.onCleared()
        // Disposing stops pending requests from posting to the LiveData after the view model is
        // cleared.
        compositeDisposable.dispose()
    }


}
