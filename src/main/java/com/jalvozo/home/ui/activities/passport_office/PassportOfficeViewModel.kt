/*
 * Loads the passport office list from a bundled JSON asset and sends two network requests: one
 * adds a favorite office, the other updates a notification counter. Results are posted as
 * ApiResponse values on a single LiveData that getApiResponse exposes. The asset list is read in
 * viewModelScope on the main dispatcher and posted as success tagged REQUEST_TYPE_ONE, with no
 * loading state before it. The favorite request posts loading, then success, apiFailure or error
 * tagged REQUEST_TYPE_TWO. The counter update posts only errors. Rx subscriptions share a
 * CompositeDisposable that onCleared disposes, while the coroutine is cancelled with
 * viewModelScope.
 */
package com.jalvozo.home.ui.activities.passport_office

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.jalvozo.home.R
import com.jalvozo.root.assetserver.ReadFileFromAsset
import com.jalvozo.root.data.ApiResponse
import com.jalvozo.root.data.CommonResponse
import com.jalvozo.root.data.passport_office.PassportOfficeResponse
import com.jalvozo.root.data.passport_office.favorite_passport_office.FavPassportOfficeData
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

class PassportOfficeViewModel(private val app: Application) : AndroidViewModel(app) {

    /**
     * Tracks only the Rx requests; the asset-loading coroutine belongs to viewModelScope and is
     * cancelled by it, not by this composite.
     */
    private val compositeDisposable = CompositeDisposable()
    /**
     * All three operations post here, so the tags REQUEST_TYPE_ONE, REQUEST_TYPE_TWO and null are
     * what tell an observer which one a value came from.
     */
    private val mutableLiveData:MutableLiveData<ApiResponse> = MutableLiveData()
    /**
     * Starts as the can't-connect text and is replaced by sendErrorMessage on HTTP errors, after
     * which parse failures in either request report that replaced text.
     */
    private var errorMessage = app.getString(R.string.can_not_connect_to_server)
    /**
     * Read once when the ViewModel is built; it selects the asset file and is sent with both
     * network requests.
     */
    private var lan = LocaleHelper.getLanguage(app)

    fun sendCommonItemListRequest(deviceKey : String, deviceID : String, sessionKey : String, userID : String, url : String) {
        // The list is read from the bundled asset file for the current language
        viewModelScope.launch(Dispatchers.Main ){
            val gson = Gson()
            // The path is built from the "json/passport_" prefix and the language, so each
            // language has its own list file; the read runs on the main thread because the
            // dispatcher is Main.
            val data = ReadFileFromAsset.readAssetFile(app,Utils.fullAssetPath("json/passport_",lan))
            println("Data text $data")
            val response = gson.fromJson(data, PassportOfficeResponse::class.java)
           // The list is posted straight as success with the message taken from the parsed file.
           mutableLiveData.value = ApiResponse.success(
                    response,
                    response.message,
                    "REQUEST_TYPE_ONE"
            )
        }
    }

    fun sendFavIDAddRequest(deviceKey : String, deviceID : String, sessionKey : String, userID : String, favData: FavPassportOfficeData) {
        compositeDisposable.add(
                CommonItemRepository.requestFavPassportOfficeAdd(lan, deviceKey, deviceID, sessionKey, userID, favData)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnSubscribe {
                            // The loading state carries no tag, unlike the results of this
                            // request.
                            mutableLiveData.value = ApiResponse.loading(null)
                        }
                        .subscribe({
                                       Log.d("ApiTesting","sendFavIDAddRequest onSuccess ")
                                       try {
                                           val gson = Gson()
                                           val json = gson.toJson(it)
                                           val response = gson.fromJson(json, CommonResponse::class.java)
                                           // Only an explicit true is success; a false or missing
                                           // flag falls to apiFailure with the server's message.
                                           if (response.success == true){
                                               Log.d("ApiTesting","sendFavIDAddRequest here "+response.error_code)
                                               mutableLiveData.value = ApiResponse.success(response, response.message, "REQUEST_TYPE_TWO")
                                           }else{
                                               val json = gson.toJson(it)
                                               val response = gson.fromJson(json, CommonResponse::class.java)
                                               mutableLiveData.value = ApiResponse.apiFailure(response, response.message, "REQUEST_TYPE_TWO")
                                           }
                                       }catch (e:Exception){
                                           e.printStackTrace()
                                           // Parse failures keep the REQUEST_TYPE_TWO tag, but
                                           // transport failures below go through sendErrorMessage
                                           // and lose it.
                                           mutableLiveData.value = ApiResponse.error(e, errorMessage, "REQUEST_TYPE_TWO")
                                       }
                                   },{
                                       Log.d("ApiTesting","onError " + it)
                                       sendErrorMessage(it)
                                   }
                        ))
    }

    /**
     * Nothing is posted on subscribe, and a reply that parses is dropped, so the screen hears from
     * this request only when it fails.
     */
    fun sendNotificationCounterStatusUpdateRequest(deviceKey : String, deviceID : String, sessionKey : String, userID : String, typeID : Int) {
        compositeDisposable.add(
                HomepageRepository.requestNotificationCounterStatusUpdate(lan, deviceKey, deviceID, sessionKey, userID, typeID)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnSubscribe {  }
                        .subscribe({
                                       Log.d("ApiTesting","HomeViewModel sendBulletinStatusUpdateRequest onSuccess ")
                                       try {
                                           val gson = Gson()
                                           val json = gson.toJson(it)
                                           // The parsed value is unused; this line only checks
                                           // that the reply maps onto CommonResponse, and a Gson
                                           // failure posts an untagged error.
                                           gson.fromJson(json, CommonResponse::class.java)
                                       }catch (e:Exception){
                                           e.printStackTrace()
                                           mutableLiveData.value = ApiResponse.error(e, errorMessage, null)
                                       }
                                   },{
                                         Log.d("ApiTesting","onError " + it)
                                         sendErrorMessage(it)
                                   }
                        ))
    }


    /**
     * For an HttpException the message from CommonErrorHandler is stored for later use; other
     * throwables reuse the current errorMessage. The result always has a null tag.
     */
    private fun sendErrorMessage(t: Throwable) {
        if (t is HttpException) {
            errorMessage = CommonErrorHandler.getErrorMessage(t)
            Log.d("ApiTesting", "onError2 : " + t)
        }
        mutableLiveData.value = ApiResponse.error(t, errorMessage, null)
    }


    /*--------------------------------------------------getter method----------------------------------------------------*/

    fun getApiResponse() : MutableLiveData<ApiResponse>{
        // Returns the same instance each time, so the screen observes every state posted by all
        // three operations.
        return mutableLiveData
    }

    /*----------------------------------------Override Method--------------------------------------------------*/
    override fun onCleared() {
        super.onCleared()
        // Cancels pending Rx requests so their callbacks never post after the ViewModel is
        // cleared.
        compositeDisposable.dispose()
    }
}
