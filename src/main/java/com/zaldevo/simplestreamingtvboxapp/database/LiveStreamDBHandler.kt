/*
 * Stores every imported playlist in one SQLite file, with each row tagged by owner so several
 * playlists share the tables. Import code clears a table for a user and login type with the
 * makeEmpty methods, then inserts the fresh list through insertAll, which tags rows with the
 * current owner from Common. Readers filter by that same current owner through query and map
 * cursors with readStream, readSeries or readFavourite. Favourites are read and deleted by user id
 * alone, while the clean-up methods remove a user's rows when its playlist goes.
 */
package com.zaldevo.simplestreamingtvboxapp.database

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.zaldevo.simplestreamingtvboxapp.callback.CategoriesCallback
import com.zaldevo.simplestreamingtvboxapp.callback.CategoryItem
import com.zaldevo.simplestreamingtvboxapp.callback.LiveStreamsCallback
import com.zaldevo.simplestreamingtvboxapp.callback.SeriesCallback
import com.zaldevo.simplestreamingtvboxapp.callback.VodStreamsCallback
import com.zaldevo.simplestreamingtvboxapp.model.EpgProgramme
import com.zaldevo.simplestreamingtvboxapp.model.FavouriteDBModel
import com.zaldevo.simplestreamingtvboxapp.model.ImportStatusModel
import com.zaldevo.simplestreamingtvboxapp.model.LiveStreamCategoryIdDBModel
import com.zaldevo.simplestreamingtvboxapp.model.LiveStreamsDBModel
import com.zaldevo.simplestreamingtvboxapp.model.SeriesDBModel
import com.zaldevo.simplestreamingtvboxapp.utils.Common
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Streams, categories, EPG, favourites and import status of every playlist. Rows carry the
 * playlist's user_id and login_type; "current" means Common.getUserID / Common.getCurrentAPPType.
 */
class LiveStreamDBHandler(private val context: Context) : SQLiteOpenHelper(context, "live_streams.db", null, 1) {

    /**
     * Every table gets the two owner columns. None has a primary key or unique constraint, so
     * repeated inserts add rows, and queries use rowid for insertion order.
     */
    override fun onCreate(db: SQLiteDatabase) {
        val owner = "user_id INTEGER, login_type TEXT"
        val category = "category_id TEXT, category_name TEXT, parent_id TEXT, $owner"
        val stream = "num TEXT, name TEXT, stream_type TEXT, stream_id TEXT, stream_icon TEXT, epg_channel_id TEXT, " +
            "added TEXT, category_id TEXT, rating TEXT, container_extension TEXT, $owner"
        // The three category tables share one column set, so categoriesWithCount works on any of
        // them.
        for (table in listOf(LIVE_CATEGORIES, MOVIE_CATEGORIES, SERIES_CATEGORIES)) db.execSQL("CREATE TABLE $table ($category)")
        // Live, VOD and both recently watched tables share the stream columns, so readStream reads
        // rows from all four.
        for (table in listOf(LIVE_STREAMS, VOD_STREAMS, RECENT_LIVE, RECENT_VOD)) db.execSQL("CREATE TABLE $table ($stream)")
        db.execSQL("CREATE TABLE $SERIES_STREAMS (num TEXT, name TEXT, series_id TEXT, cover TEXT, plot TEXT, category_id TEXT, last_modified TEXT, $owner)")
        // start and stop are integers so getEPG can sort programmes numerically.
        db.execSQL("CREATE TABLE $EPG (channel_id TEXT, title TEXT, description TEXT, start INTEGER, stop INTEGER, $owner)")
        db.execSQL("CREATE TABLE $FAVOURITES (stream_id TEXT, category_id TEXT, type TEXT, name TEXT, num TEXT, $owner)")
        // updateImportStatus keeps one row per owner and type.
        db.execSQL("CREATE TABLE $IMPORT_STATUS (type TEXT, status TEXT, date TEXT, time TEXT, $owner)")
        // Kept per user and cleared with the playlist; nothing in the app fills them yet.
        for (table in listOf(EPG_SOURCES, PARENTAL_SKIP, PARENTAL_PASSWORDS, USER_DATA, RECENT_INFO, RECENT_INFO_ONESTREAM))
            db.execSQL("CREATE TABLE $table (value TEXT, $owner)")
    }

