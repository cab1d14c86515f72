/*
 * Loads pages of agencies for Paging 3, keyed by 1-based page number. Each load first builds a
 * parameter map from ApiParams, the page and the optional search text, and passes it to
 * GenerateAuthorizationCode to get the authorization value. It then sends those same values to the
 * agency list endpoint. Favourite and non-favourite entries from the response are merged into one
 * page, and the page keys come from the server's pageInfo.
 */
package com.jalvozo.root.repositories

import android.util.Log
import androidx.paging.PagingSource
import androidx.paging.PagingState
import com.jalvozo.root.data.agency_data.AgencyData
import com.jalvozo.root.data.bulletins.ApiParams
import com.jalvozo.root.networking.RetrofitClient
import com.jalvozo.root.utils.GenerateAuthorizationCode
import java.util.HashMap

internal class AgencyPagingSource(
    private val apiParams: ApiParams,
    private val searchKey: String?
) : PagingSource<Int, AgencyData>() {

    private fun getAuthorizationHeader(pageNo: Int, searchKey: String?): String {
        val params: HashMap<String, String> = HashMap<String, String>()
        params["device_type"] = apiParams.deviceType
        params["device_key"] = apiParams.deviceKey
        params["device_id"] = apiParams.deviceID
        params["session_key"] = apiParams.sessionKey
        params["user_id"] = apiParams.userID
        // The text entry goes into the signed map only when the search is non-empty, while the
        // request below receives searchKey as given, whether null or empty.
        if (!searchKey.isNullOrEmpty()) {
            params["text"] = searchKey
        }
        params["limit"] = apiParams.limit.toString()
        params["page"] = pageNo.toString()
        return GenerateAuthorizationCode.generate(params)
    }

    /**
     * Reloads from the page holding the anchor by taking its prevKey plus one. For example,
     * prevKey 2 gives page 3; for the first page prevKey is null, so null is returned and the
     * reload starts at page 1.
     */
    override fun getRefreshKey(state: PagingState<Int, AgencyData>): Int? =
        state.anchorPosition?.let { state.closestPageToPosition(it)?.prevKey?.plus(1) }

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, AgencyData> {
        return try {
            // The initial load has no key, so it requests page 1.
            val nextPage = params.key ?: 1
            val authorization = getAuthorizationHeader(nextPage, searchKey)

            val response = RetrofitClient.apiService.executeAgencyListRequest(
                lan = apiParams.lan,
                showAuth = true,
                authorization = authorization,
                deviceType = apiParams.deviceType,
                deviceKey = apiParams.deviceKey,
                deviceID = apiParams.deviceID,
                sessionKey = apiParams.sessionKey,
                userID = apiParams.userID,
                searchKey = searchKey,
                limit = apiParams.limit,
                page = nextPage
            )

            val agencies = mutableListOf<AgencyData>()
            Log.d(
                "AgencyListTest",
                "Result: ${response.body()?.data?.notFavourite?.size}"
            )


            // Favourites are flagged with favorite = true and added before the non-favourite block
            // below, so within a page they always come first.
            response.body()?.data?.let { data ->
                data.favourite?.let { list ->
                    if (list.isNotEmpty()) {
                        list.forEach {
                            it.favorite = true
                        }
                        agencies.addAll(list)
                    }
                }
            }

            response.body()?.data?.let { data ->
                data.notFavourite?.let { list ->
                    if (list.isNotEmpty()) {
                        agencies.addAll(list)
                    }
                }
            }

            Log.d("AgencyListTest", "AgencyList Size: ${agencies.size}")

            // A next page is requested only while totalPages exceeds the server's current page:
            // with totalPages 5 and page 3 the key is nextPage + 1, and with 5 and 5 it is null.
            // If pageInfo is absent, the !! throws and the catch returns LoadResult.Error.
            LoadResult.Page(
                data = agencies,
                prevKey = if (nextPage == 1) null else nextPage - 1,
                nextKey = if (response.body()?.data?.pageInfo?.totalPages!! > response.body()?.data?.pageInfo?.page!!
                        .toInt()
                ) nextPage + 1 else null
            )
        } catch (e: Exception) {
            LoadResult.Error(e)
        }
    }
}
