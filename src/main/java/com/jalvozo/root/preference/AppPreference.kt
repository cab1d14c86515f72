/*
 * Wraps one private SharedPreferences file, named by PrefKey.APP_PREFERENCE, as a process-wide
 * store of typed values and two JSON strings. initAppPreference must run first, because every
 * other method reads the lateinit fields it sets.
 */
package com.jalvozo.root.preference

import android.app.Application
import android.content.Context
import android.content.SharedPreferences

object AppPreference {
    private lateinit var sharedPreferences: SharedPreferences
    private lateinit var editor: SharedPreferences.Editor

    /**
     * Creates a single Editor that every setter below reuses.
     */
    fun initAppPreference(application: Application) {
        sharedPreferences =
            application.getSharedPreferences(PrefKey.APP_PREFERENCE, Context.MODE_PRIVATE)
        editor = sharedPreferences.edit()
    }


    /**
     * commit writes synchronously and its Boolean result is dropped. The JSON setters use apply
     * instead, which writes in the background.
     */
    fun setString(key: String?, value: String?) {
        editor.putString(key, value)
        editor.commit()
    }

    /**
     * A missing key yields "" rather than null. getBoolean and getInteger likewise fall back to
     * false and 0.
     */
    fun getString(key: String?): String? {
        return sharedPreferences.getString(key, "")
    }

    fun setBoolean(key: String?, value: Boolean) {
        editor.putBoolean(key, value)
        editor.commit()
    }

    fun getBoolean(key: String?): Boolean {
        return sharedPreferences.getBoolean(key, false)
    }

    fun setBooleanForPush(key: String?, value: Boolean) {
        editor.putBoolean(key, value)
        editor.commit()
    }

    fun setInteger(key: String?, value: Int) {
        editor.putInt(key, value)
        editor.commit()
    }

    fun getInteger(key: String?): Int {
        return sharedPreferences.getInt(key, 0)
    }

    fun setUserProfileDetailsAsJson(userJsonData: String) {
        editor.putString("USER_PROFILE_DETAILS", userJsonData)
        editor.apply()
    }

    fun getUserProfileDetails(): String? {
        return sharedPreferences.getString("USER_PROFILE_DETAILS", "")
    }


    fun setPersonalInfoAsJson(userJsonData: String) {
        editor.putString("PERSONAL_INFO_JSON", userJsonData)
        editor.apply()
    }

    fun getPersonalInfo(): String? {
        return sharedPreferences.getString("PERSONAL_INFO_JSON", "")
    }

}
