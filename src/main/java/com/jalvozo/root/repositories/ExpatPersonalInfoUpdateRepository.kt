/*
 * Builds authenticated requests for reading and updating an expat's profile sections: the religion
 * list, personal details, documents, family, contact, education and languages. Each one goes to
 * RetrofitClient.apiService. Every method follows the same order: fill a HashMap with the device
 * and session fields plus any section fields, pass that map to GenerateAuthorizationCode.generate,
 * log some values under the ApiTesting tag, then call the matching apiService method with the
 * language, true, the auth code and the same values. The object keeps no state of its own, and
 * each call builds fresh locals, so the methods can be called in any order. Each Observable from
 * apiService is returned as is, leaving subscription and threading to the caller.
 */
package com.jalvozo.root.repositories

import android.util.Log
import com.jalvozo.root.data.expat_education.AddExpatEducation
import com.jalvozo.root.data.expat_education.Education
import com.jalvozo.root.data.expat_language.AddExpatLanguage
import com.jalvozo.root.data.expat_language.Language
import com.jalvozo.root.networking.RetrofitClient
import com.jalvozo.root.utils.GenerateAuthorizationCode
import com.google.gson.Gson
import io.reactivex.Observable
import java.io.File
import java.util.HashMap
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * As a Kotlin object there is a single shared instance, but it declares no fields, so concurrent
 * calls share no data through it.
 */
object ExpatPersonalInfoUpdateRepository {

    /**
     * Requests the religion list using only the five base fields that every method in this object
     * starts with.
     */
    fun requestReligionList(
        lan: String,
        deviceKey: String, deviceID: String, sessionKey: String,
        userID: String
    ): Observable<Any> {
        val apiRequestParams = HashMap<String, String>()
        // The device type is the fixed text "1" both here and as the fourth argument to
        // apiService, so the map the auth code is built from matches what is sent; changing one
        // without the other breaks that match.
        apiRequestParams["device_type"] = "1"
        apiRequestParams["device_key"] = deviceKey
        apiRequestParams["device_id"] = deviceID
        apiRequestParams["session_key"] = sessionKey
        apiRequestParams["user_id"] = userID

        // The code is derived from the map alone, so only the keys and values put in before this
        // call are covered by it; a field passed to apiService but never put in the map is not
        // part of the code.
        val authCode =
            GenerateAuthorizationCode.generate(apiRequestParams)
        Log.d(
            "ApiTesting",
            "fcmToken: " + deviceKey + " userID: " + userID
        )
        // lan and the boolean true go ahead of the auth code but are never in the map, so they do
        // not enter the code.
        return RetrofitClient.apiService
            .executeReligionListRequest(
                lan,
                true,
                authCode,
                "1",
                deviceKey, deviceID,
                sessionKey, userID
            )
    }

    /**
     * Fetches the current personal details with the same five-field map and argument order as
     * requestReligionList.
     */
    fun requestExpatPersonalInfo(
        lan: String,
        deviceKey: String, deviceID: String, sessionKey: String,
        userID: String
    ): Observable<Any> {
        val apiRequestParams = HashMap<String, String>()
        apiRequestParams["device_type"] = "1"
        apiRequestParams["device_key"] = deviceKey
        apiRequestParams["device_id"] = deviceID
        apiRequestParams["session_key"] = sessionKey
        apiRequestParams["user_id"] = userID

        val authCode =
            GenerateAuthorizationCode.generate(apiRequestParams)
        Log.d(
            "ApiTesting",
            "fcmToken: " + deviceKey + " userID: " + userID
        )
        return RetrofitClient.apiService
            .executeExpatPersonalInfoGetRequest(
                lan,
                true,
                authCode,
                "1",
                deviceKey, deviceID,
                sessionKey, userID
            )
    }

