/*
 * Copies the database handler's last-added movie list into the activity's field.
 */
package com.zaldevo.simplestreamingtvboxapp.activity

internal fun ImportDataActivity.loadLastAddedMovies() {
    lastAddedMoviesListXtreamCodes = liveStreamDBHandlerActivity?.lastAddedMovies!!
}
