/*
 * Builds the app's authenticated API requests for item lists, medical centers, favorites, map
 * search, nearby locations and the document wallet. Each method fills a string map with fixed
 * device fields, and in most cases session fields, and adds any request-specific keys. It then
 * passes that map to GenerateAuthorizationCode.generate to get an authorization string. Finally it
 * hands that string and the values to a RetrofitClient.apiService method and returns that method's
 * Observable unchanged. The object keeps no fields, so calls share no state.
 */
package com.jalvozo.root.repositories

import android.util.Log
import com.jalvozo.root.data.agency_data.favorite_agency.FavAgencyData
import com.jalvozo.root.data.demo_office.favorite_demo_office.FavDemoOfficeData
import com.jalvozo.root.data.medical_centre.favorite_medical_center.FavMedicalCenterData
import com.jalvozo.root.data.passport_office.favorite_passport_office.FavPassportOfficeData
import com.jalvozo.root.data.training_centre.favorite_training_center.FavTrainingCenterData
import com.jalvozo.root.networking.RetrofitClient
import com.jalvozo.root.utils.GenerateAuthorizationCode
import com.google.gson.Gson
import io.reactivex.Observable
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import java.io.File

object CommonItemRepository {


    /**
     * The endpoint is lan and url joined with no separator, so any slash must already be in one of
     * them. searchKey and limit go only to the service call and not into the map, so the
     * authorization string is generated without them.
     */
    fun requestCommonItemList(
        lan: String,
        url: String,
        deviceKey: String,
        deviceID: String,
        sessionKey: String,
        userID: String,
        searchKey: String?,
        limit: Int,
    ): Observable<Any> {
        var param = HashMap<String, String?>()
        // The literal "1" is also passed as the device type argument of the service call, so the
        // two must stay equal.
        param["device_type"] = "1"
        param["device_key"] = deviceKey
        param["device_id"] = deviceID
        param["session_key"] = sessionKey
        param["user_id"] = userID


        // The authorization is generated from the map as filled at this point, so a key added
        // after this line would not be part of it.
        val authorization: String = GenerateAuthorizationCode.generate(param)
        // Logs the device key, user id and full path under the ApiTesting tag.
        Log.d(
            "ApiTesting",
            "fcmToken: $deviceKey userID: $userID $lan$url"
        )
        // Arguments are positional and must follow the parameter order of
        // executeCommonItemListRequest.
        return RetrofitClient.apiService.executeCommonItemListRequest(
            "$lan$url",
            true,
            authorization,
            "1",
            deviceKey,
            deviceID,
            sessionKey,
            userID,
            searchKey,
            limit
        )
    }


    /**
     * testID may be null and is passed on as is; like searchKey above, it is left out of the map
     * used for authorization.
     */
    fun requestMedicalCenterList(
        lan: String,
        url: String,
        deviceKey: String,
        deviceID: String,
        sessionKey: String,
        userID: String,
        testID: String?,
    ): Observable<Any> {
        var param = HashMap<String, String?>()
        param["device_type"] = "1"
        param["device_key"] = deviceKey
        param["device_id"] = deviceID
        param["session_key"] = sessionKey
        param["user_id"] = userID


        val authorization: String = GenerateAuthorizationCode.generate(param)
        Log.d("ApiTesting", "fcmToken: $deviceKey userID: $userID")
        return RetrofitClient.apiService.executeMedicalCenterListRequest(
            "$lan$url",
            true,
            authorization,
            "1",
            deviceKey,
            deviceID,
            sessionKey,
            userID,
            testID
        )
    }


    /**
     * Unlike the list requests, only lan is passed as the first argument, with no url appended.
     * The whole FavAgencyData object is sent, while the map used for authorization gets only its
     * favAgency list as JSON.
     */
    fun requestFavAgencyAdd(
        lan: String,
        deviceKey: String,
        deviceID: String,
        sessionKey: String,
        userID: String,
        favAgencyData: FavAgencyData,
    ): Observable<Any> {

        var param = HashMap<String, String?>()
        param["device_type"] = "1"
        param["device_key"] = deviceKey
        param["device_id"] = deviceID
        param["session_key"] = sessionKey
        param["user_id"] = userID


        // A null or empty list adds no fav_agency key, so the authorization then covers only the
        // five base fields.
        if (!favAgencyData.favAgency.isNullOrEmpty())
            param["fav_agency"] = Gson().toJson(favAgencyData.favAgency).toString()


        val authorization: String = GenerateAuthorizationCode.generate(param)
        Log.d("ApiTesting", "fcmToken: $deviceKey userID: $userID")

        return RetrofitClient.apiService.executeFavAgencyAddRequest(
            lan,
            true,
            authorization,
            "1",
            deviceKey,
            deviceID,
            sessionKey,
            userID,
            favAgencyData
        )
    }

