/*
 * Builds the home screen once per creation. loadDashboard reads the movie and series categories
 * and their streams from the database on the IO dispatcher, keeps only the categories that have
 * streams as rows, puts a Favorites row first when there are favourites, and hands the rows and
 * category lists to four adapters. The menu switches between the movie and series views by
 * visibility alone, without reloading. Favourites come from the local database or, in Firebase
 * storage mode, from AppConst lists that value listeners keep current while the screen is resumed.
 * Each refresh compares the old and new favourite ids and rebinds only the posters whose mark
 * changed.
 */
package com.zaldevo.simplestreamingtvboxapp.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.zaldevo.simplestreamingtvboxapp.R
import com.zaldevo.simplestreamingtvboxapp.adapter.MovieCategoriesAdapter
import com.zaldevo.simplestreamingtvboxapp.adapter.MoviePosterAdapter
import com.zaldevo.simplestreamingtvboxapp.adapter.MovieSeriesCategoryAdapter
import com.zaldevo.simplestreamingtvboxapp.adapter.SeriesCategoriesAdapter
import com.zaldevo.simplestreamingtvboxapp.adapter.SeriesPosterAdapter
import com.zaldevo.simplestreamingtvboxapp.databinding.ActivityDashboardTvBinding
import com.zaldevo.simplestreamingtvboxapp.model.LiveStreamCategoryIdDBModel
import com.zaldevo.simplestreamingtvboxapp.model.LiveStreamsDBModel
import com.zaldevo.simplestreamingtvboxapp.model.MoviesModelClass
import com.zaldevo.simplestreamingtvboxapp.model.SeriesDBModel
import com.zaldevo.simplestreamingtvboxapp.model.SeriesModelClass
import com.zaldevo.simplestreamingtvboxapp.utils.AppConst
import com.zaldevo.simplestreamingtvboxapp.utils.Common

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Home screen. A top menu (Movies, Series, TV Guide, Settings, My Account, Switch Playlist), and
 * for the chosen tab the category list on the left and the category poster rows on the right, both
 * from the database. A Favorites row and list entry ("-1") lead while the user has favourites.
 */
class DashboardTVActivity : BaseActivity() {
    /**
     * Set in onCreate before any other use; loadDashboard dereferences it with !! when it builds
     * the adapters.
     */
    private var binding: ActivityDashboardTvBinding? = null
    /**
     * Stays null when FirebaseDatabase.getInstance throws; the adapters then get null and no
     * favourites listener can be attached.
     */
    private var firebaseDBReference: DatabaseReference? = null

    /**
     * Created only at the end of loadDashboard, so a favourites refresh started before that finds
     * null and returns early.
     */
    private var movieCategoriesAdapter: MovieCategoriesAdapter? = null
    private var seriesCategoriesAdapter: SeriesCategoriesAdapter? = null
    private var movieCategoryListAdapter: MovieSeriesCategoryAdapter? = null
    private var seriesCategoryListAdapter: MovieSeriesCategoryAdapter? = null

    /**
     * Filled once by loadDashboard; notifySubAdapterWithStreamIDAfterResumeMovies uses an index
     * here as the adapter position of the same row.
     */
    private val movieRows = ArrayList<MoviesModelClass>()
    private val seriesRows = ArrayList<SeriesModelClass>()
    /**
     * Categories as read from the database, without the Favorites entry that categoryList puts in
     * front on each call.
     */
    private var movieCategories = ArrayList<LiveStreamCategoryIdDBModel>()
    private var seriesCategories = ArrayList<LiveStreamCategoryIdDBModel>()

    /** Ids of the favourites shown, to find the posters whose mark changes on a refresh. */
    private var movieFavouriteIDs = ArrayList<String>()
    private var seriesFavouriteIDs = ArrayList<String>()

