/*
 * Holds the error text that Gson reads from the "img" key.
 */
package com.jalvozo.home.data.temp

import com.google.gson.annotations.SerializedName

data class Errors(
    @SerializedName("img") val img: String?
)