    /**
     * Adds six personal fields to the base map under the server's snake_case keys, for example dob
     * under date_of_birth. All are plain strings, so weight, height and the date are sent in
     * whatever format the caller gives.
     */
    fun requestExpatPersonalInfoUpdate(
        lan: String,
        deviceKey: String, deviceID: String, sessionKey: String,
        userID: String, birthPlace: String, birthCountryID: String,
        religionID: String, dob: String,
        weight: String, height: String
    ): Observable<Any> {

        val apiRequestParams = HashMap<String, String>()
        apiRequestParams["device_type"] = "1"
        apiRequestParams["device_key"] = deviceKey
        apiRequestParams["device_id"] = deviceID
        apiRequestParams["session_key"] = sessionKey
        apiRequestParams["user_id"] = userID
        apiRequestParams["birth_place"] = birthPlace
        apiRequestParams["birth_country_id"] = birthCountryID
        apiRequestParams["religion_id"] = religionID
        apiRequestParams["date_of_birth"] = dob
        apiRequestParams["weight"] = weight
        apiRequestParams["height"] = height

        val authCode =
            GenerateAuthorizationCode.generate(apiRequestParams)
        Log.d(
            "ApiTesting",
            "fcmToken: " + deviceKey + " userID: " + userID
                    + " birthPlace: " + birthPlace + " birthCountryID: " + birthCountryID + " religionID: " + religionID
                    + " dob: " + dob + " weight: " + weight + " height: " + height
        )
        // All of these arguments are String, so swapping two of them still compiles but sends
        // values under the wrong fields; the order must follow the apiService signature: base
        // fields, then birthPlace, birthCountryID, religionID, dob, weight, height.
        return RetrofitClient.apiService
            .executeExpatPersonalInfoUpdateRequest(
                lan,
                true,
                authCode,
                "1",
                deviceKey, deviceID,
                sessionKey, userID, birthPlace, birthCountryID, religionID, dob, weight, height
            )
    }

    /**
     * Fetches the saved document details (NID, nationality, passport) with the five base fields.
     */
    fun requestExpatDocumentsInfo(
        lan: String,
        deviceKey: String, deviceID: String, sessionKey: String,
        userID: String
    ): Observable<Any> {
        val apiRequestParams = HashMap<String, String>()
        apiRequestParams["device_type"] = "1"
        apiRequestParams["device_key"] = deviceKey
        apiRequestParams["device_id"] = deviceID
        apiRequestParams["session_key"] = sessionKey
        apiRequestParams["user_id"] = userID

        val authCode =
            GenerateAuthorizationCode.generate(apiRequestParams)
        Log.d(
            "ApiTesting",
            "fcmToken: " + deviceKey + " userID: " + userID
        )
        return RetrofitClient.apiService
            .executeExpatDocumentsInfoGetRequest(
                lan,
                true,
                authCode,
                "1",
                deviceKey, deviceID,
                sessionKey, userID
            )
    }

