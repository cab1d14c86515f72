/*
 * Drives the app screen by screen under Robolectric. It starts from the launcher intent, resolves
 * each intent to an activity class, builds and sets that activity up and lets the main looper run.
 * It then records the screen and follows whatever activity that screen started next. The walk ends
 * when a screen starts nothing or when an intent matches no activity in the package. show() and
 * texts() only read the view tree, and the running screen number gives each PNG file its order
 * prefix.
 */
package com.elmelin.jalvozo

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import backend.Backend
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * Starts the app from its launcher with the stand-in backend running, and follows each screen it
 * reaches: prints the screen's visible texts and writes a PNG of it to target/screens/.
 * Run with `mvn -B test -Dtest=StartApp` (not part of the default test run).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    @Test
    fun start() {
        // Runs before any activity is built, because setup() below already takes each activity
        // through its creation and resume.
        Backend.start(80)
        val app = RuntimeEnvironment.getApplication()
        var intent = app.packageManager.getLaunchIntentForPackage(app.packageName)
        var screen = 1
        while (intent != null) {
            // resolveActivity gives null for an intent that no registered activity matches, and
            // the walk then stops instead of failing on Class.forName.
            val info = app.packageManager.resolveActivity(intent, 0)
            if (info == null) {
                println("Not in this program: $intent")
                break
            }
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(info.activityInfo.name) as Class<Activity>
            val activity = Robolectric.buildActivity(type, intent).setup().get()
            // Half a second of looper time lets posted work run before the capture. The ten
            // seconds after it let delayed navigation, such as a splash timer, fire before
            // nextStartedActivity is read.
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS)
            show(activity, screen++)
            ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS)
            // nextStartedActivity takes the intent off the shadow's queue. It is null when the
            // screen started nothing, which ends the loop.
            intent = shadowOf(activity).nextStartedActivity
        }
    }

    private fun show(activity: Activity, screen: Int) {
        val root = activity.window.decorView
        println("== Screen $screen: ${activity.javaClass.simpleName}")
        texts(root).forEach { println("   $it") }
        // A view that has not been laid out has width or height 0, which createBitmap rejects, so
        // coerceAtLeast(1) makes the image at least 1 by 1.
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/screens/$screen-${activity.javaClass.simpleName}.png")
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("   (picture: $file)")
    }

    /**
     * Walks depth-first in child order. A hidden ViewGroup drops its whole subtree, and a TextView
     * with blank text adds no entry.
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
