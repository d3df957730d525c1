/*
 * Clears one playlist user's content, EPG, password, import-status and recent-history records,
 * then deletes its picture and its API entry, printing any exception instead of rethrowing it.
 */
package com.zaldevo.simplestreamingtvboxapp.adapter

import com.zaldevo.simplestreamingtvboxapp.utils.Common

internal fun deletePlaylistData(id: Int, currentUserLoginType: String, adapter: MultiUserAdapter, currentUsername: String) {
    try {
        // The table-clearing steps run only when a live-stream database handler exists; the
        // picture and API deletion still run without one.
        Common.getLiveStreamDBHandler()?.let { db ->
            db.makeEmptyLiveCategory(id, currentUserLoginType, "user")
            db.makeEmptyLiveStreams(id, currentUserLoginType, "user")
            db.makeEmptyMovieCategory(id, currentUserLoginType, "user")
            db.makeEmptyVODStreams(id, currentUserLoginType, "user")
            db.makeEmptySeriesCategories(id, currentUserLoginType, "user")
            db.makeEmptySeriesStreams(id, currentUserLoginType, "user")
            db.makeEmptyEPGWithUserID(id, currentUserLoginType)
            db.deleteAllEPGSources(id, currentUserLoginType)
            db.deleteFromParentalPasswordSkipStatus(id)
            db.deleteDataForUser(id)
            db.deletePasswordDataForUser(id, currentUserLoginType)
            db.deleteImportStatusForUser(id, currentUserLoginType)
            db.deleteFromRecentMoviesSeriesInfoTable(id)
            db.deleteFromRecentMoviesSeriesInfoTableOneStream(id)
        }
        // Reached only if no table step threw, since any exception jumps straight to the catch and
        // skips both remaining deletions.
        adapter.deletePlaylistPicture(currentUsername)
        Common.getMultiUserDBHandler()?.deleteUserAPI(id)
    } catch (e: Exception) {
        println(e.message.toString())
    }
}
