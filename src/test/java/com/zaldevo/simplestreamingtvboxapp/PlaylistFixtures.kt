package com.zaldevo.simplestreamingtvboxapp

import com.zaldevo.simplestreamingtvboxapp.activity.DashboardTVActivity
import com.zaldevo.simplestreamingtvboxapp.activity.ImportDataActivity
import com.zaldevo.simplestreamingtvboxapp.database.LiveStreamDBHandler
import com.zaldevo.simplestreamingtvboxapp.database.MultiUserDBHandler
import com.zaldevo.simplestreamingtvboxapp.utils.AppConst
import com.zaldevo.simplestreamingtvboxapp.utils.Common
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Playlists of the stand-in server (password: user + "123") stored and imported as the app does it. */
object PlaylistFixtures {
    /** Stores a playlist as the current one; [imported]: a downloaded import row. */
    fun addPlaylist(name: String, user: String, type: String = AppConst.TYPE_API, imported: Boolean = true): Int {
        val app = TestHost.app
        if (Common.multiUserDBHandler == null) Common.multiUserDBHandler = MultiUserDBHandler(app)
        if (Common.liveStreamDBHandler == null) Common.liveStreamDBHandler = LiveStreamDBHandler(app)
        Common.multiUserDBHandler!!.addmultiusers(name, user, user + "123", TestHost.server.baseUrl, "", type, "0", "")
        val id = Common.multiUserDBHandler!!.getAutoIdLoggedInUser(name, user, user + "123", TestHost.server.baseUrl, type, "")
        Common.setUserID(id, app)
        Common.setCurrentAPPType(type, app)
        if (imported) Common.liveStreamDBHandler!!.updateImportStatus("live", AppConst.DOWNLOADED_STATUS)
        return id
    }

    /** Runs a stored playlist's import, started as the playlist screen starts it, until it starts the dashboard. */
    fun runImport(user: String, type: String, whileRunning: (ImportDataActivity) -> Unit = {}): ImportDataActivity {
        addPlaylist("Living room", user, type, imported = false)
        TestHost.loginPrefs(TestHost.app).edit().putString(AppConst.LOGIN_PREF_USERNAME, user)
            .putString(AppConst.LOGIN_PREF_PASSWORD, user + "123")
            .putString(AppConst.LOGIN_PREF_SERVER_URL_MAG, TestHost.server.baseUrl).apply()
        val import = Robolectric.buildActivity(ImportDataActivity::class.java).setup().get()
        whileRunning(import)
        TestHost.waitFor { import.isFinishing }
        assertEquals(DashboardTVActivity::class.java.name, shadowOf(import).peekNextStartedActivity().component?.className)
        assertFalse(Common.getAppImportPlaylistContentStatusAfterAppKilledInBGOnHomePress(import, import.userID.toString()))
        return import
    }

    /** Imports the demo playlist and opens the dashboard the import starts. */
    fun importDemo(): DashboardTVActivity {
        runImport("demo", AppConst.TYPE_API)
        return TestHost.startNext() as DashboardTVActivity
    }
}
