/*
 * Holds the app's fixed networking strings: asset file prefixes for bundled data, the server base
 * URL, endpoint paths, absolute policy page URLs and request-type tags. Every member is a
 * compile-time constant, inlined at each use site, so a change takes effect only when callers are
 * recompiled. Most endpoint paths start with a slash and end with a question mark, which leaves
 * the query string for the caller to append. A few paths already carry a fixed query, and some
 * values are bare words rather than paths.
 */
package com.jalvozo.root.networking

object ApiConstants {

    //<editor-fold desc="Common Flags">
    const val API_TEST = true

    // Asset path
    const val MAP_ASSET_PATH = "mapjson/"
    /**
     * Each prefix ends in an underscore and has no extension, so a full asset name needs a suffix
     * and then ASSET_FILE_EXT appended; for a suffix x this gives json/agency_x.txt.
     */
    const val AGENCY_ASSET_PATH = "json/agency_"
    const val DEMO_ASSET_PATH = "json/demo_"
    const val EMBASSAY_ASSET_PATH = "json/embassy_"
    const val MEDICAL_ASSET_PATH = "json/medical_"
    const val TRAINING_ASSET_PATH = "json/training_"
    const val PASSPORT_ASSET_PATH = "json/passport_"
    const val FEES_ASSET_PATH = "json/fees_"
    /**
     * Sits under the same mapjson folder as MAP_ASSET_PATH, but it is a file name prefix, not a
     * folder.
     */
    const val LOC_PARAMS_ASSET_PATH = "mapjson/location_"
    const val FAQ_ASSET_PATH = "json/faq_"
    const val EMERGENCY_ASSET_PATH = "json/emergency_"
    const val DOCUMENT_CHECK_LIST_EN_URL = ""
    const val DOCUMENT_CHECK_LIST_BN_URL = ""
    const val JOURNEY_MAP_EN_URL = ""
    const val JOURNEY_MAP_BN_URL = ""
    // Files extension
    const val ASSET_FILE_EXT = ".txt"
    //</editor-fold>

    // Common Parameters
    const val DEVICE_TYPE = "1"

//    local server
    const val BASE_URL = "http://localhost/v1/"

    /**
     * These are absolute URLs, not paths joined to BASE_URL, so they do not follow a change of
     * BASE_URL.
     */
    const val PRIVACY_POLICY_ENG = "http://203.0.113.10/migration-info/mi-policy.php"
    const val PRIVACY_POLICY_BAN = "http://203.0.113.10/migration-info/mi-policy_bn.php"

    /**
     * These registration and login paths, like the forgot-password ones below, have no trailing
     * question mark, unlike most of the later paths.
     */
    const val ON_BOARDING_API = "/registration/onboarding"
    const val REGISTRATION_API = "/registration/send_otp"
    const val REGISTRATION_RESEND_OTP = "/registration/resend_otp"
    const val SUBMIT_OTP_LOGIN = "/registration/submit_otp_login"
    const val LOGIN_API = "/login"

    /**
     * The trailing question mark means the caller appends only the parameters, e.g. this path plus
     * a=1 gives /bulletins/get_bulletins?a=1.
     */
    const val BULLETINS_LIST_API = "/bulletins/get_bulletins?"
    const val BULLETIN_STATUS_UPDATE_API = "/bulletins/update_bulletin_status?"

    const val FORGOT_PASSWORD_SEND_OTP = "/forgot_password/send_otp"
    const val FORGOT_PASSWORD_RESEND_OTP = "/forgot_password/resend_otp"
    const val FORGOT_PASSWORD_SUBMIT_OTP = "/forgot_password/check_otp"
    const val SET_PASSWORD = "/forgot_password/submit_otp_and_password"
    const val SOCIAL_LOGIN = "/social_login"

    const val INITIAL_COUNTRY_LIST_API = "/desired_country/initial_countries?"
    const val DESIRED_JOB_API = "/desired_job?"
    const val DESIRED_JOB_ADD_API = "/desired_job/add?"
    const val DESIRED_COUNTRY_API = "/desired_country?"
    const val DESIRED_COUNTRY_ADD_API = "/desired_country/add?"

    ///profile show data
    const val USER_DETAILS_API = "/profile/get_user_details?"
    const val AGENCY_FEES_API = "/home/agency_fees?"

    const val NOTIFICATION_COUNTER_STATUS_UPDATE_API =
        "/notification/update_push_status?"

    ///profile update
    const val USER_PROFILE_UPDATE_API = "/profile?"

    //    api to load user selected data for countries and skills
    const val USER_SELECTED_SKILLS_COUNTRIES_API =
        "/profile/get_user_skill_country?"

    const val EXPAT_EDUCATION_INFO_GET_API = "/education/get?"
    const val EXPAT_EDUCATION_INFO_UPDATE_API = "/education/add?"

    //    api to update & get personal info
    const val EXPAT_FAMILY_INFO_UPDATE_API = "/expat/update_family_info?"
    const val EXPAT_FAMILY_INFO_GET_API = "/expat/get_family_info?"
    const val EXPAT_PERSONAL_INFO_UPDATE_API = "/expat/update_personal_info?"
    const val EXPAT_PERSONAL_INFO_GET_API = "/expat/get_personal_info?"

    //    api to update & get document info
    const val EXPAT_DOCUMENTS_INFO_UPDATE_API = "/expat/update_document_info?"
    const val EXPAT_DOCUMENTS_INFO_GET_API = "/expat/get_document_info?"

