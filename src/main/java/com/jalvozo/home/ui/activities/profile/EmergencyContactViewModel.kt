/*
 * Loads the emergency contact list either from a language-specific JSON asset bundled with the app
 * or from a network call through the profile repository, and posts each outcome as an ApiResponse
 * on one LiveData. The asset path posts a single success. The network path posts loading, then a
 * success, an API failure or an error. The network subscription is held in a CompositeDisposable
 * until onCleared. The language and the fallback error text are read once, at construction.
 */
package com.jalvozo.home.ui.activities.profile

import android.app.Application
import android.util.Log

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.jalvozo.home.R
import com.jalvozo.home.data.emergency_contact.EmergencyContactListResponse
import com.jalvozo.root.assetserver.ReadFileFromAsset
import com.jalvozo.root.data.ApiResponse
import com.jalvozo.root.data.CommonResponse
import com.jalvozo.root.repositories.ProfileDetailsRepository
import com.jalvozo.root.utils.CommonErrorHandler
import com.jalvozo.root.utils.LocaleHelper
import com.jalvozo.root.utils.Utils
import com.google.gson.Gson

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import retrofit2.HttpException

class EmergencyContactViewModel(private val app: Application) : AndroidViewModel(app) {
    private val compositeDisposable: CompositeDisposable
    private val mutableLiveData: MutableLiveData<ApiResponse>
    /**
     * Starts as the can't-connect string; sendErrorResponse replaces it for HTTP errors, and later
     * errors reuse whatever text it last held.
     */
    private var errorMessage: String
    private var lan: String

    val apiResponseResponse: MutableLiveData<ApiResponse>
        get() = mutableLiveData

    override fun onCleared() {
        super.onCleared()
        // Disposing the bag cancels any request still in flight, so no result is written to the
        // LiveData after the ViewModel is cleared.
        compositeDisposable.dispose()
    }


    init {
        compositeDisposable = CompositeDisposable()
        mutableLiveData = MutableLiveData()
        errorMessage = app.getString(R.string.can_not_connect_to_server)
        lan = LocaleHelper.getLanguage(app)
    }

    fun emergencyContactList(){
        // Runs on the main thread, where setting the value directly is allowed. No loading value
        // is posted first, and the success carries the same REQUEST_TYPE_ONE tag as the network
        // success.
        viewModelScope.launch(Dispatchers.Main) {
            val gson = Gson()
            val asset = Utils.fullAssetPath("json/emergency_",lan)
            val data = ReadFileFromAsset.readAssetFile(app,asset)
            println("Data text $data")
            val apiData: EmergencyContactListResponse = gson.fromJson(data, EmergencyContactListResponse::class.java)
            val model = ApiResponse.success(apiData, apiData.message, "REQUEST_TYPE_ONE")
            this@EmergencyContactViewModel.mutableLiveData.value = model
        }


    }

    fun sendEmergencyContactListRequest(deviceKey: String, deviceID: String, sessionKey: String, userID: String) {
        compositeDisposable.add(
            ProfileDetailsRepository.requestEmergencyContactList(
                lan,
                deviceKey,
                deviceID,
                sessionKey,
                userID
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(Consumer<Disposable> {
                    // doOnSubscribe sits after subscribeOn, so it runs on the thread that calls
                    // this method; the direct value set needs that thread to be the main thread.
                    this@EmergencyContactViewModel.mutableLiveData.value = ApiResponse.loading(null)
                })
                .subscribe(Consumer<Any>{ apiResponse ->
                    Log.d("ApiTesting", "ProfileViewModel onSuccess ")
                    var model: ApiResponse
                    try {
                        val gson = Gson()
                        // The untyped body is serialized back to JSON and read as CommonResponse
                        // to get success and message; only on success is it parsed again into the
                        // list type.
                        val commonResponse:CommonResponse = gson.fromJson(gson.toJson(apiResponse),CommonResponse::class.java)
                        Log.d("ApiTesting","ProfileViewModel onSuccess errorCode: "+commonResponse.error_code)
                        if(commonResponse.success){
                            //success
                            val apiData: EmergencyContactListResponse = gson.fromJson(gson.toJson(apiResponse), EmergencyContactListResponse::class.java)
                            Log.d("ApiTesting","ProfileViewModel onSuccess FullName: "+apiData?.data?.size)
                            model = ApiResponse.success(apiData, commonResponse.message, "REQUEST_TYPE_ONE")
                            this@EmergencyContactViewModel.mutableLiveData.value = model
                        }else{
                            //error from api
                            model = ApiResponse.apiFailure(commonResponse, commonResponse.message, null)
                            this@EmergencyContactViewModel.mutableLiveData.value = model
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        model = ApiResponse.error(e, errorMessage, null)
                        this@EmergencyContactViewModel.mutableLiveData.value = model
                    }
                }, Consumer<Throwable> {
                    Log.d("ApiTesting", "onError $it")
                    this.sendErrorResponse(it)
                })
        )
    }

    /**
     * Only an HttpException gets its text from CommonErrorHandler, and that text stays in
     * errorMessage; any other throwable, for example a timeout, is reported with the current
     * errorMessage.
     */
    private fun sendErrorResponse(throwable: Throwable) {
        Log.d("ApiTesting", "onError $throwable")
        if (throwable is HttpException) {
            errorMessage = CommonErrorHandler.getErrorMessage(throwable)
            Log.d("ApiTesting", "onError2 : $throwable")
        }
        val model: ApiResponse = ApiResponse.error(throwable, errorMessage, null)
        mutableLiveData.value = model
    }
}
