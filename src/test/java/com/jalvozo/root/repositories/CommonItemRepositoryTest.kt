/*
 * Tests CommonItemRepository against the server's answers. Each office kind's favourites come back
 * split from the rest, and map lookups and the document wallet round-trip. Optional values can be
 * left out of requests. Answers are read through ok and list, and ids and titles are compared as
 * formatted strings.
 */
package com.jalvozo.root.repositories

import com.jalvozo.root.data.demo_office.favorite_demo_office.FavDemoOffice
import com.jalvozo.root.data.demo_office.favorite_demo_office.FavDemoOfficeData
import com.jalvozo.root.data.medical_centre.favorite_medical_center.FavMedicalCenter
import com.jalvozo.root.data.medical_centre.favorite_medical_center.FavMedicalCenterData
import com.jalvozo.root.data.passport_office.favorite_passport_office.FavPassportOffice
import com.jalvozo.root.data.passport_office.favorite_passport_office.FavPassportOfficeData
import com.jalvozo.root.data.training_centre.favorite_training_center.FavTrainingCenter
import com.jalvozo.root.data.training_centre.favorite_training_center.FavTrainingCenterData
import com.jalvozo.root.networking.ApiConstants
import com.jalvozo.root.repositories.CommonItemRepository as R
import io.reactivex.Observable
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class CommonItemRepositoryTest {

    /** "favourite ids / other ids" of an office list answer. */
    private fun split(call: Observable<Any>) = ok(call).getJSONObject("data").let { d ->
        listOf("favourite", "not_favourite").joinToString(" / ") { d.getJSONArray(it).objects().joinToString(",") { o -> "${o.getInt("id")}" } }
    }

    @Test
    fun listsShowTheFavouritesOfEachKind() {
        val u = signUp()
        // The favourite request bodies take the user id as an Int, while the request arguments
        // take it as text.
        val id = u.id.toInt()
        // Adds one favourite per kind: training centre 2, passport office 3, demo office 1 and
        // medical centre 3.
        ok(R.requestFavTrainingCenterAdd("en", KEY, DEVICE, u.s, u.id, FavTrainingCenterData(listOf(FavTrainingCenter(2)), id)))
        ok(R.requestFavPassportOfficeAdd("en", KEY, DEVICE, u.s, u.id, FavPassportOfficeData(listOf(FavPassportOffice(3)), id)))
        ok(R.requestFavDemoOfficeAdd("en", KEY, DEVICE, u.s, u.id, FavDemoOfficeData(listOf(FavDemoOffice(1)), id)))
        ok(R.requestFavMedicalCenterAdd("en", KEY, DEVICE, u.s, u.id, FavMedicalCenterData(listOf(FavMedicalCenter(3)), id)))
        // Makes the same list call with three endpoint constants. Each answer puts the chosen
        // favourite before the slash and the other two after it, for example "2 / 1,3" for
        // training centres.
        val lists = listOf(ApiConstants.TRAINING_CENTER_LIST_API, ApiConstants.PASSPORT_OFFICE_LIST_API, ApiConstants.DEMO_OFFICE_LIST_API)
            .map { split(R.requestCommonItemList("en", it, KEY, DEVICE, u.s, u.id, null, 500)) }
        assertEquals(listOf("2 / 1,3", "3 / 1,2", "1 / 2,3"), lists)
        // Medical centres come from their own call, filtered by the test type argument, leaving
        // favourite 3 and one other, centre 1.
        assertEquals("3 / 1", split(R.requestMedicalCenterList("en", ApiConstants.MEDICAL_CENTER_LIST_BY_TEST_TYPE_API, KEY, DEVICE, u.s, u.id, "2")))
    }

    @Test
    fun mapLocationsAndDocumentWallet() {
        val u = signUp()
        assertEquals(listOf("Dhaka", "Chattogram", "Sylhet"), list(R.requestMapSearchParameter("en", KEY, DEVICE, u.s, u.id, "training")).map { it["title"] })
        // The nearby answer keys its array by the number sent, as text: 2 is read back under "2",
        // and -1 further down under "-1".
        val near = ok(R.requestNearbyMapLocation("en", KEY, DEVICE, u.s, u.id, 2, "22.3", "91.8", "training")).getJSONObject("data")
        assertEquals("TTC Chattogram", near.getJSONArray("2").getJSONObject(0)["title"])

        val scan = png()
        ok(R.addToDocumentWallet("en", KEY, DEVICE, u.s, u.id, null, null, "Passport", scan))
        val documents = list(R.requestDocuments("en", KEY, u.id))
        assertEquals("Passport", documents.single()["document_name"])
        // The stored image is fetched from the returned img URL and must match the uploaded bytes.
        assertArrayEquals(scan.readBytes(), URL(documents[0].getString("img")).readBytes())
    }

    /** Unsigned or left-out values: an empty favourites list, no test id, no division id, a known document's id. */
    @Test
    fun optionalValuesLeftOutOfTheSignature() {
        val u = signUp()
        ok(R.requestFavMedicalCenterAdd("en", KEY, DEVICE, u.s, u.id, FavMedicalCenterData(listOf(FavMedicalCenter(1)), u.id.toInt())))
        // An empty favourites list replaces the earlier one, so no medical centre stays a
        // favourite.
        ok(R.requestFavMedicalCenterAdd("en", KEY, DEVICE, u.s, u.id, FavMedicalCenterData(emptyList(), u.id.toInt())))
        assertEquals(" / 1,2,3", split(R.requestMedicalCenterList("en", ApiConstants.ALL_MEDICAL_CENTER_LIST_API, KEY, DEVICE, u.s, u.id, null)))

        // With -1 and the literal string "null" for both coordinates, all three demo locations
        // come back.
        val all = ok(R.requestNearbyMapLocation("en", KEY, DEVICE, u.s, u.id, -1, "null", "null", "demo")).getJSONObject("data")
        assertEquals(3, all.getJSONArray("-1").length())

        val doc = ok(R.addToDocumentWallet("en", KEY, DEVICE, u.s, u.id, "passport", null, "Passport", png())).getJSONObject("data").getInt("id")
        // Sending the first document's id with a new name updates that document instead of adding
        // one, so a single entry remains.
        ok(R.addToDocumentWallet("en", KEY, DEVICE, u.s, u.id, "passport", "$doc", "Old passport", png()))
        assertEquals("passport Old passport", list(R.requestDocuments("en", KEY, u.id)).single().let { "${it["document_type"]} ${it["document_name"]}" })
    }
}
