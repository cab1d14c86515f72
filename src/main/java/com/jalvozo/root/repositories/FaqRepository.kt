/*
 * Builds the FAQ-list request. The device and session fields go into a map,
 * GenerateAuthorizationCode turns that map into the authorization value, and the same fields plus
 * the language code go to apiService.executeFaqListRequest.
 */
package com.jalvozo.root.repositories

import android.util.Log

import com.jalvozo.root.networking.RetrofitClient
import com.jalvozo.root.utils.GenerateAuthorizationCode

import io.reactivex.Observable

object FaqRepository {
    fun requestFaqList(lan:String, deviceKey:String, deviceID:String, sessionKey:String, userID:String): Observable<Any> {
        val hashMap = hashMapOf<String, String>()
        hashMap.put("device_type", "1")
        hashMap.put("device_key", deviceKey)
        hashMap.put("device_id", deviceID)
        hashMap.put("session_key", sessionKey)
        hashMap.put("user_id", userID)

        val authorization = GenerateAuthorizationCode.generate(hashMap)

        Log.d("ApiTesting", "UserID: $userID")

        // lan is passed to the service but kept out of the map, so the authorization does not
        // depend on it.
        val response = RetrofitClient.apiService.executeFaqListRequest(
            lan, true, authorization, "1", deviceKey, deviceID, sessionKey, userID
        )

        return response
    }
}