    /**
     * No migration steps; onCreate builds version 1 and runs only when the file is first created.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    }

    private fun userId() = Common.getUserID(context)

    /**
     * A null app type is stored and matched as an empty string.
     */
    private fun loginType() = Common.getCurrentAPPType(context) ?: ""

    /**
     * Gives the two selection arguments for user_id and login_type. Callers append a third with +,
     * so user 3 with type T and id 42 becomes [3, T, 42].
     */
    private fun current() = arrayOf(userId().toString(), loginType())

    /**
     * Writes into the given values and returns the same object.
     */
    private fun owned(values: ContentValues): ContentValues {
        values.put("user_id", userId())
        values.put("login_type", loginType())
        return values
    }

    /** Inserts all rows in one transaction; true when saved, false for a null list or an error. */
    private fun <T> insertAll(table: String, list: List<T>?, row: (T) -> ContentValues): Boolean {
        // An empty list still opens and commits a transaction and returns true.
        if (list == null) return false
        val db = writableDatabase
        db.beginTransaction()
        return try {
            // insertOrThrow makes any failed row throw, so the whole batch rolls back: if the 3rd
            // of 5 rows fails, none stay saved.
            for (item in list) db.insertOrThrow(table, null, owned(row(item)))
            db.setTransactionSuccessful()
            true
        } catch (e: Exception) {
            false
        } finally {
            // The transaction ends without success when the catch ran, discarding every row of
            // this call.
            db.endTransaction()
        }
    }

    private fun <T> query(sql: String, args: Array<String>, read: (Cursor) -> T): ArrayList<T> {
        val list = ArrayList<T>()
        // use closes the cursor even if read throws.
        readableDatabase.rawQuery(sql, args).use { c -> while (c.moveToNext()) list.add(read(c)) }
        return list
    }

    /**
     * A column missing from the result gives null instead of an exception, so one reader serves
     * narrower selects.
     */
    private fun Cursor.text(column: String): String? = getColumnIndex(column).let { if (it < 0) null else getString(it) }

    /**
     * Fills every stream field; columns a table leaves NULL, such as rating for live rows, come
     * back null.
     */
    private fun readStream(c: Cursor) = LiveStreamsDBModel().also {
        it.num = c.text("num"); it.name = c.text("name"); it.streamType = c.text("stream_type")
        it.streamId = c.text("stream_id"); it.streamIcon = c.text("stream_icon"); it.epgChannelId = c.text("epg_channel_id")
        it.added = c.text("added"); it.categoryId = c.text("category_id"); it.rating = c.text("rating")
        it.containerExtension = c.text("container_extension")
    }

    private fun readSeries(c: Cursor) = SeriesDBModel().also {
        it.num = c.text("num"); it.name = c.text("name"); it.seriesID = c.text("series_id"); it.cover = c.text("cover")
        it.plot = c.text("plot"); it.categoryId = c.text("category_id"); it.lastModified = c.text("last_modified")
    }

    /**
     * Sets both id pairs, so callers using either name see the stored ids.
     */
    private fun readFavourite(c: Cursor) = FavouriteDBModel().also {
        it.streamID = c.text("stream_id"); it.streamId = it.streamID
        it.categoryID = c.text("category_id"); it.categoryId = it.categoryID
        // user_id must be in the result; getColumnIndexOrThrow throws if a select leaves it out.
        it.name = c.text("name"); it.num = c.text("num"); it.userID = c.getInt(c.getColumnIndexOrThrow("user_id"))
    }

    /**
     * Any type other than "live", such as "movie" or "vod", selects the VOD table.
     */
    private fun streamTable(type: String) = if (type == "live") LIVE_STREAMS else VOD_STREAMS

    /**
     * Without a login type, the delete covers the user's rows of every login type.
     */
    private fun deleteForUser(table: String, userId: Int, loginType: String? = null) {
        if (loginType == null) writableDatabase.delete(table, "user_id = ?", arrayOf(userId.toString()))
        else writableDatabase.delete(table, "user_id = ? AND login_type = ?", arrayOf(userId.toString(), loginType))
    }

    // region import status

    fun getdateDBStatus(userId: Int): ArrayList<ImportStatusModel>? =
        query("SELECT type, status, date, time FROM $IMPORT_STATUS WHERE user_id = ? ORDER BY rowid", arrayOf(userId.toString())) { c ->
            ImportStatusModel().also { it.type = c.text("type"); it.status = c.text("status"); it.date = c.text("date"); it.time = c.text("time") }
        }

