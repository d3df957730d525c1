package com.zaldevo.simplestreamingtvboxapp.model

/** One poster row of the dashboard: a series category and its series. */
class SeriesModelClass {
    var liveStreamCategoryID: String? = null
    var liveStreamCategoryName: String? = null
    var liveStreamCounter: Int? = null
    var currentIndexPosition: Int? = null
    var seriesList: ArrayList<SeriesDBModel> = ArrayList()
}
