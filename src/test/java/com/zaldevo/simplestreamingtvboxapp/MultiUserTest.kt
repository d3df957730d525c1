/*
 * Tests the playlist picker screen, MultiUserActivity. Playlists are first stored with
 * PlaylistFixtures.addPlaylist. The screen is then launched and awaited until every adapter item
 * has a bound view. After that, tiles are clicked or long-pressed and buttons in dialogs and popup
 * menus are pressed. The checks cover the grid contents across rebuilds, the exit dialog, logging
 * in from a tile, and the import offer when no content was downloaded. They also cover the picture
 * and delete menu items, including that deleting one playlist removes its import rows and
 * favourites but keeps another playlist's rows.
 */
package com.zaldevo.simplestreamingtvboxapp

import android.Manifest
import android.os.Looper
import android.view.View
import com.zaldevo.simplestreamingtvboxapp.activity.DashboardTVActivity
import com.zaldevo.simplestreamingtvboxapp.activity.ImportDataActivity
import com.zaldevo.simplestreamingtvboxapp.activity.MultiUserActivity
import com.zaldevo.simplestreamingtvboxapp.model.FavouriteDBModel
import com.zaldevo.simplestreamingtvboxapp.presenter.LoginPresenter
import com.zaldevo.simplestreamingtvboxapp.utils.Common
import java.security.Permission
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import com.zaldevo.simplestreamingtvboxapp.PlaylistFixtures.addPlaylist
import com.zaldevo.simplestreamingtvboxapp.TestHost.pressBack
import com.zaldevo.simplestreamingtvboxapp.TestHost.waitFor

