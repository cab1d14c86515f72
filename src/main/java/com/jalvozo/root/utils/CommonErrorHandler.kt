/*
 * Turns a Retrofit HttpException into a short display message by matching its HTTP status code
 * against six fixed codes. Every other code gets one generic text.
 */
package com.jalvozo.root.utils

import retrofit2.HttpException

object CommonErrorHandler {
    fun getErrorMessage(throwable: HttpException): String {

        when {
            throwable.code() == 400 -> {
                return "BAD REQUEST"
            }
            throwable.code() == 401 -> {
                return "NOT AUTHORIZED"
            }
            throwable.code() == 403 -> {
                return "Invalid Authorization Api Key"
            }
            throwable.code() == 404 -> {
                return "NOT FOUND"
            }
            throwable.code() == 500 -> {
                return "INTERNAL SERVER ERROR"
            }
            throwable.code() == 502 -> {
                return "BAD GATEWAY"
            }
            else -> {
                // Reached for any status outside 400, 401, 403, 404, 500 and 502, such as 503 or
                // 422.
                return "Error Happened"
            }
        }
    }
}