    /**
     * Follows the same pattern as requestFavAgencyAdd, but the list goes into the map under
     * fav_ttc.
     */
    fun requestFavTrainingCenterAdd(
        lan: String,
        deviceKey: String,
        deviceID: String,
        sessionKey: String,
        userID: String,
        favData: FavTrainingCenterData,
    ): Observable<Any> {

        var param = HashMap<String, String?>()
        param["device_type"] = "1"
        param["device_key"] = deviceKey
        param["device_id"] = deviceID
        param["session_key"] = sessionKey
        param["user_id"] = userID


        if (!favData.favTrainingCenter.isNullOrEmpty())
            param["fav_ttc"] = Gson().toJson(favData.favTrainingCenter).toString()


        val authorization: String = GenerateAuthorizationCode.generate(param)
        Log.d("ApiTesting", "fcmToken: $deviceKey userID: $userID")

        return RetrofitClient.apiService.executeFavTrainingCenterAddRequest(
            lan,
            true,
            authorization,
            "1",
            deviceKey,
            deviceID,
            sessionKey,
            userID,
            favData
        )
    }

    /**
     * Follows the same pattern as requestFavAgencyAdd, but the list goes into the map under
     * fav_passport_office.
     */
    fun requestFavPassportOfficeAdd(
        lan: String,
        deviceKey: String,
        deviceID: String,
        sessionKey: String,
        userID: String,
        favData: FavPassportOfficeData,
    ): Observable<Any> {

        var param = HashMap<String, String?>()
        param["device_type"] = "1"
        param["device_key"] = deviceKey
        param["device_id"] = deviceID
        param["session_key"] = sessionKey
        param["user_id"] = userID


        if (!favData.favPassportOfficeList.isNullOrEmpty())
            param["fav_passport_office"] = Gson().toJson(favData.favPassportOfficeList).toString()


        val authorization: String = GenerateAuthorizationCode.generate(param)
        Log.d("ApiTesting", "fcmToken: $deviceKey userID: $userID")

        return RetrofitClient.apiService.executeFavPassportAddRequest(
            lan,
            true,
            authorization,
            "1",
            deviceKey,
            deviceID,
            sessionKey,
            userID,
            favData
        )
    }

    /**
     * Follows the same pattern as requestFavAgencyAdd, but the list goes into the map under
     * fav_medical.
     */
    fun requestFavMedicalCenterAdd(
        lan: String,
        deviceKey: String,
        deviceID: String,
        sessionKey: String,
        userID: String,
        favData: FavMedicalCenterData,
    ): Observable<Any> {

        var param = HashMap<String, String?>()
        param["device_type"] = "1"
        param["device_key"] = deviceKey
        param["device_id"] = deviceID
        param["session_key"] = sessionKey
        param["user_id"] = userID


        if (!favData.favMedicalCenterList.isNullOrEmpty())
            param["fav_medical"] = Gson().toJson(favData.favMedicalCenterList).toString()


        val authorization: String = GenerateAuthorizationCode.generate(param)
        Log.d("ApiTesting", "fcmToken: $deviceKey userID: $userID")

        return RetrofitClient.apiService.executeFavMedicalCenterAddRequest(
            lan,
            true,
            authorization,
            "1",
            deviceKey,
            deviceID,
            sessionKey,
            userID,
            favData
        )
    }

    /**
     * Follows the same pattern as requestFavAgencyAdd, but the list goes into the map under
     * fav_demo.
     */
    fun requestFavDemoOfficeAdd(
        lan: String,
        deviceKey: String,
        deviceID: String,
        sessionKey: String,
        userID: String,
        favData: FavDemoOfficeData,
    ): Observable<Any> {

        var param = HashMap<String, String?>()
        param["device_type"] = "1"
        param["device_key"] = deviceKey
        param["device_id"] = deviceID
        param["session_key"] = sessionKey
        param["user_id"] = userID


        if (!favData.favDemoOfficeList.isNullOrEmpty())
            param["fav_demo"] = Gson().toJson(favData.favDemoOfficeList).toString()


        val authorization: String = GenerateAuthorizationCode.generate(param)
        Log.d("ApiTesting", "fcmToken: $deviceKey userID: $userID")

        return RetrofitClient.apiService.executeFavDemoOfficeAddRequest(
            lan,
            true,
            authorization,
            "1",
            deviceKey,
            deviceID,
            sessionKey,
            userID,
            favData
        )
    }


    /**
     * The same map that is used for authorization is sent as the request parameters, so the fields
     * sent and the fields authorized match, type included.
     */
    fun requestMapSearchParameter(
        lan: String,
        deviceKey: String,
        deviceID: String,
        sessionKey: String,
        userID: String,
        type: String,
    ): Observable<Any> {

        var param = HashMap<String, String?>()
        param["device_type"] = "1"
        param["device_key"] = deviceKey
        param["device_id"] = deviceID
        param["session_key"] = sessionKey
        param["user_id"] = userID
        param["type"] = type


        val authorization: String = GenerateAuthorizationCode.generate(param)
        Log.d(
            "ApiTesting",
            "fcmToken: $deviceKey userID: $userID lan: $lan"
        )

        // The map is passed by reference, so it must not be changed after generate runs.
        return RetrofitClient.apiService.executeMapSearchParameter(
            lan,
            true,
            authorization,
            param
        )
    }

