/*
 * Builds the signed requests for login, social login, registration, OTP verification and resend,
 * password reset and onboarding items, and returns the Observable from RetrofitClient.apiService.
 * Each method fills a map with the fields to sign, turns it into an authorization string with
 * GenerateAuthorizationCode.generate, and then passes that string to the service along with the
 * fields. Which fields are signed differs per method: requestSocialLogIn sends the signed map
 * itself, and requestOtpVerification adds device_id only for one flow. The object keeps no state
 * between calls.
 */
package com.jalvozo.root.repositories

import android.util.Log

import com.jalvozo.root.data.SocialMedia
import com.jalvozo.root.networking.RetrofitClient
import com.jalvozo.root.utils.GenerateAuthorizationCode
import com.jalvozo.root.utils.MyLanguageConverter

import io.reactivex.Observable

import java.util.HashMap

object RegistrationRepository {

    /**
     * Signs the five login fields and sends the same five by position.
     */
    fun requestLogIn(
        lan: String,
        deviceKey: String,
        deviceID: String,
        userName: String,
        password: String
    ): Observable<Any> {

        val map: HashMap<String, String> = HashMap()
        map["device_type"] = "1"
        map["device_key"] = deviceKey
        map["device_id"] = deviceID
        map["username"] = userName
        map["password"] = password

        val authorization = GenerateAuthorizationCode.generate(map)

        Log.d("ApiTesting", "Now Login authorization: $authorization")

        val apiService = RetrofitClient.apiService

        // Login and registration calls take no boolean flag after lan, unlike the profile and
        // onboarding calls, so argument lists must follow each endpoint.
        return apiService.executeLoginRequest(lan, authorization, "1", deviceKey, deviceID, userName, password)

    }

    /**
     * Signs seven entries built from the device values and the SocialMedia fields.
     */
    fun requestSocialLogIn(lan: String, deviceKey: String, deviceID: String, socialMedia: SocialMedia)
    : Observable<Any> {

        val map: HashMap<String, String> = HashMap()
        map["device_type"] = "1"
        map["device_key"] = deviceKey
        map["device_id"] = deviceID
        map["social_media"] = socialMedia.social_media
        map["social_id"] = socialMedia.social_id
        map["full_name"] = socialMedia.full_name
        map["email"] = socialMedia.email

        val authorization = GenerateAuthorizationCode.generate(map)

        Log.d("ApiTesting", "authorization: $authorization")

        val apiService = RetrofitClient.apiService

        // The map object that was signed is also the one sent, so the signed fields and the sent
        // fields cannot drift apart.
        return apiService.executeSocialLoginRequest(lan, authorization, map)

    }

    /**
     * Registration signs no device_id; the device key alone identifies the device.
     */
    fun requestRegistration(lan:String, deviceKey: String, userName: String, fullName: String, password: String)
            : Observable<Any> {

        val map: HashMap<String, String> = HashMap()
        map["device_type"] = "1"
        map["device_key"] = deviceKey
        map["username"] = userName
        map["full_name"] = fullName
        map["password"] = password

        val authorization = GenerateAuthorizationCode.generate(map)

        Log.d("ApiTesting", "authorization: $authorization")

        val apiService = RetrofitClient.apiService

        return apiService.executeRegistrationRequest(lan, authorization, "1", deviceKey, userName, fullName, password)
    }

