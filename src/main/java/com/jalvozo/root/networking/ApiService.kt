/*
 * Declares the HTTP endpoints the app calls, and Retrofit builds a working client from these
 * annotations at runtime; the interface holds no state of its own. Most paths begin with a {lan}
 * segment filled from the first argument. Most calls repeat the same identity set: an
 * Authorization header plus device_type, device_key, device_id, session_key and user_id, usually
 * as query parameters. Most calls return RxJava Observable<Any>, so the caller must map the
 * untyped converter output, while the three paged list calls are suspend functions returning typed
 * Response wrappers. Writes send their data as url-encoded form fields, multipart parts, or a body
 * object serialized by the configured converter.
 */
package com.jalvozo.root.networking

import com.jalvozo.root.data.agency_data.AgencyListResponse
import com.jalvozo.root.data.agency_data.favorite_agency.FavAgencyData
import com.jalvozo.root.data.bulletins.BulletinListResponse
import com.jalvozo.root.data.demo_office.favorite_demo_office.FavDemoOfficeData
import com.jalvozo.root.data.expat_education.AddExpatEducation
import com.jalvozo.root.data.expat_language.AddExpatLanguage
import com.jalvozo.root.data.medical_centre.favorite_medical_center.FavMedicalCenterData
import com.jalvozo.root.data.passport_office.favorite_passport_office.FavPassportOfficeData
import com.jalvozo.root.data.submit_desired_country.SelectedCountriesData
import com.jalvozo.root.data.submit_desired_job.SelectedJobsData
import com.jalvozo.root.data.training_centre.favorite_training_center.FavTrainingCenterData
import com.jalvozo.root.data.training_centre.TrainingCentreListResponse

import io.reactivex.Observable

import java.util.HashMap

import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap
import retrofit2.http.Url

/**
 * Retrofit reads only the annotations to build each request, so renaming a Kotlin parameter is
 * harmless. Changing an annotation string changes the key or path the server receives, and each
 * declaration lists its parameters on its own, so a change to the shared identity set must be
 * repeated in every method.
 */
interface ApiService {

    /**
     * The whole data map is serialized into the request body by the configured converter, while
     * language, api_test and Authorization go in the path, the query string and a header.
     */
    @POST("{lan}/location?")
    fun executeNearbyMapLocation(
        @Path("lan") language: String,
        @Query("api_test") apiTest: Boolean,
        @Header("Authorization") options: String,
        @Body data: HashMap<String, String?>
    ): Observable<Any>

    /**
     * Shares the devision_list path with executeDivisionListRequest, but takes its query
     * parameters from an arbitrary map instead of fixed arguments. Retrofit rejects a null key or
     * value in a QueryMap while building the call, so callers must drop null entries even though
     * the map's value type is String?.
     */
    @GET("{lan}/address/devision_list?")
    fun executeMapSearchParameter(
        @Path("lan") language: String,
        @Query("api_test") apiTest: Boolean,
        @Header("Authorization") options: String,
        @QueryMap data: HashMap<String, String?>
    ): Observable<Any>

    /**
     * Any extra filters come from the data map, each entry becoming a query parameter, under the
     * same no-null rule that applies to executeMapSearchParameter.
     */
    @GET("{lan}/home/get_document?api_test=true")
    fun executeWalletDocuments(
        @Path("lan") language: String,
        @Query("api_test") apiTest: Boolean,
        @Header("Authorization") options: String,
        @QueryMap data: HashMap<String, String?>
    ): Observable<Any>

    /**
     * Uploads one wallet document as multipart form data, so the caller must wrap each text value
     * in a RequestBody first. The authorization value travels here as a form part named
     * Authorization, not as a header. When documentType, id or userImage is null, Retrofit leaves
     * that part out. The image part has no name in its annotation, so the MultipartBody.Part must
     * carry its own name and filename.
     */
    @Multipart
    @POST("{lan}/home/update_document?api_test=true")
    fun addWalletDocument(
        @Path("lan") language: String,
        @Query("api_test") apiTest: Boolean,
        @Part("Authorization") options: RequestBody,
        @Part("device_type") deviceType: RequestBody,
        @Part("device_key") deviceKey: RequestBody,
        @Part("device_id") deviceId: RequestBody,
        @Part("session_key") sessionKey: RequestBody,
        @Part("user_id") userId: RequestBody,
        @Part("document_type") documentType: RequestBody?,
        @Part("id") id: RequestBody?,
        @Part("document_name") name: RequestBody,
        @Part userImage: MultipartBody.Part?
    ): Observable<Any>

    /**
     * Form encoding covers only the password, which goes in the request body. The user name and
     * device values are query parameters and so appear in the URL. Unlike most calls, no api_test,
     * session_key or user_id is sent.
     */
    @FormUrlEncoded
    @POST("{lan}/login")
    fun executeLoginRequest(
        @Path("lan") language: String,
        @Header("Authorization") options: String,
        @Query("device_type") deviceType: String,
        @Query("device_key") deviceKey: String,
        @Query("device_id") deviceId: String,
        @Query("username") userName: String,
        @Field("password") password: String
    ): Observable<Any>

    /**
     * Apart from language and Authorization, every value comes from mapList, each entry becoming a
     * query parameter. The caller therefore chooses the key names the server sees, and none are
     * fixed in this declaration.
     */
    @POST("{lan}/social_login")
    fun executeSocialLoginRequest(
        @Path("lan") language: String,
        @Header("Authorization") options: String,
        @QueryMap mapList: Map<String, String>
    ): Observable<Any>

