/*
 * Logs whether EmojiCompat initialization succeeded or failed, with the failure's throwable
 * attached.
 */
package com.elmelin.jalvozo

import android.util.Log

import androidx.emoji.text.EmojiCompat

internal class EmojiInitCallback : EmojiCompat.InitCallback() {
    override fun onInitialized() {
        Log.i("EmojiTesting", "EmojiCompat initialized")
    }

    override fun onFailed(throwable: Throwable?) {
        Log.e("EmojiTesting", "EmojiCompat initialization failed", throwable)
    }
}
