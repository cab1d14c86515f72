/*
 * Builds the authorization value for the application step status request from the caller's device,
 * session and user fields, with the device type fixed to "1". It then returns the Observable from
 * the API service for that request. The signed map and the call take the same values in the same
 * roles, so any change to one must be mirrored in the other.
 */
package com.jalvozo.root.repositories

import android.util.Log
import com.jalvozo.root.networking.RetrofitClient
import com.jalvozo.root.utils.GenerateAuthorizationCode
import io.reactivex.Observable
import java.util.HashMap

object ApplicationRepository {
    fun requestApplicationStepStatus(
        lan: String,
        deviceKey: String,
        deviceID: String,
        sessionKey: String,
        userID: String
    ): Observable<Any> {
        val params: HashMap<String, String> = HashMap<String, String>()
        params["device_type"] = "1"
        params["device_key"] = deviceKey
        params["device_id"] = deviceID
        params["session_key"] = sessionKey
        params["user_id"] = userID
        val authorization = GenerateAuthorizationCode.generate(params)
        Log.d(
            "ApiTesting",
            "userID: $userID"
        )
        return RetrofitClient.apiService.executeApplicationStepStatusRequest(
            lan,
            true,
            authorization,
            "1",
            deviceKey,
            deviceID,
            sessionKey,
            userID
        )
    }
}
