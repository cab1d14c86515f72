package com.jalvozo.signup_signin.data.onboarding

import com.google.gson.annotations.SerializedName
import com.jalvozo.signup_signin.data.SliderData

/**
 * On-boarding slides from the server. SliderData has no @SerializedName, so Gson fills each slide
 * from the keys sliderImage, sliderTitle and sliderDesc. data is null when the key is missing.
 */
data class OnBoardingResponse(
    @SerializedName("success")
    val success: Boolean,
    @SerializedName("message")
    val message: String?,
    @SerializedName("error_code")
    val errorCode: Int,
    @SerializedName("data")
    val `data`: List<SliderData>?
)
