/*
 * Sends three profile requests through the profile repository and reports every stage on one
 * shared LiveData of ApiResponse. The requests fetch the selected skills and countries, update the
 * image, and update the details without an image. Each request posts loading on subscribe, then a
 * success, an API failure or an error. Successes carry the tags REQUEST_TYPE_ONE, TWO and THREE so
 * an observer can tell the requests apart. Loading, failure and error values pass null in that
 * place. Stream errors go through sendErrorResponse, which may replace the stored error text. All
 * subscriptions sit in one CompositeDisposable that onCleared disposes.
 */
package com.jalvozo.home.ui.activities.profile

import android.app.Application
import android.util.Log

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import com.jalvozo.home.R
import com.jalvozo.home.data.selected_skills_country.SelectedSkillsCountriesGetResponse
import com.jalvozo.root.data.ApiResponse
import com.jalvozo.root.data.CommonResponse
import com.jalvozo.root.data.profile.ProfileUpdateResponse
import com.jalvozo.root.repositories.ProfileDetailsRepository
import com.jalvozo.root.utils.CommonErrorHandler
import com.jalvozo.root.utils.LocaleHelper
import com.google.gson.Gson

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.io.File

import retrofit2.HttpException

class ProfileViewModel(application: Application) : AndroidViewModel(application) {
    private val compositeDisposable: CompositeDisposable
    private val mutableLiveData: MutableLiveData<ApiResponse>
    /**
     * Shared by all three requests: after an HttpException changes it, later errors in any request
     * report that text.
     */
    private var errorMessage: String
    /**
     * Captured once at construction and passed as the language argument of every request.
     */
    private var lan: String

    /**
     * Exposes the backing MutableLiveData itself; overlapping requests overwrite each other's
     * latest value, and an observer that registers late sees only the last one.
     */
    val apiResponseResponse: MutableLiveData<ApiResponse>
        get() = mutableLiveData

    override fun onCleared() {
        super.onCleared()
        // Cancels all in-flight requests so none writes to the LiveData after the ViewModel is
        // cleared.
        compositeDisposable.dispose()
    }


    init {
        compositeDisposable = CompositeDisposable()
        mutableLiveData = MutableLiveData()
        errorMessage = application.getString(R.string.can_not_connect_to_server)
        lan = LocaleHelper.getLanguage(application)
    }