    /**
     * Reads the emergency contact list with just the identity set. Like the other lookup reads
     * below, it returns untyped data that the caller must map into its own model.
     */
    @GET("{lan}/emergency_contact?")
    fun executeEmergencyContactListRequest(
        @Path("lan") language: String,
        @Query("api_test") apiTest: Boolean,
        @Header("Authorization") options: String,
        @Query("device_type") deviceType: String,
        @Query("device_key") deviceKey: String,
        @Query("device_id") deviceId: String,
        @Query("session_key") sessionKey: String,
        @Query("user_id") userId: String
    ): Observable<Any>

    /**
     * No parent division or other filter is declared, so requests differ only by language,
     * api_test and the identity values.
     */
    @GET("{lan}/address/district_list?")
    fun executeDistrictListRequest(
        @Path("lan") language: String,
        @Query("api_test") apiTest: Boolean,
        @Header("Authorization") options: String,
        @Query("device_type") deviceType: String,
        @Query("device_key") deviceKey: String,
        @Query("device_id") deviceId: String,
        @Query("session_key") sessionKey: String,
        @Query("user_id") userId: String
    ): Observable<Any>

    /**
     * Has the same parameter shape as the institute, board and level lookups under the education
     * path, and differs from them only in the final path segment.
     */
    @GET("{lan}/education/education_subject?")
    fun executeEducationSubjectListRequest(
        @Path("lan") language: String,
        @Query("api_test") apiTest: Boolean,
        @Header("Authorization") options: String,
        @Query("device_type") deviceType: String,
        @Query("device_key") deviceKey: String,
        @Query("device_id") deviceId: String,
        @Query("session_key") sessionKey: String,
        @Query("user_id") userId: String
    ): Observable<Any>

    /**
     * Reads the institute lookup list; the response is untyped, and the caller decides how to
     * parse it.
     */
    @GET("{lan}/education/education_institute?")
    fun executeEducationInstituteListRequest(
        @Path("lan") language: String,
        @Query("api_test") apiTest: Boolean,
        @Header("Authorization") options: String,
        @Query("device_type") deviceType: String,
        @Query("device_key") deviceKey: String,
        @Query("device_id") deviceId: String,
        @Query("session_key") sessionKey: String,
        @Query("user_id") userId: String
    ): Observable<Any>

    /**
     * Reads the board lookup list; it takes no filter, only language, api_test and identity.
     */
    @GET("{lan}/education/education_board?")
    fun executeEducationBoardListRequest(
        @Path("lan") language: String,
        @Query("api_test") apiTest: Boolean,
        @Header("Authorization") options: String,
        @Query("device_type") deviceType: String,
        @Query("device_key") deviceKey: String,
        @Query("device_id") deviceId: String,
        @Query("session_key") sessionKey: String,
        @Query("user_id") userId: String
    ): Observable<Any>

    /**
     * Reads the religion list. The id chosen from this list is what
     * executeExpatPersonalInfoUpdateRequest later sends as religion_id.
     */
    @GET("{lan}/religion/list?")
    fun executeReligionListRequest(
        @Path("lan") language: String,
        @Query("api_test") apiTest: Boolean,
        @Header("Authorization") options: String,
        @Query("device_type") deviceType: String,
        @Query("device_key") deviceKey: String,
        @Query("device_id") deviceId: String,
        @Query("session_key") sessionKey: String,
        @Query("user_id") userId: String
    ): Observable<Any>

    /**
     * Reads gender options. A selected value is later sent as the gender query parameter of
     * executeGenderAndEducationUpdateRequest.
     */
    @GET("{lan}/expat/gender?")
    fun executeGenderListRequest(
        @Path("lan") language: String,
        @Query("api_test") apiTest: Boolean,
        @Header("Authorization") options: String,
        @Query("device_type") deviceType: String,
        @Query("device_key") deviceKey: String,
        @Query("device_id") deviceId: String,
        @Query("session_key") sessionKey: String,
        @Query("user_id") userId: String
    ): Observable<Any>

    /**
     * Reads marital status options, which pair with the marital_status form field of
     * executeExpatFamilyInfoUpdateRequest.
     */
    @GET("{lan}/expat/maritial_status?")
    fun executeMaritalStatusListRequest(
        @Path("lan") language: String,
        @Query("api_test") apiTest: Boolean,
        @Header("Authorization") options: String,
        @Query("device_type") deviceType: String,
        @Query("device_key") deviceKey: String,
        @Query("device_id") deviceId: String,
        @Query("session_key") sessionKey: String,
        @Query("user_id") userId: String
    ): Observable<Any>


    /**
     * The method name says degree, but the path it calls is education_level. Its values match the
     * education_level parameter that executeGenderAndEducationUpdateRequest sends.
     */
    @GET("{lan}/education/education_level?")
    fun executeEducationDegreeListRequest(
        @Path("lan") language: String,
        @Query("api_test") apiTest: Boolean,
        @Header("Authorization") options: String,
        @Query("device_type") deviceType: String,
        @Query("device_key") deviceKey: String,
        @Query("device_id") deviceId: String,
        @Query("session_key") sessionKey: String,
        @Query("user_id") userId: String
    ): Observable<Any>

    /**
     * Despite performing an update, this is a GET that carries no bulletin id or status value,
     * only the identity set, so the server has only the user and session to act on.
     */
    @GET("{lan}/bulletins/update_bulletin_status?")
    fun executeBulletinStatusUpdateRequest(
        @Path("lan") language: String,
        @Query("api_test") apiTest: Boolean,
        @Header("Authorization") options: String,
        @Query("device_type") deviceType: String,
        @Query("device_key") deviceKey: String,
        @Query("device_id") deviceId: String,
        @Query("session_key") sessionKey: String,
        @Query("user_id") userId: String
    ): Observable<Any>

