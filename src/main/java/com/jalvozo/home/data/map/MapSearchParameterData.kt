/*
 * Describes one map search option, read by Gson from the id, title and active_status keys.
 */
package com.jalvozo.home.data.map

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class MapSearchParameterData(
    @SerializedName("id") val id: Int?,
    @SerializedName("title") val name: String?,
    @SerializedName("active_status") val active_status: String?,
):Serializable
