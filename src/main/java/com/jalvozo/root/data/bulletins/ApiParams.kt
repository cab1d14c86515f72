package com.jalvozo.root.data.bulletins

/**
 * Request values a paging source signs and sends with every page: language, device, session,
 * user and page size.
 */
data class ApiParams(
    val lan: String,
    val deviceType: String,
    val deviceKey: String,
    val deviceID: String,
    val sessionKey: String,
    val userID: String,
    val limit: Int
)
