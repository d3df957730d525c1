/*
 * Copies the handler's last-added OneStream movie list into the activity's field.
 */
package com.zaldevo.simplestreamingtvboxapp.activity

internal fun ImportDataActivity.loadLastAddedMoviesOneStream() {
    lastAddedMoviesListOneStream = liveStreamDBHandlerActivity?.lastAddedMoviesOneStreamAPI!!
}
