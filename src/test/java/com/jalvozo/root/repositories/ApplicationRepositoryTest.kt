/*
 * Checks that the application step status from ApplicationRepository follows the saved family
 * form.
 */
package com.jalvozo.root.repositories

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ApplicationRepositoryTest {

    @Test
    fun stepStatusFollowsTheSavedForm() {
        val u = signUp()
        // Formats each feature as "view_tag stepStatus", joined by commas; only the first two are
        // compared.
        fun steps() = ok(ApplicationRepository.requestApplicationStepStatus("en", KEY, DEVICE, u.s, u.id)).getJSONObject("data")
            .getJSONArray("feature_list").objects().joinToString { "${it["view_tag"]} ${it["stepStatus"]}" }
        assertEquals("personal_info Pending, family_info Pending", steps().split(", ").take(2).joinToString())
        // Saving the family form flips family_info to Done while personal_info stays Pending.
        ok(ExpatPersonalInfoUpdateRepository.requestExpatFamilyInfoUpdate("en", KEY, DEVICE, u.s, u.id, "Karim", "Amena", "", "", "1"))
        assertEquals("personal_info Pending, family_info Done", steps().split(", ").take(2).joinToString())
    }
}
