package com.zaldevo.simplestreamingtvboxapp

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.database.FirebaseDatabase
import com.zaldevo.simplestreamingtvboxapp.activity.DashboardTVActivity
import com.zaldevo.simplestreamingtvboxapp.activity.ImportDataActivity
import com.zaldevo.simplestreamingtvboxapp.utils.AppConst
import com.zaldevo.simplestreamingtvboxapp.utils.Common
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Stores the demo playlist as the login does, runs the import against the stand-in server and opens the dashboard it starts. */
internal fun importDemo(): DashboardTVActivity {
    TestHost.loginPrefs(TestHost.app).edit().putString(AppConst.LOGIN_PREF_USERNAME, "demo")
        .putString(AppConst.LOGIN_PREF_PASSWORD, "demo123")
        .putString(AppConst.LOGIN_PREF_SERVER_URL_MAG, TestHost.server.baseUrl).commit()
    Common.setCurrentAPPType(AppConst.TYPE_API, TestHost.app)
    Common.setUserID(1, TestHost.app)
    val import = Robolectric.buildActivity(ImportDataActivity::class.java).setup().get()
    TestHost.idleUntil { import.isFinishing }
    return startNext(import) as DashboardTVActivity
}

/** Starts the activity that [from] asked for. */
internal fun startNext(from: Activity): Activity {
    val intent = shadowOf(from).nextStartedActivity
    @Suppress("UNCHECKED_CAST")
    val type = Class.forName(intent.component!!.className) as Class<out Activity>
    return Robolectric.buildActivity(type, intent).setup().get()
}

/** Waits until [activity] shows all of [wanted]; returns its texts. */
internal fun shows(activity: Activity, vararg wanted: String): List<String> {
    runCatching { TestHost.idleUntil(5000) { TestHost.texts(activity).containsAll(wanted.toList()) } }
    return TestHost.texts(activity).also { assertTrue("$it lacks ${wanted.toList()}", it.containsAll(wanted.toList())) }
}

/** Clicks the view showing [text] below [root] (or its clickable ancestor). */
internal fun click(root: View, text: String) {
    var view: View? = find(root, text) ?: throw AssertionError("no \"$text\" in ${TestHost.texts(root)}")
    while (!view!!.hasOnClickListeners()) view = view.parent as View
    view.performClick()
}

internal fun find(view: View, text: String): View? = when {
    view.visibility != View.VISIBLE -> null
    view is TextView -> view.takeIf { it.text.toString() == text }
    view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), text) }
    else -> null
}

/** Waits until [view] shows the drawable [res]. */
internal fun assertIcon(res: Int, view: ImageView) {
    val shown = { view.drawable?.let { shadowOf(it).createdFromResId } }
    runCatching { TestHost.idleUntil(5000) { shown() == res } }
    assertEquals(TestHost.app.resources.getResourceEntryName(res), shown()?.let { TestHost.app.resources.getResourceEntryName(it) })
}

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h720dp")
class DashboardTest {
    @Before
    fun setUp() = TestHost.start()

    /** The Favorites row appears above the focused row: the user goes up to it. */
    private fun toTop(dashboard: Activity) = dashboard.findViewById<RecyclerView>(R.id.rv_movie_rows).scrollToPosition(0)

    @Test
    fun dashboardShowsTheCategoryRowsAndListsOfTheImport() {
        val dashboard = importDemo()
        val movies = shows(dashboard, "Action", "Comedy", "Documentary", "Action (2)", "Comedy (2)", "Desert Chase", "Office Hours")
        assertFalse("Drama" in movies)
        dashboard.findViewById<View>(R.id.btn_series).performClick()
        val series = shows(dashboard, "Drama", "Animation", "Drama (2)", "Animation (1)", "Northern Lights", "Robot Friends")
        assertFalse("Desert Chase" in series)
    }

