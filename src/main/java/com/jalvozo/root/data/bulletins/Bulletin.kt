package com.jalvozo.root.data.bulletins

import com.google.gson.annotations.SerializedName

/**
 * One bulletin, or a header row the paging source inserts between the new and the previous
 * bulletins. Every field has a default, so a header row is built from itemPosition, isBorderView
 * and borderViewTitle alone. Those three are not in the JSON and keep their defaults when a
 * bulletin is parsed. read_status 0 means unread.
 */
data class Bulletin(
    @SerializedName("id")
    val id: Int = 0,
    @SerializedName("details")
    val details: String? = null,
    @SerializedName("read_status")
    val readStatus: Int = 0,
    @SerializedName("created_at")
    val createdAt: String? = null,
    @SerializedName("bulletin_type")
    val bulletinType: String? = null,
    val itemPosition: Int = 0,
    val isBorderView: Boolean = false,
    val borderViewTitle: String? = null
)
