/*
 * Checks the storage rules of LiveStreamDBHandler and MultiUserDBHandler without any screens:
 * favourites kept per user, type and category, one import-status row per user and type, and a
 * playlist lookup that needs all six fields to match.
 */
package com.zaldevo.simplestreamingtvboxapp

import com.zaldevo.simplestreamingtvboxapp.database.LiveStreamDBHandler
import com.zaldevo.simplestreamingtvboxapp.database.MultiUserDBHandler
import com.zaldevo.simplestreamingtvboxapp.model.FavouriteDBModel
import com.zaldevo.simplestreamingtvboxapp.utils.AppConst
import com.zaldevo.simplestreamingtvboxapp.utils.Common
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Storage rules the screens rest on; deleting a playlist with its data: MultiUserTest. */
@RunWith(RobolectricTestRunner::class)
class StorageTest {
    private val app get() = TestHost.app

    @Before
    fun setUp() = TestHost.start()

    @Test
    fun favouritesPerUserAndType() {
        val db = LiveStreamDBHandler(app)
        fun add(stream: String, user: Int, type: String) =
            db.addToFavourite(FavouriteDBModel().apply { streamID = stream; categoryID = "11"; userID = user }, type)
        add("201", 1, "vod"); add("202", 1, "vod"); add("301", 1, "series"); add("201", 2, "vod")
        fun found(stream: String, type: String, user: Int, category: String = "11") = db.checkFavourite(stream, category, type, user)!!.size
        // Only an exact match of stream, category, type and user counts: user 2's own 201 gives 1,
        // while series or category 12 give 0.
        assertEquals(listOf(1, 1, 0, 0), listOf(found("201", "vod", 1), found("201", "vod", 2), found("201", "series", 1), found("201", "vod", 1, "12")))
        db.deleteFavourite("201", 1)
        // Deleting by stream and user removes only user 1's 201; user 1 keeps 202 and 301, and
        // user 2 keeps its 201.
        assertEquals(listOf(0, 1, 1, 1), listOf(found("201", "vod", 1), db.getFavouriteCount("vod", 1), db.getFavouriteCount("series", 1), db.getFavouriteCount("vod", 2)))
    }

    @Test
    fun importStatusIsOneRowPerUserAndType() {
        val db = LiveStreamDBHandler(app)
        Common.setCurrentAPPType(AppConst.TYPE_API, app)
        Common.setUserID(1, app)
        // User and type come from Common's current values; a second movies update replaces its
        // status instead of adding a row, and rows keep first-insert order.
        db.updateImportStatus("movies", "importing")
        db.updateImportStatus("live", AppConst.DOWNLOADED_STATUS)
        db.updateImportStatus("movies", AppConst.DOWNLOADED_STATUS)
        Common.setUserID(2, app)
        db.updateImportStatus("movies", "importing")
        assertEquals(listOf("movies" to AppConst.DOWNLOADED_STATUS, "live" to AppConst.DOWNLOADED_STATUS),
            db.getdateDBStatus(1)!!.map { it.type to it.status })
        assertEquals(listOf("importing"), db.getdateDBStatus(2)!!.map { it.status })
    }

    @Test
    fun aPlaylistIsFoundByAllSixFieldsOrNotAtAll() {
        val users = MultiUserDBHandler(app)
        users.addmultiusers("Home", "demo", "demo123", "http://a", null, AppConst.TYPE_API, "0", "")
        users.addmultiusers("Home", "demo", "demo123", "http://a", "http://b", AppConst.TYPE_API, "1", "")
        fun id(f: List<String?>) = users.getAutoIdLoggedInUser(f[0], f[1], f[2], f[3], f[4], f[5])
        val first = listOf("Home", "demo", "demo123", "http://a", AppConst.TYPE_API, null)
        // The lookup takes the type before the second URL, unlike addmultiusers; both ids match
        // allUsers' auto ids in insertion order.
        assertEquals(users.allUsers!!.map { it.autoId!!.toInt() }, listOf(id(first), id(first.take(5) + "http://b")))
        // Changing any one of the six fields, the null one included, finds nothing (-1).
        for (i in 0..5) assertEquals(-1, id(first.toMutableList().also { it[i] = "other" }))
    }
}
