/*
 * Wraps each lookup and submission call of the selection screens in a method that returns the
 * API's Observable without subscribing to it, so threading and error handling stay with the
 * caller. Every method takes the same path: it collects the device, session and user values into a
 * fresh map, derives an authorization string from that map through GenerateAuthorizationCode, and
 * passes that string with the same values, in order, to the matching RetrofitClient.apiService
 * call. No state is kept between calls, so the methods may be called in any order. The caller must
 * supply a valid session for the server to accept them.
 */
package com.jalvozo.root.repositories

import android.util.Log

import com.jalvozo.root.data.submit_desired_country.SelectedCountriesData
import com.jalvozo.root.data.submit_desired_job.SelectedJobsData
import com.jalvozo.root.networking.RetrofitClient
import com.jalvozo.root.utils.GenerateAuthorizationCode

import io.reactivex.Observable

import java.util.HashMap

/**
 * A Kotlin object, so one instance serves the whole app; it has no fields, and each method works
 * only on its own arguments and a map it builds per call.
 */
object SelectionRepository {

    /**
     * Fetches the gender list. The map and the call carry the same five values, with device_type
     * fixed at "1" in both places; changing one side alone would derive the authorization from
     * values other than those actually sent.
     */
    fun requestGenderList(
        lan: String,
        deviceKey: String,
        deviceID: String,
        sessionKey: String,
        userID: String,
    ): Observable<Any> {
        val authParams: MutableMap<String, String> = HashMap<String, String>().apply {
            put("device_type", "1")
            put("device_key", deviceKey)
            put("device_id", deviceID)
            put("session_key", sessionKey)
            put("user_id", userID)
        }

        // The authorization depends only on authParams; lan and the literal true passed below are
        // not in the map, so they do not change its value.
        val authorization = GenerateAuthorizationCode.generate(authParams)
        Log.d("ApiTesting", "UserID: $userID")

        // Arguments are positional, so their order must match the apiService declaration: lan, the
        // flag, the authorization, then device_type, device_key, device_id, session_key and
        // user_id.
        return RetrofitClient.apiService.executeGenderListRequest(
            lan,
            true,
            authorization,
            "1", deviceKey, deviceID, sessionKey, userID
        )
    }

    /**
     * Fetches the desired-job list; apart from the apiService method it calls, it is built exactly
     * like requestGenderList.
     */
    fun requestDesiredJobList(
        lan: String,
        deviceKey: String,
        deviceID: String,
        sessionKey: String,
        userID: String,
    ): Observable<Any> {
        val authParams: MutableMap<String, String> = HashMap<String, String>().apply {
            put("device_type", "1")
            put("device_key", deviceKey)
            put("device_id", deviceID)
            put("session_key", sessionKey)
            put("user_id", userID)
        }

        val authorization = GenerateAuthorizationCode.generate(authParams)
        Log.d("ApiTesting", "UserID: $userID")

        return RetrofitClient.apiService.executeDesiredJobListRequest(
            lan,
            true,
            authorization,
            "1", deviceKey, deviceID, sessionKey, userID
        )
    }

    /**
     * Submits the chosen jobs. userID goes into the authorization map but is not passed to the
     * call itself, where selectedJobsData takes its place after sessionKey.
     */
    fun requestSelectedJobsSubmission(
        lan: String,
        deviceKey: String,
        deviceID: String,
        sessionKey: String,
        userID: String,
        selectedJobsData: SelectedJobsData,
    ): Observable<Any> {
        val authParams: MutableMap<String, String> = HashMap<String, String>().apply {
            put("device_type", "1")
            put("device_key", deviceKey)
            put("device_id", deviceID)
            put("session_key", sessionKey)
            put("user_id", userID)
        }

        val authorization = GenerateAuthorizationCode.generate(authParams)
        // Only the size of selectedJob is logged; nothing here rejects an empty selection, so a
        // list of 0 jobs is still sent.
        Log.d("ApiTesting", "selectedJobsSize: ${selectedJobsData.selectedJob.size}")

        return RetrofitClient.apiService.executeSelectedJobsSubmissionRequest(
            lan,
            true,
            authorization,
            "1", deviceKey, deviceID, sessionKey,
            selectedJobsData
        )
    }

