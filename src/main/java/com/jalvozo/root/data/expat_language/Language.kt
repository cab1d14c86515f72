/*
 * One language and its oral and writing skills; equality compares all three, and it is
 * Serializable.
 */
package com.jalvozo.root.data.expat_language

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class Language(
    @SerializedName("language_name")
    var languageName: String,
    @SerializedName("oral_skill")
    var oralSkill: String,
    @SerializedName("writing_skill")
    var writingSkill: String
) : Serializable
