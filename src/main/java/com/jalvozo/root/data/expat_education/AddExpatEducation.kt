/*
 * Sends one user id with its Education entries under Gson JSON keys.
 */
package com.jalvozo.root.data.expat_education

import com.google.gson.annotations.SerializedName

data class AddExpatEducation(
    @SerializedName("education")
    val education: List<Education>,

    @SerializedName("user_id")
    val userId: Int,

    )
