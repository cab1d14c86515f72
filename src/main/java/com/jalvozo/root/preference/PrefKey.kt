/*
 * Defines the preference file name and the key strings for stored values as constants. The keys
 * fall into session flags, one-time tutorial markers, cached login details and a bulletin counter.
 */
package com.jalvozo.root.preference

object PrefKey {

    const val USER_ID = "USER_ID"

    /**
     * This is the SharedPreferences file name, not a key; changing it points AppPreference at a
     * new, empty file.
     */
    const val APP_PREFERENCE = "APP_PREFERENCE"

    const val FCM_DEVICE_TOKEN = "FCM_DEVICE_TOKEN"
    const val IMEI_NO = "IMEI_NO"
    const val SESSION_KEY = "SESSION_KEY"
    const val IS_LOGIN = "IS_LOGIN"
    /**
     * The stored key text ends in ON although the constant name ends in OFF. Only the value
     * reaches storage, so the value must stay as it is for already saved data to be read.
     */
    const val IS_PUSH_NOTIFICATION_OFF = "IS_PUSH_NOTIFICATION_ON"
    const val ON_BOARDING_SCREENS_ARE_SHOWN = "ON_BOARDING_SCREENS_ARE_SHOWN"
    const val HAS_TASKS_CREATED = "HAS_TASKS_CREATED"
    const val HAS_BMET_FORM_TUTORIALS_SHOWN = "HAS_BMET_FORM_TUTORIALS_SHOWN"

    const val HAS_AGENCY_LIST_TUTORIAL_SHOWN = "HAS_AGENCY_LIST_TUTORIAL_SHOWN"
    const val HAS_MEDICAL_CENTER_LIST_TUTORIAL_SHOWN = "HAS_MEDICAL_CENTER_LIST_TUTORIAL_SHOWN"
    const val HAS_TRAINING_CENTER_LIST_TUTORIAL_SHOWN =
        "HAS_TRAINING_CENTER_LIST_TUTORIAL_SHOWN"
    const val HAS_PASSPORT_OFFICE_LIST_TUTORIAL_SHOWN =
        "HAS_PASSPORT_OFFICE_LIST_TUTORIAL_SHOWN"
    const val HAS_FEES_AND_REGULATIONS_TUTORIAL_SHOWN =
        "HAS_FEES_AND_REGULATIONS_TUTORIAL_SHOWN"
    const val HAS_DESTINATION_REPORTING_TUTORIAL_SHOWN =
        "HAS_DESTINATION_REPORTING_TUTORIAL_SHOWN"
    const val HAS_EMBASSY_OFFICE_LIST_TUTORIAL_SHOWN =
        "HAS_EMBASSY_OFFICE_LIST_TUTORIAL_SHOWN"
    const val HAS_DEMO_OFFICE_LIST_TUTORIAL_SHOWN =
        "HAS_DEMO_OFFICE_LIST_TUTORIAL_SHOWN"


    /**
     * USER_LOGIN_INFO_SESSION_KEY and SESSION_KEY are separate keys with different values, so a
     * value written under one is not seen under the other.
     */
    const val USER_LOGIN_INFO_SESSION_KEY = "USER_LOGIN_INFO_SESSION_KEY"
    const val USER_LOGIN_INFO_FULL_NAME = "USER_LOGIN_INFO_FULL_NAME"
    const val USER_LOGIN_INFO_EMAIL = "USER_LOGIN_INFO_EMAIL"
    /**
     * The value drops the _NO suffix of the constant name, and saved data is keyed by the value.
     */
    const val USER_LOGIN_INFO_CONTACT_NO = "USER_LOGIN_INFO_CONTACT"
    const val USER_LOGIN_INFO_GENDER_SELECTED = "USER_LOGIN_INFO_GENDER_SELECTED"
    const val USER_LOGIN_INFO_JOB_SELECTED = "USER_LOGIN_INFO_JOB_SELECTED"
    const val USER_LOGIN_INFO_COUNTRY_SELECTED = "USER_LOGIN_INFO_COUNTRY_SELECTED"
    const val USER_LOGIN_INFO_IMAGE = "USER_LOGIN_INFO_IMAGE"
    const val USER_LOGIN_INFO_EMAIL_VERIFIED = "USER_LOGIN_INFO_EMAIL_VERIFIED"
    const val USER_LOGIN_INFO_CONTACT_VERIFIED = "USER_LOGIN_INFO_CONTACT_VERIFIED"
    const val USER_LOGIN_INFO_HAS_PASSWORD = "USER_LOGIN_INFO_HAS_PASSWORD"
    const val USER_LOGIN_INFO_STATUS = "USER_LOGIN_INFO_STATUS"
    const val USER_LOGIN_INFO_USER_SOCIAL_LOGIN_ID = "USER_LOGIN_INFO_USER_SOCIAL_LOGIN_ID"

    const val NUMBER_OF_NEW_BULLETINS = "NUMBER_OF_NEW_BULLETINS"

}
