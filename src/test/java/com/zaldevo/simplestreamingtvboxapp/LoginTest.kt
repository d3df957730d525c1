/*
 * Covers the add-playlist login screen. submit fills LoginActivity's form and presses the add
 * button through TestHost.submitPlaylist. Against TestHost.server that first step ends in
 * could_not_connect. The login helper therefore calls LoginPresenter.validateLogin directly and
 * waits for either a toast or the screen finishing. A successful login stores exactly one user
 * row, makes it current and starts ImportDataActivity. Failed logins show their own message, store
 * nothing and start nothing.
 */
package com.zaldevo.simplestreamingtvboxapp

import android.view.View
import com.zaldevo.simplestreamingtvboxapp.activity.ImportDataActivity
import com.zaldevo.simplestreamingtvboxapp.activity.LoginActivity
import com.zaldevo.simplestreamingtvboxapp.presenter.LoginPresenter
import com.zaldevo.simplestreamingtvboxapp.utils.AppConst
import com.zaldevo.simplestreamingtvboxapp.utils.Common
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    /**
     * This is a getter, so every read returns TestHost.app after setUp has started it.
     */
    private val app get() = TestHost.app

    @Before
    fun setUp() = TestHost.start()

    /** Types the add-playlist form, presses the add button and waits for the panel's answer. */
    private fun submit(name: String, url: String = TestHost.server.baseUrl): LoginActivity {
        // A fresh LoginActivity is built on each call, so one submit's form state never carries
        // into the next.
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        TestHost.submitPlaylist(login,
            mapOf(R.id.et_playlist_name to name, R.id.et_username to "demo", R.id.et_password to "demo123", R.id.et_server_url to url))
        return login
    }

    /** Runs the login the panel check would start, as the presenter answers it. */
    private fun login(activity: LoginActivity, user: String, pass: String): String? {
        // Resetting makes the wait below stop only on this login's toast. It also means null is
        // returned when the login ends by finishing the screen without any toast.
        ShadowToast.reset()
        LoginPresenter(activity, activity).validateLogin(user, pass)
        // The presenter answers asynchronously, so the main looper is idled until one of the two
        // outcomes appears.
        TestHost.idleUntil { ShadowToast.getLatestToast() != null || activity.isFinishing }
        return ShadowToast.getTextOfLatestToast()
    }

    @Test
    fun addingAPlaylist() {
        // An empty playlist name gets its own toast.
        submit("")
        assertEquals(app.getString(R.string.login_empty_playlist_name), ShadowToast.getTextOfLatestToast())
        val login = submit("Living room")
        // A named playlist gets as far as the server check, which fails. The screen stays open and
        // the add button stays enabled for a retry.
        assertEquals(app.getString(R.string.could_not_connect), ShadowToast.getTextOfLatestToast())
        assertFalse(login.isFinishing)
        assertTrue(login.findViewById<View>(R.id.bt_add_playlist).isEnabled)
        // Behind the panel check.
        assertNull(login(login, "demo", "demo123"))
        // A successful login starts the import screen.
        assertEquals(ImportDataActivity::class.java.name, shadowOf(login).nextStartedActivity.component?.className)
        val stored = Common.multiUserDBHandler!!.getAllUsers()!!.single()
        // The stored row keeps the typed name and username, the server URL in magportal, and
        // TYPE_API as the login kind.
        assertEquals(listOf("Living room", "demo", TestHost.server.baseUrl, AppConst.TYPE_API),
            listOf(stored.name, stored.username, stored.magportal, stored.loggedInUsing))
        // The new row's auto id becomes the current user id.
        assertEquals(stored.autoId!!.toInt(), Common.getUserID(app))
    }

    @Test
    fun failedLoginsShowTheirMessageAndStoreNothing() {
        val login = submit("Living room")
        // A wrong password gets invalid_details.
        assertEquals(app.getString(R.string.invalid_details), login(login, "demo", "wrong"))
        val expired = app.getString(R.string.your_account_is_invalid_or_has_expired)
        // Expired and disabled accounts both get the same expired-or-invalid message.
        assertEquals(expired, login(login, "expired", "expired123"))
        assertEquals(expired, login(login, "disabled", "disabled123"))
        // The stored server URL is pointed at a local port with nothing listening, so the login
        // request cannot connect.
        TestHost.loginPrefs(app).edit().putString(AppConst.LOGIN_PREF_SERVER_URL_MAG, "http://127.0.0.1:1").apply()
        // server_error_unreachable takes an argument. Formatting it with an empty string and
        // cutting at '(' gives the fixed prefix that the toast must start with.
        assertTrue(login(login, "demo", "demo123")!!.startsWith(app.getString(R.string.server_error_unreachable, "").substringBefore('(')))
        assertFalse(login.isFinishing)
        // None of the failed attempts stored a user or started another screen.
        assertTrue(Common.multiUserDBHandler!!.getAllUsers()!!.isEmpty())
        assertNull(shadowOf(login).nextStartedActivity)
    }
}
