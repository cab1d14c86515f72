/*
 * Drives ProfileDetailsRepository against the Backend that signUp starts, with a new signed-up
 * user for each test. The calls run in the order a profile screen would make them. First the name,
 * mobile and password are updated, then a photo is uploaded. The details are read back and
 * compared, the stored photo bytes must equal the uploaded file, and the new password must sign
 * in. The user's empty selections and the emergency contact list are then read.
 */
package com.jalvozo.root.repositories

import com.jalvozo.root.repositories.ProfileDetailsRepository as R
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class ProfileDetailsRepositoryTest {

    @Test
    fun profilePasswordAndPhotoAreStoredAndReadBack() {
        val u = signUp()
        // signUp registers with secret1, so the successful log-in with secret2 further down is
        // what shows this call stored the new password.
        ok(R.requestProfileDetailsUpdateWithoutImage("en", KEY, DEVICE, u.s, u.id, "Rina Begum", null, "01711000001", "secret2", "secret1", null, ""))
        val photo = png()
        val img = ok(R.requestProfileImageUpdate("en", KEY, DEVICE, u.s, u.id, "Rina Begum", photo)).getJSONObject("data").getString("img")
        val details = ok(R.requestUserDetails("en", KEY, DEVICE, u.s, u.id)).getJSONObject("data")
        // The mobile is sent as 01711000001 and must come back as +8801711000001, with the country
        // prefix the server adds.
        assertEquals("Rina Begum +8801711000001 $img", "${details["full_name"]} ${details["mobile"]} ${details["img"]}")
        // Fetches the returned img URL over the network, so the server must serve exactly the file
        // it was given.
        assertArrayEquals(photo.readBytes(), URL(img).readBytes())
        ok(RegistrationRepository.requestLogIn("en", KEY, DEVICE, u.login, "secret2"))

        val chosen = ok(R.requestSelectedSkillsCountries("en", KEY, DEVICE, u.s, u.id)).getJSONObject("data")
        assertEquals(0, chosen.getJSONArray("expat_desired_country").length() + chosen.getJSONArray("expat_desired_job").length())
        assertEquals("Migrant helpline", list(R.requestEmergencyContactList("en", KEY, DEVICE, u.s, u.id))[0].getString("contact_center_name"))
    }
}