    /**
     * Fetches the full country list, with the same map and argument order as the other list
     * requests.
     */
    fun requestAllCountryList(
        lan: String,
        deviceKey: String,
        deviceID: String,
        sessionKey: String,
        userID: String,
    ): Observable<Any> {
        val authParams: MutableMap<String, String> = HashMap<String, String>().apply {
            put("device_type", "1")
            put("device_key", deviceKey)
            put("device_id", deviceID)
            put("session_key", sessionKey)
            put("user_id", userID)
        }

        val authorization = GenerateAuthorizationCode.generate(authParams)
        Log.d("ApiTesting", "UserID: $userID")

        return RetrofitClient.apiService.executeAllCountryListRequest(
            lan,
            true,
            authorization,
            "1", deviceKey, deviceID, sessionKey, userID
        )
    }

    /**
     * Fetches the desired-country list, built like requestAllCountryList apart from the apiService
     * method it calls.
     */
    fun requestDesiredCountryList(
        lan: String,
        deviceKey: String,
        deviceID: String,
        sessionKey: String,
        userID: String,
    ): Observable<Any> {
        val authParams: MutableMap<String, String> = HashMap<String, String>().apply {
            put("device_type", "1")
            put("device_key", deviceKey)
            put("device_id", deviceID)
            put("session_key", sessionKey)
            put("user_id", userID)
        }

        val authorization = GenerateAuthorizationCode.generate(authParams)
        Log.d("ApiTesting", "UserID: $userID")

        return RetrofitClient.apiService.executeDesiredCountryListRequest(
            lan,
            true,
            authorization,
            "1", deviceKey, deviceID, sessionKey, userID
        )
    }

    /**
     * Submits the chosen countries the way requestSelectedJobsSubmission submits jobs: userID
     * enters only the authorization map, and selectedCountriesData follows sessionKey in the call.
     */
    fun requestSelectedCountrySubmission(
        lan: String,
        deviceKey: String,
        deviceID: String,
        sessionKey: String,
        userID: String,
        selectedCountriesData: SelectedCountriesData,
    ): Observable<Any> {
        val authParams: MutableMap<String, String> = HashMap<String, String>().apply {
            put("device_type", "1")
            put("device_key", deviceKey)
            put("device_id", deviceID)
            put("session_key", sessionKey)
            put("user_id", userID)
        }

        val authorization = GenerateAuthorizationCode.generate(authParams)
        Log.d("ApiTesting", "selectedJobsSize: ${selectedCountriesData.selectedCountry.size}")

        return RetrofitClient.apiService.executeSelectedCountriesSubmissionRequest(
            lan,
            true,
            authorization,
            "1", deviceKey, deviceID, sessionKey,
            selectedCountriesData
        )
    }

    /**
     * Fetches the marital status list with the common five-value map and no extra parameters.
     */
    fun requestMaritalStatusList(
        lan: String,
        deviceKey: String,
        deviceID: String,
        sessionKey: String,
        userID: String,
    ): Observable<Any> {
        val authParams: MutableMap<String, String> = HashMap<String, String>().apply {
            put("device_type", "1")
            put("device_key", deviceKey)
            put("device_id", deviceID)
            put("session_key", sessionKey)
            put("user_id", userID)
        }

        val authorization = GenerateAuthorizationCode.generate(authParams)
        Log.d("ApiTesting", "UserID: $userID")

        return RetrofitClient.apiService.executeMaritalStatusListRequest(
            lan,
            true,
            authorization,
            "1", deviceKey, deviceID, sessionKey, userID
        )
    }

    /**
     * Fetches the division list; the only arguments are the common device, session and user
     * values.
     */
    fun requestDivisionList(
        lan: String,
        deviceKey: String,
        deviceID: String,
        sessionKey: String,
        userID: String,
    ): Observable<Any> {
        val authParams: MutableMap<String, String> = HashMap<String, String>().apply {
            put("device_type", "1")
            put("device_key", deviceKey)
            put("device_id", deviceID)
            put("session_key", sessionKey)
            put("user_id", userID)
        }

        val authorization = GenerateAuthorizationCode.generate(authParams)
        Log.d("ApiTesting", "UserID: $userID")

        return RetrofitClient.apiService.executeDivisionListRequest(
            lan,
            true,
            authorization,
            "1", deviceKey, deviceID, sessionKey, userID
        )
    }