    /**
     * Fetches the selected skills and desired countries; the success value carries the parsed
     * SelectedSkillsCountriesGetResponse under REQUEST_TYPE_ONE.
     */
    fun sendSelectedSkillsCountriesRequest(
        deviceKey: String,
        deviceID: String,
        sessionKey: String,
        userID: String
    ) {
        compositeDisposable.add(
            ProfileDetailsRepository.requestSelectedSkillsCountries(
                lan,
                deviceKey,
                deviceID,
                sessionKey,
                userID
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(Consumer<Disposable> {
                    // Runs on the calling thread because doOnSubscribe is placed after
                    // subscribeOn, so this method must be called on the main thread for the direct
                    // value set to be allowed.
                    this@ProfileViewModel.mutableLiveData.value = ApiResponse.loading(null)
                })
                .subscribe(Consumer<Any> { apiResponse ->
                    Log.d("ApiTesting", "ProfileViewModel onSuccess ")
                    var model: ApiResponse
                    try {
                        val gson = Gson()
                        // The body arrives as Any, so it is serialized back to JSON and read as
                        // CommonResponse first; only when success is true is the same JSON parsed
                        // again into the typed response.
                        val commonResponse:CommonResponse = gson.fromJson(gson.toJson(apiResponse),CommonResponse::class.java)
                        Log.d("ApiTesting","ProfileViewModel onSuccess errorCode: "+commonResponse.error_code)
                        if(commonResponse.success){
                            //success
                            val apiData: SelectedSkillsCountriesGetResponse = gson.fromJson(gson.toJson(apiResponse), SelectedSkillsCountriesGetResponse::class.java)
                            Log.d("ApiTesting","ProfileViewModel onSuccess FullName: "+apiData?.expatSkillsCountriesData?.expatDesiredCountry?.size )
                            model = ApiResponse.success(
                                apiData,
                                commonResponse.message,
                                "REQUEST_TYPE_ONE"
                            )
                            this@ProfileViewModel.mutableLiveData.value = model
                        }else{
                            //error from api
                            model = ApiResponse.apiFailure(commonResponse, commonResponse.message, null)
                            this@ProfileViewModel.mutableLiveData.value = model
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        model =
                            ApiResponse.error(e, errorMessage, null)
                        this@ProfileViewModel.mutableLiveData.value = model
                    }

                }, Consumer<Throwable> {
                    Log.d("ApiTesting", "onError $it")
                    // Errors from the request itself, such as HTTP or connection failures, arrive
                    // here on the main thread because of observeOn.
                    this.sendErrorResponse(it)
                })
        )
    }

    /**
     * Uploads a new profile image together with the full name; a successful body is parsed as
     * ProfileUpdateResponse and tagged REQUEST_TYPE_TWO.
     */
    fun sendProfileImageUpdateRequest(
        deviceKey: String,
        deviceID: String,
        sessionKey: String,
        userID: String,
        fullName: String,
        userImage: File
    ) {
        compositeDisposable.add(
            ProfileDetailsRepository.requestProfileImageUpdate(
                lan,deviceKey,deviceID,sessionKey,userID,fullName,userImage
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(Consumer<Disposable> {
                    this@ProfileViewModel.mutableLiveData.value = ApiResponse.loading(null)
                })
                .subscribe(Consumer<Any> { apiResponse ->
                    Log.d("ApiTesting", "ProfileViewModel onSuccess ")
                    var model: ApiResponse
                    try {
                        val gson = Gson()
                        val commonResponse:CommonResponse = gson.fromJson(Gson().toJson(apiResponse),CommonResponse::class.java)
                        Log.d("ApiTesting","ProfileViewModel onSuccess errorCode: "+commonResponse.error_code)
                        if(commonResponse.success){
                            //success
                            val apiData: ProfileUpdateResponse = gson.fromJson(gson.toJson(apiResponse), ProfileUpdateResponse::class.java)
                            Log.d("ApiTesting","ProfileViewModel onSuccess FullName: "+apiData?.data?.fullName)
                            model = ApiResponse.success(
                                apiData,
                                commonResponse.message,
                               "REQUEST_TYPE_TWO"
                            )
                            this@ProfileViewModel.mutableLiveData.value = model
                        }else{
                            //error from api
                            model = ApiResponse.apiFailure(commonResponse, commonResponse.message, null)
                            this@ProfileViewModel.mutableLiveData.value = model
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        model = ApiResponse.error(e, errorMessage, null)
                        this@ProfileViewModel.mutableLiveData.value = model
                    }
                }, Consumer<Throwable> {
                    Log.d("ApiTesting", "onError $it")
                    this.sendErrorResponse(it)
                })
        )
    }

    /**
     * Updates profile fields without an image. The nullable arguments are passed to the repository
     * as given. A successful body is parsed as ProfileUpdateResponse, as in the image update, but
     * is tagged REQUEST_TYPE_THREE so the observer can tell the two apart.
     */
    fun sendProfileUpdateRequest(
        deviceKey: String, deviceID: String, sessionKey: String, userID: String,
        fullName: String?, email: String?, mobileNo: String?, password: String?, oldPassword: String?,
        ordID: String?, departmentID: String?
    ) {
        compositeDisposable.add(
            ProfileDetailsRepository.requestProfileDetailsUpdateWithoutImage(
                lan,
                deviceKey,
                deviceID,
                sessionKey,
                userID,
                fullName,
                email,
                mobileNo,
                password,
                oldPassword,
                ordID,
                departmentID
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(Consumer<Disposable> {
                    this@ProfileViewModel.mutableLiveData.value = ApiResponse.loading(null)
                })
                .subscribe(Consumer<Any> { apiResponse ->
                    Log.d("ApiTesting", "ProfileViewModel onSuccess ")
                    var model: ApiResponse
                    try {
                        val gson = Gson()
                        val commonResponse:CommonResponse = gson.fromJson(Gson().toJson(apiResponse),CommonResponse::class.java)
                        Log.d("ApiTesting","ProfileViewModel onSuccess errorCode: "+commonResponse.error_code)
                        if(commonResponse.success){
                            //success
                            val apiData: ProfileUpdateResponse = gson.fromJson(gson.toJson(apiResponse), ProfileUpdateResponse::class.java)
                            Log.d("ApiTesting","ProfileViewModel onSuccess FullName: "+apiData?.data?.fullName)
                            model = ApiResponse.success(
                                apiData,
                                commonResponse.message,
                                "REQUEST_TYPE_THREE"
                            )
                            this@ProfileViewModel.mutableLiveData.value = model
                        }else{
                            // Only this request logs the whole failing body before building the
                            // API failure.
                            Log.d("ApiTesting","ProfileViewModel errorResponse : "+Gson().toJson(apiResponse))
                            //error from api
                            model = ApiResponse.apiFailure(commonResponse, commonResponse.message, null)
                            this@ProfileViewModel.mutableLiveData.value = model
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        model =
                            ApiResponse.error(e, errorMessage, null)
                        this@ProfileViewModel.mutableLiveData.value = model
                    }

                }, Consumer<Throwable> {
                    Log.d("ApiTesting", "onError $it")
                    this.sendErrorResponse(it)
                })
        )
    }

    /**
     * Only an HttpException gets its text from CommonErrorHandler, and that text is kept in
     * errorMessage; any other throwable reuses the current errorMessage. Example: an HTTP error
     * sets text T, and a later timeout in any of the three requests also shows T.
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
