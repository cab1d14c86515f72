/*
 * Holds a date and a time as two mutable strings.
 */
package com.jalvozo.home.data

data class DateTime(
    var date: String,
    var time: String
)
