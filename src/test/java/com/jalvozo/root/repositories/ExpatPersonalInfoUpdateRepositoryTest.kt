/*
 * Fills each personal-info form step through ExpatPersonalInfoUpdateRepository and reads it back:
 * personal, family, document and contact details. Uploaded images are compared byte for byte. The
 * second test leaves out images and mail fields. Codes sent in updates are compared as display
 * titles in the read-back strings.
 */
package com.jalvozo.root.repositories

import com.jalvozo.root.repositories.ExpatPersonalInfoUpdateRepository as R
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class ExpatPersonalInfoUpdateRepositoryTest {

    @Test
    fun formStepsAreStoredAndReadBack() {
        val u = signUp()
        // Takes the religion list's first title, the same one expected in the personal read-back.
        assertEquals("Islam", list(R.requestReligionList("en", KEY, DEVICE, u.s, u.id))[0].getString("title"))
        ok(R.requestExpatPersonalInfoUpdate("en", KEY, DEVICE, u.s, u.id, "Savar", "6", "1", "1990-05-01", "60", "165"))
        val personal = ok(R.requestExpatPersonalInfo("en", KEY, DEVICE, u.s, u.id)).getJSONObject("data")
        // Values sent as codes come back as titles, so religion and birth country are compared by
        // name.
        assertEquals("1990-05-01 Islam Bangladesh", "${personal["date_of_birth"]} ${personal["religion"]} ${personal["birth_country"]}")

        ok(R.requestExpatFamilyInfoUpdate("en", KEY, DEVICE, u.s, u.id, "Karim", "Amena", "", "", "1"))
        val family = ok(R.requestExpatFamilyInfo("en", KEY, DEVICE, u.s, u.id)).getJSONObject("data")
        assertEquals("Karim Unmarried", "${family["father_name"]} ${family["marital_status_title"]}")

        val nid = png()
        // The NID image is sent and the passport image is left null.
        ok(R.requestExpatPersonalDocumentInfoUpdate("en", KEY, DEVICE, u.s, u.id, "1990123456789", "6", "A1234567",
            "2020-01-01", "2030-01-01", nid, null))
        val documents = ok(R.requestExpatDocumentsInfo("en", KEY, DEVICE, u.s, u.id)).getJSONObject("data")
        // The null passport image reads back as an empty string, which gives the trailing space.
        assertEquals("A1234567 Bangladeshi ", "${documents["passport_number"]} ${documents["nationality_title"]} ${documents["passport_img"]}")
        // The NID image is fetched from its returned URL and must match the uploaded bytes.
        assertArrayEquals(nid.readBytes(), URL(documents.getString("nid_img")).readBytes())

        // With "no", the separate mail address fields are sent and stored.
        ok(R.requestExpatContactInfoUpdate("en", KEY, DEVICE, u.s, u.id, "01711000000", "rina@example.com",
            "Road 1", "1", "1", "1", "1", "Ashulia", "Savar", "no", "Road 2", "1", "2", "", "", "Tongi", "Tongi"))
        val address = ok(R.requestExpatContactInfo("en", KEY, DEVICE, u.s, u.id)).getJSONObject("data")
        // Mixes permanent fields (upazila, union) and mail fields (mail_district, mail_area) in
        // one check.
        assertEquals("Savar Ashulia Gazipur Tongi", "${address["upazila"]} ${address["union"]} ${address["mail_district"]} ${address["mail_area"]}")
    }

    /** Left-out images are sent as empty parts and left unsigned; a "yes" mail address sends no mail fields. */
    @Test
    fun leftOutPartsAndFieldsAreNotSigned() {
        val u = signUp()
        // Passport fields are empty and both images null; only the NID and its code are filled.
        ok(R.requestExpatPersonalDocumentInfoUpdate("en", KEY, DEVICE, u.s, u.id, "1990123456789", "6", "", "", "", null, null))
        val documents = ok(R.requestExpatDocumentsInfo("en", KEY, DEVICE, u.s, u.id)).getJSONObject("data")
        // Both left-out images read back empty, which gives the two trailing spaces.
        assertEquals("1990123456789  ", "${documents["nid"]} ${documents["nid_img"]} ${documents["passport_img"]}")

        // With "yes", every mail field is null and none is sent, so mail_district reads back
        // empty.
        ok(R.requestExpatContactInfoUpdate("en", KEY, DEVICE, u.s, u.id, "", "", "Road 1", "1", "1", "", "", "", "",
            "yes", null, null, null, null, null, null, null))
        val address = ok(R.requestExpatContactInfo("en", KEY, DEVICE, u.s, u.id)).getJSONObject("data")
        assertEquals("Dhaka Dhaka ", "${address["division"]} ${address["district"]} ${address["mail_district"]}")
    }
}
