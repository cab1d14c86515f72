/*
 * Models a server reply that groups map locations into lists under string keys, plus error code,
 * message and success status.
 */
package com.jalvozo.home.data.map

import com.google.gson.annotations.SerializedName

data class MapLocationResponse(
    @SerializedName("data") val data: HashMap<String, List<MapLocation>>,
    @SerializedName("error_code") val errorCode: Int?,
    @SerializedName("message") val message: String?,
    @SerializedName("success") val success: Boolean?
)