/**
 * Every test gets a 1280x720 dp screen, so the grid lays out all its tiles.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h720dp")
class MultiUserTest {
    @Before
    fun setUp() = TestHost.start()

    private fun launch(): MultiUserActivity {
        val screen = Robolectric.buildActivity(MultiUserActivity::class.java).setup().get()
        // tile() reads the view holder with !!, so launch waits until the list has one child per
        // adapter item.
        waitFor { screen.binding!!.rvMultiuser.childCount == screen.adapterMultiUser?.itemCount }
        return screen
    }

    private fun tile(screen: MultiUserActivity, position: Int): View =
        screen.binding!!.rvMultiuser.findViewHolderForAdapterPosition(position)!!.itemView.findViewById(R.id.cl_container)

    private fun menuItem(screen: MultiUserActivity, position: Int, item: Int) {
        // A long press opens the tile's popup menu, which Robolectric records as the app's latest
        // popup window.
        tile(screen, position).performLongClick()
        shadowOf(TestHost.app).latestPopupWindow.contentView.findViewById<View>(item).performClick()
        // The 100 ms run lets the chosen menu action finish its posted work before the test checks
        // the result.
        TestHost.runFor(100)
    }

    private fun latestDialogButton(id: Int): View = ShadowDialog.getLatestDialog().findViewById(id)

    /** Exit ends the process: refused here, so the screen can be looked at. */
    private fun withoutProcessExit(block: () -> Unit) {
        // Installs a security manager under which System.exit throws instead of ending the JVM.
        // The empty checkPermission lets every other permission check pass.
        System.setSecurityManager(object : SecurityManager() {
            override fun checkPermission(perm: Permission) {}
            override fun checkExit(status: Int) = throw SecurityException()
        })
        // The SecurityException raised by exit is swallowed, and the finally block always removes
        // the manager so later tests run without it.
        try { block() } catch (expected: SecurityException) {} finally { System.setSecurityManager(null) }
    }

    @Test
    fun playlistGridAndExitDialog() {
        // Each playlist's password is its user name plus "123", matching what TestHost.server
        // accepts.
        addPlaylist("Living room", "demo")
        addPlaylist("Kitchen", "unlimited")
        val screen = launch()
        // The grid texts in order are the two playlists and then the add tile; the Player API
        // labels on the tiles are filtered out.
        assertEquals(listOf("Living room", "Kitchen", TestHost.app.getString(R.string.add_playlist)),
            TestHost.texts(screen.binding!!.rvMultiuser).filter { it != "Player API" })
        // Two picture updates close together each rebuild the grid (as the update broadcast does). While the rows
        // load (the database held here) the grid keeps its list; then it shows the two playlists and one add tile.
        synchronized(Common.multiUserDBHandler!!) {
            // Both rebuilds run while this block holds the handler's monitor.
            repeat(2) { screen.setMultiUserAdapter(false) }
            shadowOf(Looper.getMainLooper()).idle()
            // The count is still 3 while the rebuilds wait, so the grid was not emptied before
            // reloading.
            assertEquals(3, screen.adapterMultiUser!!.itemCount)
        }
        // Once the monitor is released, both rebuilds finish. The count stays 3 rather than
        // growing to 5 from a duplicated list.
        TestHost.runFor(500)
        assertEquals(3, screen.adapterMultiUser!!.itemCount)

        // Back opens the exit dialog, and cancel must close it, keep the screen open and hide the
        // shadow view.
        pressBack(screen)
        latestDialogButton(R.id.btn_cancel).performClick()
        TestHost.runFor(100)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertFalse(screen.isFinishing)
        assertEquals(View.GONE, screen.binding!!.viewDialogShadow.visibility)

        // Back opens the same exit dialog a second time.
        pressBack(screen)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        // btn_exit finishes the screen, and its process exit is refused by withoutProcessExit.
        withoutProcessExit { latestDialogButton(R.id.btn_exit).performClick() }
        assertTrue(screen.isFinishing)
    }

    @Test
    fun loggingInWithAPlaylistBehindThePanelCheck() {
        val id = addPlaylist("Living room", "demo")
        // Setting the current user to -1 means the tile click itself must set the id.
        Common.setUserID(-1, TestHost.app)
        val screen = launch()
        tile(screen, 0).performClick()
        // The toast marks the end of the tile's login attempt.
        waitFor { ShadowToast.getLatestToast() != null }
        // The clicked tile's playlist became the current user.
        assertEquals(id, Common.getUserID(screen))
        // After the attempt, both the progress loader and the shadow view are cleared.
        assertFalse(screen.progressDialog!!.isShowing)
        assertEquals(View.GONE, screen.binding!!.viewDialogShadow.visibility)

        // Behind the panel check: a refused account clears the loader; a valid one goes on.
        screen.showProgressLoader(screen, "")
        // The adapter is passed as the presenter's first argument, as a tile login does. A
        // disabled account ends with a toast ending in Disabled, and the loader shown above
        // closes.
        LoginPresenter(screen.adapterMultiUser!!, screen).validateLogin("disabled", "disabled123")
        waitFor { !screen.progressDialog!!.isShowing }
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("Disabled"))

        // A valid account finishes the picker and starts the dashboard.
        LoginPresenter(screen.adapterMultiUser!!, screen).validateLogin("demo", "demo123")
        waitFor { screen.isFinishing }
        assertEquals(DashboardTVActivity::class.java.name, shadowOf(screen).nextStartedActivity.component?.className)
    }

    @Test
    fun aPlaylistWithoutContentOffersTheImport() {
        // With imported = false, no downloaded import status row is written, so the playlist
        // counts as having no content.
        addPlaylist("Living room", "demo", imported = false)
        val screen = launch()
        tile(screen, 0).performClick()
        // The 600 ms run gives the screen time to show its import dialog.
        TestHost.runFor(600)
        // The dialog's retry button starts the import screen.
        latestDialogButton(R.id.btn_retry).performClick()
        assertEquals(ImportDataActivity::class.java.name, shadowOf(screen).nextStartedActivity.component?.className)
    }

    @Test
    fun playlistMenuPictureAndDelete() {
        // The kept playlist is added first, so the one added next becomes current and sits at
        // position 1.
        val kept = addPlaylist("Kitchen", "unlimited")
        val id = addPlaylist("Living room", "demo")
        // One vod favourite is attached to the playlist that will be deleted.
        Common.liveStreamDBHandler!!.addToFavourite(FavouriteDBModel().apply { streamID = "201"; categoryID = "11"; userID = id }, "vod")
        // Creates a file at the path the app checks for this playlist's picture, so the remove
        // item has a file to delete.
        val picture = Common.checkPlaylistPictureFileExists(TestHost.app, "demo", id).filePath
        picture.parentFile!!.mkdirs()
        picture.writeText("jpg")
        val screen = launch()

        // Media image permission is granted so the picture chooser can open.
        shadowOf(TestHost.app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        menuItem(screen, 1, R.id.update_playlist_pic)
        // The update item must open the file chooser dialog.
        waitFor { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.lv_files_chooser) != null }
        ShadowDialog.getLatestDialog().dismiss()

        // The remove item deletes the picture file.
        menuItem(screen, 1, R.id.remove_playlist_pic)
        assertFalse(picture.exists())

        menuItem(screen, 1, R.id.delete_user)
        // btn_exit confirms the deletion in the dialog.
        latestDialogButton(R.id.btn_exit).performClick()
        // The grid drops from 3 items to 2: one playlist plus the add tile.
        waitFor { screen.adapterMultiUser!!.itemCount == 2 }
        assertEquals(listOf("Kitchen"), Common.multiUserDBHandler!!.getAllUsers()!!.map { it.name })
        val db = Common.liveStreamDBHandler!!
        // The deleted playlist has no status rows or favourites left, while the kept one still has
        // its single import row.
        assertEquals(listOf(0, 0, 1), listOf(db.getdateDBStatus(id)!!.size, db.getFavouriteCount("vod", id), db.getdateDBStatus(kept)!!.size))
    }
}
