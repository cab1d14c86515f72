/*
 * Pairs a user id with Language entries; both are nullable for Gson JSON.
 */
package com.jalvozo.root.data.expat_language

import com.google.gson.annotations.SerializedName

data class AddExpatLanguage(
    @SerializedName("language")
    val language: List<Language>?,

    @SerializedName("user_id")
    val userId: Int?
)
