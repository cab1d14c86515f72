package com.jalvozo.root.data;

import com.google.gson.annotations.SerializedName;

/**
 * The success/message/error_code envelope every API response carries. It is a Java class so that
 * Kotlin callers can read both success and getSuccess(), error_code and getError_code(). A key
 * missing from the JSON leaves success false, message null and error_code 0.
 */
public class CommonResponse {

    @SerializedName("success")
    private boolean success;

    @SerializedName("message")
    private String message;

    @SerializedName("error_code")
    private int error_code;

    public boolean getSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public int getError_code() {
        return error_code;
    }
}