    /**
     * True once the adapters are set. Until then onResume skips the refresh and the no-content
     * notice stays hidden.
     */
    private var contentLoaded = false
    /**
     * The tab the user chose. It is applied again when loading ends, so a switch made during
     * loading is kept.
     */
    private var showingSeries = false
    /**
     * Not empty exactly while listeners are attached: onResume adds them, onPause removes and
     * clears them.
     */
    private val firebaseListeners = ArrayList<Pair<DatabaseReference, ValueEventListener>>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityDashboardTvBinding.inflate(layoutInflater)
        setContentView(binding?.root)

        // A failure to get the database leaves the reference null instead of stopping the screen.
        try {
            firebaseDBReference = FirebaseDatabase.getInstance().getReference()
        } catch (_: Exception) {
        }

        // The menu is set up first, so the Movies button has focus while the coroutine in
        // loadDashboard is still reading.
        setupMenu()
        loadDashboard()
        checkIntentDataAndShow()
    }

    override fun onResume() {
        super.onResume()
        // The receiver is registered only between onResume and onPause, so a push message reaches
        // this screen only while it is in front.
        LocalBroadcastManager.getInstance(this).registerReceiver(
            notificationReceiver,
            IntentFilter(AppConst.ACTION_RECEIVE_NOTIFICATION_APP_FOREGROUND)
        )
        // Favourites may have changed on the screens opened from here.
        if (contentLoaded) {
            // On the first resume nothing is loaded yet, and loadDashboard reads the favourites
            // itself. Later resumes pick up changes made on the screens opened from here.
            refreshMovieFavourites(null)
            refreshSeriesFavourites()
        }
        // Returns at once outside Firebase mode, or when this resume already has listeners
        // attached.
        attachFirebaseFavouritesListeners()
    }

    override fun onPause() {
        super.onPause()
        LocalBroadcastManager.getInstance(this).unregisterReceiver(notificationReceiver)
        // Removing the listeners stops Firebase callbacks while paused. Clearing the list lets the
        // next onResume attach them again.
        for ((node, listener) in firebaseListeners) {
            node.removeEventListener(listener)
        }
        firebaseListeners.clear()
    }

    private fun setupMenu() {
        binding?.btnMovies?.setOnClickListener { showTab(false) }
        binding?.btnSeries?.setOnClickListener { showTab(true) }
        binding?.btnTvGuide?.setOnClickListener {
            startActivity(Intent(this, TVGuideActivity::class.java))
        }
        binding?.btnSettings?.setOnClickListener {
            startActivity(Intent(this, SettingsActivity::class.java))
        }
        binding?.btnMyAccount?.setOnClickListener {
            startActivity(Intent(this, MyAccountActivity::class.java))
        }
        binding?.btnSwitchPlaylist?.setOnClickListener {
            startActivity(Intent(this, MultiUserActivity::class.java))
            finish()
        }
        binding?.btnMovies?.isSelected = true
        binding?.btnMovies?.requestFocus()
    }

    /**
     * Only visibility and selection change; the adapters keep their data, so switching tabs never
     * reloads.
     */
    private fun showTab(series: Boolean) {
        showingSeries = series
        binding?.btnMovies?.isSelected = !series
        binding?.btnSeries?.isSelected = series
        binding?.rvMovieCategories?.visibility = if (series) View.GONE else View.VISIBLE
        binding?.rvMovieRows?.visibility = if (series) View.GONE else View.VISIBLE
        binding?.rvSeriesCategories?.visibility = if (series) View.VISIBLE else View.GONE
        binding?.rvSeriesRows?.visibility = if (series) View.VISIBLE else View.GONE
        val empty = if (series) seriesRows.isEmpty() else movieRows.isEmpty()
        // The notice shows only after loading, and only when the chosen tab has no rows. For
        // example, a playlist with series but no movies shows it on Movies only.
        binding?.tvNoContent?.visibility = if (contentLoaded && empty) View.VISIBLE else View.GONE
    }

    /** Reads the categories and their streams, then fills the rows and the category lists. */
    private fun loadDashboard() {
        // The lists are written on the IO dispatcher and read on Main only after withContext
        // returns, so the adapters never see a half-filled list.
        lifecycleScope.launch(Dispatchers.Main) {
            binding?.pbLoader?.visibility = View.VISIBLE
            withContext(Dispatchers.IO) {
                val handler = Common.liveStreamDBHandler
                // A missing handler gives no categories, so no rows, and the no-content notice
                // appears.
                movieCategories = handler?.getAllMovieCategories() ?: ArrayList()
                for (category in movieCategories) {
                    val movies = handler?.getAllLiveStreasWithCategoryId(category.liveStreamCategoryID, "movie", false)
                    // Only rows with posters.
                    if (!movies.isNullOrEmpty()) {
                        movieRows.add(movieRow(category.liveStreamCategoryID, category.liveStreamCategoryName, movies))
                    }
                }
                seriesCategories = handler?.getAllSeriesCategories() ?: ArrayList()
                for (category in seriesCategories) {
                    val series = handler?.getAllSeriesStreamsWithCategoryId(category.liveStreamCategoryID, false)
                    if (!series.isNullOrEmpty()) {
                        seriesRows.add(seriesRow(category.liveStreamCategoryID, category.liveStreamCategoryName, series))
                    }
                }
            }
            // Read after the category rows are built, so the Favorites row can be put at index 0.
            val movieFavourites = loadFavouriteMovies()
            val seriesFavourites = loadFavouriteSeries()
            // Favourites without an id are left out of the ids that later refreshes compare
            // against.
            movieFavouriteIDs = ArrayList(movieFavourites.mapNotNull { it.streamId })
            seriesFavouriteIDs = ArrayList(seriesFavourites.mapNotNull { it.seriesID })
            // The Favorites row is added only when at least one category row exists. The Favorites
            // entry of the category list depends only on the count.
            if (movieFavourites.isNotEmpty() && movieRows.isNotEmpty()) {
                movieRows.add(0, movieFavouritesRow(movieFavourites))
            }
            if (seriesFavourites.isNotEmpty() && seriesRows.isNotEmpty()) {
                seriesRows.add(0, seriesFavouritesRow(seriesFavourites))
            }

            // Both category adapters share this one poster background view.
            val background = binding!!.posterBGColorPalleteView
            movieCategoriesAdapter = MovieCategoriesAdapter(
                this@DashboardTVActivity, movieRows, background, lifecycleScope,
                Common.liveStreamDBHandler, firebaseDBReference, FIREBASE_FAVOURITES_ROOT_NODE
            )
            seriesCategoriesAdapter = SeriesCategoriesAdapter(
                this@DashboardTVActivity, seriesRows, background, lifecycleScope,
                Common.liveStreamDBHandler, firebaseDBReference, FIREBASE_FAVOURITES_ROOT_NODE
            )
            movieCategoryListAdapter = MovieSeriesCategoryAdapter(
                this@DashboardTVActivity, "vod",
                categoryList(movieCategories, movieFavourites.size), null, lifecycleScope
            )
            seriesCategoryListAdapter = MovieSeriesCategoryAdapter(
                this@DashboardTVActivity, "series",
                categoryList(seriesCategories, seriesFavourites.size), null, lifecycleScope
            )
            binding?.rvMovieRows?.adapter = movieCategoriesAdapter
            binding?.rvSeriesRows?.adapter = seriesCategoriesAdapter
            binding?.rvMovieCategories?.adapter = movieCategoryListAdapter
            binding?.rvSeriesCategories?.adapter = seriesCategoryListAdapter
            // Set before showTab, so the no-content notice can appear.
            contentLoaded = true
            hideLoader()
            // Applies the current tab again, including a switch made while loading, and updates
            // the notice.
            showTab(showingSeries)
        }
    }

    private fun isFirebaseMode(): Boolean =
        Common.getAppStoragePreferenceMode(this) == AppConst.APP_STORAGE_PREF_MODE_FIREBASE

    /** Firebase mode: the list the Firebase listener keeps; local mode: the user's "vod" favourites. */
    private suspend fun loadFavouriteMovies(): ArrayList<LiveStreamsDBModel> {
        // A copy of the list the Firebase listener keeps, so the listener's later clear and addAll
        // do not change rows built from it.
        if (isFirebaseMode()) {
            return ArrayList(AppConst.movieFavouritesList)
        }
        // The user id is read on the main thread; only the database query runs on the IO
        // dispatcher.
        val userId = Common.getUserID(this)
        return withContext(Dispatchers.IO) { localFavouriteMovies(userId) }
    }

    private suspend fun loadFavouriteSeries(): ArrayList<SeriesDBModel> {
        if (isFirebaseMode()) {
            return ArrayList(AppConst.seriesFavouritesList)
        }
        val userId = Common.getUserID(this)
        return withContext(Dispatchers.IO) { localFavouriteSeries(userId) }
    }

    /**
     * The row starts at poster index 0 and counts its movies; a category with 12 movies gets
     * liveStreamCounter 12.
     */
    private fun movieRow(categoryID: String?, categoryName: String?, movies: ArrayList<LiveStreamsDBModel>): MoviesModelClass {
        val row = MoviesModelClass()
        row.liveStreamCategoryID = categoryID
        row.liveStreamCategoryName = categoryName
        row.liveStreamCounter = movies.size
        row.currentIndexPosition = 0
        row.moviesList = movies
        return row
    }

    private fun seriesRow(categoryID: String?, categoryName: String?, series: ArrayList<SeriesDBModel>): SeriesModelClass {
        val row = SeriesModelClass()
        row.liveStreamCategoryID = categoryID
        row.liveStreamCategoryName = categoryName
        row.liveStreamCounter = series.size
        row.currentIndexPosition = 0
        row.seriesList = series
        return row
    }

    private fun movieFavouritesRow(favourites: ArrayList<LiveStreamsDBModel>): MoviesModelClass =
        movieRow("-1", getString(R.string.favorites_camel_case), favourites)

    private fun seriesFavouritesRow(favourites: ArrayList<SeriesDBModel>): SeriesModelClass =
        seriesRow("-1", getString(R.string.favorites_camel_case), favourites)

    /** A new list each time: MovieSeriesCategoryAdapter.updateDataSet clears its own list first. */
    private fun categoryList(categories: ArrayList<LiveStreamCategoryIdDBModel>, favouritesCount: Int): ArrayList<LiveStreamCategoryIdDBModel> {
        val list = ArrayList<LiveStreamCategoryIdDBModel>()
        // The Favorites entry is added only with at least one favourite and carries their count.
        // For example, 3 favourites and 5 categories give 6 entries, with "-1" first.
        if (favouritesCount > 0) {
            val favourites = LiveStreamCategoryIdDBModel()
            favourites.liveStreamCategoryID = "-1"
            favourites.liveStreamCategoryName = getString(R.string.favorites_camel_case)
            favourites.liveStreamCounter = favouritesCount
            list.add(favourites)
        }
        list.addAll(categories)
        return list
    }

    private fun refreshCategoryLists() {
        // The counts come from the stored id lists, so they change together with the rows on each
        // refresh.
        movieCategoryListAdapter?.updateDataSet(categoryList(movieCategories, movieFavouriteIDs.size))
        seriesCategoryListAdapter?.updateDataSet(categoryList(seriesCategories, seriesFavouriteIDs.size))
    }

    /**
     * Re-reads the movie favourites and puts them in the Favorites row (added, updated or removed),
     * the category list and the favourite marks of the posters. [streamID] is the movie just toggled.
     */
    fun refreshMovieFavourites(streamID: String?) {
        lifecycleScope.launch(Dispatchers.Main) {
            val favourites = loadFavouriteMovies()
            // Before loadDashboard has built the adapter there is nothing to update, and the
            // stored ids stay unchanged.
            val adapter = movieCategoriesAdapter ?: return@launch
            val ids = ArrayList(favourites.mapNotNull { it.streamId })
            // Takes the ids in only one of the old and new lists. Old [1, 2] and new [2, 3] give
            // [1, 3], the posters whose mark changed.
            val changed = ArrayList((movieFavouriteIDs + ids).filter { it !in movieFavouriteIDs || it !in ids })
            // The toggled movie is rebound even when the set did not change, so its poster mark
            // matches the stored favourites.
            if (streamID != null && streamID !in changed) {
                changed.add(streamID)
            }
            movieFavouriteIDs = ids
            if (favourites.isEmpty()) {
                // The toggled id goes in as an Int, or as -1 when it is null or not a number.
                adapter.removeFavoritesRowFromAdapter(1, streamID?.toIntOrNull() ?: -1)
            } else {
                // A freshly built row with the new list goes to the adapter each time.
                adapter.addFavoritesInAdapter(movieFavouritesRow(favourites), 1, "", null, streamID)
            }
            refreshCategoryLists()
            // Runs after the row change and the list refresh, with the ids computed before the row
            // was replaced.
            notifySubAdapterWithStreamIDAfterResumeMovies(changed)
        }
    }

    /** As [refreshMovieFavourites], for the series favourites (toggled in SeriesInfoActivity). */
    fun refreshSeriesFavourites() {
        lifecycleScope.launch(Dispatchers.Main) {
            val favourites = loadFavouriteSeries()
            val adapter = seriesCategoriesAdapter ?: return@launch
            val ids = ArrayList(favourites.mapNotNull { it.seriesID })
            // The same comparison as for movies, on seriesID. No toggled id is added here.
            val changed = ArrayList((seriesFavouriteIDs + ids).filter { it !in seriesFavouriteIDs || it !in ids })
            seriesFavouriteIDs = ids
            if (favourites.isEmpty()) {
                adapter.removeFavoritesRowFromAdapter(1, -1)
            } else {
                adapter.addFavoritesInAdapter(seriesFavouritesRow(favourites), 1, "", null, null)
            }
            refreshCategoryLists()
            notifySubAdapterWithStreamIDAfterResumeSeries(changed)
        }
    }

    /**
     * Firebase storage mode: follows the user's "vod" and "series" favourite nodes while this screen
     * is in front, keeping AppConst.movieFavouritesList and seriesFavouritesList.
     */
    private fun attachFirebaseFavouritesListeners() {
        // Outside Firebase mode the favourites come from the local database. A list that is not
        // empty means listeners are already attached.
        if (!isFirebaseMode() || firebaseListeners.isNotEmpty()) {
            return
        }
        val userId = Common.getUserID(this)
        for (type in arrayOf("vod", "series")) {
            // A null reference returns before any listener is attached, so none is stored and the
            // next onResume tries again.
            val node = favouritesNode(firebaseDBReference, FIREBASE_FAVOURITES_ROOT_NODE, userId, type) ?: return
            // A Firebase value listener receives the node's current children when it is attached,
            // and again on every change.
            val listener = object : ValueEventListener {
                override fun onDataChange(snapshot: DataSnapshot) {
                    val keys = ArrayList<String>()
                    // Only the child keys are used; each key is a stream or series id.
                    for (child in snapshot.children) {
                        child.key?.let { keys.add(it) }
                    }
                    // The keys are copied in the callback first. The lookups then run on IO, and
                    // the AppConst lists are replaced on Main.
                    lifecycleScope.launch(Dispatchers.Main) {
                        val handler = Common.liveStreamDBHandler
                        if (type == "vod") {
                            val movies = withContext(Dispatchers.IO) {
                                // A key whose lookup returns another id, or none, is dropped, so
                                // favourites missing from the local database are not shown.
                                keys.mapNotNull { key -> handler?.getSingleLiveMovieInfoFromDB(key, "movie")?.takeIf { it.streamId == key } }
                            }
                            // The list is replaced before the refresh, because loadFavouriteMovies
                            // reads it in Firebase mode.
                            AppConst.movieFavouritesList.clear()
                            AppConst.movieFavouritesList.addAll(movies)
                            refreshMovieFavourites(null)
                        } else {
                            val series = withContext(Dispatchers.IO) {
                                keys.mapNotNull { key -> handler?.getSeriesStreamsWithSeriesId(key)?.takeIf { it.seriesID == key } }
                            }
                            AppConst.seriesFavouritesList.clear()
                            AppConst.seriesFavouritesList.addAll(series)
                            refreshSeriesFavourites()
                        }
                    }
                }

                override fun onCancelled(error: DatabaseError) {
                }
            }
            node.addValueEventListener(listener)
            firebaseListeners.add(node to listener)
        }
    }

    /** Shows a push message passed by SplashActivity (extras "title", "message", "img"). */
    private fun checkIntentDataAndShow() {
        // A missing extra becomes empty, and the dialog needs both a title and a message.
        val title = intent.getStringExtra(AppConst.INTENT_TITLE) ?: ""
        val message = intent.getStringExtra(AppConst.INTENT_MESSAGE) ?: ""
        val image = intent.getStringExtra(AppConst.INTENT_IMAGE) ?: ""
        if (title.isNotEmpty() && message.isNotEmpty()) {
            // Posted half a second later, and skipped if the activity is finishing by then.
            Handler(Looper.getMainLooper()).postDelayed({
                if (!isFinishing) {
                    Common.showPushNotificationDataDialog(this, title, message, image)
                }
            }, 500)
        }
    }

    /** A push message the user accepted while the app was in front (MyFirebaseMessagingService). */
    private val notificationReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // The values come from AppConst, not from the broadcast intent, and both title and
            // message must be non-empty.
            if (AppConst.NOTIFICATION_TITLE.isNotEmpty() && AppConst.NOTIFICATION_MESSAGE.isNotEmpty()) {
                Common.showPushNotificationDataDialog(
                    this@DashboardTVActivity,
                    AppConst.NOTIFICATION_TITLE,
                    AppConst.NOTIFICATION_MESSAGE,
                    AppConst.NOTIFICATION_IMAGE
                )
            }
        }
    }

    // region members the category adapters call

    fun hideLoader() {
        // Called by loadDashboard when the adapters are set.
        binding?.pbLoader?.visibility = View.GONE
    }

    /** This dashboard has no Top Picks row: nothing to refresh. */
    fun notifyTopPicksAdapter(streamID: String? = null) {
    }

    /** This dashboard has no Top Picks row: nothing to refresh. */
    fun notifyTopPicksAdapterAfterResume(streamIDs: ArrayList<String>) {
    }

    /** This dashboard has no continue-watching row: nothing to refresh. */
    fun notifyMoviesContinueWatchingAdapter() {
    }

    /** This dashboard has no continue-watching row: nothing to refresh. */
    fun notifySeriesContinueWatchingAdapter() {
    }

    /** This dashboard has no continue-watching row: nothing to refresh. */
    fun notifyMoviesContinueWatchingAdapterFavorites(streamID: String?) {
    }

    /** This dashboard has no continue-watching row: nothing to refresh. */
    fun notifySeriesContinueWatchingAdapterFavorites(streamID: String?) {
    }

    /**
     * The Favorites row was added or removed. Only refreshMovieFavourites and refreshSeriesFavourites
     * add or remove it, and they refresh the category lists after every change: nothing to do here.
     */
    fun favoriteRowInsertedMoviesFirstTime(from: String?) {
    }

    fun favoriteRowInsertedSeriesFirstTime(from: String?) {
    }

    fun favoriteRowRemovedMovies(streamID: Int) {
    }

    fun favoriteRowRemovedSeries(streamID: Int) {
    }

    fun notifyMoviesRowWithCategoryID(categoryID: String) {
        // Passes the category id straight to the movie rows adapter.
        movieCategoriesAdapter?.notifyRowWithCategoryID(categoryID)
    }

    fun notifySeriesRowWithCategoryID(categoryID: String) {
        seriesCategoriesAdapter?.notifyRowWithCategoryID(categoryID)
    }

    /**
     * Rebinds the favourite marks of these movies. A row on screen rebinds only the marks, so the
     * focus stays; a row off screen is rebound whole.
     */
    fun notifySubAdapterWithStreamIDAfterResumeMovies(streamIDs: ArrayList<String>) {
        for (i in movieRows.indices) {
            // Only rows holding one of the ids are touched. Every row is checked, so a movie
            // listed in two categories is rebound in both.
            if (movieRows[i].moviesList.any { it.streamId in streamIDs }) {
                // findViewHolderForAdapterPosition returns null for a row that is not laid out,
                // and such a row goes to notifyItemChanged instead.
                val holder = binding?.rvMovieRows?.findViewHolderForAdapterPosition(i) as? MovieCategoriesAdapter.ViewHolder
                val posters = holder?.mainRecyclerView?.adapter as? MoviePosterAdapter
                if (posters != null) {
                    posters.notifyStreamIDs(streamIDs)
                } else {
                    movieCategoriesAdapter?.notifyItemChanged(i)
                }
            }
        }
    }

    fun notifySubAdapterWithStreamIDAfterResumeSeries(streamIDs: ArrayList<String>) {
        for (i in seriesRows.indices) {
            // As for movies, matching on seriesID.
            if (seriesRows[i].seriesList.any { it.seriesID in streamIDs }) {
                val holder = binding?.rvSeriesRows?.findViewHolderForAdapterPosition(i) as? SeriesCategoriesAdapter.ViewHolder
                val posters = holder?.mainRecyclerView?.adapter as? SeriesPosterAdapter
                if (posters != null) {
                    posters.notifyStreamIDs(streamIDs)
                } else {
                    seriesCategoriesAdapter?.notifyItemChanged(i)
                }
            }
        }
    }

    /** Opens the category's movies or series; a locked category ("true") opens too: no PIN screen exists. */
    fun handleCategoryClick(categoryID: String?, categoryName: String?, lockOrUnlock: String?, adapterType: String) {
        startActivity(
            Intent(this, ViewAllVODActivity::class.java)
                .putExtra("category_id", categoryID)
                .putExtra("category_name", categoryName)
                .putExtra("adapter_type", adapterType)
        )
    }

    // endregion

    companion object {
        /** Root of the favourites in Firebase storage mode. */
        const val FIREBASE_FAVOURITES_ROOT_NODE = "favourites"

        /** `<rootNode>/<user id>/<type>`: children keyed by stream id, each holding the time it was added. */
        fun favouritesNode(reference: DatabaseReference?, rootNode: String, userId: Int, type: String): DatabaseReference? =
            reference?.child(rootNode)?.child(userId.toString())?.child(type)

        /** The user's favourite movies (type "vod") in the local database; reads the database. */
        fun localFavouriteMovies(userId: Int): ArrayList<LiveStreamsDBModel> {
            val list = ArrayList<LiveStreamsDBModel>()
            // An empty list when no database handler exists yet.
            val handler = Common.liveStreamDBHandler ?: return list
            for (favourite in handler.getAllFavourites("vod", userId)) {
                // Each favourite is looked up as a movie, using its stream id as text.
                val movie = handler.getSingleLiveMovieInfoFromDB(favourite.streamID.toString(), "movie")
                // A lookup that yields no stream id is skipped, so the list holds only movies
                // found in the database.
                if (movie.streamId != null) {
                    list.add(movie)
                }
            }
            return list
        }

        /** The user's favourite series (type "series") in the local database; reads the database. */
        fun localFavouriteSeries(userId: Int): ArrayList<SeriesDBModel> {
            val list = ArrayList<SeriesDBModel>()
            val handler = Common.liveStreamDBHandler ?: return list
            for (favourite in handler.getAllFavourites("series", userId)) {
                // Each favourite is looked up as a series by its id as text. A result without a
                // seriesID is skipped.
                val series = handler.getSeriesStreamsWithSeriesId(favourite.streamID.toString())
                if (series.seriesID != null) {
                    list.add(series)
                }
            }
            return list
        }
    }
}
