/*
 * Error handler for the delete-all-tasks stream; it only writes the throwable's localized message
 * to the debug log.
 */
package com.jalvozo.home.ui.fragments

import android.util.Log
import io.reactivex.functions.Consumer

internal object DeleteAllTasksErrorConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        Log.d("AppDbTesting", "deleteAllTasksFromRoomDB IsInserted ${t.localizedMessage}")
    }
}
