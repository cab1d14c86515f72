package com.jalvozo.root.data.demo_office

import com.google.gson.annotations.SerializedName

/**
 * Either list is null when the response omits its key.
 */
data class Data(
    @SerializedName("favourite")
    val favourite: List<DemoOffice>?,
    @SerializedName("not_favourite")
    val notFavourite: List<DemoOffice>?
)
