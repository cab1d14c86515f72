/*
 * Builds two regulation requests, one for fees and one for agency rules, using one shared pattern.
 * Five device and session fields go into a map, and GenerateAuthorizationCode turns that map into
 * an authorization value. The same fields, with the language code, are then passed to the matching
 * apiService method.
 */
package com.jalvozo.root.repositories

import android.util.Log

import com.jalvozo.root.networking.RetrofitClient
import com.jalvozo.root.utils.GenerateAuthorizationCode

import io.reactivex.Observable

object FeesAndRegulationsRepository {

    fun requestFeesAndRegulations(lan:String, deviceKey:String, deviceID:String, sessionKey:String, userID:String): Observable<Any> {
        val hashMap = hashMapOf<String, String>()
        hashMap.put("device_type", "1")
        hashMap.put("device_key", deviceKey)
        hashMap.put("device_id", deviceID)
        hashMap.put("session_key", sessionKey)
        hashMap.put("user_id", userID)

        val authorization = GenerateAuthorizationCode.generate(hashMap)

        Log.d("ApiTesting", "UserID: $userID")

        // The values in this call must match the map entries above, including the literal "1", or
        // the authorization is derived from different values than the ones sent.
        val response = RetrofitClient.apiService.executeFeesAndRegulationsRequest(
            lan, true, authorization, "1", deviceKey, deviceID, sessionKey, userID
        )

        return response
    }

    /**
     * The fcmToken parameter fills the device_key slot in both the map and the call. Callers
     * therefore pass it where the other methods take deviceKey.
     */
    fun requestAgencyRegulations(lan:String, fcmToken:String, deviceID:String, sessionKey:String, userID:String): Observable<Any> {
        val hashMap = hashMapOf<String, String>()
        hashMap.put("device_type", "1")
        hashMap.put("device_key", fcmToken)
        hashMap.put("device_id", deviceID)
        hashMap.put("session_key", sessionKey)
        hashMap.put("user_id", userID)

        val authorization = GenerateAuthorizationCode.generate(hashMap)

        Log.d("ApiTesting", "UserID: $userID")

        val response = RetrofitClient.apiService.executeAgencyRegulationsRequest(
            lan, true, authorization, "1", fcmToken, deviceID, sessionKey, userID
        )

        return response
    }

}
