/*
 * Checks SettingsActivity against values written straight into the settings SharedPreferences. The
 * general and player lists must show each stored value under its row title, and statusOf reads
 * that value as the text following the title. The auto-update test backdates an import row, makes
 * the choice through the screen, then lets SplashActivity.validateLogin decide with an accepted
 * login answer whether to import again. A last test presses back step by step from the auto-update
 * screen until the activity finishes.
 */
package com.zaldevo.simplestreamingtvboxapp

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.zaldevo.simplestreamingtvboxapp.activity.ImportDataActivity
import com.zaldevo.simplestreamingtvboxapp.activity.SettingsActivity
import com.zaldevo.simplestreamingtvboxapp.activity.SplashActivity
import com.zaldevo.simplestreamingtvboxapp.callback.LoginCallback
import com.zaldevo.simplestreamingtvboxapp.utils.AppConst
import com.zaldevo.simplestreamingtvboxapp.utils.Common
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** A screen tall enough for every row of the general list. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h1600dp")
class SettingsTest {
    @Before
    fun setUp() = TestHost.start()

    /**
     * Reads a string resource from the app.
     */
    private fun s(id: Int) = TestHost.app.getString(id)

    /**
     * Mode 0 is MODE_PRIVATE.
     */
    private fun settingsPrefs() = TestHost.app.getSharedPreferences(AppConst.SETTINGS_SHARED_PREFERENCE, 0)

    private fun open() = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()

    /** The status shown under a row title of the visible list. */
    private fun statusOf(activity: Activity, titleId: Int): String =
        TestHost.texts(activity).let { it[it.indexOf(s(titleId)) + 1] }

    /**
     * Only children the list has bound are searched, which is why the screen is tall enough to
     * hold every row.
     */
    private fun row(activity: Activity, titleId: Int): View {
        val list = activity.findViewById<ViewGroup>(R.id.rv_general_settings)
        return (0 until list.childCount).map { list.getChildAt(it) }.first { TestHost.texts(it).first() == s(titleId) }
    }

    @Test
    fun generalListShowsTheStoredValues() {
        // commit writes the values synchronously, before open reads them.
        settingsPrefs().edit().putString(AppConst.LOGIN_PREF_ALLOWED_FORMAT, "m3u8")
            .putBoolean(AppConst.LOGIN_PREF_ACTIVE_SUBTITLES, false)
            .putString(AppConst.LOGIN_PREF_USER_AGENT, "TestAgent/2").commit()
        val settings = open()
        // A stored m3u8 is shown as HLS (.m3u8), false subtitles as Disabled, and the user agent
        // exactly as stored.
        assertEquals(listOf("HLS (.m3u8)", s(R.string.disabled), "TestAgent/2"),
            listOf(R.string.stream_format, R.string.subtitle_tracks, R.string.user_agent).map { statusOf(settings, it) })
    }

    @Test
    fun playerListShowsTheStoredValues() {
        // The player keys are stored with mixed kinds of values: an Int buffer size and the
        // strings "true", "checked" and "".
        settingsPrefs().edit().putString(AppConst.LOGIN_PREF_MEDIA_CODEC, "Software Decoder")
            .putInt(AppConst.LOGIN_PREF_BUFFER_SIZE, 42).putString(AppConst.LOGIN_PREF_NETWORK_SPEED, "true")
            .putString(AppConst.LOGIN_PREF_OPENSL_ES, "checked").putString(AppConst.LOGIN_PREF_OPENGL, "").commit()
        val settings = open()
        // The player tab rebinds the list, so the test waits until the decoder title appears.
        settings.findViewById<View>(R.id.tv_settings_player).performClick()
        TestHost.idleUntil { TestHost.texts(settings).contains(s(R.string.player_decoder)) }
        // Both "true" and "checked" are shown as Enabled, "" as Disabled, and the buffer size as
        // 42.
        assertEquals(listOf(s(R.string.software_decoder), "42", s(R.string.enabled), s(R.string.enabled), s(R.string.disabled)),
            listOf(R.string.player_decoder, R.string.buffer_size_limit, R.string.show_network_speed,
                R.string.opensl_es_hw_accelerated_audio, R.string.opengl_opengl_pixel_format).map { statusOf(settings, it) })
    }

    @Test
    fun autoUpdateChoiceIsStoredShownAndReadByTheDecision() {
        val settings = open()
        // A finished import of this (fresh: id -1) user, 7 hours ago.
        val sevenHoursAgo = System.currentTimeMillis() - 7 * 3_600_000L
        // Writes a downloaded live row, then sets the time and date of every import_status row to
        // seven hours earlier, with the date in dd/MM/yyyy form.
        Common.liveStreamDBHandler!!.apply {
            updateImportStatus("live", AppConst.DOWNLOADED_STATUS)
            writableDatabase.execSQL("UPDATE import_status SET time = ?, date = ?",
                arrayOf(sevenHoursAgo.toString(), SimpleDateFormat("dd/MM/yyyy", Locale.US).format(Date(sevenHoursAgo))))
        }
        // Opens the auto-update screen, enables it and picks 6 hours.
        row(settings, R.string.auto_update_content).performClick()
        settings.findViewById<View>(R.id.container_enabled).performClick()
        settings.findViewById<View>(R.id.container_6_hours).performClick()
        // The 600 ms run lets the choice be saved before it is read back.
        TestHost.runFor(600)
        val lastUpdated = settings.findViewById<TextView>(R.id.tv_last_updated)
        // The last updated label fills in later, so the test waits until it has text.
        TestHost.idleUntil { lastUpdated.text.isNotEmpty() }

        assertTrue(Common.checkAutoUpdateContentStatus(settings))
        // The choice is stored as the number 6 and the unit "hours".
        assertEquals(6 to "hours", Common.getAutoUpdateContentDuration(settings) to Common.getAutoUpdateContentHoursOrDays(settings))
        assertEquals(s(R.string.enabled), statusOf(settings, R.string.auto_update_content))
        // The label shows the backdated import time formatted by convertTimeStampValue.
        assertEquals(Common.convertTimeStampValue(sevenHoursAgo, false), lastUpdated.text.toString())

        // Behind the panel check, the next login reads the choice: 7 hours ≥ 6 → import again.
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // The accepted answer is built by hand (auth 1, status Active, empty server info) and
        // passed in directly, so no network request is made.
        splash.validateLogin(LoginCallback().apply {
            userLoginInfo = LoginCallback.UserLoginInfo().apply { auth = 1; status = "Active"; username = "demo" }
            serverInfo = LoginCallback.ServerInfo()
        }, AppConst.VALIDATE_LOGIN)
        // The wait ends once the splash has started its next screen.
        TestHost.idleUntil { shadowOf(splash).peekNextStartedActivity() != null }
        assertEquals(ImportDataActivity::class.java.name, shadowOf(splash).nextStartedActivity.component?.className)
    }

    @Test
    fun backLeavesEachScreenStepByStepThenFinishes() {
        val settings = open()
        row(settings, R.string.auto_update_content).performClick()
        // The first back leaves the auto-update screen and returns focus to its row in the general
        // list.
        settings.onBackPressedDispatcher.onBackPressed()
        assertEquals(s(R.string.auto_update_content), TestHost.texts(settings.window.decorView.findFocus()).first())
        settings.onBackPressedDispatcher.onBackPressed()
        // The second back moves focus to the General tab.
        assertEquals(R.id.tv_settings_general, settings.window.decorView.findFocus().id)
        settings.onBackPressedDispatcher.onBackPressed()
        // The third back finishes the activity.
        assertTrue(settings.isFinishing)
    }
}