    /**
     * Fetches the district list; it takes no division to filter by, only the common five values.
     */
    fun requestDistrictList(
        lan: String,
        deviceKey: String,
        deviceID: String,
        sessionKey: String,
        userID: String,
    ): Observable<Any> {
        val authParams: MutableMap<String, String> = HashMap<String, String>().apply {
            put("device_type", "1")
            put("device_key", deviceKey)
            put("device_id", deviceID)
            put("session_key", sessionKey)
            put("user_id", userID)
        }

        val authorization = GenerateAuthorizationCode.generate(authParams)
        Log.d("ApiTesting", "UserID: $userID")

        return RetrofitClient.apiService.executeDistrictListRequest(
            lan,
            true,
            authorization,
            "1", deviceKey, deviceID, sessionKey, userID
        )
    }

    /**
     * Fetches the upazila list; like the district request, it takes no parent value to filter by,
     * only the common five values.
     */
    fun requestUpazilaList(
        lan: String,
        deviceKey: String,
        deviceID: String,
        sessionKey: String,
        userID: String,
    ): Observable<Any> {
        val authParams: MutableMap<String, String> = HashMap<String, String>().apply {
            put("device_type", "1")
            put("device_key", deviceKey)
            put("device_id", deviceID)
            put("session_key", sessionKey)
            put("user_id", userID)
        }

        val authorization = GenerateAuthorizationCode.generate(authParams)
        Log.d("ApiTesting", "UserID: $userID")

        return RetrofitClient.apiService.executeUpazilaListRequest(
            lan,
            true,
            authorization,
            "1", deviceKey, deviceID, sessionKey, userID
        )
    }

    /**
     * Fetches the union list with the common five values and no parent value.
     */
    fun requestUnionList(
        lan: String,
        deviceKey: String,
        deviceID: String,
        sessionKey: String,
        userID: String,
    ): Observable<Any> {
        val authParams: MutableMap<String, String> = HashMap<String, String>().apply {
            put("device_type", "1")
            put("device_key", deviceKey)
            put("device_id", deviceID)
            put("session_key", sessionKey)
            put("user_id", userID)
        }

        val authorization = GenerateAuthorizationCode.generate(authParams)
        Log.d("ApiTesting", "UserID: $userID")

        return RetrofitClient.apiService.executeUnionListRequest(
            lan,
            true,
            authorization,
            "1", deviceKey, deviceID, sessionKey, userID
        )
    }

    /**
     * Sends gender, education level, an optional passport number and whether the user worked
     * abroad before. Unlike the list requests, these extra values also go into the authorization
     * map, so they take part in the authorization.
     */
    fun requestGenderAndEducationLevelUpdate(
        lan: String,
        deviceKey: String,
        deviceID: String,
        sessionKey: String,
        userID: String,
        gender: String,
        educationLevel: String,
        passportNo: String?,
        workedBeforeAbroad: String
    ): Observable<Any> {
        val authParams: MutableMap<String, String> = HashMap<String, String>().apply {
            put("device_type", "1")
            put("device_key", deviceKey)
            put("device_id", deviceID)
            put("session_key", sessionKey)
            put("user_id", userID)
            put("gender", gender)
            put("education_level", educationLevel)
            // isNullOrEmpty covers both null and "": for example, passportNo = null or "" leaves
            // passport_number out of the map, while passportNo itself is still passed unchanged to
            // the call below.
            if(!passportNo.isNullOrEmpty()) {
                put("passport_number", passportNo)
            }
            put("worked_abroad_before", workedBeforeAbroad)

        }

        val authorization = GenerateAuthorizationCode.generate(authParams)
        Log.d("ApiTesting", "requestGenderAndEducationLevelUpdate userID: $userID gender: $gender educationLevel: $educationLevel $workedBeforeAbroad $passportNo")

        // After sessionKey, the order userID, gender, educationLevel, passportNo,
        // workedBeforeAbroad must match the apiService declaration, because the arguments are
        // positional.
        return RetrofitClient.apiService.executeGenderAndEducationUpdateRequest(
            lan,
            true,
            authorization,
            "1", deviceKey, deviceID, sessionKey, userID, gender, educationLevel, passportNo, workedBeforeAbroad
        )
    }
}