    /**
     * Unlike the other updates, this one builds a multipart request. Each text field becomes a
     * text/plain RequestBody and each image becomes a MultipartBody.Part, while the same values
     * are also gathered as plain strings in the map so the auth code can be made from them.
     */
    fun requestExpatPersonalDocumentInfoUpdate(
        lan: String,
        deviceKey: String, deviceID: String,
        sessionKey: String, userID: String,
        nidNo: String, nationalityID: String, passportNo: String,
        passportIssueDate: String, passportExpDate: String,
        nidImageFile: File?, passportImageFile: File?
    ): Observable<Any> {

        val apiRequestParams = HashMap<String, String>()
        apiRequestParams["device_type"] = "1"
        apiRequestParams["device_key"] = deviceKey
        apiRequestParams["device_id"] = deviceID
        apiRequestParams["session_key"] = sessionKey
        apiRequestParams["user_id"] = userID

        // These RequestBody wrappers, not the raw strings, are what apiService receives; the map
        // keeps the string copies only for the auth code.
        val device_type = RequestBody.create(MediaType.parse("text/plain"), "1")
        val device_key = RequestBody.create(MediaType.parse("text/plain"), deviceKey)
        val device_id = RequestBody.create(MediaType.parse("text/plain"), deviceID)
        val session_key = RequestBody.create(MediaType.parse("text/plain"), sessionKey)
        val user_id = RequestBody.create(MediaType.parse("text/plain"), userID)

        // The document values go into the map under the server's key names, for example
        // passportExpDate under passport_expiry_date and nationalityID under nationality.
        apiRequestParams["nid"] = nidNo
        apiRequestParams["nationality"] = nationalityID
        apiRequestParams["passport_number"] = passportNo
        apiRequestParams["passport_issue_date"] = passportIssueDate
        apiRequestParams["passport_expiry_date"] = passportExpDate

        val nid = RequestBody.create(MediaType.parse("text/plain"), nidNo)
        val nationality = RequestBody.create(MediaType.parse("text/plain"), nationalityID)
        val passport_number = RequestBody.create(MediaType.parse("text/plain"), passportNo)
        val passport_issue_date = RequestBody.create(MediaType.parse("text/plain"), passportIssueDate)
        val passport_expiry_date = RequestBody.create(MediaType.parse("text/plain"), passportExpDate)

        val authCode =
            GenerateAuthorizationCode.generate(apiRequestParams)
        Log.d(
            "ApiTesting",
            "deviceKey: " + deviceKey + " userID: " + userID + "\n"
                    + " nidNo: " + nidNo + "\n"
                    + " nationalityID: " + nationalityID + "\n"
                    + " passportNo: " + passportNo + "\n"
                    + " passportIssueDate: " + passportIssueDate + "\n"
                    + " passportExpDate: " + passportExpDate
        )

        // With no NID image, an empty part with an empty file name is still built under nid_img,
        // so the request carries both image parts in every case; in this branch the map gets no
        // nid_img entry.
        val nid_img = if (nidImageFile == null) {
            val requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), "")
            MultipartBody.Part.createFormData(
                "nid_img",
                "",
                requestFile
            )
        } else {
            // Only the file's name goes into the map, not its contents. OkHttp reads the file
            // itself when the body is written, so the file must still exist and be readable when
            // the request is actually sent.
            apiRequestParams["nid_img"] = nidImageFile.name
            val requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), nidImageFile)

            // MultipartBody.Part is used to send also the actual file name
            MultipartBody.Part.createFormData("nid_img", nidImageFile.name, requestFile)
        }

        // Same handling as for the NID image: a null file yields an empty passport_img part with
        // an empty name, and a real file yields a part named after the file.
        val passport_img = if (passportImageFile == null) {
            val requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), "")
            MultipartBody.Part.createFormData(
                "passport_img",
                "",
                requestFile
            )
        } else {
            apiRequestParams["passport_img"] = passportImageFile.name
            val requestFile =
                RequestBody.create(MediaType.parse("multipart/form-data"), passportImageFile)

            // MultipartBody.Part is used to send also the actual file name
            MultipartBody.Part.createFormData(
                "passport_img",
                passportImageFile.name,
                requestFile
            )
        }

        // The text parts are passed in the order the apiService signature expects, with the two
        // image parts last. The device type is sent as a RequestBody here rather than as the bare
        // "1" string the other calls use.
        return RetrofitClient.apiService
            .executeExpatDocumentsInfoUpdateRequest(
                lan,
                true,
                authCode,
                device_type,
                device_key,
                device_id,
                session_key,
                user_id,
                nid,
                nationality,
                passport_number,
                passport_issue_date,
                passport_expiry_date,
                nid_img,
                passport_img
            )
    }

    /**
     * Fetches the saved family details with the five base fields.
     */
    fun requestExpatFamilyInfo(
        lan: String,
        deviceKey: String, deviceID: String, sessionKey: String,
        userID: String
    ): Observable<Any> {
        val apiRequestParams = HashMap<String, String>()
        apiRequestParams["device_type"] = "1"
        apiRequestParams["device_key"] = deviceKey
        apiRequestParams["device_id"] = deviceID
        apiRequestParams["session_key"] = sessionKey
        apiRequestParams["user_id"] = userID

        val authCode =
            GenerateAuthorizationCode.generate(apiRequestParams)
        Log.d(
            "ApiTesting",
            "fcmToken: " + deviceKey + " userID: " + userID
        )
        return RetrofitClient.apiService
            .executeExpatFamilyInfoGetRequest(
                lan,
                true,
                authCode,
                "1",
                deviceKey, deviceID,
                sessionKey, userID
            )
    }

    /**
     * childrenNames is a single string stored under child_names, so combining several names into
     * it is up to the caller. maritalStatus is stored under marital_status and is sent as the last
     * argument.
     */
    fun requestExpatFamilyInfoUpdate(
        lan: String,
        deviceKey: String, deviceID: String, sessionKey: String,
        userID: String, fatherName: String, motherName: String,
        spouseName: String, childrenNames: String, maritalStatus: String
    ): Observable<Any> {
        val apiRequestParams = HashMap<String, String>()
        apiRequestParams["device_type"] = "1"
        apiRequestParams["device_key"] = deviceKey
        apiRequestParams["device_id"] = deviceID
        apiRequestParams["session_key"] = sessionKey
        apiRequestParams["user_id"] = userID
        apiRequestParams["father_name"] = fatherName
        apiRequestParams["mother_name"] = motherName
        apiRequestParams["spouse_name"] = spouseName
        apiRequestParams["child_names"] = childrenNames
        apiRequestParams["marital_status"] = maritalStatus

        val authCode =
            GenerateAuthorizationCode.generate(apiRequestParams)
        Log.d(
            "ApiTesting",
            "fcmToken: " + deviceKey + " userID: " + userID
                    + " fatherName: " + fatherName + " motherName: " + motherName + " spouseName: " + spouseName + " childrenNames: " + childrenNames + " "
        )
        return RetrofitClient.apiService
            .executeExpatFamilyInfoUpdateRequest(
                lan,
                true,
                authCode,
                "1",
                deviceKey, deviceID,
                sessionKey, userID, fatherName, motherName, spouseName, childrenNames,
                maritalStatus
            )
    }

    /**
     * Fetches the saved contact and address details with the five base fields.
     */
    fun requestExpatContactInfo(
        lan: String,
        deviceKey: String, deviceID: String, sessionKey: String,
        userID: String
    ): Observable<Any> {
        val apiRequestParams = HashMap<String, String>()
        apiRequestParams["device_type"] = "1"
        apiRequestParams["device_key"] = deviceKey
        apiRequestParams["device_id"] = deviceID
        apiRequestParams["session_key"] = sessionKey
        apiRequestParams["user_id"] = userID

        val authCode =
            GenerateAuthorizationCode.generate(apiRequestParams)
        Log.d(
            "ApiTesting",
            "fcmToken: " + deviceKey + " userID: " + userID
        )
        return RetrofitClient.apiService
            .executeExpatContactInfoGetRequest(
                lan,
                true,
                authCode,
                "1",
                deviceKey, deviceID,
                sessionKey, userID
            )
    }

    /**
     * Always sends the permanent address. The mail address goes into the map only when
     * isMailAddress says so, which is why the mail parameters are nullable.
     */
    fun requestExpatContactInfoUpdate(
        lan: String,
        deviceKey: String, deviceID: String, sessionKey: String,
        userID: String, mobileNo: String, email: String,

        //permanentAddress
        street: String, divisionID: String, districtID: String,
        thanaID: String, wardID: String, area: String,
        postOffice: String,

        isMailAddress: String,

        //Present Address
        mailStreet: String?, mailDivisionID: String?, mailDistrictID: String?,
        mailUpazilaID: String?, mailUnionID: String?, mailArea: String?,
        mailPostOffice: String?
    ): Observable<Any> {

        val apiRequestParams = HashMap<String, String>()
        apiRequestParams["device_type"] = "1"
        apiRequestParams["device_key"] = deviceKey
        apiRequestParams["device_id"] = deviceID
        apiRequestParams["session_key"] = sessionKey
        apiRequestParams["user_id"] = userID


        //region expatContactInfo
        apiRequestParams["phone"] = mobileNo
        apiRequestParams["email"] = email
        apiRequestParams["address"] = street
        apiRequestParams["division_id"] = divisionID
        apiRequestParams["district_id"] = districtID
        // The parameter names and the keys differ here: thanaID is stored under upazila_id and
        // wardID under union_id. Keep that mapping when editing, because apiService receives these
        // values by position.
        apiRequestParams["upazila_id"] = thanaID
        apiRequestParams["union_id"] = wardID
        apiRequestParams["area"] = area
        apiRequestParams["post_office"] = postOffice
        apiRequestParams["is_mail_address"] = isMailAddress
        //endregion

        //region expatMailAddressInfo
        if (isMailAddress.equals("no", true)) {
            apiRequestParams["mail_address"] = mailStreet!!
            apiRequestParams["mail_division_id"] = mailDivisionID!!
            apiRequestParams["mail_district_id"] = mailDistrictID!!
            apiRequestParams["mail_upazila_id"] = mailUpazilaID!!
            apiRequestParams["mail_union_id"] = mailUnionID!!
            apiRequestParams["mail_area"] = mailArea!!
            apiRequestParams["mail_post_office"] = mailPostOffice!!
        }
        //endregion

        val authCode =
            GenerateAuthorizationCode.generate(apiRequestParams)
        Log.d(
            "ApiTesting",
            "fcmToken: " + deviceKey + " userID: " + userID
                    + " email: " + email + " street: " + street + " divisionID: " + divisionID
                    + " districtID: " + districtID + " thanaID: " + thanaID + " wardID: " + wardID
                    + " area: " + area + " postOffice: " + postOffice + "      "
                    + "is_mail_address: " + isMailAddress
                    + " presentStreet: " + mailStreet
                    + " presentDivisionID: " + mailDivisionID
                    + " presentDistrictID: " + mailDistrictID
                    + " presentThanaID: " + mailUpazilaID
                    + " presentWardID: " + mailUnionID
                    + " presentArea: " + mailArea
                    + " presentPostOffice: " + mailPostOffice
        )
        // The seven mail values are handed to apiService in every case, even when they were kept
        // out of the map, so with an isMailAddress other than "no" they may go out as null.
        return RetrofitClient.apiService
            .executeExpatContactInfoUpdateRequest(
                lan,
                true,
                authCode,
                "1",
                deviceKey, deviceID,
                sessionKey, userID,
                mobileNo, email,
                street, divisionID, districtID, thanaID, wardID, area, postOffice,
                isMailAddress, mailStreet, mailDivisionID, mailDistrictID, mailUpazilaID,
                mailUnionID, mailArea, mailPostOffice
            )
    }

    /**
     * Fetches the saved education entries with the five base fields.
     */
    fun requestExpatEducationInfo(
        lan: String,
        deviceKey: String, deviceID: String, sessionKey: String,
        userID: String
    ): Observable<Any> {
        val apiRequestParams = HashMap<String, String>()
        apiRequestParams["device_type"] = "1"
        apiRequestParams["device_key"] = deviceKey
        apiRequestParams["device_id"] = deviceID
        apiRequestParams["session_key"] = sessionKey
        apiRequestParams["user_id"] = userID

        val authCode =
            GenerateAuthorizationCode.generate(apiRequestParams)
        Log.d(
            "ApiTesting",
            "fcmToken: " + deviceKey + " userID: " + userID
        )
        return RetrofitClient.apiService
            .executeExpatEducationInfoGetRequest(
                lan,
                true,
                authCode,
                "1",
                deviceKey, deviceID,
                sessionKey, userID
            )
    }

    /**
     * Serializes the whole list to JSON text with Gson and stores it under the education key, so
     * the auth code covers the list as one string. The request itself carries an AddExpatEducation
     * built from the same list rather than that string.
     */
    fun requestExpatEducationInfoUpdate(
        lan: String,
        deviceKey: String, deviceID: String, sessionKey: String,
        userID: String, educationList: List<Education>
    ): Observable<Any> {
        val apiRequestParams = HashMap<String, String>()
        apiRequestParams["device_type"] = "1"
        apiRequestParams["device_key"] = deviceKey
        apiRequestParams["device_id"] = deviceID
        apiRequestParams["session_key"] = sessionKey
        apiRequestParams["user_id"] = userID

        val gson = Gson()
        val educationJSON = gson.toJson(educationList)
        apiRequestParams["education"] = educationJSON
        // userID.toInt() throws NumberFormatException unless the id is a plain decimal integer.
        // For example, "42" becomes 42, but "abc" or "" fails here before any request is made.
        val education =
            AddExpatEducation(educationList, userID.toInt())


        val authCode =
            GenerateAuthorizationCode.generate(apiRequestParams)
        Log.d(
            "ApiTesting",
            "fcmToken: " + deviceKey + " userID: " + userID
                    + " EducationList: " + gson.toJson(educationList)
        )
        // The AddExpatEducation object takes the place of separate education fields as the last
        // argument.
        return RetrofitClient.apiService
            .executeExpatEducationInfoUpdateRequest(
                lan,
                true,
                authCode,
                "1",
                deviceKey, deviceID,
                sessionKey, userID, education
            )
    }

    /**
     * Fetches the saved language entries with the five base fields.
     */
    fun requestExpatLanguageInfo(
        lan: String,
        deviceKey: String, deviceID: String, sessionKey: String,
        userID: String
    ): Observable<Any> {
        val apiRequestParams = HashMap<String, String>()
        apiRequestParams["device_type"] = "1"
        apiRequestParams["device_key"] = deviceKey
        apiRequestParams["device_id"] = deviceID
        apiRequestParams["session_key"] = sessionKey
        apiRequestParams["user_id"] = userID

        val authCode =
            GenerateAuthorizationCode.generate(apiRequestParams)
        Log.d(
            "ApiTesting",
            "fcmToken: " + deviceKey + " userID: " + userID
        )
        return RetrofitClient.apiService
            .executeExpatLanguageInfoGetRequest(
                lan,
                true,
                authCode,
                "1",
                deviceKey, deviceID,
                sessionKey, userID
            )
    }

    /**
     * Works like requestExpatEducationInfoUpdate: the list's JSON text goes into the map under
     * language for the auth code, and an AddExpatLanguage wrapper of the same list is what gets
     * sent.
     */
    fun requestExpatLanguageInfoUpdate(
        lan: String,
        deviceKey: String, deviceID: String, sessionKey: String,
        userID: String, languageList: List<Language>
    ): Observable<Any> {
        val apiRequestParams = HashMap<String, String>()
        apiRequestParams["device_type"] = "1"
        apiRequestParams["device_key"] = deviceKey
        apiRequestParams["device_id"] = deviceID
        apiRequestParams["session_key"] = sessionKey
        apiRequestParams["user_id"] = userID

        val gson = Gson()
        val languageJSON = gson.toJson(languageList)
        apiRequestParams["language"] = languageJSON
        // Same integer conversion as for education, so a userID that is not numeric fails here
        // with NumberFormatException before the request is built.
        val language = AddExpatLanguage(languageList, userID.toInt())

        val authCode =
            GenerateAuthorizationCode.generate(apiRequestParams)
        Log.d(
            "ApiTesting",
            "fcmToken: " + deviceKey + " userID: " + userID
                    + " LanguageList: " + gson.toJson(languageList)
        )
        // The language object is passed last, after the base fields, in the order the apiService
        // signature expects.
        return RetrofitClient.apiService
            .executeExpatLanguageInfoUpdateRequest(
                lan,
                true,
                authCode,
                "1",
                deviceKey, deviceID,
                sessionKey, userID, language
            )
    }
}