    /**
     * A suspend call returning Response<BulletinListResponse>. A non-2xx status comes back as an
     * unsuccessful Response instead of an exception, while network failures still throw into the
     * calling coroutine. A null searchKey omits the text parameter, and limit and page are sent
     * unchanged on every call.
     */
    @GET("{lan}/bulletins/get_bulletins?")
    suspend fun executeBulletinsListRequest(
        @Path("lan") lan: String,
        @Query("api_test") showAuth: Boolean,
        @Header("Authorization") authorization: String,
        @Query("device_type") deviceType: String,
        @Query("device_key") deviceKey: String,
        @Query("device_id") deviceID: String,
        @Query("session_key") sessionKey: String,
        @Query("user_id") userID: String,
        @Query("text") searchKey: String?,
        @Query("limit") limit: Int,
        @Query("page") page: Int
    ): Response<BulletinListResponse>

    /**
     * Reads the list of languages. An entry picked from it is part of the AddExpatLanguage body
     * that executeExpatLanguageInfoUpdateRequest posts.
     */
    @GET("{lan}/language/languages?")
    fun executeLanguageListRequest(
        @Path("lan") language: String,
        @Query("api_test") apiTest: Boolean,
        @Header("Authorization") options: String,
        @Query("device_type") deviceType: String,
        @Query("device_key") deviceKey: String,
        @Query("device_id") deviceId: String,
        @Query("session_key") sessionKey: String,
        @Query("user_id") userId: String
    ): Observable<Any>

    /**
     * Reads the skill level options for languages, using the same identity-only parameter shape as
     * the language list.
     */
    @GET("{lan}/language/lang_skill_list?")
    fun executeLanguageSkillLevelListRequest(
        @Path("lan") language: String,
        @Query("api_test") apiTest: Boolean,
        @Header("Authorization") options: String,
        @Query("device_type") deviceType: String,
        @Query("device_key") deviceKey: String,
        @Query("device_id") deviceId: String,
        @Query("session_key") sessionKey: String,
        @Query("user_id") userId: String
    ): Observable<Any>


    /**
     * Reads the address lookup at the upazila level. No parent district id is declared, so the
     * response depends only on language and identity.
     */
    @GET("{lan}/address/upazila_list?")
    fun executeUpazilaListRequest(
        @Path("lan") language: String,
        @Query("api_test") apiTest: Boolean,
        @Header("Authorization") options: String,
        @Query("device_type") deviceType: String,
        @Query("device_key") deviceKey: String,
        @Query("device_id") deviceId: String,
        @Query("session_key") sessionKey: String,
        @Query("user_id") userId: String
    ): Observable<Any>


    /**
     * Reads the address lookup at the union level, again with no parent id parameter.
     */
    @GET("{lan}/address/union_list?")
    fun executeUnionListRequest(
        @Path("lan") language: String,
        @Query("api_test") apiTest: Boolean,
        @Header("Authorization") options: String,
        @Query("device_type") deviceType: String,
        @Query("device_key") deviceKey: String,
        @Query("device_id") deviceId: String,
        @Query("session_key") sessionKey: String,
        @Query("user_id") userId: String
    ): Observable<Any>


    /**
     * Sends only device_type and device_key besides language, api_test and Authorization. It
     * therefore needs no device_id, session_key or user_id.
     */
    @GET("{lan}/registration/onboarding")
    fun executeOnBoardingItemsRequest(
        @Path("lan") language: String,
        @Query("api_test") apiTest: Boolean,
        @Header("Authorization") options: String,
        @Query("device_type") deviceType: String,
        @Query("device_key") deviceKey: String
    ): Observable<Any>

    /**
     * Here api_test is bound to a parameter named isDebug; the key on the wire is still api_test.
     * The same path and parameters appear again in executeFeesAndRegulationsRequest.
     */
    @GET("{lan}/home/agency_fees_regulation?")
    fun executeAgencyRegulationsRequest(
        @Path("lan") language: String,
        @Query("api_test") isDebug: Boolean,
        @Header("Authorization") options: String,
        @Query("device_type") deviceType: String,
        @Query("device_key") deviceKey: String,
        @Query("device_id") deviceId: String,
        @Query("session_key") sessionKey: String,
        @Query("user_id") userId: String
    ): Observable<Any>

    /**
     * Reads the stored document details. The matching write is the multipart
     * executeExpatDocumentsInfoUpdateRequest on update_document_info.
     */
    @GET("{lan}/expat/get_document_info?")
    fun executeExpatDocumentsInfoGetRequest(
        @Path("lan") language: String,
        @Query("api_test") apiTest: Boolean,
        @Header("Authorization") options: String,
        @Query("device_type") deviceType: String,
        @Query("device_key") deviceKey: String,
        @Query("device_id") deviceId: String,
        @Query("session_key") sessionKey: String,
        @Query("user_id") userId: String
    ): Observable<Any>

    /**
     * Reads personal details. The form-encoded executeExpatPersonalInfoUpdateRequest on
     * update_personal_info writes them back.
     */
    @GET("{lan}/expat/get_personal_info?")
    fun executeExpatPersonalInfoGetRequest(
        @Path("lan") language: String,
        @Query("api_test") apiTest: Boolean,
        @Header("Authorization") options: String,
        @Query("device_type") deviceType: String,
        @Query("device_key") deviceKey: String,
        @Query("device_id") deviceId: String,
        @Query("session_key") sessionKey: String,
        @Query("user_id") userId: String
    ): Observable<Any>