    /** Sets the current user's row for `type`: date today (dd/MM/yyyy), time now (epoch millis). */
    fun updateImportStatus(type: String, status: String) {
        val values = owned(ContentValues())
        values.put("type", type)
        values.put("status", status)
        // Locale.US keeps the digits ASCII whatever the device locale.
        values.put("date", SimpleDateFormat("dd/MM/yyyy", Locale.US).format(Date()))
        values.put("time", System.currentTimeMillis().toString())
        val db = writableDatabase
        // Updates first; when no row matched, the same values, owner columns included, are
        // inserted, so each owner and type keeps a single row.
        if (db.update(IMPORT_STATUS, values, "user_id = ? AND login_type = ? AND type = ?", current() + type) == 0)
            db.insert(IMPORT_STATUS, null, values)
    }

    /**
     * Only rows of the given login type are removed.
     */
    fun deleteImportStatusForUser(userId: Int, loginType: String) = deleteForUser(IMPORT_STATUS, userId, loginType)

    // endregion

    // region import adders and clearers (`source` is always "user" and is not used)

    fun makeEmptyLiveCategory(userId: Int, loginType: String, source: String) = deleteForUser(LIVE_CATEGORIES, userId, loginType)

    /**
     * Each makeEmpty method clears one table for that user and login type only, leaving other
     * playlists' rows; the adders below then refill it for the current owner.
     */
    fun makeEmptyLiveStreams(userId: Int, loginType: String, source: String) = deleteForUser(LIVE_STREAMS, userId, loginType)

    fun makeEmptyMovieCategory(userId: Int, loginType: String, source: String) = deleteForUser(MOVIE_CATEGORIES, userId, loginType)

    fun makeEmptyVODStreams(userId: Int, loginType: String, source: String) = deleteForUser(VOD_STREAMS, userId, loginType)

    fun makeEmptySeriesCategories(userId: Int, loginType: String, source: String) = deleteForUser(SERIES_CATEGORIES, userId, loginType)

    fun makeEmptySeriesStreams(userId: Int, loginType: String, source: String) = deleteForUser(SERIES_STREAMS, userId, loginType)

    fun makeEmptyEPGWithUserID(userId: Int, loginType: String) = deleteForUser(EPG, userId, loginType)

    fun deleteAllEPGSources(userId: Int, loginType: String) = deleteForUser(EPG_SOURCES, userId, loginType)

    /**
     * A null parentId stores NULL, as the OneStream adders pass.
     */
    private fun category(id: String?, name: String?, parentId: String?) = ContentValues().apply {
        put("category_id", id); put("category_name", name); put("parent_id", parentId)
    }

    /**
     * Rows take the current owner from owned, not the id passed to makeEmpty, so clearing and
     * adding must target the same playlist to replace data.
     */
    fun addLiveCategories(list: List<CategoriesCallback>?): Boolean =
        insertAll(LIVE_CATEGORIES, list) { category(it.categoryId, it.categoryName, it.parentId) }

    fun addLiveCategoriesOneStream(list: ArrayList<CategoryItem>?): Boolean =
        insertAll(LIVE_CATEGORIES, list) { category(it.categoryId, it.categoryName, null) }

    fun addMovieCategories(list: List<CategoriesCallback>?): Boolean =
        insertAll(MOVIE_CATEGORIES, list) { category(it.categoryId, it.categoryName, it.parentId) }

    fun addMovieCategoriesOneStream(list: ArrayList<CategoryItem>?): Boolean =
        insertAll(MOVIE_CATEGORIES, list) { category(it.categoryId, it.categoryName, null) }

    fun addSeriesCategories(list: List<CategoriesCallback>?): Boolean =
        insertAll(SERIES_CATEGORIES, list) { category(it.categoryId, it.categoryName, it.parentId) }

    /**
     * A null stream_type is stored as "live".
     */
    fun addLiveStreams(list: List<LiveStreamsCallback>?): Boolean = insertAll(LIVE_STREAMS, list) {
        ContentValues().apply {
            put("num", it.num); put("name", it.name); put("stream_type", it.streamType ?: "live"); put("stream_id", it.streamId)
            put("stream_icon", it.streamIcon); put("epg_channel_id", it.epgChannelId); put("added", it.added); put("category_id", it.categoryId)
        }
    }

