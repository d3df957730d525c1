/*
 * Drives SplashActivity under Robolectric and checks which screen it starts next and which toast
 * it leaves. It covers a fresh install, a stored playlist, a non-TV device, push extras and the
 * re-login paths it hands to LoginPresenter. Each test begins with TestHost.start, which clears
 * the shared Common database handlers; addPlaylist then installs a handler holding a playlist that
 * points at TestHost.server. splash() and reLogin() create the activity, and outcome() runs one
 * presenter call on it and waits for the intent that call queues. The static
 * AppConst.MULTIUSER_ACTIVE is shared across tests: reLogin turns it off and tearDown sets it back
 * to true.
 */
package com.zaldevo.simplestreamingtvboxapp

import android.content.Intent
import android.view.View
import com.google.firebase.auth.FirebaseAuth
import com.zaldevo.simplestreamingtvboxapp.activity.SplashActivity
import com.zaldevo.simplestreamingtvboxapp.callback.LoginCallbackOneStreamAuthToken
import com.zaldevo.simplestreamingtvboxapp.database.MultiUserDBHandler
import com.zaldevo.simplestreamingtvboxapp.presenter.LoginPresenter
import com.zaldevo.simplestreamingtvboxapp.utils.AppConst
import com.zaldevo.simplestreamingtvboxapp.utils.Common
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {
    /**
     * A getter, so every read returns the application Robolectric built for the running test.
     */
    private val app get() = TestHost.app
    /**
     * Loopback port 1; tests write it into the MAG server URL preference so that the next login
     * request cannot reach a server.
     */
    private val unreachable = "http://127.0.0.1:1"

    @Before
    fun setUp() = TestHost.start()

    @After
    fun tearDown() {
        // Set back because reLogin switches this static off, and it would otherwise carry into
        // later tests.
        AppConst.MULTIUSER_ACTIVE = true
    }

    /** Starts the splash and runs its 1.7 s timer. */
    private fun splash(intent: Intent? = null): SplashActivity =
        Robolectric.buildActivity(SplashActivity::class.java, intent).setup().get()
            .also { ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS) }

    /**
     * nextStartedActivity removes the intent it returns, so a second call sees the next one or
     * null; the result is the simple class name, such as "LoginActivity", or null when nothing was
     * started.
     */
    private fun next(s: SplashActivity) = shadowOf(s).nextStartedActivity?.component?.shortClassName?.substringAfterLast('.')

    /** Runs [call] and waits for the screen it opens; returns that screen and the latest toast. */
    private fun outcome(s: SplashActivity, call: () -> Unit): Pair<String?, String?> {
        // Cleared first so that a call which shows no toast yields null rather than the text of an
        // earlier step.
        ShadowToast.reset()
        call()
        // peek leaves the intent queued for next(); idleUntil fails after 15 s if no screen is
        // ever started.
        TestHost.idleUntil { shadowOf(s).peekNextStartedActivity() != null }
        return next(s) to ShadowToast.getTextOfLatestToast()
    }

    private fun addPlaylist(user: String, pass: String, type: String = AppConst.TYPE_API) {
        // The shared handler is replaced, so the splash reads playlists through a handler built on
        // this test's application, with the test server's base URL as the playlist's server.
        Common.multiUserDBHandler = MultiUserDBHandler(app).apply {
            addmultiusers("Home", user, pass, TestHost.server.baseUrl, "127.0.0.1", type, "0", "")
        }
    }

    /** The splash's re-login of the one stored playlist (multi-user off), up to the panel's refusal. */
    private fun reLogin(user: String, pass: String, type: String = AppConst.TYPE_API): Pair<SplashActivity, Pair<String?, String?>> {
        // With multi-user off the splash re-logs the stored playlist itself;
        // reLoginOfTheLastPlaylist shows that this ends on LoginActivity with the
        // could-not-connect toast.
        AppConst.MULTIUSER_ACTIVE = false
        addPlaylist(user, pass, type)
        ShadowToast.reset()
        val s = splash()
        TestHost.idleUntil { shadowOf(s).peekNextStartedActivity() != null }
        return s to (next(s) to ShadowToast.getTextOfLatestToast())
    }

    private val loginPrefs get() = TestHost.loginPrefs(app)

    @Test
    fun routesByStoredPlaylists() {
        // With no playlist stored the splash opens the login screen; once one is stored, a new
        // splash opens MultiUserActivity.
        assertEquals("LoginActivity", next(splash()))
        addPlaylist("demo", "demo123")
        assertEquals("MultiUserActivity", next(splash()))
    }

    @Test
    fun nonTvDeviceOnlyGetsTheAlert() {
        // Restarts the host setup with the leanback feature off, so the app sees a non-TV device.
        TestHost.start(tv = false)
        val s = splash()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(TestHost.texts(dialog.window!!.decorView).contains("Alert!"))
        // The alert stops the normal route, so no screen is started.
        assertNull(next(s))
        dialog.findViewById<View>(R.id.btn_cancel).performClick()
        // Cancel in the alert finishes the splash.
        assertTrue(s.isFinishing)
    }

    @Test
    fun signsInAnonymouslyAtStart() {
        // The stub's currentUser has a private setter, so reflection clears its backing field on
        // the shared instance; a user seen afterwards then has to come from the splash's
        // signInAnonymously.
        FirebaseAuth::class.java.getDeclaredField("currentUser").apply { isAccessible = true }
            .set(FirebaseAuth.getInstance(), null)
        splash()
        assertNotNull(FirebaseAuth.getInstance().currentUser)
    }

    @Test
    fun pushDataGoesToTheNextScreen() {
        val intent = Intent(app, SplashActivity::class.java)
            .putExtra("title", "News").putExtra("message", "Hello").putExtra("img", "http://x/i.png")
        val started = shadowOf(splash(intent)).nextStartedActivity
        // The three push extras reach the started screen unchanged.
        assertEquals(listOf("News", "Hello", "http://x/i.png"), listOf("title", "message", "img").map { started.getStringExtra(it) })
    }

    @Test
    fun reLoginOfTheLastPlaylist() {
        val (s, refused) = reLogin("demo", "demo123")
        assertEquals("LoginActivity" to app.getString(R.string.could_not_connect), refused)
        // Behind the panel check: the login it would start.
        assertEquals("DashboardTVActivity", outcome(s) { LoginPresenter(s, s).validateLogin("demo", "demo123") }.first)
        // A successful login stores the password and the test server's port in the login
        // preferences, and the current user id becomes 1.
        assertEquals("demo123", loginPrefs.getString(AppConst.LOGIN_PREF_PASSWORD, null))
        assertEquals(TestHost.server.port.toString(), loginPrefs.getString(AppConst.LOGIN_PREF_SERVER_PORT, null))
        assertEquals(1, Common.getUserID(app))
    }

    @Test
    fun xtreamLoginFailuresShowTheirMessageAndOpenTheLoginScreen() {
        val (s, _) = reLogin("demo", "demo123")
        fun login(user: String, pass: String) = outcome(s) { LoginPresenter(s, s).validateLogin(user, pass) }
        // A wrong password gives the invalid-details toast; the expired and disabled accounts both
        // give the same expired-account message.
        assertEquals("LoginActivity" to app.getString(R.string.invalid_details), login("demo", "wrong"))
        val expired = app.getString(R.string.your_account_is_invalid_or_has_expired)
        assertEquals("LoginActivity" to expired, login("expired", "expired123"))
        assertEquals("LoginActivity" to expired, login("disabled", "disabled123"))
        // With the right credentials but the MAG server URL pointed at the unreachable address,
        // the login ends on the login screen with the unreachable-server message.
        loginPrefs.edit().putString(AppConst.LOGIN_PREF_SERVER_URL_MAG, unreachable).apply()
        val (screen, message) = login("demo", "demo123")
        assertEquals("LoginActivity", screen)
        // The expected text is the format filled with an empty argument and cut before its first
        // '(', so only the fixed prefix is compared.
        assertTrue(message!!.startsWith(app.getString(R.string.server_error_unreachable, "").substringBefore('(')))
    }

    @Test
    fun oneStreamReLoginAndItsFallbacks() {
        val (s, _) = reLogin("onestream", "onestream123", AppConst.TYPE_ONESTREAM_API)
        fun token(user: String) = outcome(s) { LoginPresenter(s, s).validateAndGetAuthTokenOneStream(user, "onestream123") }
        // A good token opens the dashboard and shows no toast, so the message is null.
        assertEquals("DashboardTVActivity" to null, token("onestream"))
        // The login leaves OneStream as the app type and stores the user name, the server URL and
        // a non-empty token.
        assertEquals(AppConst.TYPE_ONESTREAM_API, Common.getCurrentAPPType(app))
        assertEquals("onestream", loginPrefs.getString(AppConst.LOGIN_PREF_USERNAME, null))
        assertEquals(TestHost.server.baseUrl, loginPrefs.getString(AppConst.LOGIN_PREF_SERVER_URL, null))
        assertEquals(1, Common.getUserID(app))
        assertTrue(Common.getOneStreamToken(app)!!.isNotEmpty())
        assertEquals("LoginActivity" to app.getString(R.string.your_account_is_invalid_or_has_expired), token("onestream-expired"))
        // A wrong password fails at the token; an empty token opens the login screen once.
        assertEquals("LoginActivity", token("nobody").first)
        // A callback built with no values counts as an empty token, giving the
        // invalid-server-response toast and the login screen.
        assertEquals("LoginActivity" to app.getString(R.string.invalid_server_response),
            outcome(s) { s.validateOneStreamAuthTokenSuccess(LoginCallbackOneStreamAuthToken()) })
        // runFor advances the looper clock, so a second start posted with a delay of up to about
        // 300 ms would show up here.
        TestHost.runFor(300)
        assertNull(next(s))
        // An unreachable server hands the fallback list back: the next server is tried.
        val servers = arrayListOf(TestHost.server.baseUrl)
        loginPrefs.edit().putString(AppConst.LOGIN_PREF_SERVER_URL_MAG, unreachable).apply()
        assertEquals("DashboardTVActivity", outcome(s) {
            LoginPresenter(s, s).validateAndGetAuthTokenOneStream("onestream", "onestream123", servers)
        }.first)
        // The emptied list shows that its one entry was used for the retry that reached the
        // dashboard.
        assertTrue(servers.isEmpty())
    }

    @Test
    fun autoUpdateDecidesBetweenImportAndDashboard() {
        val (s, _) = reLogin("demo", "demo123")
        fun decide() = outcome(s) { LoginPresenter(s, s).validateLogin("demo", "demo123") }.first
        // Overwrites date and time in every import_status row; the time is passed as a millisecond
        // string.
        fun setStatus(date: String, time: Long) = Common.liveStreamDBHandler!!.writableDatabase
            .execSQL("UPDATE import_status SET date = ?, time = ?", arrayOf(date, time.toString()))
        val hour = 3_600_000L
        // Before auto-update is switched on, the login goes straight to the dashboard.
        assertEquals("DashboardTVActivity", decide())
        Common.setAutoUpdateContentStatus(app, true)
        // With auto-update on and no type marked downloaded, the login routes to the import.
        assertEquals("ImportDataActivity", decide())
        Common.liveStreamDBHandler!!.updateImportStatus("live", AppConst.DOWNLOADED_STATUS)
        // Marking live as downloaded is enough to skip the import.
        assertEquals("DashboardTVActivity", decide())
        setStatus("01/01/2020", System.currentTimeMillis())
        // A past date paired with the current time routes to the import again, under the duration
        // settings in force at this point.
        assertEquals("ImportDataActivity", decide())
        Common.setAutoUpdateContentHoursOrDays(app, "hours")
        Common.setAutoUpdateContentDuration(app, 6)
        // Six-hour window: an import one hour old is fresh (1 < 6), so the dashboard opens, while
        // one seven hours old is stale (7 > 6), so the import runs.
        setStatus(Common.currentDateValue(), System.currentTimeMillis() - hour)
        assertEquals("DashboardTVActivity", decide())
        setStatus(Common.currentDateValue(), System.currentTimeMillis() - 7 * hour)
        assertEquals("ImportDataActivity", decide())
        // An import cut off by a kill runs again, whatever auto-update says.
        Common.setAutoUpdateContentStatus(app, false)
        Common.setAppImportPlaylistContentStatusAfterAppKilledInBGOnHomePress(app, "1", true)
        assertEquals("ImportDataActivity", decide())
    }
}
