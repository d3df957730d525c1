package com.zaldevo.simplestreamingtvboxapp.model

/** One poster row of the dashboard: a VOD category and its movies. */
class MoviesModelClass {
    var liveStreamCategoryID: String? = null
    var liveStreamCategoryName: String? = null
    var liveStreamCounter: Int? = null
    var currentIndexPosition: Int? = null
    var moviesList: ArrayList<LiveStreamsDBModel> = ArrayList()
}
