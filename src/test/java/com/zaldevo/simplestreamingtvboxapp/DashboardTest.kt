/*
 * Drives the TV dashboard that the demo import builds. Each test runs importDemo, which imports
 * the demo playlist from TestHost.server and opens the dashboard the import starts. The test then
 * clicks rows, category lists and the series info screen and reads back the visible texts through
 * TestHost.shows. openCategory joins a click to the activity it starts, and favouritePoster joins
 * a click to a scroll back to the top row, so later checks see the screen after the click took
 * effect. Favourites are checked in the local database and, in one test, through the Firebase
 * database in cloud storage mode.
 */
package com.zaldevo.simplestreamingtvboxapp

import android.app.Activity
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.database.FirebaseDatabase
import com.zaldevo.simplestreamingtvboxapp.PlaylistFixtures.importDemo
import com.zaldevo.simplestreamingtvboxapp.TestHost.assertIcon
import com.zaldevo.simplestreamingtvboxapp.TestHost.click
import com.zaldevo.simplestreamingtvboxapp.TestHost.shows
import com.zaldevo.simplestreamingtvboxapp.TestHost.startNext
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

/**
 * Every test gets a 1280x720 dp screen, so the rows and posters the tests look for are laid out.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h720dp")
class DashboardTest {
    /**
     * TestHost.start runs before each test, because importDemo, shows and click all use its app
     * and server.
     */
    @Before
    fun setUp() = TestHost.start()

    /** Clicks [category] of the categories list [list] once it shows; returns the texts of the list it opens. */
    private fun openCategory(dashboard: Activity, list: Int, category: String, vararg wanted: String): List<String> {
        // shows waits first, so the click below finds the category already bound in the list.
        shows(dashboard, category)
        click(dashboard.findViewById(list), category)
        // startNext opens the activity the click requested, and that screen's texts must include
        // every wanted entry.
        return shows(startNext(), *wanted)
    }

    /**
     * Favourites the movie poster [title]: the dashboard then shows the Favorites row with [shown]. The row appears
     * above the focused row: the user goes up to it.
     */
    private fun favouritePoster(dashboard: Activity, title: String, vararg shown: String) {
        // The poster must be on screen before the click can find it in the movie rows.
        shows(dashboard, title)
        click(dashboard.findViewById(R.id.rv_movie_rows), title)
        shows(dashboard, "Favorites", *shown)
        // The new Favorites row is added above the focused row, so scrolling to position 0 brings
        // its count label into view.
        dashboard.findViewById<RecyclerView>(R.id.rv_movie_rows).scrollToPosition(0)
        shows(dashboard, "Favorites (1)")
    }

    @Test
    fun dashboardShowsTheCategoryRowsAndListsOfTheImport() {
        val dashboard = importDemo()
        // These are the movie categories with their counters and posters; for example, Action (2)
        // means two Action movies. Drama must be absent because it only appears after switching to
        // series.
        val movies = shows(dashboard, "Action", "Comedy", "Documentary", "Action (2)", "Comedy (2)", "Desert Chase", "Office Hours")
        assertFalse("Drama" in movies)
        // The series button switches the same dashboard to series rows, and the movie titles then
        // leave it.
        dashboard.findViewById<View>(R.id.btn_series).performClick()
        val series = shows(dashboard, "Drama", "Animation", "Drama (2)", "Animation (1)", "Northern Lights", "Robot Friends")
        assertFalse("Desert Chase" in series)
    }

    @Test
    fun aCategoryOpensItsMoviesOrSeries() {
        val dashboard = importDemo()
        // Comedy holds two movies, so the list it opens shows Comedy (2) with both titles and no
        // movie from elsewhere, such as Desert Chase.
        val comedy = openCategory(dashboard, R.id.rv_movie_categories, "Comedy", "Comedy (2)", "The Wrong Wedding", "Office Hours")
        assertFalse("Desert Chase" in comedy)
        dashboard.findViewById<View>(R.id.btn_series).performClick()
        // Series categories are kept in their own list id, so the same helper is pointed at
        // rv_series_categories.
        val animation = openCategory(dashboard, R.id.rv_series_categories, "Animation", "Animation (1)", "Robot Friends")
        assertFalse("Northern Lights" in animation)
    }

    @Test
    fun favouritingAMoviePosterAddsTheFavoritesRowAndCount() {
        // The list's count comes from getFavouriteCount("vod"): the poster must store type "vod".
        favouritePoster(importDemo(), "Desert Chase", "1 ")
    }

    @Test
    fun cloudModeFavouritesComeThroughTheDatabaseStandIn() {
        // The whole Firebase database is emptied first, so a favourite left by another test cannot
        // change the count.
        FirebaseDatabase.getInstance().getReference().setValue(null)
        // This switches to cloud storage mode, in which favourites are written to the Firebase
        // database instead of the local table.
        Common.setAppStoragePreferenceMode(TestHost.app, AppConst.APP_STORAGE_PREF_MODE_FIREBASE)
        val dashboard = importDemo()
        favouritePoster(dashboard, "Harbour Heist", "1")
        // The local vod count for user 1 stays 0, so the Favorites row shown above must have been
        // read from Firebase.
        assertEquals(0, Common.liveStreamDBHandler!!.getFavouriteCount("vod", 1))
        // The Favorites category is also read back in cloud mode, and it lists only the one
        // favourited movie.
        val favourites = openCategory(dashboard, R.id.rv_movie_categories, "Favorites", "Favorites (1)", "Harbour Heist")
        assertFalse("Desert Chase" in favourites)
    }

    @Test
    fun seriesFavouriteButtonTogglesLabelAndIcon() {
        val dashboard = importDemo()
        dashboard.findViewById<View>(R.id.btn_series).performClick()
        shows(dashboard, "Northern Lights")
        click(dashboard.findViewById(R.id.rv_series_rows), "Northern Lights")
        val info = startNext()
        // The icon view is taken before the clicks, because the same ImageView must change its
        // drawable each time.
        val icon = info.findViewById<ImageView>(R.id.iv_add_to_fav)
        shows(info, "Northern Lights", "Add to Favorites")
        // The first press adds the series, so the label becomes Remove from Favorites and the icon
        // becomes the filled heart.
        info.findViewById<View>(R.id.btn_add_to_fav).performClick()
        shows(info, "Remove from Favorites")
        assertIcon(R.drawable.add_to_fav_heart, icon)
        // The second press removes the series again, which restores both the label and the plain
        // icon.
        info.findViewById<View>(R.id.btn_add_to_fav).performClick()
        shows(info, "Add to Favorites")
        assertIcon(R.drawable.icon_add_to_fav, icon)
    }

    @Test
    fun localFavouritesCategoryAndRemovalFollowTheDatabase() {
        val dashboard = importDemo()
        // No shown texts are passed here, so only the Favorites row and its count are checked.
        favouritePoster(dashboard, "Deep Oceans")
        val favourites = openCategory(dashboard, R.id.rv_movie_categories, "Favorites", "Favorites (1)", "Deep Oceans")
        assertFalse("Mountain Year" in favourites)
        // Unfavouriting the last one takes away the row and the list entry.
        click(dashboard.findViewById(R.id.rv_movie_rows), "Deep Oceans")
        // If the row outlasts the 5000 ms wait, runCatching lets the test go on, and the assertion
        // below decides the outcome.
        runCatching { TestHost.idleUntil(5000) { "Favorites" !in TestHost.texts(dashboard) } }
        val after = shows(dashboard, "Deep Oceans")
        // Both the counted label and the row title must be gone once the last favourite is
        // removed.
        assertFalse("Favorites (1)" in after || "Favorites" in after)
    }
}
