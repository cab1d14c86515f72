/*
 * Holds the user's per-account preferences; every field is nullable, so any key absent from the
 * JSON simply stays null.
 */
package com.jalvozo.signup_signin.data.login

import com.google.gson.annotations.SerializedName

data class UserSetting (
    @SerializedName("calendar_sync") val calendarSync: Int?,
    @SerializedName("currency") val currency: String?,
    @SerializedName("email_notification") val emailNotification: Int?,
    @SerializedName("gps_tracking") val gpsTracking: Int?,
    @SerializedName("lang_code") val langCode: String?
)
