/*
 * Checks home-screen values in HomepageRepository: a task status that flips once an agency is a
 * favourite, bulletin marking, and the notification counter update.
 */
package com.jalvozo.root.repositories

import com.jalvozo.root.data.agency_data.favorite_agency.FavAgency
import com.jalvozo.root.data.agency_data.favorite_agency.FavAgencyData
import com.jalvozo.root.repositories.HomepageRepository as R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HomepageRepositoryTest {

    @Test
    fun homeStatusBulletinsAndPushCounters() {
        val u = signUp()
        // Reads the select_agency task status, which turns from Pending to Done once a favourite
        // agency is saved.
        fun agencyStatus() = ok(R.requestTaskStatusList("en", KEY, DEVICE, u.s, u.id)).getJSONObject("data").getString("select_agency")
        assertEquals("Pending", agencyStatus())
        ok(CommonItemRepository.requestFavAgencyAdd("en", KEY, DEVICE, u.s, u.id, FavAgencyData(listOf(FavAgency(2)), u.id.toInt())))
        assertEquals("Done", agencyStatus())

        fun marked() = ok(R.requestBulletinStatusUpdate("en", KEY, DEVICE, u.s, u.id)).getJSONObject("data").getInt("marked")
        // The first call marks 5 bulletins and the second marks 0, since none are left unmarked.
        assertEquals(listOf(5, 0), listOf(marked(), marked()))

        // The counter update answers with the type it was sent, here 5.
        val seen = ok(R.requestNotificationCounterStatusUpdate("en", KEY, DEVICE, u.s, u.id, 5)).getJSONObject("data")
        assertEquals(5, seen.getInt("type"))
    }
}