    //    api to update & get address info
    const val EXPAT_CONTACT_INFO_UPDATE_API = "/address/add?"
    const val EXPAT_CONTACT_INFO_GET_API = "/address/get?"
    /**
     * This path already carries api_test=true as literal text, set apart from the API_TEST flag,
     * so any further parameter has to be added after an ampersand.
     */
    const val ADD_DOCUMENT = "/home/update_document?api_test=true"
    /**
     * Unlike the paths around it, this value has no leading slash and no question mark;
     * ADD_TO_WALLET has the same form.
     */
    const val WALLET_LIST = "wallet_list"
    const val WALLET_DOCUMENT = "/home/get_document?api_test=true"
    const val ADD_TO_WALLET = "add_to_wallet"


    //Home Tasks list
    const val TASK_STATUS_LIST_API = "/home/homepage_feat_stat?"
    const val APPLICATION_STEP_LIST_API = "/home/homepage_bmet_stat?"

    const val EXPAT_LANGUAGE_INFO_GET_API = "/language/get?"
    const val EXPAT_LANGUAGE_INFO_UPDATE_API = "/language/add?"

    /**
     * MAP_SEARCH_PARAMETER_LIST holds this identical path, so both constants reach the same
     * endpoint.
     */
    const val DIVISION_LIST_API = "/address/devision_list?"
    const val DISTRICT_LIST_API = "/address/district_list?"
    const val UPAZILA_LIST_API = "/address/upazila_list?"
    const val UNION_LIST_API = "/address/union_list?"

    const val EDUCATION_DEGREE_LIST_API = "/education/education_level?"
    const val EDUCATION_BOARD_LIST_API = "/education/education_board?"
    const val EDUCATION_SUBJECT_LIST_API = "/education/education_subject?"
    const val EDUCATION_INSTITUTE_LIST_API = "/education/education_institute?"
    const val GENDER_LIST_API = "/expat/gender?"
    const val RELIGION_LIST_API = "/religion/list?"
    const val RECRUITMENT_AGENCY_LIST_API = "/recruitment/list1?"
    const val FAVORITE_AGENCY_ADD_API = "/home/add_fav_agency?"
    const val EMERGENCY_CONTACT_LIST_API = "/emergency_contact?"
    const val FREQUENTLY_ASKED_QUESTIONS_LIST_API = "/destination_reporting/faq?"

    const val DEMO_OFFICE_LIST_API = "/demo/list?"
    const val FAVORITE_DEMO_OFFICE_ADD_API = "/demo/add_fav_demo?"

    const val MARITAL_STATUS_LIST_API = "/expat/maritial_status?"
    const val UPDATE_EDUCATION_LEVEL_AND_GENDER_API = "/expat/update_age_gender?"

    const val LANGUAGE_LIST_API = "/language/languages?"
    const val LANGUAGE_SKILL_LEVEL_API = "/language/lang_skill_list?"

    const val ALL_MEDICAL_CENTER_LIST_API = "/home/all_medical_center?"
    const val FAVORITE_MEDICAL_CENTER_ADD_API = "/home/add_fav_medical?"
    const val MEDICAL_CENTER_LIST_BY_TEST_TYPE_API = "/home/medical_by_test?"

    /**
     * The passport office and training center lists sit under fav_ routes, while their add calls
     * use add_fav_ routes.
     */
    const val PASSPORT_OFFICE_LIST_API = "/home/fav_passport_office?"
    const val FAVORITE_PASSPORT_OFFICE_ADD_API = "/home/add_fav_passport_office?"
    /**
     * AGENCY_REGULATIONS_API and FEES_AND_REGULATIONS_API hold the same path.
     */
    const val AGENCY_REGULATIONS_API = "/home/agency_fees_regulation?"

    const val TRAINING_CENTER_LIST_API = "/home/fav_training_center?"
    const val FAVORITE_TRAINING_CENTER_ADD_API = "/home/add_fav_training_center?"
    const val FEES_AND_REGULATIONS_API = "/home/agency_fees_regulation?"

    const val NEAR_BY_LOCATION = "/location?"
    const val MAP_SEARCH_PARAMETER_LIST = "/address/devision_list?"


    //Registration
    const val REQUEST_TYPE_OPTION_MENU = "option_menu"
    /**
     * From here on the values are plain tags, not endpoint paths, and no two of them share a
     * value.
     */
    const val REQUEST_TYPE_LOGIN = "login"

    //Forgot password
    const val REQUEST_TYPE_FORGOT_PASSWORD = "forgot_password"
    const val REQUEST_TYPE_RESEND_OTP = "resend_otp"
    const val REQUEST_TYPE_OTP_VERIFICATION_REQUEST = "otp_verification_request"
    const val REQUEST_TYPE_SUBMIT_OTP_LOGIN = "submit_otp_login"

    //Profile Section
    const val REQUEST_TYPE_DESIRED_COUNTRY_LIST = "desired_country_list"
    const val REQUEST_TYPE_DESIRED_SKILL_LIST = "desired_skill_list"

    //Social Media login
    const val REQUEST_TYPE_SOCIAL_MEDIA_LOGIN = "social_media_login"

    //Signup
    const val REQUEST_TYPE_SIGN_UP = "sign_up"


    //    File
    const val REQUEST_TYPE_ONE = "REQUEST_TYPE_ONE"
    /**
     * REQUEST_TYPE_ONE through REQUEST_TYPE_SIX each hold their own constant name as their value.
     */
    const val REQUEST_TYPE_TWO = "REQUEST_TYPE_TWO"
    const val REQUEST_TYPE_THREE = "REQUEST_TYPE_THREE"
    const val REQUEST_TYPE_FOUR = "REQUEST_TYPE_FOUR"
    const val REQUEST_TYPE_FIVE = "REQUEST_TYPE_FIVE"
    const val REQUEST_TYPE_SIX = "REQUEST_TYPE_SIX"
}