    /**
     * stream_type is always "movie" whatever the reply holds, and epg_channel_id stays NULL for
     * these rows.
     */
    private fun vod(it: VodStreamsCallback) = ContentValues().apply {
        put("num", it.num); put("name", it.name); put("stream_type", "movie"); put("stream_id", it.streamId)
        put("stream_icon", it.streamIcon); put("rating", it.rating); put("added", it.added); put("category_id", it.categoryId)
        put("container_extension", it.containerExtension)
    }

    /**
     * The list is non-null here, so a false result only comes from a failed insert.
     */
    fun addAllAvailableMovies(list: List<VodStreamsCallback>, source: String): Boolean = insertAll(VOD_STREAMS, list) { vod(it) }

    fun addAllAvailableMoviesOneStreamAPI(list: ArrayList<VodStreamsCallback>?): Boolean = insertAll(VOD_STREAMS, list) { vod(it) }

    fun addSeriesStreams(list: List<SeriesCallback>?): Boolean = insertAll(SERIES_STREAMS, list) {
        ContentValues().apply {
            put("num", it.num); put("name", it.name); put("series_id", it.seriesId); put("cover", it.cover)
            put("plot", it.plot); put("category_id", it.categoryId); put("last_modified", it.lastModified)
        }
    }

    /**
     * channel_id is later matched by getEPG against the value that method is given.
     */
    fun addEPG(list: List<EpgProgramme>?): Boolean = insertAll(EPG, list) {
        ContentValues().apply {
            put("channel_id", it.channelId); put("title", it.title); put("description", it.description)
            put("start", it.start); put("stop", it.stop)
        }
    }

    // endregion

    // region reading

    private fun categoriesWithCount(categories: String, streams: String): ArrayList<LiveStreamCategoryIdDBModel?> = query(
        "SELECT c.category_id, c.category_name, (SELECT COUNT(*) FROM $streams s WHERE s.category_id = c.category_id " +
            "AND s.user_id = c.user_id AND s.login_type = c.login_type) AS counter FROM $categories c " +
            "WHERE c.user_id = ? AND c.login_type = ? ORDER BY c.rowid", current()
    ) { c ->
        LiveStreamCategoryIdDBModel().also {
            // counter counts streams of the same category and owner: 12 matching stream rows give
            // 12, and a category with no streams gives 0.
            it.liveStreamCategoryID = c.text("category_id"); it.liveStreamCategoryName = c.text("category_name")
            it.liveStreamCounter = c.getInt(c.getColumnIndexOrThrow("counter"))
        }
    }

    /** Live categories of the current user with their stream counts, in server order. */
    val allliveCategories: ArrayList<LiveStreamCategoryIdDBModel?>
        get() = categoriesWithCount(LIVE_CATEGORIES, LIVE_STREAMS)

    /**
     * Rows are never null, so filterNotNull only narrows the list type.
     */
    fun getAllMovieCategories(): ArrayList<LiveStreamCategoryIdDBModel> =
        ArrayList(categoriesWithCount(MOVIE_CATEGORIES, VOD_STREAMS).filterNotNull())

    fun getAllSeriesCategories(): ArrayList<LiveStreamCategoryIdDBModel> =
        ArrayList(categoriesWithCount(SERIES_CATEGORIES, SERIES_STREAMS).filterNotNull())

    /** Number of the current user's streams of `type` ("live" or "movie"). */
    fun getStreamsCount(type: String): Int =
        readableDatabase.rawQuery("SELECT COUNT(*) FROM ${streamTable(type)} WHERE user_id = ? AND login_type = ?", current())
            .use { if (it.moveToFirst()) it.getInt(0) else 0 }

    /** Streams of `type` ("live" or "movie") in the category, "0" meaning all; `flag` is not used. */
    fun getAllLiveStreasWithCategoryId(categoryId: String?, type: String, flag: Boolean): ArrayList<LiveStreamsDBModel>? =
        if (categoryId == "0") query("SELECT * FROM ${streamTable(type)} WHERE user_id = ? AND login_type = ? ORDER BY rowid", current()) { readStream(it) }
        else query("SELECT * FROM ${streamTable(type)} WHERE user_id = ? AND login_type = ? AND category_id = ? ORDER BY rowid",
            current() + (categoryId ?: "")) { readStream(it) }

