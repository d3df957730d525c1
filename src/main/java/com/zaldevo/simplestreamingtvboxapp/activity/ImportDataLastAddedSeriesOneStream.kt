/*
 * Copies the handler's last-added OneStream series list into the activity's field.
 */
package com.zaldevo.simplestreamingtvboxapp.activity

internal fun ImportDataActivity.loadLastAddedSeriesOneStream() {
    lastAddedSeriesListOneStream = liveStreamDBHandlerActivity?.lastAddedSeriesOneStream!!
}