    /**
     * Reads contact and address details from address/get. The matching write posts to address/add
     * through executeExpatContactInfoUpdateRequest.
     */
    @GET("{lan}/address/get?")
    fun executeExpatContactInfoGetRequest(
        @Path("lan") language: String,
        @Query("api_test") apiTest: Boolean,
        @Header("Authorization") options: String,
        @Query("device_type") deviceType: String,
        @Query("device_key") deviceKey: String,
        @Query("device_id") deviceId: String,
        @Query("session_key") sessionKey: String,
        @Query("user_id") userId: String
    ): Observable<Any>

    /**
     * Reads education records from education/get; executeExpatEducationInfoUpdateRequest adds them
     * through education/add with a JSON-style body.
     */
    @GET("{lan}/education/get?")
    fun executeExpatEducationInfoGetRequest(
        @Path("lan") language: String,
        @Query("api_test") apiTest: Boolean,
        @Header("Authorization") options: String,
        @Query("device_type") deviceType: String,
        @Query("device_key") deviceKey: String,
        @Query("device_id") deviceId: String,
        @Query("session_key") sessionKey: String,
        @Query("user_id") userId: String
    ): Observable<Any>

    /**
     * Reads language records from language/get, the counterpart of the body-based
     * executeExpatLanguageInfoUpdateRequest.
     */
    @GET("{lan}/language/get?")
    fun executeExpatLanguageInfoGetRequest(
        @Path("lan") language: String,
        @Query("api_test") apiTest: Boolean,
        @Header("Authorization") options: String,
        @Query("device_type") deviceType: String,
        @Query("device_key") deviceKey: String,
        @Query("device_id") deviceId: String,
        @Query("session_key") sessionKey: String,
        @Query("user_id") userId: String
    ): Observable<Any>

    /**
     * Reads family details. The write counterpart is the form-encoded
     * executeExpatFamilyInfoUpdateRequest.
     */
    @GET("{lan}/expat/get_family_info?")
    fun executeExpatFamilyInfoGetRequest(
        @Path("lan") language: String,
        @Query("api_test") apiTest: Boolean,
        @Header("Authorization") options: String,
        @Query("device_type") deviceType: String,
        @Query("device_key") deviceKey: String,
        @Query("device_id") deviceId: String,
        @Query("session_key") sessionKey: String,
        @Query("user_id") userId: String
    ): Observable<Any>

    /**
     * Calls the same devision_list path as executeMapSearchParameter, but with fixed identity
     * arguments instead of a query map, so only the declared keys are sent.
     */
    @GET("{lan}/address/devision_list?")
    fun executeDivisionListRequest(
        @Path("lan") language: String,
        @Query("api_test") isDebug: Boolean,
        @Header("Authorization") options: String,
        @Query("device_type") deviceType: String,
        @Query("device_key") deviceKey: String,
        @Query("device_id") deviceId: String,
        @Query("session_key") sessionKey: String,
        @Query("user_id") userId: String
    ): Observable<Any>

    /**
     * A paged suspend call, like the bulletin list: HTTP errors arrive as unsuccessful Responses
     * rather than exceptions. A null searchKey drops text from the query. The api_test flag is
     * bound to a parameter named showAuth, but the key on the wire stays api_test.
     */
    @GET("{lan}/recruitment/list1?")
    suspend fun executeAgencyListRequest(
        @Path("lan") lan: String,
        @Query("api_test") showAuth: Boolean,
        @Header("Authorization") authorization: String,
        @Query("device_type") deviceType: String,
        @Query("device_key") deviceKey: String,
        @Query("device_id") deviceID: String,
        @Query("session_key") sessionKey: String,
        @Query("user_id") userID: String,
        @Query("text") searchKey: String?,
        @Query("limit") limit: Int,
        @Query("page") page: Int
    ): Response<AgencyListResponse>

    /**
     * The path points at fav_training_center and the result is parsed as
     * TrainingCentreListResponse. Paging and search work as in executeAgencyListRequest, with
     * limit and page always sent.
     */
    @GET("{lan}/home/fav_training_center?")
    suspend fun executeTrainingCenterListRequest(
        @Path("lan") lan: String,
        @Query("api_test") showAuth: Boolean,
        @Header("Authorization") authorization: String,
        @Query("device_type") deviceType: String,
        @Query("device_key") deviceKey: String,
        @Query("device_id") deviceID: String,
        @Query("session_key") sessionKey: String,
        @Query("user_id") userID: String,
        @Query("text") searchKey: String?,
        @Query("limit") limit: Int,
        @Query("page") page: Int
    ): Response<TrainingCentreListResponse>

    /**
     * Reads FAQ entries under the destination_reporting path, using the same identity-only
     * parameter set.
     */
    @GET("{lan}/destination_reporting/faq?")
    fun executeFaqListRequest(
        @Path("lan") language: String,
        @Query("api_test") isDebug: Boolean,
        @Header("Authorization") options: String,
        @Query("device_type") deviceType: String,
        @Query("device_key") deviceKey: String,
        @Query("device_id") deviceId: String,
        @Query("session_key") sessionKey: String,
        @Query("user_id") userId: String
    ): Observable<Any>