    /** Series in the category, "0" meaning all; `flag` is not used. */
    fun getAllSeriesStreamsWithCategoryId(categoryId: String?, flag: Boolean): ArrayList<SeriesDBModel>? =
        if (categoryId == "0") query("SELECT * FROM $SERIES_STREAMS WHERE user_id = ? AND login_type = ? ORDER BY rowid", current()) { readSeries(it) }
        else query("SELECT * FROM $SERIES_STREAMS WHERE user_id = ? AND login_type = ? AND category_id = ? ORDER BY rowid",
            current() + (categoryId ?: "")) { readSeries(it) }

    /** The current user's stream of that id and type; an empty model (null streamId) when none. */
    fun getSingleLiveMovieInfoFromDB(streamId: String, type: String): LiveStreamsDBModel =
        query("SELECT * FROM ${streamTable(type)} WHERE user_id = ? AND login_type = ? AND stream_id = ? LIMIT 1", current() + streamId) {
            // No match gives a new empty model rather than null.
            readStream(it)
        }.firstOrNull() ?: LiveStreamsDBModel()

    /** The current user's series of that id; an empty model when none. */
    fun getSeriesStreamsWithSeriesId(seriesId: String): SeriesDBModel =
        query("SELECT * FROM $SERIES_STREAMS WHERE user_id = ? AND login_type = ? AND series_id = ? LIMIT 1", current() + seriesId) {
            readSeries(it)
        }.firstOrNull() ?: SeriesDBModel()

    /**
     * Sorts the text column as a number, so "10" ranks above "9". Text that is not a number casts
     * to 0, NULL sorts last, and equal values keep insertion order.
     */
    private fun lastAdded(table: String, column: String) =
        "SELECT * FROM $table WHERE user_id = ? AND login_type = ? ORDER BY CAST($column AS INTEGER) DESC, rowid LIMIT $LAST_ADDED_COUNT"

    val lastAddedMovies: ArrayList<LiveStreamsDBModel>?
        get() = query(lastAdded(VOD_STREAMS, "added"), current()) { readStream(it) }

    /**
     * Both APIs store movies in the VOD table, so this returns the same rows.
     */
    val lastAddedMoviesOneStreamAPI: ArrayList<LiveStreamsDBModel>?
        get() = lastAddedMovies

    val lastAddedSeries: ArrayList<SeriesDBModel>?
        get() = query(lastAdded(SERIES_STREAMS, "last_modified"), current()) { readSeries(it) }

    /**
     * Series from both APIs share one table, so this returns the same rows.
     */
    val lastAddedSeriesOneStream: ArrayList<SeriesDBModel>?
        get() = lastAddedSeries

    /**
     * num is compared with channel_id; programmes come back ordered by start, earliest first.
     */
    fun getEPG(num: String): ArrayList<EpgProgramme>? =
        query("SELECT * FROM $EPG WHERE user_id = ? AND login_type = ? AND channel_id = ? ORDER BY start", current() + num) { c ->
            EpgProgramme().also {
                it.channelId = c.text("channel_id"); it.title = c.text("title"); it.description = c.text("description")
                it.start = c.getLong(c.getColumnIndexOrThrow("start")); it.stop = c.getLong(c.getColumnIndexOrThrow("stop"))
            }
        }

    /**
     * Newest insert first, with no limit.
     */
    val allRecentlyWatchedLiveStreams: ArrayList<LiveStreamsDBModel>?
        get() = query("SELECT * FROM $RECENT_LIVE WHERE user_id = ? AND login_type = ? ORDER BY rowid DESC", current()) { readStream(it) }

    /**
     * Uses the same ordering for the VOD recently watched table.
     */
    val allStreamsFromRecentWatchForContinueWatchingAdapter: ArrayList<LiveStreamsDBModel>?
        get() = query("SELECT * FROM $RECENT_VOD WHERE user_id = ? AND login_type = ? ORDER BY rowid DESC", current()) { readStream(it) }

    // endregion

    // region favourites ("live", "vod", "series")

    fun checkFavourite(streamId: String?, categoryId: String?, mediaType: String, loginUser: Int): ArrayList<FavouriteDBModel>? =
        query("SELECT * FROM $FAVOURITES WHERE stream_id = ? AND category_id = ? AND type = ? AND user_id = ?",
            arrayOf(streamId ?: "", categoryId ?: "", mediaType, loginUser.toString())) { readFavourite(it) }