    /**
     * url is used as given, with no language prefix. The id, type, latitude and longitude are
     * added to the map before generate, so the authorization covers them.
     */
    fun requestNearbyMapLocation(
        url: String,
        deviceKey: String,
        deviceID: String,
        sessionKey: String,
        userID: String,
        id: Int?,
        lat: String,
        lng: String,
        type: String,
    ): Observable<Any> {

        var param = HashMap<String, String?>()
        param["device_type"] = "1"
        param["device_key"] = deviceKey
        param["device_id"] = deviceID
        param["session_key"] = sessionKey
        param["user_id"] = userID

        // -1 means no id; a null id is still sent as "null"
        if (id == null || id != -1)
            param["id"] = id.toString()
        // type, latitude and longitude are added in every case, even when id is left out.
        param["type"] = type
        param["latitude"] = lat
        param["longitude"] = lng


        val authorization: String = GenerateAuthorizationCode.generate(param)
        Log.d("ApiTesting", "fcmToken: $deviceKey userID: $userID")

        // As in requestMapSearchParameter, the map used for authorization is also the parameter
        // set that is sent.
        return RetrofitClient.apiService.executeNearbyMapLocation(
            url,
            true,
            authorization,
            param
        )
    }

    /**
     * Only device_type, device_key and user_id are used here. No device id or session key is taken
     * or sent.
     */
    fun requestDocuments(
        lan: String, deviceKey: String,
        userID: String,
    ): Observable<Any> {
        var param = HashMap<String, String?>()
        param["device_type"] = "1"
        param["device_key"] = deviceKey
        param["user_id"] = userID


        val authorization: String = GenerateAuthorizationCode.generate(param)
        Log.d(
            "ApiTesting",
            "fcmToken: $deviceKey userID: $userID lan: $lan"
        )
        return RetrofitClient.apiService.executeWalletDocuments(
            lan,
            true,
            authorization,
            param
        )
    }

    /**
     * Sends one image and its metadata as a multipart request. Each text field is wrapped in a
     * text/plain RequestBody part, and a map of the same values is kept for authorization.
     */
    fun addToDocumentWallet(
        lan: String, deviceKey: String, deviceID: String,
        sessionKey: String, userID: String, type: String?, document_id: String?, name: String,
        image: File,
    ): Observable<Any> {
        var param = HashMap<String, String?>()
        param["device_type"] = "1"
        param["device_key"] = deviceKey
        param["device_id"] = deviceID
        param["session_key"] = sessionKey
        param["user_id"] = userID
        // This part carries the same "1" that the map stores under device_type.
        val deviceType = RequestBody.create(
            MediaType.parse("text/plain"),
            "1"
        )

        // For the map, a null type or document_id becomes the text "null", so generate always sees
        // both keys.
        param["document_type"] = type ?: "null"
        param["id"] = document_id ?: "null"
        param["document_name"] = name

        val fcm = RequestBody.create(
            MediaType.parse("text/plain"),
            deviceKey
        )
        val device_id = RequestBody.create(
            MediaType.parse("text/plain"),
            deviceID
        )
        val session_key = RequestBody.create(
            MediaType.parse("text/plain"),
            sessionKey
        )
        val user_id = RequestBody.create(
            MediaType.parse("text/plain"),
            userID
        )
        // let returns null when document_id is null, so the id part passed to addWalletDocument is
        // null while the map holds "null". The same applies to document_type just below.
        val id = document_id?.let {
            RequestBody.create(
                MediaType.parse("text/plain"),
                it
            )
        }
        val document_type = type?.let {
            RequestBody.create(
                MediaType.parse("text/plain"),
                it
            )
        }
        val document_name = RequestBody.create(
            MediaType.parse("text/plain"),
            name
        )
        val imageName = image.name
        // The signed map takes the file's name, the same name the file part below carries.
        param["img"] = imageName

        // The whole file is used as the body of this part.
        val requestImageFile = RequestBody.create(
            MediaType.parse("multipart/form-data"),
            image
        )

        // MultipartBody.Part is used to send also the actual file name
        val img = MultipartBody.Part.createFormData("img", image.name, requestImageFile)


        // This runs after img is added to the map, so the file name is part of the authorization
        // input.
        val authorization: String = GenerateAuthorizationCode.generate(param)
        Log.d(
            "ApiTesting",
            "deviceKey: $deviceKey userID: $userID\n ImageFileName: ${image.name}"
        )
        // Here the authorization travels as a text/plain multipart part, not as a plain String as
        // in the other methods.
        val authCode = RequestBody.create(
            MediaType.parse("text/plain"),
            authorization
        )

        // The arguments are positional parts and must follow the parameter order of
        // addWalletDocument.
        return RetrofitClient.apiService.addWalletDocument(
            lan,
            true,
            authCode,
            deviceType,
            fcm,
            device_id,
            session_key,
            user_id,
            document_type,
            id,
            document_name,
            img
        )
    }

}