    /**
     * Reads homepage status from homepage_feat_stat. This is a different path from the
     * homepage_bmet_stat one that executeApplicationStepStatusRequest calls.
     */
    @GET("{lan}/home/homepage_feat_stat?")
    fun executeTaskStatusListRequest(
        @Path("lan") language: String,
        @Query("api_test") isDebug: Boolean,
        @Header("Authorization") options: String,
        @Query("device_type") deviceType: String,
        @Query("device_key") deviceKey: String,
        @Query("device_id") deviceId: String,
        @Query("session_key") sessionKey: String,
        @Query("user_id") userId: String
    ): Observable<Any>

    /**
     * Reads from desired_country/initial_countries, a different path from the desired_country read
     * in executeDesiredCountryListRequest.
     */
    @GET("{lan}/desired_country/initial_countries?")
    fun executeAllCountryListRequest(
        @Path("lan") language: String,
        @Query("api_test") isDebug: Boolean,
        @Header("Authorization") options: String,
        @Query("device_type") deviceType: String,
        @Query("device_key") deviceKey: String,
        @Query("device_id") deviceId: String,
        @Query("session_key") sessionKey: String,
        @Query("user_id") userId: String
    ): Observable<Any>

    @GET
    fun executeMedicalCenterListRequest(
        @Url url: String,
        @Query("api_test") isDebug: Boolean,
        @Header("Authorization") options: String,
        @Query("device_type") deviceType: String,
        @Query("device_key") deviceKey: String,
        @Query("device_id") deviceId: String,
        @Query("session_key") sessionKey: String,
        @Query("user_id") userId: String,
        @Query("test_id") testId: String?
    ): Observable<Any>

    /**
     * The address comes entirely from url, so one declaration serves any list endpoint the caller
     * names. A null searchKey omits text, while limit is a non-null Int and is therefore always
     * sent.
     */
    @GET
    fun executeCommonItemListRequest(
        @Url url: String,
        @Query("api_test") isDebug: Boolean,
        @Header("Authorization") options: String,
        @Query("device_type") deviceType: String,
        @Query("device_key") deviceKey: String,
        @Query("device_id") deviceId: String,
        @Query("session_key") sessionKey: String,
        @Query("user_id") userId: String,
        @Query("text") searchKey: String?,
        @Query("limit") requestLimit: Int
    ): Observable<Any>

    /**
     * Reads the step status from homepage_bmet_stat with the standard identity set and returns it
     * untyped.
     */
    @GET("{lan}/home/homepage_bmet_stat?")
    fun executeApplicationStepStatusRequest(
        @Path("lan") language: String,
        @Query("api_test") isDebug: Boolean,
        @Header("Authorization") options: String,
        @Query("device_type") deviceType: String,
        @Query("device_key") deviceKey: String,
        @Query("device_id") deviceId: String,
        @Query("session_key") sessionKey: String,
        @Query("user_id") userId: String
    ): Observable<Any>

    /**
     * Reads the user's desired jobs. The write counterpart is executeSelectedJobsSubmissionRequest
     * on desired_job/add.
     */
    @GET("{lan}/desired_job?")
    fun executeDesiredJobListRequest(
        @Path("lan") language: String,
        @Query("api_test") isDebug: Boolean,
        @Header("Authorization") options: String,
        @Query("device_type") deviceType: String,
        @Query("device_key") deviceKey: String,
        @Query("device_id") deviceId: String,
        @Query("session_key") sessionKey: String,
        @Query("user_id") userId: String
    ): Observable<Any>

    /**
     * Reads the user's desired countries. The write counterpart is
     * executeSelectedCountriesSubmissionRequest on desired_country/add.
     */
    @GET("{lan}/desired_country?")
    fun executeDesiredCountryListRequest(
        @Path("lan") language: String,
        @Query("api_test") isDebug: Boolean,
        @Header("Authorization") options: String,
        @Query("device_type") deviceType: String,
        @Query("device_key") deviceKey: String,
        @Query("device_id") deviceId: String,
        @Query("session_key") sessionKey: String,
        @Query("user_id") userId: String
    ): Observable<Any>

    /**
     * Reads the user's skill and country selection from the profile path, with identity only.
     */
    @GET("{lan}/profile/get_user_skill_country?")
    fun executeSelectedSkillsCountriesRequest(
        @Path("lan") language: String,
        @Query("api_test") isDebug: Boolean,
        @Header("Authorization") options: String,
        @Query("device_type") deviceType: String,
        @Query("device_key") deviceKey: String,
        @Query("device_id") deviceId: String,
        @Query("session_key") sessionKey: String,
        @Query("user_id") userId: String
    ): Observable<Any>

    /**
     * Reads the user's profile details, which the two multipart calls on the profile path can
     * update.
     */
    @GET("{lan}/profile/get_user_details?")
    fun executeUserDetailsRequest(
        @Path("lan") language: String,
        @Query("api_test") isDebug: Boolean,
        @Header("Authorization") options: String,
        @Query("device_type") deviceType: String,
        @Query("device_key") deviceKey: String,
        @Query("device_id") deviceId: String,
        @Query("session_key") sessionKey: String,
        @Query("user_id") userId: String
    ): Observable<Any>

    /**
     * Unlike the other identity-only GETs, this adds a type query parameter. The Int is sent as
     * its decimal text, and its meaning is defined by the server.
     */
    @GET("{lan}/notification/update_push_status?")
    fun executeNotificationCounterStatusUpdateRequest(
        @Path("lan") language: String,
        @Query("api_test") isDebug: Boolean,
        @Header("Authorization") options: String,
        @Query("device_type") deviceType: String,
        @Query("device_key") deviceKey: String,
        @Query("device_id") deviceId: String,
        @Query("session_key") sessionKey: String,
        @Query("user_id") userId: String,
        @Query("type") notificationCounterTypeId: Int
    ): Observable<Any>


