/*
 * Holds one slide's image URL, title and description, each nullable.
 */
package com.jalvozo.signup_signin.data

data class SliderData (
    val sliderImage: String?,
    val sliderTitle:String?,
    val sliderDesc:String?
)
