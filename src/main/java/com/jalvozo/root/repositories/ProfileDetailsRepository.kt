/*
 * Builds the signed profile requests (skills and countries, user details, emergency contacts, and
 * profile updates with or without a new image) and hands them to RetrofitClient.apiService,
 * returning the service's Observable as is. Each method puts the values it means to send into
 * mapForAuth, passes that map to GenerateAuthorizationCode.generate for an authorization string,
 * then sends the same values again as separate arguments alongside it. The update methods send
 * multipart text/plain RequestBody parts instead of plain strings. The object holds no state, so
 * calls are independent and may run in any order.
 */
package com.jalvozo.root.repositories

import android.util.Log

import com.jalvozo.root.networking.RetrofitClient
import com.jalvozo.root.utils.GenerateAuthorizationCode

import io.reactivex.Observable

import java.io.File
import java.util.HashMap

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

object ProfileDetailsRepository {

    /**
     * Signs the five device and session fields, then sends each of them again by position, so the
     * map keys and the argument list must change together.
     */
    fun requestSelectedSkillsCountries(lan: String, deviceKey: String, deviceID: String, sessionKey: String, userID: String)
            : Observable<Any> {

        // Every value put here is also passed to the service below; adding one to only one side
        // makes the signed set differ from the sent set.
        val mapForAuth: HashMap<String, String> = HashMap()
        mapForAuth["device_type"] = "1"
        mapForAuth["device_key"] = deviceKey
        mapForAuth["device_id"] = deviceID
        mapForAuth["session_key"] = sessionKey
        mapForAuth["user_id"] = userID

        // The signature is taken only after all entries are in the map, so a field added after
        // this call would be sent but not covered.
        val authorization = GenerateAuthorizationCode.generate(mapForAuth)

        Log.d("ApiTesting", "authorization: $authorization deviceKey: $deviceKey userID: $userID")

        val apiService = RetrofitClient.apiService

        // The Observable is returned untouched: this method neither subscribes nor sets
        // schedulers, so the caller decides when and on which thread the request runs.
        return apiService.executeSelectedSkillsCountriesRequest(
            lan,
            true,
            authorization,
            "1",
            deviceKey,
            deviceID,
            sessionKey,
            userID)

    }

    /**
     * Same signing and argument pattern as requestSelectedSkillsCountries, aimed at the
     * user-details endpoint.
     */
    fun requestUserDetails(lan: String, deviceKey: String, deviceID: String, sessionKey: String, userID: String): Observable<Any> {

        val mapForAuth: HashMap<String, String> = HashMap()
        mapForAuth["device_type"] = "1"
        mapForAuth["device_key"] = deviceKey
        mapForAuth["device_id"] = deviceID
        mapForAuth["session_key"] = sessionKey
        mapForAuth["user_id"] = userID

        val authorization = GenerateAuthorizationCode.generate(mapForAuth)

        Log.d("ApiTesting", "authorization: $authorization deviceKey: $deviceKey userID: $userID")

        val apiService = RetrofitClient.apiService

        return apiService.executeUserDetailsRequest(
            lan,
            true,
            authorization,
            "1",
            deviceKey,
            deviceID,
            sessionKey,
            userID)

    }

    /**
     * Uploads a new profile picture together with the full name; every text value, the
     * authorization included, goes out as its own multipart part.
     */
    fun requestProfileImageUpdate(
        lan: String,
        deviceKey: String,
        deviceID: String,
        sessionKey: String,
        userID: String,
        fullName: String,
        userImage: File
    )
            : Observable<Any> {

        val mapForAuth: HashMap<String, String> = HashMap()
        val mapForHeader: HashMap<String, String> = HashMap()
        mapForAuth["device_type"] = "1"
        mapForAuth["device_key"] = deviceKey
        mapForAuth["device_id"] = deviceID

        mapForAuth["session_key"] = sessionKey
        mapForAuth["user_id"] = userID
        // full_name is signed here and also sent as fullNameData below.
        mapForAuth["full_name"] = fullName

        // Each RequestBody mirrors one signed entry: deviceType for device_type, fcmToken for
        // device_key, device_id for device_id, and so on.
        val deviceType = RequestBody.create(MediaType.parse("text/plain"), "1")
        val fcmToken = RequestBody.create(MediaType.parse("text/plain"), deviceKey)
        val device_id = RequestBody.create(MediaType.parse("text/plain"), deviceID)
        val sessionKeyData = RequestBody.create(MediaType.parse("text/plain"), sessionKey)
        val userIdData = RequestBody.create(MediaType.parse("text/plain"), userID)
        val fullNameData = RequestBody.create(MediaType.parse("text/plain"), fullName)

        // The value signed under "img" is userImage.name, the filename the part below sends.
        mapForAuth["img"] = userImage.name
        // The file contents become the body of the "img" part, whose name matches the "img" key
        // used for signing.
        val imgFile = RequestBody.create(MediaType.parse("multipart/form-data"), userImage)
        val img = MultipartBody.Part.createFormData("img", userImage.name, imgFile)

        // Generated after the "img" entry is added, so the image filename is part of the
        // signature.
        val authorization = GenerateAuthorizationCode.generate(mapForAuth)

        Log.d("ApiTesting", "authorization: $authorization deviceKey: $deviceKey userID: $userID\n ImageFileName: ${userImage.name}")

        // The authorization is wrapped as a text/plain part here, whereas the non-multipart
        // methods pass it as a plain String.
        val authorizationRB = RequestBody.create(MediaType.parse("text/plain"), authorization)

        val apiService = RetrofitClient.apiService

        return apiService.executeProfileImageUpdateRequest(lan, true, authorizationRB, deviceType, fcmToken, device_id, sessionKeyData, userIdData, fullNameData, img)

    }

