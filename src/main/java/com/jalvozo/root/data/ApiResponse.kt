package com.jalvozo.root.data

/**
 * Payload posted through the view models' LiveData. data is untyped, so observers cast it
 * according to status and requestType. requestType is the tag the caller passed in (for example
 * "login" or "REQUEST_TYPE_ONE"), or null.
 */
class ApiResponse private constructor(
    val status: Status,
    val data: Any?,
    val message: String?,
    val requestType: String?
) {

    companion object {

        fun loading(requestType: String? = null): ApiResponse {
            return ApiResponse(Status.LOADING, null, null, requestType)
        }

        fun success(data: Any?, message: String?, requestType: String?): ApiResponse {
            return ApiResponse(Status.SUCCESS, data, message, requestType)
        }

        /**
         * The server answered but reported success = false; data is usually the parsed envelope.
         */
        fun apiFailure(
            apiFailureData: Any?,
            message: String?,
            requestType: String? = null
        ): ApiResponse {
            return ApiResponse(Status.FAILED, apiFailureData, message, requestType)
        }

        /**
         * The request or the parsing threw. The throwable is not kept; only message reaches the
         * observers.
         */
        fun error(throwable: Throwable?, message: String?, requestType: String? = null): ApiResponse {
            return ApiResponse(Status.ERROR, null, message, requestType)
        }
    }
}
