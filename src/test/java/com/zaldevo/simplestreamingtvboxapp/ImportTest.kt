/*
 * Runs the playlist import end to end against TestHost.server through PlaylistFixtures.runImport,
 * then checks what the import wrote to the live stream database. The checks cover category
 * counters, EPG entries, last added movies and the import status rows kept per content type. The
 * TYPE_API test also checks the screen while the import is still running. The OneStream test first
 * fetches a token over HTTP and stores it with Common.setOneStreamToken before the import starts.
 */
package com.zaldevo.simplestreamingtvboxapp

import com.google.gson.Gson
import com.zaldevo.simplestreamingtvboxapp.PlaylistFixtures.runImport
import com.zaldevo.simplestreamingtvboxapp.TestHost.pressBack
import com.zaldevo.simplestreamingtvboxapp.callback.LoginCallbackOneStreamAuthToken
import com.zaldevo.simplestreamingtvboxapp.utils.AppConst
import com.zaldevo.simplestreamingtvboxapp.utils.Common
import java.net.HttpURLConnection
import java.net.URL
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ImportTest {
    @Before
    fun setUp() = TestHost.start()

    @Test
    fun importFillsTheDatabaseThenOpensTheDashboard() {
        // This is taken before the import, so each status row's time can be bounded to
        // before..now.
        val before = System.currentTimeMillis()
        val import = runImport("demo", AppConst.TYPE_API) {
            // While the import runs, the content status flag is set for this user; runImport
            // checks afterwards that it was cleared.
            assertTrue(Common.getAppImportPlaylistContentStatusAfterAppKilledInBGOnHomePress(it, it.userID.toString()))
            // Pressing back during the import must not finish the screen.
            pressBack(it)
            assertFalse(it.isFinishing)
        }
        val db = Common.liveStreamDBHandler!!
        // These are the live categories in order with their channel counters; for example, News
        // holds 2 channels.
        assertEquals(listOf("News" to 2, "Sports" to 2, "Kids" to 1), db.allliveCategories.map { it!!.liveStreamCategoryName to it.liveStreamCounter })
        // The counters of the three movie categories come first, followed by the two series
        // categories.
        assertEquals(listOf(2, 2, 2, 2, 1), (db.getAllMovieCategories() + db.getAllSeriesCategories()).map { it.liveStreamCounter })
        // The EPG is stored per channel id, and the first programme of ch101 is checked.
        assertEquals("Morning Headlines", db.getEPG("ch101")!!.first().title)
        assertEquals("Mountain Year", import.lastAddedMoviesListXtreamCodes.first().name)
        val rows = db.getdateDBStatus(import.userID)!!
        // There is one status row per content type, in the order the import writes them.
        assertEquals(listOf("live", "movies", "series", "epg"), rows.map { it.type })
        // Every row must be DOWNLOADED, dated today, and have a time within the test's own run.
        assertTrue(rows.all { it.status == AppConst.DOWNLOADED_STATUS && it.date == Common.currentDateValue() && it.time!!.toLong() in before..System.currentTimeMillis() })
    }

    @Test
    fun oneStreamImportReadsItsOwnShapes() {
        // Posts the form fields to the server's token endpoint; the response body is then read as
        // a LoginCallbackOneStreamAuthToken.
        val token = (URL(TestHost.server.baseUrl + "/api/onestream/auth/token").openConnection() as HttpURLConnection)
            .apply { doOutput = true; outputStream.write("username=onestream&password=onestream123".toByteArray()) }
        Common.setOneStreamToken(Gson().fromJson(token.inputStream.reader(), LoginCallbackOneStreamAuthToken::class.java).authTokenOneStream!!, TestHost.app)
        val import = runImport("onestream", AppConst.TYPE_ONESTREAM_API)
        val db = Common.liveStreamDBHandler!!
        // The OneStream import still fills three live categories.
        assertEquals(3, db.allliveCategories.size)
        assertEquals(listOf("Action" to 2, "Comedy" to 2, "Documentary" to 2),
            db.getAllMovieCategories().map { it.liveStreamCategoryName to it.liveStreamCounter })
        assertEquals("Mountain Year", import.lastAddedMoviesListOneStream.first().name)
        // Only a movies status row is written by this import type.
        assertEquals(listOf("movies"), db.getdateDBStatus(import.userID)!!.map { it.type })
    }
}