    /**
     * Starts registration through send_otp. Only the password is a form field in the body;
     * username and full_name ride in the query string, and no session values are sent.
     */
    @FormUrlEncoded
    @POST("{lan}/registration/send_otp")
    fun executeRegistrationRequest(
        @Path("lan") language: String,
        @Header("Authorization") options: String,
        @Query("device_type") deviceType: String,
        @Query("device_key") deviceKey: String,
        @Query("username") userName: String,
        @Query("full_name") fullName: String,
        @Field("password") password: String
    ): Observable<Any>

    /**
     * POSTs with only path, header and query values. No body, field or part is declared, so the
     * user name is sent in the URL.
     */
    @POST("{lan}/forgot_password/send_otp")
    fun executeOtpSendRequestToResetPassword(
        @Path("lan") language: String,
        @Header("Authorization") options: String,
        @Query("device_type") deviceType: String,
        @Query("device_key") deviceKey: String,
        @Query("username") userName: String
    ): Observable<Any>

    /**
     * The order of the Kotlin parameters does not affect the request. Retrofit puts password in
     * the form body and user_id, username and otp in the query string.
     */
    @FormUrlEncoded
    @POST("{lan}/forgot_password/submit_otp_and_password")
    fun executeSetNewPasswordRequest(
        @Path("lan") language: String,
        @Header("Authorization") options: String,
        @Query("device_type") deviceType: String,
        @Query("device_key") deviceKey: String,
        @Query("user_id") userId: String,
        @Field("password") password: String,
        @Query("username") userName: String,
        @Query("otp") otp: String

    ): Observable<Any>
    /**
     * The address comes from url, so the caller picks which verification endpoint receives the
     * otp. A null deviceId leaves device_id out, while every other value is always sent as a query
     * parameter.
     */
    @POST
    fun executeOtpVerificationRequest(
        @Url url: String,
        @Header("Authorization") options: String,
        @Query("device_type") deviceType: String,
        @Query("device_key") deviceKey: String,
        @Query("username") userName: String,
        @Query("device_id") deviceId: String?,
        @Query("user_id") userId: String,
        @Query("otp") otp: String
    ): Observable<Any>

    /**
     * The address comes from url, as in executeOtpVerificationRequest. The call sends only device
     * values, user_id and username, with no otp.
     */
    @POST
    fun executeResendOtpRequest(
        @Url url: String,
        @Header("Authorization") options: String,
        @Query("device_type") deviceType: String,
        @Query("device_key") deviceKey: String,
        @Query("user_id") userId: String,
        @Query("username") userName: String
    ): Observable<Any>


    /**
     * Sends gender, education_level, passport_number and worked_abroad_before as query parameters
     * to update_age_gender. A null passportNumber drops that key, and the other values are
     * non-null and always present.
     */
    @POST("{lan}/expat/update_age_gender?")
    fun executeGenderAndEducationUpdateRequest(
        @Path("lan") language: String,
        @Query("api_test") apiTest: Boolean,
        @Header("Authorization") options: String,
        @Query("device_type") deviceType: String,
        @Query("device_key") deviceKey: String,
        @Query("device_id") deviceId: String,
        @Query("session_key") sessionKey: String,
        @Query("user_id") userId: String,
        @Query("gender") gender: String,
        @Query("education_level") educationLevel: String,
        @Query("passport_number") passportNumber: String?,
        @Query("worked_abroad_before") isAbroadWorkingExperienceExist: String
    ): Observable<Any>

    /**
     * Unlike the GET calls, the identity set goes in the form body here, so it stays out of the
     * URL. Every field is non-null, so each key is sent on every call, next to the birth, religion
     * and body measurement fields.
     */
    @FormUrlEncoded
    @POST("{lan}/expat/update_personal_info?")
    fun executeExpatPersonalInfoUpdateRequest(
        @Path("lan") language: String,
        @Query("api_test") apiTest: Boolean,
        @Header("Authorization") options: String,
        @Field("device_type") deviceType: String,
        @Field("device_key") deviceKey: String,
        @Field("device_id") deviceId: String,
        @Field("session_key") sessionKey: String,
        @Field("user_id") userId: String,
        @Field("birth_place") birthPlace: String,
        @Field("birth_country_id") birthCountryId: String,
        @Field("religion_id") religionId: String,
        @Field("date_of_birth") dateOfBirth: String,
        @Field("weight") weight: String,
        @Field("height") height: String,
    ): Observable<Any>

    /**
     * Authorization stays a header here, unlike the other two multipart uploads. Both image parts
     * are optional and are left out when null, so the text fields can be sent without any file.
     * Each image part must carry its own name, because the annotations give none.
     */
    @Multipart
    @POST("{lan}/expat/update_document_info?")
    fun executeExpatDocumentsInfoUpdateRequest(
        @Path("lan") language: String,
        @Query("api_test") apiTest: Boolean,
        @Header("Authorization") options: String,
        @Part("device_type") deviceType: RequestBody,
        @Part("device_key") deviceKey: RequestBody,
        @Part("device_id") deviceId: RequestBody,
        @Part("session_key") sessionKey: RequestBody,
        @Part("user_id") userId: RequestBody,
        @Part("nid") nationalId: RequestBody,
        @Part("nationality") nationality: RequestBody,
        @Part("passport_number") passportNumber: RequestBody,
        @Part("passport_issue_date") passportIssueDate: RequestBody,
        @Part("passport_expiry_date") passportExpireDate: RequestBody,
        @Part nationalIdImage: MultipartBody.Part?,
        @Part passportImage: MultipartBody.Part?
    ): Observable<Any>