    /** Stores the favourite for model.userID; the ids are streamID/categoryID, else the inherited streamId/categoryId. */
    fun addToFavourite(model: FavouriteDBModel, type: String) {
        val values = ContentValues()
        // Falls back to an empty string when both ids are null, which matches checkFavourite
        // called with null ids.
        values.put("stream_id", model.streamID ?: model.streamId ?: "")
        values.put("category_id", model.categoryID ?: model.categoryId ?: "")
        values.put("type", type)
        values.put("name", model.name)
        values.put("num", model.num)
        // The owner id comes from the model, while login_type is the current one.
        values.put("user_id", model.userID)
        values.put("login_type", loginType())
        // There is no duplicate check: adding twice stores two rows, and deleteFavourite removes
        // both.
        writableDatabase.insert(FAVOURITES, null, values)
    }

    /** Deletes by stream id and user, whatever the category and type. */
    fun deleteFavourite(streamId: String?, userId: Int) {
        // Also ignores login_type; a null id matches rows stored with an empty id.
        writableDatabase.delete(FAVOURITES, "stream_id = ? AND user_id = ?", arrayOf(streamId ?: "", userId.toString()))
    }

    /**
     * Counts across all login types for that user.
     */
    fun getFavouriteCount(type: String, userId: Int): Int =
        readableDatabase.rawQuery("SELECT COUNT(*) FROM $FAVOURITES WHERE type = ? AND user_id = ?", arrayOf(type, userId.toString()))
            .use { if (it.moveToFirst()) it.getInt(0) else 0 }

    /** The user's favourites of one type, in insertion order. */
    fun getAllFavourites(type: String, userId: Int): ArrayList<FavouriteDBModel> =
        query("SELECT * FROM $FAVOURITES WHERE type = ? AND user_id = ? ORDER BY rowid", arrayOf(type, userId.toString())) { readFavourite(it) }

    // endregion

    // region per-user clean-up

    fun deleteFromParentalPasswordSkipStatus(userId: Int) = deleteForUser(PARENTAL_SKIP, userId)

    /**
     * Unlike the parental skip status above, this delete is limited to one login type.
     */
    fun deletePasswordDataForUser(userId: Int, loginType: String) = deleteForUser(PARENTAL_PASSWORDS, userId, loginType)

    /** Everything else kept for the user: per-user data, favourites and recently watched. */
    fun deleteDataForUser(userId: Int) {
        // No login type is given, so rows of every login type are removed.
        for (table in listOf(USER_DATA, FAVOURITES, RECENT_LIVE, RECENT_VOD)) deleteForUser(table, userId)
    }

    fun deleteFromRecentMoviesSeriesInfoTable(userId: Int) = deleteForUser(RECENT_INFO, userId)

    fun deleteFromRecentMoviesSeriesInfoTableOneStream(userId: Int) = deleteForUser(RECENT_INFO_ONESTREAM, userId)

    // endregion

    companion object {
        // Table names are fixed in databases already created. onCreate does not run again for
        // them, so a renamed constant would point queries at a table that does not exist there.
        private const val LIVE_CATEGORIES = "live_categories"
        private const val LIVE_STREAMS = "live_streams"
        private const val MOVIE_CATEGORIES = "movie_categories"
        private const val VOD_STREAMS = "vod_streams"
        private const val SERIES_CATEGORIES = "series_categories"
        private const val SERIES_STREAMS = "series_streams"
        private const val EPG = "epg"
        private const val EPG_SOURCES = "epg_sources"
        private const val FAVOURITES = "favourites"
        private const val IMPORT_STATUS = "import_status"
        private const val RECENT_LIVE = "recent_watched_live"
        private const val RECENT_VOD = "recent_watched_vod"
        private const val PARENTAL_SKIP = "parental_password_skip_status"
        private const val PARENTAL_PASSWORDS = "parental_passwords"
        private const val USER_DATA = "user_data"
        private const val RECENT_INFO = "recent_movies_series_info"
        private const val RECENT_INFO_ONESTREAM = "recent_movies_series_info_onestream"
        // Upper bound on the rows returned by the last-added queries.
        private const val LAST_ADDED_COUNT = 20
    }
}
