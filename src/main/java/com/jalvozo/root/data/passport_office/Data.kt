package com.jalvozo.root.data.passport_office

import com.google.gson.annotations.SerializedName

/**
 * Either list is null when the response omits its key.
 */
data class Data(
    @SerializedName("favourite")
    val favourite: List<PassportOffice>?,
    @SerializedName("not_favourite")
    val notFavourite: List<PassportOffice>?
)
