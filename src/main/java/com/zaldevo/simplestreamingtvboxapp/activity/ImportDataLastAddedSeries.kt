/*
 * Copies the database handler's last-added series list into the activity's field.
 */
package com.zaldevo.simplestreamingtvboxapp.activity

internal fun ImportDataActivity.loadLastAddedSeries() {
    lastAddedSeriesListXtreamCodes = liveStreamDBHandlerActivity?.lastAddedSeries!!
}
