package com.jalvozo.home.data.fees_regulations.regulations

import com.google.gson.annotations.SerializedName

/**
 * Response of the agency regulations request, which uses the same endpoint as fees and
 * regulations and so the same shape. A key missing from the JSON leaves success false,
 * error_code 0 and the others null.
 */
data class AgencyRegulationResponse(
    @SerializedName("success")
    val success: Boolean,
    @SerializedName("message")
    val message: String?,
    @SerializedName("error_code")
    val errorCode: Int,
    @SerializedName("data")
    val `data`: Data?
)
