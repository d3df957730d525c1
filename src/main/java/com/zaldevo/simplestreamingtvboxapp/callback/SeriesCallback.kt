/*
 * addSeriesStreams copies each field to a series_streams row; lastModified orders lastAddedSeries
 * numerically, newest first.
 */
package com.zaldevo.simplestreamingtvboxapp.callback

import com.google.gson.annotations.SerializedName

/** One Xtream series. */
class SeriesCallback {
    var num: String? = null
    var name: String? = null
    @SerializedName("series_id") var seriesId: String? = null
    var cover: String? = null
    var plot: String? = null
    @SerializedName("category_id") var categoryId: String? = null
    @SerializedName("last_modified") var lastModified: String? = null
}
