/*
 * Carries the user's language code, nested under user_setting, and may be null.
 */
package com.jalvozo.signup_signin.data.facebook_signin

import com.google.gson.annotations.SerializedName

data class UserSetting(
    @SerializedName("lang_code")
    val langCode: String?
)
