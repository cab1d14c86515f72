/*
 * Loads the first page from the agency, training-centre and bulletin paging sources as a Pager's
 * refresh would. It checks the items, the favourite flags and the next key. first fails the test
 * on any result other than a page. The second test checks that search text narrows each source.
 */
package com.jalvozo.root.repositories

import androidx.paging.PagingSource
import com.google.gson.Gson
import com.jalvozo.root.data.bulletins.ApiParams
import com.jalvozo.root.data.training_centre.favorite_training_center.FavTrainingCenter
import com.jalvozo.root.data.training_centre.favorite_training_center.FavTrainingCenterData
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PagingSourcesTest {

    /** The first page, as the list screens' Pagers ask for it. */
    private fun <T : Any> first(source: PagingSource<Int, T>) = runBlocking {
        // Refreshes with no key, a load size of 10 and no placeholders. An error or invalid result
        // is thrown as an AssertionError carrying the result's text.
        when (val result = source.load(PagingSource.LoadParams.Refresh(null, 10, false))) {
            is PagingSource.LoadResult.Page -> result
            else -> throw AssertionError("$result")
        }
    }

    /** Agency names; AgencyData (Java, also a source root of the test compile) is read through its JSON form. */
    private fun names(agencies: List<Any>) = JSONArray(Gson().toJson(agencies)).objects().joinToString { it.getString("agency_name") }

    @Test
    fun pagesComeFromTheServer() {
        val u = signUp()
        // The last argument is the limit, 2 here; the bulletin call below copies these params with
        // a limit of 10.
        val params = ApiParams("en", "1", KEY, DEVICE, u.s, u.id, 2)
        ok(CommonItemRepository.requestFavTrainingCenterAdd("en", KEY, DEVICE, u.s, u.id, FavTrainingCenterData(listOf(FavTrainingCenter(3)), u.id.toInt())))
        val centres = first(TrainingCenterPagingSource(params, null))
        // Two centres fill the page of size 2: Sylhet, the favourite, comes with its flag set, and
        // the next key is 2.
        assertEquals("TTC Sylhet true, TTC Mirpur false; 2", centres.data.joinToString { "${it.officeName} ${it.isFavorite}" } + "; ${centres.nextKey}")

        val agencies = first(AgencyPagingSource(params, null))
        assertEquals("Green Bridge Overseas, Dhaka Star Recruiting; 2", names(agencies.data) + "; ${agencies.nextKey}")

        val bulletins = first(BulletinPagingSource(params.copy(limit = 10), null))
        // With limit 10 the bulletin page holds six items and a null next key, so no page follows.
        assertEquals("NewBulletin 6 null", "${bulletins.data[0].borderViewTitle} ${bulletins.data.size} ${bulletins.nextKey}")
    }

    /** Search text is signed by the agency and training-centre sources and sent unsigned by the bulletin source. */
    @Test
    fun searchTextIsSentWithItsSignature() {
        val u = signUp()
        val params = ApiParams("en", "1", KEY, DEVICE, u.s, u.id, 10)
        // Each search narrows its source: "chattogram" to one agency, "pahartali" to one centre
        // and "passport" to two bulletins.
        assertEquals("Port City Manpower", names(first(AgencyPagingSource(params, "chattogram")).data))
        assertEquals(listOf("TTC Chattogram"), first(TrainingCenterPagingSource(params, "pahartali")).data.map { it.officeName })
        assertEquals(2, first(BulletinPagingSource(params, "passport")).data.size)
    }
}