    @Test
    fun aCategoryOpensItsMoviesOrSeries() {
        val dashboard = importDemo()
        shows(dashboard, "Comedy")
        click(dashboard.findViewById(R.id.rv_movie_categories), "Comedy")
        val comedy = shows(startNext(dashboard), "Comedy (2)", "The Wrong Wedding", "Office Hours")
        assertFalse("Desert Chase" in comedy)
        dashboard.findViewById<View>(R.id.btn_series).performClick()
        shows(dashboard, "Animation")
        click(dashboard.findViewById(R.id.rv_series_categories), "Animation")
        val animation = shows(startNext(dashboard), "Animation (1)", "Robot Friends")
        assertFalse("Northern Lights" in animation)
    }

    @Test
    fun favouritingAMoviePosterAddsTheFavoritesRowAndCount() {
        val dashboard = importDemo()
        shows(dashboard, "Desert Chase")
        click(dashboard.findViewById(R.id.rv_movie_rows), "Desert Chase")
        // The list's count comes from getFavouriteCount("vod"): the poster must store type "vod".
        shows(dashboard, "Favorites", "1 ")
        toTop(dashboard)
        shows(dashboard, "Favorites (1)")
    }

    @Test
    fun cloudModeFavouritesComeThroughTheDatabaseStandIn() {
        FirebaseDatabase.getInstance().getReference().setValue(null)
        Common.setAppStoragePreferenceMode(TestHost.app, AppConst.APP_STORAGE_PREF_MODE_FIREBASE)
        val dashboard = importDemo()
        shows(dashboard, "Harbour Heist")
        click(dashboard.findViewById(R.id.rv_movie_rows), "Harbour Heist")
        shows(dashboard, "Favorites", "1")
        toTop(dashboard)
        shows(dashboard, "Favorites (1)")
        assertEquals(0, Common.liveStreamDBHandler!!.getFavouriteCount("vod", 1))
        click(dashboard.findViewById(R.id.rv_movie_categories), "Favorites")
        val favourites = shows(startNext(dashboard), "Favorites (1)", "Harbour Heist")
        assertFalse("Desert Chase" in favourites)
    }

    @Test
    fun seriesFavouriteButtonTogglesLabelAndIcon() {
        val dashboard = importDemo()
        dashboard.findViewById<View>(R.id.btn_series).performClick()
        shows(dashboard, "Northern Lights")
        click(dashboard.findViewById(R.id.rv_series_rows), "Northern Lights")
        val info = startNext(dashboard)
        val icon = info.findViewById<ImageView>(R.id.iv_add_to_fav)
        shows(info, "Northern Lights", "Add to Favorites")
        info.findViewById<View>(R.id.btn_add_to_fav).performClick()
        shows(info, "Remove from Favorites")
        assertIcon(R.drawable.add_to_fav_heart, icon)
        info.findViewById<View>(R.id.btn_add_to_fav).performClick()
        shows(info, "Add to Favorites")
        assertIcon(R.drawable.icon_add_to_fav, icon)
    }

    @Test
    fun localFavouritesCategoryAndRemovalFollowTheDatabase() {
        val dashboard = importDemo()
        shows(dashboard, "Deep Oceans")
        click(dashboard.findViewById(R.id.rv_movie_rows), "Deep Oceans")
        shows(dashboard, "Favorites")
        toTop(dashboard)
        shows(dashboard, "Favorites (1)")
        click(dashboard.findViewById(R.id.rv_movie_categories), "Favorites")
        val favourites = shows(startNext(dashboard), "Favorites (1)", "Deep Oceans")
        assertFalse("Mountain Year" in favourites)
        // Unfavouriting the last one takes away the row and the list entry.
        click(dashboard.findViewById(R.id.rv_movie_rows), "Deep Oceans")
        runCatching { TestHost.idleUntil(5000) { "Favorites" !in TestHost.texts(dashboard) } }
        val after = shows(dashboard, "Deep Oceans")
        assertFalse("Favorites (1)" in after || "Favorites" in after)
    }
}
