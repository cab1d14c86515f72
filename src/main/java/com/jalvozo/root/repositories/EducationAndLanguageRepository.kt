/*
 * Builds the request observables for six list endpoints: subjects, boards, institutes, degrees,
 * languages and language skill levels. Every method follows one pattern. It puts the device type,
 * device key, device ID, session key and user ID into a new map, derives an authorization value
 * from that map with GenerateAuthorizationCode, and passes the same values with the language code
 * to the matching RetrofitClient.apiService method. The object holds no state, so calls share
 * nothing but the client.
 */
package com.jalvozo.root.repositories

import android.util.Log

import com.jalvozo.root.networking.RetrofitClient
import com.jalvozo.root.utils.GenerateAuthorizationCode

import io.reactivex.Observable

object EducationAndLanguageRepository {
    /**
     * A fresh map is built on every call. Its five entries hold the same strings later passed to
     * the service, so the authorization is derived from exactly the values the request carries.
     */
    fun requestEducationSubjectList(lan:String, deviceKey:String, deviceID:String, sessionKey:String, userID:String): Observable<Any> {
        val hashMap = hashMapOf<String, String>()
        // Device type is the literal "1" here and again as the fourth service argument. Editing
        // one without the other makes the map and the request disagree.
        hashMap.put("device_type", "1")
        hashMap.put("device_key", deviceKey)
        hashMap.put("device_id", deviceID)
        hashMap.put("session_key", sessionKey)
        // No argument is checked, so an empty user ID or session key goes into both the map and
        // the call unchanged.
        hashMap.put("user_id", userID)

        // lan is not in the map, so the language code takes no part in computing the
        // authorization.
        val authorization = GenerateAuthorizationCode.generate(hashMap)

        Log.d("ApiTesting", "UserID: $userID")

        val response = RetrofitClient.apiService.executeEducationSubjectListRequest(
            lan, true, authorization, "1", deviceKey, deviceID, sessionKey, userID
        )

        // The Observable is returned without being subscribed here, so the caller subscribes and
        // picks the schedulers.
        return response
    }

    fun requestEducationBoardList(lan:String, deviceKey:String, deviceID:String, sessionKey:String, userID:String): Observable<Any> {
        val hashMap = hashMapOf<String, String>()
        hashMap.put("device_type", "1")
        hashMap.put("device_key", deviceKey)
        hashMap.put("device_id", deviceID)
        hashMap.put("session_key", sessionKey)
        hashMap.put("user_id", userID)

        val authorization = GenerateAuthorizationCode.generate(hashMap)

        Log.d("ApiTesting", "UserID: $userID")

        val response = RetrofitClient.apiService.executeEducationBoardListRequest(
            lan, true, authorization, "1", deviceKey, deviceID, sessionKey, userID
        )

        return response
    }

    fun requestEducationInstituteList(lan:String, deviceKey:String, deviceID:String, sessionKey:String, userID:String): Observable<Any> {
        val hashMap = hashMapOf<String, String>()
        hashMap.put("device_type", "1")
        hashMap.put("device_key", deviceKey)
        hashMap.put("device_id", deviceID)
        hashMap.put("session_key", sessionKey)
        hashMap.put("user_id", userID)

        val authorization = GenerateAuthorizationCode.generate(hashMap)

        Log.d("ApiTesting", "UserID: $userID")

        val response = RetrofitClient.apiService.executeEducationInstituteListRequest(
            lan, true, authorization, "1", deviceKey, deviceID, sessionKey, userID
        )

        return response
    }

    /**
     * This method matches the other list methods apart from the service method it calls.
     */
    fun requestEducationDegreeList(lan:String, deviceKey:String, deviceID:String, sessionKey:String, userID:String): Observable<Any> {
        val hashMap = hashMapOf<String, String>()
        hashMap.put("device_type", "1")
        hashMap.put("device_key", deviceKey)
        hashMap.put("device_id", deviceID)
        hashMap.put("session_key", sessionKey)
        hashMap.put("user_id", userID)

        val authorization = GenerateAuthorizationCode.generate(hashMap)

        Log.d("ApiTesting", "UserID: $userID")

        val response = RetrofitClient.apiService.executeEducationDegreeListRequest(
            lan, true, authorization, "1", deviceKey, deviceID, sessionKey, userID
        )

        return response
    }

    fun requestLanguageList(lan:String, deviceKey:String, deviceID:String, sessionKey:String, userID:String): Observable<Any> {
        val hashMap = hashMapOf<String, String>()
        hashMap.put("device_type", "1")
        hashMap.put("device_key", deviceKey)
        hashMap.put("device_id", deviceID)
        hashMap.put("session_key", sessionKey)
        hashMap.put("user_id", userID)

        val authorization = GenerateAuthorizationCode.generate(hashMap)

        Log.d("ApiTesting", "UserID: $userID")

        val response = RetrofitClient.apiService.executeLanguageListRequest(
            lan, true, authorization, "1", deviceKey, deviceID, sessionKey, userID
        )

        return response
    }

    fun requestLanguageSkillLevelList(lan:String, deviceKey:String, deviceID:String, sessionKey:String, userID:String): Observable<Any> {
        val hashMap = hashMapOf<String, String>()
        hashMap.put("device_type", "1")
        hashMap.put("device_key", deviceKey)
        hashMap.put("device_id", deviceID)
        hashMap.put("session_key", sessionKey)
        hashMap.put("user_id", userID)

        val authorization = GenerateAuthorizationCode.generate(hashMap)

        Log.d("ApiTesting", "UserID: $userID")

        // The argument order is the same in every call in this object: language, the literal true,
        // authorization, device type, then the four map values.
        val response = RetrofitClient.apiService.executeLanguageSkillLevelListRequest(
            lan, true, authorization, "1", deviceKey, deviceID, sessionKey, userID
        )

        return response
    }
}
