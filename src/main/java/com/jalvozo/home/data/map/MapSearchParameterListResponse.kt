/*
 * Models a server reply that carries the list of map search options with an error code, message
 * and success flag.
 */
package com.jalvozo.home.data.map

import com.google.gson.annotations.SerializedName

data class MapSearchParameterListResponse(
    @SerializedName("data") val data: List<MapSearchParameterData>,
    @SerializedName("error_code") val errorCode: Int?,
    @SerializedName("message") val message: String?,
    @SerializedName("success") val success: Boolean?
)
