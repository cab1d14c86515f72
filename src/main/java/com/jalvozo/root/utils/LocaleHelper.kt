package com.jalvozo.root.utils

import android.content.Context
import android.content.res.Configuration

import com.jalvozo.root.preference.PrefKey

import java.util.Locale

/**
 * Keeps the app language ("en" or "bn") and applies it to contexts. The code is stored in the
 * app's preference file (the one AppPreference uses) under SELECTED_LANGUAGE, read directly so it
 * also works before AppPreference is initialised, e.g. in attachBaseContext.
 */
object LocaleHelper {

    private const val SELECTED_LANGUAGE = "SELECTED_LANGUAGE"
    private const val DEFAULT_LANGUAGE = "en"

    /**
     * The stored language code, or "en" when none is stored or context is null.
     */
    fun getLanguage(context: Context?): String {
        if (context == null) return DEFAULT_LANGUAGE
        return context.getSharedPreferences(PrefKey.APP_PREFERENCE, Context.MODE_PRIVATE)
            .getString(SELECTED_LANGUAGE, DEFAULT_LANGUAGE) ?: DEFAULT_LANGUAGE
    }

    /**
     * Stores language and applies it to context's resources and the application's. Screens that
     * are already inflated keep their text until they are recreated. A null context does nothing.
     */
    fun setLocale(context: Context?, language: String) {
        if (context == null) return
        context.getSharedPreferences(PrefKey.APP_PREFERENCE, Context.MODE_PRIVATE)
            .edit()
            .putString(SELECTED_LANGUAGE, language)
            .commit()
        updateResources(context, language)
        if (context.applicationContext !== context) {
            updateResources(context.applicationContext, language)
        }
    }

    /**
     * Wraps context in one whose configuration uses the stored language; call it from
     * attachBaseContext.
     */
    fun onAttach(context: Context): Context {
        val locale = Locale(getLanguage(context))
        Locale.setDefault(locale)
        val configuration = Configuration(context.resources.configuration)
        configuration.setLocale(locale)
        return context.createConfigurationContext(configuration)
    }

    @Suppress("DEPRECATION")
    private fun updateResources(context: Context, language: String) {
        val locale = Locale(language)
        Locale.setDefault(locale)
        val resources = context.resources
        val configuration = Configuration(resources.configuration)
        configuration.setLocale(locale)
        resources.updateConfiguration(configuration, resources.displayMetrics)
    }
}
