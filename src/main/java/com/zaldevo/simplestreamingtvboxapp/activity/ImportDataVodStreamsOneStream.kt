/*
 * Empties stored VOD streams, saves the OneStream callback's list, reports the outcome through the
 * caller's reference and marks movies downloaded.
 */
package com.zaldevo.simplestreamingtvboxapp.activity

import com.zaldevo.simplestreamingtvboxapp.callback.VodStreamsCallbackOneStream
import com.zaldevo.simplestreamingtvboxapp.utils.AppConst
import kotlin.jvm.internal.Ref

internal fun ImportDataActivity.importVodStreamsOneStream(vodStreamsSavedToDB: Ref.ObjectRef<Boolean?>, vodStreamsCallbacks: VodStreamsCallbackOneStream) {
    liveStreamDBHandlerActivity?.makeEmptyVODStreams(userID, loginType, "user")
    isEmptyMovies = false

    try {
        // With a null handler or null result, !! throws and the catch below stores false.
        vodStreamsSavedToDB.element = liveStreamDBHandlerActivity?.addAllAvailableMoviesOneStreamAPI(vodStreamsCallbacks.vodStreamsList)!!
    } catch (e: Exception) {
        vodStreamsSavedToDB.element = false
    }

    // Runs after both success and failure, so the status is updated after every attempt.
    liveStreamDBHandlerActivity?.updateImportStatus("movies", AppConst.DOWNLOADED_STATUS)
}
