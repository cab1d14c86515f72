/*
 * Wraps a list of option menu entries together with the server's status fields, each mapped from
 * its JSON key by Gson.
 */
package com.jalvozo.home.data.option_menu

import com.google.gson.annotations.SerializedName

data class OptionMenuResponse(
    @SerializedName("data")
    val data: List<OptionMenuData>,
    @SerializedName("error_code")
    val errorCode: Int,
    @SerializedName("message")
    val message: String,
    @SerializedName("status")
    val status: String,
    @SerializedName("success")
    val success: Boolean
)
