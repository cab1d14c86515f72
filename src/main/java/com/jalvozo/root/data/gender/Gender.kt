/*
 * Gson maps one JSON gender entry here; id or title may be null.
 */
package com.jalvozo.root.data.gender

import com.google.gson.annotations.SerializedName

data class Gender(
    @SerializedName("id")
    val id: Int?,
    @SerializedName("title")
    val title: String?
)
