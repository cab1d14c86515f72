package com.elmelin.jalvozo

import android.app.Application

import androidx.emoji.bundled.BundledEmojiCompatConfig
import androidx.emoji.text.EmojiCompat

import com.jalvozo.root.preference.AppPreference
import com.facebook.FacebookSdk

/**
 * Custom subclass of [Application] for performing initialization of libraries/services used in
 * the app.
 */
class MyApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        // Runs before anything else in onCreate, so preferences are ready before the first
        // activity is created.
        AppPreference.initAppPreference(this)
        FacebookSdk.fullyInitialize()
        // USE_BUNDLED_EMOJI is a compile-time constant, so this branch is fixed for each build.
        if (USE_BUNDLED_EMOJI) {
            initEmoji()
        }
    }

    /**
     * Method that initiates {@link EmojiCompat} with a bundled emoji mapping.
     */
    private fun initEmoji() {
        // Default bundled config
        val config: EmojiCompat.Config = BundledEmojiCompatConfig(applicationContext)
            .registerInitCallback(EmojiInitCallback())
        EmojiCompat.init(config)
    }

    companion object {
        private const val USE_BUNDLED_EMOJI = true
    }
}
