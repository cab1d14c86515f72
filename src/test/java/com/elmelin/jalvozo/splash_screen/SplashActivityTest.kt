/*
 * Checks the splash timer with Robolectric's paused main looper. After setup, idling the looper to
 * just under three seconds and then to three seconds shows when the home intent is started. A
 * splash that is destroyed before that point must start nothing.
 */
package com.elmelin.jalvozo.splash_screen

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {

    @Test
    fun opensHomeAfterThreeSeconds() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()

        // 2900 ms plus the 100 ms below makes 3000, so the home intent has to appear after 2900 ms
        // and no later than 3000 ms.
        ShadowLooper.idleMainLooper(2900, TimeUnit.MILLISECONDS)
        assertNull(shadowOf(splash).nextStartedActivity)

        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
        // The intent is matched by its action string, not by an explicit component.
        assertEquals(
            "com.jalvozo.home.ui.activities.home.HomeActivity",
            shadowOf(splash).nextStartedActivity.action
        )
        assertTrue(splash.isFinishing)
    }

    @Test
    fun backDuringTheSplashOpensNothing() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup()
        // The activity is torn down before any looper time passes, so the delayed navigation that
        // is still pending has to be dropped.
        splash.pause().stop().destroy()

        ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS)
        assertNull(shadowOf(splash.get()).nextStartedActivity)
    }
}
