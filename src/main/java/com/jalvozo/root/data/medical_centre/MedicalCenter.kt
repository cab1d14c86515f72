package com.jalvozo.root.data.medical_centre

import com.google.gson.annotations.SerializedName

/**
 * Only id is non-null. tests is Any? because the server sends a list of test names, or a string
 * when the centre has none. Coordinates are Double, so they can go straight into distance
 * calculations; Gson also accepts them as numeric strings. isFavorite and isExpanded are not in
 * the JSON and start false.
 */
data class MedicalCenter(
    @SerializedName("id")
    val id: Int,
    @SerializedName("medical_center_name")
    val medicalCenterName: String?,
    @SerializedName("address")
    val address: String?,
    @SerializedName("email")
    val email: String?,
    @SerializedName("phone")
    val phone: String?,
    @SerializedName("web_address")
    val websiteAddress: String?,
    @SerializedName("latitude")
    val latitude: Double?,
    @SerializedName("longitude")
    val longitude: Double?,
    @SerializedName("tests")
    val tests: Any?,
    @SerializedName("test_ids")
    val testIds: List<Int>?,
    var isFavorite: Boolean,
    var isExpanded: Boolean
)