    /**
     * Takes a caller-supplied url instead of lan, so the caller chooses which verification
     * endpoint is hit.
     */
    fun requestOtpVerification(url: String, whatToDo: String, deviceKey: String, userName: String, userID: String, otp: String, deviceID: String?)
    : Observable<Any>{

        val map: HashMap<String, String> = HashMap()
        map["device_type"] = "1"
        map["device_key"] = deviceKey
        map["user_id"] = userID
        map["username"] = userName
        // The OTP is run through MyLanguageConverter.convertBengaliToEnglish, and that form is both
        // signed and sent.
        map["otp"] = MyLanguageConverter.convertBengaliToEnglish(otp)

        // Only "PIN_VERIFICATION_TO_NEW_SIGN_UP" adds device_id. With whatToDo "X" and deviceID
        // "abc", the signature lacks device_id but "abc" is still sent.
        when(whatToDo){
            "PIN_VERIFICATION_TO_NEW_SIGN_UP" -> {
                // For this flow deviceID must be non-null, or !! throws NullPointerException
                // before any request is built.
                map["device_id"] = deviceID!!
            }
        }

        val authorization = GenerateAuthorizationCode.generate(map)

        Log.d("ApiTesting", "authorization: $authorization deviceID: $deviceID userId: $userID userName: $userName")

        val apiService = RetrofitClient.apiService

        // map["otp"] was set above, so !! cannot fail; this sends the converted OTP that was
        // signed.
        return apiService.executeOtpVerificationRequest(url, authorization, "1", deviceKey, userName, deviceID, userID, map["otp"]!!)

    }

    /**
     * deviceID is only logged, neither signed nor sent; the request carries user_id and username.
     */
    fun requestResendOtp(url: String, deviceKey: String, userName: String, userID: String, deviceID: String)
            : Observable<Any>{

        val map: HashMap<String, String> = HashMap()
        map["device_type"] = "1"
        map["device_key"] = deviceKey
        map["user_id"] = userID
        map["username"] = userName

        val authorization = GenerateAuthorizationCode.generate(map)

        Log.d("ApiTesting", "authorization: $authorization deviceID: $deviceID userId: $userID userName: $userName")

        val apiService = RetrofitClient.apiService

        return apiService.executeResendOtpRequest(url, authorization, "1", deviceKey, userID, userName)

    }

    /**
     * Asks for a reset OTP using only the username and device values.
     */
    fun requestOtpSendToResetPassword(lan: String, deviceKey: String, userName: String)
    : Observable<Any>{

        val map: HashMap<String, String> = HashMap()
        map["device_type"] = "1"
        map["device_key"] = deviceKey
        map["username"] = userName

        val authorization = GenerateAuthorizationCode.generate(map)

        Log.d("ApiTesting", "authorization: $authorization deviceKey: $deviceKey userName: $userName")

        val apiService = RetrofitClient.apiService

        return apiService.executeOtpSendRequestToResetPassword(lan, authorization, "1", deviceKey, userName)

    }

    /**
     * The otp is signed and sent exactly as passed in, without the conversion that
     * requestOtpVerification applies.
     */
    fun requestSetNewPassword(lan: String, deviceKey: String, userID: String, password: String, userName: String, otp: String)
    : Observable<Any>{

        val map: HashMap<String, String> = HashMap()
        map["device_type"] = "1"
        map["device_key"] = deviceKey
        map["user_id"] = userID
        map["password"] = password
        map["username"] = userName
        map["otp"] = otp

        val authorization = GenerateAuthorizationCode.generate(map)

        Log.d("ApiTesting", "authorization: $authorization fcmToken: $deviceKey userName: $userName")

        val apiService = RetrofitClient.apiService

        return apiService.executeSetNewPasswordRequest(lan, authorization, "1", deviceKey, userID, password, userName, otp)

    }

    /**
     * Signs only device_type and device_key and, like the profile calls, passes true after lan.
     */
    fun requestOnBoardingItems(lan: String, deviceKey: String)
            : Observable<Any>{

        val map: HashMap<String, String> = HashMap()
        map["device_type"] = "1"
        map["device_key"] = deviceKey


        val authorization = GenerateAuthorizationCode.generate(map)

        Log.d("ApiTesting", "authorization: $authorization fcmToken: $deviceKey")

        val apiService = RetrofitClient.apiService

        return apiService.executeOnBoardingItemsRequest(lan, true, authorization, "1", deviceKey)

    }

}
