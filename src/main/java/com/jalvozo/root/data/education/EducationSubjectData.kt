/*
 * Holds one subject entry read by Gson from "id" and "subject_name"; toString returns only the
 * name, so printing the object shows just that text.
 */
package com.jalvozo.root.data.education

import com.google.gson.annotations.SerializedName

data class EducationSubjectData(
    @SerializedName("id")
    val id: Int,
    @SerializedName("subject_name")
    val subjectName: String
) {
    override fun toString(): String {
        return subjectName
    }
}
