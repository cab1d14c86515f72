/*
 * Holds one editable education record, mapped to snake_case JSON keys and Java-Serializable.
 */
package com.jalvozo.root.data.expat_education

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Not a data class, so equals compares references; isExpanded keeps its own JSON name.
 */
class Education(
    @SerializedName("degree_name")
    var degreeName: String,
    @SerializedName("board")
    var board: String,
    @SerializedName("result")
    var result: Double,
    @SerializedName("institute_name")
    var instituteName: String,
    @SerializedName("passing_year")
    var passingYear: Int,
    @SerializedName("subject_name")
    var subjectName: String,
    var isExpanded: Boolean

) : Serializable