    fun requestProfileDetailsUpdateWithoutImage(
        lan: String,
        deviceKey: String,
        deviceID: String,
        sessionKey: String,
        userID: String,
        fullName: String?,
        email: String?,
        mobileNo: String?,
        password: String?,
        oldPassword: String?,
        orgID: String?,
        departmentID: String?
    )
            : Observable<Any> {

        // Each signed entry is built next to its matching RequestBody so the two stay paired.
        val mapForAuth: HashMap<String, String> = HashMap()
        mapForAuth["device_type"] = "1"
        val deviceTypeRB = RequestBody.create(MediaType.parse("text/plain"), "1")
        mapForAuth["device_key"] = deviceKey
        val fcmTokenRB = RequestBody.create(MediaType.parse("text/plain"), deviceKey)
        mapForAuth["device_id"] = deviceID
        val deviceIdRB = RequestBody.create(MediaType.parse("text/plain"), deviceID)

        mapForAuth["session_key"] = sessionKey
        val sessionKeyRB = RequestBody.create(MediaType.parse("text/plain"), sessionKey)
        mapForAuth["user_id"] = userID
        val userIdRB = RequestBody.create(MediaType.parse("text/plain"), userID)

        var fullNameRequestBody: RequestBody? = null
        // isNullOrEmpty smart-casts fullName to String, which lets it go into the map and the body
        // without !!.
        if(!fullName.isNullOrEmpty()){
            mapForAuth["full_name"] = fullName
            fullNameRequestBody = RequestBody.create(MediaType.parse("text/plain"), fullName)
        }

        var emailRequestBody: RequestBody? = null
        if(!email.isNullOrEmpty()){
            mapForAuth["email"] = email
            emailRequestBody = RequestBody.create(MediaType.parse("text/plain"), email)
        }

        var mobileRequestBody: RequestBody? = null
        if(!mobileNo.isNullOrEmpty()){
            mapForAuth["mobile"] = mobileNo
            mobileRequestBody = RequestBody.create(MediaType.parse("text/plain"), mobileNo)
        }

        var orgIDRequestBody: RequestBody? = null
        if(!orgID.isNullOrEmpty()){
            mapForAuth["org_id"] = orgID
            orgIDRequestBody = RequestBody.create(MediaType.parse("text/plain"), orgID)
        }

        var departmentIDRequestBody: RequestBody? = null
        if(!departmentID.isNullOrEmpty()){
            mapForAuth["department_id"] = departmentID
            departmentIDRequestBody = RequestBody.create(MediaType.parse("text/plain"), departmentID)
        }

        // oldPassword and password are checked separately, so either one can be sent without the
        // other.
        var oldPasswordRequestBody: RequestBody? = null
        if(!oldPassword.isNullOrEmpty()){
            mapForAuth["old_password"] = oldPassword
            oldPasswordRequestBody = RequestBody.create(MediaType.parse("text/plain"), oldPassword)
        }

        var passwordRequestBody: RequestBody? = null
        if(!password.isNullOrEmpty()){
            mapForAuth["password"] = password
            passwordRequestBody = RequestBody.create(MediaType.parse("text/plain"), password)
        }

        // Computed after all the optional fields, so whichever were included are covered.
        val authorization = GenerateAuthorizationCode.generate(mapForAuth)

        Log.d("ApiTesting", "authorization: $authorization deviceKey: $deviceKey userID: $userID" +
                "\n fullName: $fullName\n email: $email\n mobileNo: $mobileNo" +
                "\n orgID: $orgID\n departmentID: $departmentID")

        // No "img" entry is added to mapForAuth, so unlike requestProfileImageUpdate this empty
        // part stays out of the signature.
        val img = ""

        // empty image part, the endpoint expects the "img" field even without a new picture
        val imgRequestBody = RequestBody.create(MediaType.parse("multipart/form-data"), img)
        val imgPart = MultipartBody.Part.createFormData("img", img, imgRequestBody)

        val apiService = RetrofitClient.apiService

        // The authorization travels as a plain String here, while the other fields are RequestBody
        // parts; the optional ones may be null.
        return apiService.executeProfileUpdateRequestWithoutImage(
            lan,
            true,
            authorization,
            deviceTypeRB,
            fcmTokenRB,
            deviceIdRB,
            sessionKeyRB,
            userIdRB,
            fullNameRequestBody,
            emailRequestBody,
            mobileRequestBody,
            orgIDRequestBody,
            departmentIDRequestBody,
            oldPasswordRequestBody,
            passwordRequestBody,
            imgPart)

    }

    //request emergency contact list
    fun requestEmergencyContactList(lan: String, deviceKey: String, deviceID: String, sessionKey: String, userID: String): Observable<Any> {

        // Same five signed fields, sent in the same order as in requestUserDetails.
        val mapForAuth: HashMap<String, String> = HashMap()
        mapForAuth["device_type"] = "1"
        mapForAuth["device_key"] = deviceKey
        mapForAuth["device_id"] = deviceID
        mapForAuth["session_key"] = sessionKey
        mapForAuth["user_id"] = userID

        val authorization = GenerateAuthorizationCode.generate(mapForAuth)

        Log.d("ApiTesting", "authorization: $authorization deviceKey: $deviceKey userID: $userID")

        val apiService = RetrofitClient.apiService

        return apiService.executeEmergencyContactListRequest(
            lan,
            true,
            authorization,
            "1",
            deviceKey,
            deviceID,
            sessionKey,
            userID)

    }

}
