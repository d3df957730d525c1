/*
 * Empties stored VOD streams, saves the given list, reports the outcome through a shared reference
 * and marks the movies import as downloaded.
 */
package com.zaldevo.simplestreamingtvboxapp.activity

import com.zaldevo.simplestreamingtvboxapp.callback.VodStreamsCallback
import com.zaldevo.simplestreamingtvboxapp.utils.AppConst
import kotlin.jvm.internal.Ref

internal fun ImportDataActivity.importVodStreams(vodStreamsCallbacks: List<VodStreamsCallback>, vodStreamsSavedToDB: Ref.ObjectRef<Boolean?>) {
    liveStreamDBHandlerActivity?.makeEmptyVODStreams(userID, loginType, "user")
    isEmptyMovies = false

    try {
        // A null handler or null result makes !! throw, so the catch sets the reference to false
        // instead of null.
        vodStreamsSavedToDB.element = liveStreamDBHandlerActivity?.addAllAvailableMovies(vodStreamsCallbacks, "user")!!
    } catch (e: Exception) {
        vodStreamsSavedToDB.element = false
    }

    // Reached whether or not saving succeeded.
    liveStreamDBHandlerActivity?.updateImportStatus("movies", AppConst.DOWNLOADED_STATUS)
}
