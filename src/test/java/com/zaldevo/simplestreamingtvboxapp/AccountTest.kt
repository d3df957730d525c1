/*
 * Robolectric tests of MyAccountActivity: the values a login stores appear on the account screen,
 * a picture picked in the files chooser is copied into the playlist picture file and then removed,
 * and a denied photo permission opens the screen's permission dialog. setUp calls TestHost.start()
 * before each test, and the tests wait for asynchronous work with TestHost.idleUntil or
 * TestHost.runFor before asserting.
 */
package com.zaldevo.simplestreamingtvboxapp

import android.Manifest
import android.app.Activity
import android.content.ContentValues
import android.content.pm.PackageManager
import android.provider.MediaStore
import android.view.View
import android.widget.ListView
import android.widget.TextView
import com.zaldevo.simplestreamingtvboxapp.activity.LoginActivity
import com.zaldevo.simplestreamingtvboxapp.activity.MyAccountActivity
import com.zaldevo.simplestreamingtvboxapp.presenter.LoginPresenter
import com.zaldevo.simplestreamingtvboxapp.utils.AppConst
import com.zaldevo.simplestreamingtvboxapp.utils.Common
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class AccountTest {
    @Before
    fun setUp() = TestHost.start()

    /**
     * Reads a TextView's current text as a String for comparison.
     */
    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /**
     * setup() takes the activity through create, start and resume.
     */
    private fun openAccount() = Robolectric.buildActivity(MyAccountActivity::class.java).setup().get()

    /**
     * The lambda is read only after the more-options click, so it sees the item the open menu
     * provides; !! fails the test if the item is still null.
     */
    private fun openPictureMenuItem(account: MyAccountActivity, item: () -> View?) {
        account.findViewById<View>(R.id.bt_more_options).performClick()
        item()!!.performClick()
    }

    @Test
    fun accountShowsWhatTheLoginStored() {
        // The add-playlist screen's login, behind the panel check, to the stand-in server.
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // commit() writes synchronously, so the server URL is stored before validateLogin runs.
        TestHost.loginPrefs(login).edit().putString(AppConst.LOGIN_PREF_SERVER_URL_MAG, TestHost.server.baseUrl).commit()
        LoginPresenter(login, login).validateLogin("demo", "demo123")
        // Waits until the login activity starts its next screen.
        TestHost.idleUntil { shadowOf(login).peekNextStartedActivity() != null }

        val account = openAccount()
        // The username appearing marks the account screen as loaded before the other fields are
        // checked.
        TestHost.idleUntil { text(account, R.id.username) == "demo" }
        // The expiry is stored as text in seconds; multiplying by 1000 gives the milliseconds Date
        // expects, formatted with US month names.
        val expirySeconds = TestHost.loginPrefs(account).getString(AppConst.LOGIN_PREF_EXP_DATE, "")!!.toLong()
        assertEquals(SimpleDateFormat("MMMM dd, yyyy", Locale.US).format(Date(expirySeconds * 1000)), text(account, R.id.expiry_date))
        // Trial "no", zero active and one maximum connection, matched in the order of the id list.
        assertEquals(listOf(account.getString(R.string.no), "0", "1"),
            listOf(R.id.is_trial, R.id.active_connections, R.id.max_connections).map { text(account, it) })
    }

    @Test
    fun pictureIsCopiedFromTheChooserThenRemoved() {
        PlaylistFixtures.addPlaylist("Demo", "demo", imported = false)
        // The stored username "demo" is the same one used later to locate the picture file.
        TestHost.loginPrefs(TestHost.app).edit().putString(AppConst.LOGIN_PREF_USERNAME, "demo").commit()
        // Granting READ_MEDIA_IMAGES lets the picture menu item open the chooser rather than the
        // permission flow tested below.
        shadowOf(TestHost.app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        val account = openAccount()
        TestHost.idleUntil { text(account, R.id.username) == "demo" }
        // One picture on the device (Robolectric's media store; its bytes given to the resolver).
        val picked = account.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            ContentValues().apply { put(MediaStore.Images.Media.DISPLAY_NAME, "beach.jpg") })!!
        // The resolver returns these bytes when the copy opens the picked uri.
        shadowOf(account.contentResolver).registerInputStream(picked, "jpeg bytes".byteInputStream())

        openPictureMenuItem(account) { account.updatePlaylistPicture }
        TestHost.idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        val list = ShadowDialog.getLatestDialog().findViewById<ListView>(R.id.lv_files_chooser)
        // The only media row, so it is first; its visible label comes from Entry.toString.
        assertEquals("beach.jpg", list.adapter.getItem(0).toString())
        list.performItemClick(null, 0, 0)
        // Waits until the account screen shows its profile image view.
        TestHost.idleUntil { account.findViewById<View>(R.id.iv_profile_image).visibility == View.VISIBLE }
        // Built with the same username and stored user id as the copy, so it points at the copied
        // file.
        val picture = Common.checkPlaylistPictureFileExists(account, "demo", Common.getUserID(account)).filePath
        assertEquals("jpeg bytes", picture.readText())

        openPictureMenuItem(account) { account.removePlaylistPicture }
        // Gives the removal time to run before the checks.
        TestHost.runFor(300)
        assertFalse(picture.exists())
        assertEquals(View.VISIBLE, account.findViewById<View>(R.id.iv_profile_icon).visibility)
    }

    @Test
    fun refusedStoragePermissionShowsItsDialog() {
        val account = openAccount()
        // Sets the rationale to true, then feeds a denied result by hand, using the request code
        // and permissions the activity asked for.
        shadowOf(account.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.READ_MEDIA_IMAGES, true)
        openPictureMenuItem(account) { account.updatePlaylistPicture }
        val request = shadowOf(account).lastRequestedPermission
        account.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        val dialog = ShadowDialog.getLatestDialog()
        // The latest dialog must be the activity's own permission dialog, and it must be showing.
        assertTrue(dialog is MyAccountActivity.CustomDialogPermissionsRequired && dialog.isShowing)
        // Some text inside the dialog must name the photos permission after "-> ".
        assertTrue(TestHost.texts(dialog.window!!.decorView).any { it.contains("-> " + account.getString(R.string.photos)) })
    }
}
