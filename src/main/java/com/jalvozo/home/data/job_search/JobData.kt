/*
 * Holds one job listing: fixed posting details plus two mutable flags, isFavorite and isExpanded,
 * that can change in place.
 */
package com.jalvozo.home.data.job_search

data class JobData(
    val id: Int,
    val jobTitle: String?,
    val jobCountry: String?,
    val jobCountryCode: String,
    val jobPostedBy: String?,
    val jobDescription: String?,
    var isFavorite: Boolean,
    var isExpanded: Boolean
)
