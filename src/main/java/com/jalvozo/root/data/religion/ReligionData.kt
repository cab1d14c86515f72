/*
 * One religion entry that Gson builds from the display_sequence, id and title JSON keys.
 */
package com.jalvozo.root.data.religion

import com.google.gson.annotations.SerializedName

data class ReligionData(
    @SerializedName("display_sequence")
    val displaySequence: Int,
    @SerializedName("id")
    val id: Int,
    @SerializedName("title")
    val title: String
)
