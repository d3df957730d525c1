/*
 * Walks TVGuideActivity the way a user would, on a 1280×720 dp screen, after
 * PlaylistFixtures.importDemo has imported a demo playlist with EPG and returned the dashboard.
 * openGuide clicks the dashboard's TV Guide button and starts the queued intent. chooseCategory
 * and clickFirstProgramme then act on visible texts through TestHost, whose shows and assertIcon
 * wait for the screen before asserting. The tests cover the category list with its counts, the
 * programme options with the favourite toggle and full EPG, and BACK through TestHost.pressBack.
 */
package com.zaldevo.simplestreamingtvboxapp

import android.app.Activity
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.zaldevo.simplestreamingtvboxapp.PlaylistFixtures.importDemo
import com.zaldevo.simplestreamingtvboxapp.TestHost.assertIcon
import com.zaldevo.simplestreamingtvboxapp.TestHost.click
import com.zaldevo.simplestreamingtvboxapp.TestHost.find
import com.zaldevo.simplestreamingtvboxapp.TestHost.pressBack
import com.zaldevo.simplestreamingtvboxapp.TestHost.shows
import com.zaldevo.simplestreamingtvboxapp.TestHost.startNext
import com.zaldevo.simplestreamingtvboxapp.activity.TVGuideActivity
import com.zaldevo.simplestreamingtvboxapp.utils.AppConst
import com.zaldevo.simplestreamingtvboxapp.utils.Common
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h720dp")
class TvGuideTest {
    @Before
    fun setUp() = TestHost.start()

    /** The guide as the dashboard's TV Guide entry opens it, after an import with EPG. */
    private fun openGuide(): TVGuideActivity {
        val dashboard = importDemo()
        dashboard.findViewById<View>(R.id.btn_tv_guide).performClick()
        // startNext builds whichever activity was queued last; the cast fails if it is not the
        // guide.
        return startNext() as TVGuideActivity
    }

    /** Clicks a category of the guide's list and waits for its channels (the list ignores clicks while loading). */
    private fun chooseCategory(guide: TVGuideActivity, category: String) {
        // click walks up from the category's text view to its first ancestor with a click
        // listener.
        click(guide.window.decorView, category)
        TestHost.idleUntil { !guide.checkLoaderisVisible() }
    }

    /** Clicks the first programme shown in [channel]'s row (the row's channel name leads it). */
    private fun clickFirstProgramme(guide: Activity, channel: String) {
        shows(guide, channel)
        // The channel name's text view sits directly in its row, so its parent is the row that
        // holds that channel's programmes RecyclerView.
        val row = find(guide.findViewById(R.id.programguide_grid), channel)!!.parent as View
        // Child 0 is the first programme laid out in that row.
        row.findViewById<RecyclerView>(R.id.programguide_row_programmes).getChildAt(0).performClick()
    }

    @Test
    fun guideListsItsCategoriesAndReloadsOnACategoryChange() {
        val guide = openGuide()
        // All (5) is the sum of News 2, Sports 2 and Kids 1, and no favourites exist yet.
        val news = shows(guide, "All (5)", "Favourites (0)", "News (2)", "Sports (2)", "Kids (1)", "World News 24", "City Report")
        // Any one of these three titles counts as a shown programme.
        assertTrue(news.any { it == "Morning Headlines" || it == "World Report" || it == "Business Today" })
        chooseCategory(guide, "Sports (2)")
        val sports = shows(guide, "Sport One", "Sport Two")
        // The news channel is gone after the switch, so the grid was reloaded for Sports.
        assertFalse("World News 24" in sports)
        assertTrue(sports.any { it == "Football Live" || it == "Sports Desk" })
    }

    @Test
    fun programmeDetailsFavouriteFullEpgAndBack() {
        val guide = openGuide()
        clickFirstProgramme(guide, "World News 24")
        val heart = guide.findViewById<ImageView>(R.id.iv_fav_icon)
        shows(guide, "Add to Favorites")
        // While the channel is not a favourite, the label offers Add and the icon is
        // icon_heart_livetv_favorite_black; adding changes the label, the Favourites count and the
        // icon, and a second click undoes all three.
        assertIcon(R.drawable.icon_heart_livetv_favorite_black, heart)

        guide.findViewById<View>(R.id.cl_add_to_fav).performClick()
        shows(guide, "Remove from Favorites", "Favourites (1)")
        assertIcon(R.drawable.add_to_fav_heart, heart)
        guide.findViewById<View>(R.id.cl_add_to_fav).performClick()
        shows(guide, "Add to Favorites", "Favourites (0)")

        guide.findViewById<View>(R.id.cl_full_epg).performClick()
        TestHost.idleUntil { ShadowDialog.getLatestDialog() is AlertDialog }
        val epg = ShadowDialog.getLatestDialog() as AlertDialog
        val lines = (0 until epg.listView.adapter.count).map { epg.listView.adapter.getItem(it).toString() }
        // More than three entries, one ending in World Report and none ending in City Report, so
        // the list holds the chosen channel's programmes and not the other news channel's.
        assertTrue(lines.toString(), lines.size > 3 && lines.any { it.endsWith("World Report") } && lines.none { it.endsWith("City Report") })
        epg.dismiss()

        pressBack(guide)
        // The first BACK closes the options sidebar and keeps the guide open; only the second
        // finishes it.
        assertEquals(View.GONE, guide.findViewById<View>(R.id.ll_options_sidebar).visibility)
        assertFalse(guide.isFinishing)
        pressBack(guide)
        assertTrue(guide.isFinishing)
    }

    @Test
    fun backLeavesAGuideThatLoadsNoProgrammes() {
        // An M3U playlist's guide loads no programme fragment; back still leaves it.
        val dashboard = importDemo()
        // The stored app type is switched to M3U after the import, so the guide opens as it would
        // for an M3U playlist.
        Common.setCurrentAPPType(AppConst.TYPE_M3U, dashboard)
        dashboard.findViewById<View>(R.id.btn_tv_guide).performClick()
        val guide = startNext()
        pressBack(guide)
        assertTrue(guide.isFinishing)
    }

    @Test
    fun allAndFavouritesCategoriesListTheirChannels() {
        val guide = openGuide()
        clickFirstProgramme(guide, "World News 24")
        shows(guide, "Add to Favorites")
        guide.findViewById<View>(R.id.cl_add_to_fav).performClick()
        shows(guide, "Favourites (1)")
        chooseCategory(guide, "Favourites (1)")
        val favourites = shows(guide, "World News 24")
        // The Favourites category lists the one channel that was added, not the other news
        // channel.
        assertFalse("City Report" in favourites)
        chooseCategory(guide, "All (5)")
        // All lists each of the five channels its count promised.
        shows(guide, "World News 24", "City Report", "Sport One", "Sport Two", "Cartoon Time")
    }
}
