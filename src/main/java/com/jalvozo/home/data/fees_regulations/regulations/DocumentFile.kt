package com.jalvozo.home.data.fees_regulations.regulations

import com.google.gson.annotations.SerializedName

/**
 * One regulation or required document. file is null when there is nothing to open; the list
 * still shows the entry but ignores taps on it.
 */
data class DocumentFile(
    @SerializedName("document_name")
    val documentName: String?,
    @SerializedName("file")
    val file: String?
)
