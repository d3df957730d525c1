/*
 * Stores playlist records in one SQLite table and mirrors all of them in allUsers. Every read goes
 * through select, which queries in id order and turns each row into a MultiUserDBModel with read.
 * The constructor, addmultiusers and deleteUserAPI each end with getAllUsers, so allUsers follows
 * every change made through this class. Lookups match either one id or all six login fields at
 * once.
 */
package com.zaldevo.simplestreamingtvboxapp.database

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.zaldevo.simplestreamingtvboxapp.model.MultiUserDBModel

/** The stored playlists; a row's id is the user id used everywhere else. */
class MultiUserDBHandler(context: Context) : SQLiteOpenHelper(context, "multi_user.db", null, 1) {

    /** All playlists in insertion order; refreshed on construction and after every insert or delete. */
    @JvmField var allUsers: ArrayList<MultiUserDBModel>? = null

    /**
     * Reaching readableDatabase here makes SQLiteOpenHelper create the file and run onCreate on
     * first use, before the first query.
     */
    init {
        getAllUsers()
    }

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(
            "CREATE TABLE $USERS (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, username TEXT, password TEXT, " +
                "magportal TEXT, magportal2 TEXT, logged_in_using TEXT, playlist_icon TEXT, activation_code TEXT)"
        )
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    }

    /**
     * Text columns holding SQL NULL come back as null, except activation_code, which becomes "".
     */
    private fun read(c: Cursor) = MultiUserDBModel().also {
        it.autoId = c.getInt(c.getColumnIndexOrThrow("id")).toString()
        it.name = c.getString(c.getColumnIndexOrThrow("name"))
        it.username = c.getString(c.getColumnIndexOrThrow("username"))
        it.password = c.getString(c.getColumnIndexOrThrow("password"))
        it.magportal = c.getString(c.getColumnIndexOrThrow("magportal"))
        it.magportal2 = c.getString(c.getColumnIndexOrThrow("magportal2"))
        it.loggedInUsing = c.getString(c.getColumnIndexOrThrow("logged_in_using"))
        it.playlistIcon = c.getString(c.getColumnIndexOrThrow("playlist_icon"))
        it.activationCode = c.getString(c.getColumnIndexOrThrow("activation_code")) ?: ""
    }

    /**
     * Null where and args select every row. Ordering by the AUTOINCREMENT id keeps insertion
     * order, and use closes the cursor even when read throws.
     */
    private fun select(where: String?, args: Array<String>?): ArrayList<MultiUserDBModel> {
        val list = ArrayList<MultiUserDBModel>()
        readableDatabase.query(USERS, null, where, args, null, null, "id").use { c -> while (c.moveToNext()) list.add(read(c)) }
        return list
    }

    /**
     * "= ?" never matches NULL, so both the insert and the lookup turn null inputs into "". A row
     * saved with no username is then found again by passing null.
     */
    private val matchAll = "name = ? AND username = ? AND password = ? AND magportal = ? AND logged_in_using = ? AND magportal2 = ?"

    /**
     * Assigns a fresh list, so a list returned earlier keeps the old rows.
     */
    fun getAllUsers(): ArrayList<MultiUserDBModel>? {
        allUsers = select(null, null)
        return allUsers
    }

    /** Id of the row matching all six values (null taken as ""); -1 when none. */
    fun getAutoIdLoggedInUser(
        name: String?, username: String?, password: String?, magportal: String?, loggedInUsing: String?, magportal2: String?
    ): Int = select(matchAll, arrayOf(name ?: "", username ?: "", password ?: "", magportal ?: "", loggedInUsing ?: "", magportal2 ?: ""))
        .firstOrNull()?.autoId?.toInt() ?: -1

    /**
     * type is compared with logged_in_using. magportal2 comes last here but before type in
     * addmultiusers, so keep the argument order straight when calling both.
     */
    fun checkregistration(name: String, username: String, password: String, magportal: String?, type: String, magportal2: String?): Boolean =
        getAutoIdLoggedInUser(name, username, password, magportal, type, magportal2) != -1

    fun addmultiusers(
        name: String, username: String?, password: String, magportal: String?, magportal2: String?, type: String,
        playlistIcon: String, activationCode: String
    ) {
        val values = ContentValues()
        values.put("name", name)
        values.put("username", username ?: "")
        values.put("password", password)
        values.put("magportal", magportal ?: "")
        values.put("magportal2", magportal2 ?: "")
        values.put("logged_in_using", type)
        values.put("playlist_icon", playlistIcon)
        values.put("activation_code", activationCode)
        // insert returns -1 on failure, which is not checked here; allUsers is reloaded either
        // way.
        writableDatabase.insert(USERS, null, values)
        getAllUsers()
    }

    /** Number of rows with that id (0 or 1). */
    fun checkUserExists(userId: Int): Int = select("id = ?", arrayOf(userId.toString())).size

    fun deleteUserAPI(userId: Int) {
        writableDatabase.delete(USERS, "id = ?", arrayOf(userId.toString()))
        getAllUsers()
    }

    fun getUserDetails(userId: Int): MultiUserDBModel? = select("id = ?", arrayOf(userId.toString())).firstOrNull()

    companion object {
        private const val USERS = "users"
    }
}
