/*
 * Builds three homepage requests: the task status list, a bulletin status update and a
 * notification counter status update. Each method collects the same five device and session fields
 * into a new map and derives an authorization value from it with GenerateAuthorizationCode. It
 * then passes those fields, the language code and the authorization to the matching apiService
 * method and returns that method's Observable without subscribing.
 */
package com.jalvozo.root.repositories

import android.util.Log

import com.jalvozo.root.networking.RetrofitClient
import com.jalvozo.root.utils.GenerateAuthorizationCode

import io.reactivex.Observable

object HomepageRepository {

    /**
     * Each call builds its own local map, so concurrent calls share no mutable state in this
     * object.
     */
    fun requestTaskStatusList(lan:String, deviceKey:String, deviceID:String, sessionKey:String, userID:String): Observable<Any> {
        val hashMap = hashMapOf<String, String>()
        hashMap.put("device_type", "1")
        hashMap.put("device_key", deviceKey)
        hashMap.put("device_id", deviceID)
        hashMap.put("session_key", sessionKey)
        hashMap.put("user_id", userID)

        val authorization = GenerateAuthorizationCode.generate(hashMap)

        Log.d("ApiTesting", "userID: $userID")

        val response = RetrofitClient.apiService.executeTaskStatusListRequest(
            lan, true, authorization, "1", deviceKey, deviceID, sessionKey, userID
        )

        return response
    }

    /**
     * This method takes no bulletin identifier or status value. The request carries only the
     * fields that the list call sends.
     */
    fun requestBulletinStatusUpdate(lan:String, deviceKey:String, deviceID:String, sessionKey:String, userID:String): Observable<Any> {
        val hashMap = hashMapOf<String, String>()
        hashMap.put("device_type", "1")
        hashMap.put("device_key", deviceKey)
        hashMap.put("device_id", deviceID)
        hashMap.put("session_key", sessionKey)
        hashMap.put("user_id", userID)

        val authorization = GenerateAuthorizationCode.generate(hashMap)

        Log.d("ApiTesting", "userID: $userID")

        val response = RetrofitClient.apiService.executeBulletinStatusUpdateRequest(
            lan, true, authorization, "1", deviceKey, deviceID, sessionKey, userID
        )

        return response
    }

    /**
     * typeID is passed to the service as the last argument but is never put into the map. It
     * therefore has no part in computing the authorization value.
     */
    fun requestNotificationCounterStatusUpdate(lan:String, deviceKey:String, deviceID:String, sessionKey:String, userID:String, typeID:Int): Observable<Any> {
        val hashMap = hashMapOf<String, String>()
        hashMap.put("device_type", "1")
        hashMap.put("device_key", deviceKey)
        hashMap.put("device_id", deviceID)
        hashMap.put("session_key", sessionKey)
        hashMap.put("user_id", userID)

        val authorization = GenerateAuthorizationCode.generate(hashMap)

        Log.d("ApiTesting", "userID: $userID")

        // typeID is appended after userID. Every other argument keeps the same position as in the
        // two methods above.
        val response = RetrofitClient.apiService.executeNotificationCounterStatusUpdateRequest(
            lan, true, authorization, "1", deviceKey, deviceID, sessionKey, userID, typeID
        )

        return response
    }

}
