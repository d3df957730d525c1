package com.zaldevo.simplestreamingtvboxapp

import com.google.gson.Gson
import com.zaldevo.simplestreamingtvboxapp.PlaylistFixtures.addPlaylist
import com.zaldevo.simplestreamingtvboxapp.PlaylistFixtures.pressBack
import com.zaldevo.simplestreamingtvboxapp.PlaylistFixtures.waitFor
import com.zaldevo.simplestreamingtvboxapp.activity.DashboardTVActivity
import com.zaldevo.simplestreamingtvboxapp.activity.ImportDataActivity
import com.zaldevo.simplestreamingtvboxapp.callback.LoginCallbackOneStreamAuthToken
import com.zaldevo.simplestreamingtvboxapp.utils.AppConst
import com.zaldevo.simplestreamingtvboxapp.utils.Common
import java.net.HttpURLConnection
import java.net.URL
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ImportTest {
    @Before
    fun setUp() = TestHost.start()

    /** Runs a stored playlist's import, started as the playlist screen starts it, until the dashboard opens. */
    private fun runImport(user: String, type: String, whileRunning: (ImportDataActivity) -> Unit = {}): ImportDataActivity {
        addPlaylist("Living room", user, type, imported = false)
        TestHost.loginPrefs(TestHost.app).edit().putString(AppConst.LOGIN_PREF_USERNAME, user)
            .putString(AppConst.LOGIN_PREF_PASSWORD, user + "123")
            .putString(AppConst.LOGIN_PREF_SERVER_URL_MAG, TestHost.server.baseUrl).apply()
        val import = Robolectric.buildActivity(ImportDataActivity::class.java).setup().get()
        whileRunning(import)
        waitFor { import.isFinishing }
        assertEquals(DashboardTVActivity::class.java.name, shadowOf(import).nextStartedActivity.component?.className)
        assertFalse(Common.getAppImportPlaylistContentStatusAfterAppKilledInBGOnHomePress(import, import.userID.toString()))
        return import
    }

    @Test
    fun importFillsTheDatabaseThenOpensTheDashboard() {
        val before = System.currentTimeMillis()
        val import = runImport("demo", AppConst.TYPE_API) {
            assertTrue(Common.getAppImportPlaylistContentStatusAfterAppKilledInBGOnHomePress(it, it.userID.toString()))
            pressBack(it)
            assertFalse(it.isFinishing)
        }
        val db = Common.liveStreamDBHandler!!
        assertEquals(listOf("News" to 2, "Sports" to 2, "Kids" to 1), db.allliveCategories.map { it!!.liveStreamCategoryName to it.liveStreamCounter })
        assertEquals(listOf(2, 2, 2, 2, 1), (db.getAllMovieCategories() + db.getAllSeriesCategories()).map { it.liveStreamCounter })
        assertEquals("Morning Headlines", db.getEPG("ch101")!!.first().title)
        assertEquals("Mountain Year", import.lastAddedMoviesListXtreamCodes.first().name)
        val rows = db.getdateDBStatus(import.userID)!!
        assertEquals(listOf("live", "movies", "series", "epg"), rows.map { it.type })
        assertTrue(rows.all { it.status == AppConst.DOWNLOADED_STATUS && it.date == Common.currentDateValue() && it.time!!.toLong() in before..System.currentTimeMillis() })
    }

    @Test
    fun oneStreamImportReadsItsOwnShapes() {
        val token = (URL(TestHost.server.baseUrl + "/api/onestream/auth/token").openConnection() as HttpURLConnection)
            .apply { doOutput = true; outputStream.write("username=onestream&password=onestream123".toByteArray()) }
        Common.setOneStreamToken(Gson().fromJson(token.inputStream.reader(), LoginCallbackOneStreamAuthToken::class.java).authTokenOneStream!!, TestHost.app)
        val import = runImport("onestream", AppConst.TYPE_ONESTREAM_API)
        val db = Common.liveStreamDBHandler!!
        assertEquals(3, db.allliveCategories.size)
        assertEquals(listOf("Action" to 2, "Comedy" to 2, "Documentary" to 2),
            db.getAllMovieCategories().map { it.liveStreamCategoryName to it.liveStreamCounter })
        assertEquals("Mountain Year", import.lastAddedMoviesListOneStream.first().name)
        assertEquals(listOf("movies"), db.getdateDBStatus(import.userID)!!.map { it.type })
    }
}