    /**
     * All children travel in the single child_names field, as one string the caller builds. The
     * other family values are separate non-null fields, sent together with the identity set in the
     * form body.
     */
    @FormUrlEncoded
    @POST("{lan}/expat/update_family_info?")
    fun executeExpatFamilyInfoUpdateRequest(
        @Path("lan") language: String,
        @Query("api_test") apiTest: Boolean,
        @Header("Authorization") options: String,
        @Field("device_type") deviceType: String,
        @Field("device_key") deviceKey: String,
        @Field("device_id") deviceId: String,
        @Field("session_key") sessionKey: String,
        @Field("user_id") userId: String,
        @Field("father_name") fatherName: String,
        @Field("mother_name") motherName: String,
        @Field("spouse_name") spouseName: String,
        @Field("child_names") childrenNames: String,
        @Field("marital_status") maritalStatus: String
    ): Observable<Any>

    /**
     * The permanent address fields are non-null and always sent, together with is_mail_address.
     * The mail_ fields are nullable, and Retrofit drops null form fields, so only the mailing
     * values the caller provides reach the server. The Kotlin name main_street binds to the
     * mail_address key.
     */
    @FormUrlEncoded
    @POST("{lan}/address/add?")
    fun executeExpatContactInfoUpdateRequest(
        @Path("lan") language: String,
        @Query("api_test") apiTest: Boolean,
        @Header("Authorization") options: String,
        @Field("device_type") deviceType: String,
        @Field("device_key") deviceKey: String,
        @Field("device_id") deviceId: String,
        @Field("session_key") sessionKey: String,
        @Field("user_id") userId: String,
        @Field("phone") phone: String,
        @Field("email") email: String,
        @Field("address") street: String,
        @Field("division_id") division_id: String,
        @Field("district_id") district_id: String,
        @Field("upazila_id") upazila_id: String,
        @Field("union_id") union_id: String,
        @Field("area") area: String,
        @Field("post_office") post_office: String,
        @Field("is_mail_address") is_mail_address: String,
        @Field("mail_address") main_street: String?,
        @Field("mail_division_id") mail_division_id: String?,
        @Field("mail_district_id") mail_district_id: String?,
        @Field("mail_upazila_id") mail_upazila_id: String?,
        @Field("mail_union_id") mail_union_id: String?,
        @Field("mail_area") mail_area: String?,
        @Field("mail_post_office") mail_post_office: String?
    ): Observable<Any>

    /**
     * The AddExpatEducation object is serialized into the body by the configured converter, while
     * the identity values stay in the query string.
     */
    @POST("{lan}/education/add?")
    fun executeExpatEducationInfoUpdateRequest(
        @Path("lan") language: String,
        @Query("api_test") apiTest: Boolean,
        @Header("Authorization") options: String,
        @Query("device_type") deviceType: String,
        @Query("device_key") deviceKey: String,
        @Query("device_id") deviceId: String,
        @Query("session_key") sessionKey: String,
        @Query("user_id") userId: String,
        @Body addExpatEducation: AddExpatEducation
    ): Observable<Any>

    /**
     * Mirrors the education write: the AddExpatLanguage object becomes the body, and the identity
     * set is sent as query parameters.
     */
    @POST("{lan}/language/add?")
    fun executeExpatLanguageInfoUpdateRequest(
        @Path("lan") language: String,
        @Query("api_test") apiTest: Boolean,
        @Header("Authorization") options: String,
        @Query("device_type") deviceType: String,
        @Query("device_key") deviceKey: String,
        @Query("device_id") deviceId: String,
        @Query("session_key") sessionKey: String,
        @Query("user_id") userId: String,
        @Body addExpatLanguage: AddExpatLanguage
    ): Observable<Any>


    /**
     * Shares the profile path with executeProfileUpdateRequestWithoutImage. Here the authorization
     * value is sent as a multipart part, not a header, and besides identity only full_name and the
     * optional image are sent.
     */
    @Multipart
    @POST("{lan}/profile?")
    fun executeProfileImageUpdateRequest(
        @Path("lan") language: String,
        @Query("api_test") apiTest: Boolean,
        @Part("Authorization") options: RequestBody,
        @Part("device_type") deviceType: RequestBody,
        @Part("device_key") deviceKey: RequestBody,
        @Part("device_id") deviceId: RequestBody,
        @Part("session_key") sessionKey: RequestBody,
        @Part("user_id") userId: RequestBody,
        @Part("full_name") fullName: RequestBody,
        @Part userImage: MultipartBody.Part?
    ): Observable<Any>


    /**
     * Every part is nullable, and Retrofit omits null parts, so a caller can send any subset of
     * name, email, mobile, org_id, department_id, old_password, password and image. Despite the
     * method name, the userImage part is declared and is sent when it is non-null.
     */
    @Multipart
    @POST("{lan}/profile?")
    fun executeProfileUpdateRequestWithoutImage(
        @Path("lan") language: String,
        @Query("api_test") apiTest: Boolean,
        @Header("Authorization") options: String,
        @Part("device_type") deviceType: RequestBody?,
        @Part("device_key") deviceKey: RequestBody?,
        @Part("device_id") deviceId: RequestBody?,
        @Part("session_key") sessionKey: RequestBody?,
        @Part("user_id") userId: RequestBody?,
        @Part("full_name") fullName: RequestBody?,
        @Part("email") email: RequestBody?,
        @Part("mobile") mobile: RequestBody?,
        @Part("org_id") orgId: RequestBody?,
        @Part("department_id") departmentId: RequestBody?,
        @Part("old_password") oldPassword: RequestBody?,
        @Part("password") newPassword: RequestBody?,
        @Part userImage: MultipartBody.Part?
    ): Observable<Any>

