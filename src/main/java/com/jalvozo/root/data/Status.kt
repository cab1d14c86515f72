package com.jalvozo.root.data

/**
 * State carried by an [ApiResponse]. FAILED means the server answered with success = false;
 * ERROR means the request or the parsing threw.
 */
enum class Status {
    LOADING,
    SUCCESS,
    FAILED,
    ERROR
}
