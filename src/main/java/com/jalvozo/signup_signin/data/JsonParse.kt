package com.jalvozo.signup_signin.data

import org.json.JSONObject

object JsonParse {

    /**
     * True when jsonObject has key with a non-null value, so a getX(key) call will not throw for
     * a missing or null entry.
     */
    fun checkJson(key: String, jsonObject: JSONObject): Boolean {
        return jsonObject.has(key) && !jsonObject.isNull(key)
    }
}