    /**
     * Declares the same path and parameters as executeAgencyRegulationsRequest, so calling either
     * one produces identical requests.
     */
    @GET("{lan}/home/agency_fees_regulation?")
    fun executeFeesAndRegulationsRequest(
        @Path("lan") language: String,
        @Query("api_test") isDebug: Boolean,
        @Header("Authorization") options: String,
        @Query("device_type") deviceType: String,
        @Query("device_key") deviceKey: String,
        @Query("device_id") deviceId: String,
        @Query("session_key") sessionKey: String,
        @Query("user_id") userId: String
    ): Observable<Any>

    /**
     * The Headers annotation fixes Content-Type to JSON for the body. The FavMedicalCenterData
     * payload is serialized by the converter, while identity values ride in the query string.
     */
    @Headers("Content-Type: application/json")
    @POST("{lan}/home/add_fav_medical?")
    fun executeFavMedicalCenterAddRequest(
        @Path("lan") language: String,
        @Query("api_test") isDebug: Boolean,
        @Header("Authorization") options: String,
        @Query("device_type") deviceType: String,
        @Query("device_key") deviceKey: String,
        @Query("device_id") deviceId: String,
        @Query("session_key") sessionKey: String,
        @Query("user_id") userId: String,
        @Body favData: FavMedicalCenterData
    ): Observable<Any>

    /**
     * Uses the same JSON shape as the medical favourite call, but posts a FavDemoOfficeData body
     * under the demo path instead of home.
     */
    @Headers("Content-Type: application/json")
    @POST("{lan}/demo/add_fav_demo?")
    fun executeFavDemoOfficeAddRequest(
        @Path("lan") language: String,
        @Query("api_test") isDebug: Boolean,
        @Header("Authorization") options: String,
        @Query("device_type") deviceType: String,
        @Query("device_key") deviceKey: String,
        @Query("device_id") deviceId: String,
        @Query("session_key") sessionKey: String,
        @Query("user_id") userId: String,
        @Body favData: FavDemoOfficeData
    ): Observable<Any>

    /**
     * Posts a FavAgencyData body under home/add_fav_agency, sent as JSON through the fixed
     * Content-Type header.
     */
    @Headers("Content-Type: application/json")
    @POST("{lan}/home/add_fav_agency?")
    fun executeFavAgencyAddRequest(
        @Path("lan") language: String,
        @Query("api_test") isDebug: Boolean,
        @Header("Authorization") options: String,
        @Query("device_type") deviceType: String,
        @Query("device_key") deviceKey: String,
        @Query("device_id") deviceId: String,
        @Query("session_key") sessionKey: String,
        @Query("user_id") userId: String,
        @Body favAgencyData: FavAgencyData
    ): Observable<Any>

    /**
     * Posts a FavPassportOfficeData body with the same fixed JSON header and query-string identity
     * as the other favourite writes.
     */
    @Headers("Content-Type: application/json")
    @POST("{lan}/home/add_fav_passport_office?")
    fun executeFavPassportAddRequest(
        @Path("lan") language: String,
        @Query("api_test") isDebug: Boolean,
        @Header("Authorization") options: String,
        @Query("device_type") deviceType: String,
        @Query("device_key") deviceKey: String,
        @Query("device_id") deviceId: String,
        @Query("session_key") sessionKey: String,
        @Query("user_id") userId: String,
        @Body favData: FavPassportOfficeData
    ): Observable<Any>

    /**
     * Posts a FavTrainingCenterData body. The list it affects can be read back through the paged
     * executeTrainingCenterListRequest on fav_training_center.
     */
    @Headers("Content-Type: application/json")
    @POST("{lan}/home/add_fav_training_center?")
    fun executeFavTrainingCenterAddRequest(
        @Path("lan") language: String,
        @Query("api_test") isDebug: Boolean,
        @Header("Authorization") options: String,
        @Query("device_type") deviceType: String,
        @Query("device_key") deviceKey: String,
        @Query("device_id") deviceId: String,
        @Query("session_key") sessionKey: String,
        @Query("user_id") userId: String,
        @Body favData: FavTrainingCenterData
    ): Observable<Any>

    /**
     * No user_id query parameter is declared, so this request identifies the user only through
     * Authorization, session_key and whatever SelectedCountriesData holds. The body is serialized
     * by the configured converter.
     */
    @POST("{lan}/desired_country/add?")
    fun executeSelectedCountriesSubmissionRequest(
        @Path("lan") language: String,
        @Query("api_test") isDebug: Boolean,
        @Header("Authorization") options: String,
        @Query("device_type") deviceType: String,
        @Query("device_key") deviceKey: String,
        @Query("device_id") deviceId: String,
        @Query("session_key") sessionKey: String,
        @Body selectedCountriesData: SelectedCountriesData
    ): Observable<Any>

    /**
     * Like the country submission, it sends no user_id query parameter, and the SelectedJobsData
     * object becomes the request body.
     */
    @POST("{lan}/desired_job/add?")
    fun executeSelectedJobsSubmissionRequest(
        @Path("lan") language: String,
        @Query("api_test") isDebug: Boolean,
        @Header("Authorization") options: String,
        @Query("device_type") deviceType: String,
        @Query("device_key") deviceKey: String,
        @Query("device_id") deviceId: String,
        @Query("session_key") sessionKey: String,
        @Body selectedJobsData: SelectedJobsData
    ): Observable<Any>
}
