/*
 * Checks that the onboarding pager holds three slides, that tvNext moves through them, and that
 * sign-in opens only from the last slide.
 */
package com.jalvozo.signup_signin

import androidx.viewpager2.widget.ViewPager2
import com.jalvozo.signup_signin.ui.onboarding.OnBoardingSliderActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class OnBoardingSliderActivityTest : ScreenTest() {

    @Test
    fun nextLeadsThroughTheSlidesToSignIn() {
        val slider = open(OnBoardingSliderActivity::class.java)
        val pager = slider.findViewById<ViewPager2>(R.id.viewPager)
        await { pager.adapter != null }
        assertEquals(3, pager.adapter!!.itemCount)
        repeat(2) { slider.tap(R.id.tvNext) }
        assertEquals(2, pager.currentItem)
        // After two taps the pager is on index 2 and nothing has been started; only the third tap
        // leaves the slider.
        assertEquals(null, shadowOf(app).nextStartedActivity)
        slider.tap(R.id.tvNext)
        assertEquals("com.jalvozo.signup_signin.ui.signin.SignInActivity", started().action)
    }
}
