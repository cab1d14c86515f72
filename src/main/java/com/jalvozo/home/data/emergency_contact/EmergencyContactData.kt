package com.jalvozo.home.data.emergency_contact

import com.google.gson.annotations.SerializedName

/**
 * One emergency contact centre. A null number or address list hides that row; an empty list keeps
 * it visible with no text.
 */
data class EmergencyContactData(
    @SerializedName("id")
    val id: Int,
    @SerializedName("contact_center_name")
    val contactCenterName: String?,
    @SerializedName("contact_numbers")
    val contactNumbers: List<String>?,
    @SerializedName("email_addresses")
    val emailAddresses: List<String>?
)
