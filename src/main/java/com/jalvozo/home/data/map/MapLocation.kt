/*
 * Describes one place on a map, read by Gson from the annotated keys; webAddress has no
 * annotation, so Gson matches it by its own name.
 */
package com.jalvozo.home.data.map

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class MapLocation(
    @SerializedName("data_id") val data_id : Int = 0,
    @SerializedName("address") val address: String?,
    @SerializedName("title") val name: String?,
    val webAddress: String?,
    @SerializedName("email") val email: String?,
    @SerializedName("latitude") val lat: Any?,
    @SerializedName("longitude") val lng: Any?,
    @SerializedName("mobile") val mobile: String?,
):Serializable
