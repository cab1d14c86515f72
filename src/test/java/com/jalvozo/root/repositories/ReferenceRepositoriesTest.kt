/*
 * Checks the FAQ and the fees-and-regulations repositories against the Backend started before each
 * test, passing empty identity values to every call.
 */
package com.jalvozo.root.repositories

import backend.Backend
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** FAQ and fees/regulations, read before sign-in, when the app sends an empty identity. */
@RunWith(RobolectricTestRunner::class)
class ReferenceRepositoriesTest {

    @Before
    fun startBackend() = Backend.start(80)

    @Test
    fun faqRepository() {
        assertEquals("How do I register?", list(FaqRepository.requestFaqList("en", "", "", "", ""))[0].getString("question"))
    }

    @Test
    fun feesAndRegulationsRepository() {
        val r = FeesAndRegulationsRepository
        // The bn fees call and the en agency call must each succeed and carry three regulations;
        // the loop applies the same checks to both answers.
        for (call in listOf(r.requestFeesAndRegulations("bn", "", "", "", ""), r.requestAgencyRegulations("en", "", "", "", ""))) {
            val regulations = ok(call).getJSONObject("data").getJSONArray("regulations")
            assertEquals(3, regulations.length())
        }
    }
}
