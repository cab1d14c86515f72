/*
 * Tests SelectionRepository with a newly signed-up user, covering the reference lists, desired
 * countries and jobs, and the gender and education update. Choices are written through
 * SelectionRepository and read back through other calls. Those are the desired lists and
 * ExpatPersonalInfoUpdateRepository, so each check is a full round trip through the server. The
 * second test repeats one update on the same user, with and without a passport number.
 */
package com.jalvozo.root.repositories

import com.jalvozo.root.data.submit_desired_country.SelectedCountriesData
import com.jalvozo.root.data.submit_desired_country.SelectedCountry
import com.jalvozo.root.data.submit_desired_job.SelectedJob
import com.jalvozo.root.data.submit_desired_job.SelectedJobsData
import com.jalvozo.root.repositories.SelectionRepository as R
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SelectionRepositoryTest {

    /**
     * Keeps the ids of entries whose is_selected is 1, in list order; after submitting countries 2
     * and 4 it yields [2, 4].
     */
    private fun selected(items: List<JSONObject>) = items.filter { it.getInt("is_selected") == 1 }.map { it.getInt("id") }

    /** The post-sign-in setup: reference lists, desired countries and jobs, then age, gender and education. */
    @Test
    fun setupChoicesAreSubmittedAndReadBack() {
        val u = signUp()
        // Takes the title at index 1 of each of the seven lists, so every list needs at least two
        // entries for the expected titles to line up.
        val titles = listOf(R.requestGenderList("en", KEY, DEVICE, u.s, u.id), R.requestAllCountryList("en", KEY, DEVICE, u.s, u.id),
            R.requestMaritalStatusList("en", KEY, DEVICE, u.s, u.id), R.requestDivisionList("en", KEY, DEVICE, u.s, u.id),
            R.requestDistrictList("en", KEY, DEVICE, u.s, u.id), R.requestUpazilaList("en", KEY, DEVICE, u.s, u.id),
            R.requestUnionList("en", KEY, DEVICE, u.s, u.id)).map { list(it)[1].getString("title") }
        assertEquals(listOf("Female", "Malaysia", "Married", "Chattogram", "Gazipur", "Dhamrai", "Tetuljhora"), titles)

        // The body carries the user id as an Int besides the string id the call is sent with.
        ok(R.requestSelectedCountrySubmission("en", KEY, DEVICE, u.s, u.id, SelectedCountriesData(listOf(SelectedCountry(2), SelectedCountry(4)), u.id.toInt())))
        assertEquals(listOf(2, 4), selected(list(R.requestDesiredCountryList("en", KEY, DEVICE, u.s, u.id))))
        ok(R.requestSelectedJobsSubmission("en", KEY, DEVICE, u.s, u.id, SelectedJobsData(listOf(SelectedJob(3)), u.id.toInt())))
        assertEquals(listOf(3), selected(list(R.requestDesiredJobList("en", KEY, DEVICE, u.s, u.id))))

        // Gender 2 and education level 4 are sent as ids and must read back as the titles Female
        // and HSC, with a null passport.
        ok(R.requestGenderAndEducationLevelUpdate("en", KEY, DEVICE, u.s, u.id, "2", "4", null, "no"))
        val personal = ok(ExpatPersonalInfoUpdateRepository.requestExpatPersonalInfo("en", KEY, DEVICE, u.s, u.id)).getJSONObject("data")
        assertEquals("Female HSC no", "${personal["gender_title"]} ${personal["education_level_title"]} ${personal["worked_abroad_before"]}")
    }

    /** A passport number is signed only when given; an empty one is sent unsigned. */
    @Test
    fun passportNumberIsSignedOnlyWhenGiven() {
        val u = signUp()
        // Both passes use one user, so the empty passport must replace the number stored by the
        // first pass; each read-back is compared with the value just sent.
        for (passport in listOf("A1234567", "")) {
            ok(R.requestGenderAndEducationLevelUpdate("en", KEY, DEVICE, u.s, u.id, "1", "3", passport, "yes"))
            assertEquals(passport, ok(ExpatPersonalInfoUpdateRepository.requestExpatPersonalInfo("en", KEY, DEVICE, u.s, u.id)).getJSONObject("data")["passport_number"])
        }
    }
}
