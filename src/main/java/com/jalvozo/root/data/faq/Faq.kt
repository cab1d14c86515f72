package com.jalvozo.root.data.faq

import com.google.gson.annotations.SerializedName

/**
 * One question and its answer; either text may be null.
 */
data class Faq(
    @SerializedName("id")
    val id: Int,
    @SerializedName("question")
    val question: String?,
    @SerializedName("answer")
    val answer: String?
)
