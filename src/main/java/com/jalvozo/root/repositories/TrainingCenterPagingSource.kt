/*
 * Loads training centres page by page for the Paging library, calling the list endpoint once per
 * page with the search text and page size taken from ApiParams. Each load builds an authorization
 * from the same values it sends, joins the favourite and the other centres into one list, and
 * derives the keys of the neighbouring pages from the page info the server returns.
 */
package com.jalvozo.root.repositories

import android.util.Log

import androidx.paging.PagingSource
import androidx.paging.PagingState

import com.jalvozo.root.data.training_centre.TrainingCentre
import com.jalvozo.root.data.bulletins.ApiParams
import com.jalvozo.root.networking.RetrofitClient
import com.jalvozo.root.utils.GenerateAuthorizationCode

/**
 * Pages are keyed by page number and start at 1. On each page, favourite centres come first, then
 * the others.
 */
class TrainingCenterPagingSource(
    private val apiParams: ApiParams,
    private val searchKey: String?
) : PagingSource<Int, TrainingCentre>() {

    /**
     * Builds the authorization for one page. text is added only for a non-empty searchKey, and
     * limit and page are stored as strings, so each page number gets its own value.
     */
    private fun getAuthorizationHeader(pageNo: Int, searchKey: String?): String {
        val authParams: MutableMap<String, String> = HashMap<String, String>().apply {
            put("device_type", apiParams.deviceType)
            put("device_key", apiParams.deviceKey)
            put("device_id", apiParams.deviceID)
            put("session_key", apiParams.sessionKey)
            put("user_id", apiParams.userID)
            if (!searchKey.isNullOrEmpty()) {
                put("text", searchKey)
            }
            put("limit", apiParams.limit.toString())
            put("page", pageNo.toString())
        }

        return GenerateAuthorizationCode.generate(authParams)
    }

    /**
     * The page before the anchor's page, plus one, is the anchor's own page: an anchor on page 3
     * has prevKey 2, giving 3. On page 1 prevKey is null, so the result is null and load falls
     * back to page 1.
     */
    override fun getRefreshKey(state: PagingState<Int, TrainingCentre>): Int? =
        state.anchorPosition?.let { state.closestPageToPosition(it)?.prevKey?.plus(1) }

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, TrainingCentre> {
        return try {
            // A null key means the initial or refresh load, which starts at page 1.
            val currentPage = params.key ?: 1
            val response = RetrofitClient.apiService.executeTrainingCenterListRequest(
                apiParams.lan,
                true,
                getAuthorizationHeader(currentPage, searchKey),
                apiParams.deviceType,
                apiParams.deviceKey,
                apiParams.deviceID,
                apiParams.sessionKey,
                apiParams.userID,
                searchKey,
                apiParams.limit,
                currentPage
            )

            val data = mutableListOf<TrainingCentre>()

            Log.d(
                "AgencyListTest",
                "Result: ${response.body()?.data?.notFavourite?.size}"
            )

            // Centres in the favourite list get isFavorite = true here, because only their place in
            // that list marks them. They are added before the non-favourites.
            response.body()?.data?.favourite?.let {
                if (it.isNotEmpty()) {
                    for (centre in it) {
                        centre.isFavorite = true
                    }
                    data.addAll(it)
                }
            }

            response.body()?.data?.notFavourite?.let {
                if (it.isNotEmpty()) {
                    data.addAll(it)
                }
            }

            Log.d(
                "AgencyListTest",
                "AgencyList Size: ${data.size}"
            )

            // Page 1 has no previous page; page 4 gets prevKey 3. Example for nextKey: totalPages
            // 5 and page "3" give currentPage + 1.
            val prevKey = if (currentPage == 1) null else (currentPage - 1)
            // the next page exists while the page number reported by the server is below the total
            val nextKey =
                if (response.body()?.data?.pageInfo?.totalPages!! > response.body()?.data?.pageInfo?.page!!.toInt()) (currentPage + 1) else null

            // Reached only when pageInfo is present; a failed response with a null body makes the
            // !! above throw, and the catch returns that as LoadResult.Error, not an empty page.
            LoadResult.Page(data = data, prevKey = prevKey, nextKey = nextKey)
        } catch (e: Exception) {
            LoadResult.Error(e)
        }
    }
}
