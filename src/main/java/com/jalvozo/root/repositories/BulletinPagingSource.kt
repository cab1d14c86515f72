/*
 * Loads pages of bulletins for Paging 3, keyed by 1-based page number, and signs each request from
 * ApiParams and the page through GenerateAuthorizationCode. Each loaded bulletin is placed in the
 * page after a header row chosen by its read status. The two instance flags remember which headers
 * this source has already emitted, so the headers span all pages loaded by one instance. Paging
 * keys come from the server's pageInfo in the same way as the agency list.
 */
package com.jalvozo.root.repositories

import android.util.Log
import androidx.paging.PagingSource
import androidx.paging.PagingState
import com.jalvozo.root.data.bulletins.ApiParams
import com.jalvozo.root.data.bulletins.Bulletin
import com.jalvozo.root.networking.RetrofitClient
import com.jalvozo.root.utils.GenerateAuthorizationCode
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.HashMap

class BulletinPagingSource(
    private val apiParams: ApiParams,
    private val searchKey: String?
) : PagingSource<Int, Bulletin>() {

    /**
     * These flags last as long as the instance, so each header appears at most once across every
     * page it loads; a new instance starts with both cleared.
     */
    private var hasNewBulletinBorderViewAdded = false
    private var hasPreviousBulletinBorderViewAdded = false

    /**
     * The search text is sent with the request but is not part of this signed map.
     */
    private fun getAuthorizationHeader(pageNo: Int): String {
        val params: HashMap<String, String> = HashMap<String, String>()
        params["device_type"] = apiParams.deviceType
        params["device_key"] = apiParams.deviceKey
        params["device_id"] = apiParams.deviceID
        params["session_key"] = apiParams.sessionKey
        params["user_id"] = apiParams.userID
        params["limit"] = apiParams.limit.toString()
        params["page"] = pageNo.toString()
        return GenerateAuthorizationCode.generate(params)
    }

    override fun getRefreshKey(state: PagingState<Int, Bulletin>): Int? =
        state.anchorPosition?.let { state.closestPageToPosition(it)?.prevKey?.plus(1) }

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, Bulletin> {
        return try {
            // The initial load has no key and therefore starts at page 1.
            val nextPage = params.key ?: 1
            val authorization = getAuthorizationHeader(nextPage)

            val response = RetrofitClient.apiService.executeBulletinsListRequest(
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

            val blogs = mutableListOf<Bulletin>()
            Log.d(
                "SearchTestBulletin",
                "Result: ${response.body()?.bulletinData?.bulletins?.size}"
            )

            // Unread bulletins get a "NewBulletin" header row, read ones a "PreviousBulletin" header row,
            // each inserted only once per paging source.
            response.body()?.bulletinData?.let { data ->
                data.bulletins?.let { list ->
                    if (list.isNotEmpty()) {
                        list.forEach {
                            // A readStatus of 0 counts as unread, and any other value counts as
                            // read. Each header lands just before the first item of its kind in
                            // server order. For example, statuses [0, 0, 1] give NewBulletin, b1,
                            // b2, PreviousBulletin, b3, while [1, 0] put the PreviousBulletin
                            // header first. Inserting at blogs.size simply appends.
                            if (it.readStatus == 0){
                                if (!hasNewBulletinBorderViewAdded) {
                                    val borderBulletin = Bulletin(
                                        itemPosition = 0,
                                        isBorderView = true,
                                        borderViewTitle = "NewBulletin"
                                    )
                                    blogs.add(borderBulletin)
                                    hasNewBulletinBorderViewAdded = true
                                }
                                blogs.add(blogs.size, it)
                            } else {
                                if (!hasPreviousBulletinBorderViewAdded) {
                                    val borderBulletin = Bulletin(
                                        itemPosition = 1,
                                        isBorderView = true,
                                        borderViewTitle = "PreviousBulletin"
                                    )
                                    blogs.add(blogs.size, borderBulletin)
                                    hasPreviousBulletinBorderViewAdded = true
                                }
                                blogs.add(blogs.size, it)
                            }
                        }

                    }
                }
            }

            // prevKey is null only for page 1, so backward paging stops there; page 4 gives 3.
            // nextKey follows totalPages against the server page, e.g. 5 and 2 give nextPage + 1.
            // A missing pageInfo makes !! throw, which becomes LoadResult.Error.
            LoadResult.Page(
                data = blogs,
                prevKey = if (nextPage == 1) null else nextPage - 1,
                nextKey = if (response.body()?.bulletinData?.pageInfo?.totalPages!! > response.body()?.bulletinData?.pageInfo?.page!!
                        .toInt()
                ) nextPage + 1 else null
            )
        } catch (e: Exception) {
            LoadResult.Error(e)
        }
    }

    private fun isNewBulletin(bulletin: Bulletin): Boolean {
        val formatter = SimpleDateFormat("yyyy-MM-dd")
        val bulletinCreationDate = formatter.parse(bulletin.createdAt?.split(" ")!![0])
        val currentDate = Calendar.getInstance()
        val simpleCurrentDate = formatter.parse(formatter.format(currentDate.time))

        return if (simpleCurrentDate == bulletinCreationDate)
            true
        else bulletinCreationDate.after(simpleCurrentDate)
    }

}
