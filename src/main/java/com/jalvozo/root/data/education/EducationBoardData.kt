/*
 * Gson maps a board entry's "board_name" and "id" JSON keys onto these two fields.
 */
package com.jalvozo.root.data.education

import com.google.gson.annotations.SerializedName

data class EducationBoardData(
    @SerializedName("board_name")
    val boardName: String,
    @SerializedName("id")
    val id: Int
)
