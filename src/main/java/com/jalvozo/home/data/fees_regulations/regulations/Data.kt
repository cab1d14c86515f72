package com.jalvozo.home.data.fees_regulations.regulations

import com.google.gson.annotations.SerializedName

/**
 * Either list is null when the response omits its key.
 */
data class Data(
    @SerializedName("regulations")
    val regulations: List<DocumentFile>?,
    @SerializedName("documents")
    val documents: List<DocumentFile>?
)
