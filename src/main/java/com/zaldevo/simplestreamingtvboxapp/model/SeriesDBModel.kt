/*
 * One series; SeriesPosterAdapter shows its cover and passes ids, name and plot to
 * SeriesInfoActivity.
 */
package com.zaldevo.simplestreamingtvboxapp.model

class SeriesDBModel {
    var seriesID: String? = null
    var name: String? = null
    var cover: String? = null
    var categoryId: String? = null
    var num: String? = null
    var plot: String? = null
    var lastModified: String? = null
}
