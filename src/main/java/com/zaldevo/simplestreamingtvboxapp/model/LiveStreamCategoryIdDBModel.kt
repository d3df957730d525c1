package com.zaldevo.simplestreamingtvboxapp.model

/** A category with its stream count; id "0" stands for All, "-1" for Favourites. */
class LiveStreamCategoryIdDBModel {
    var liveStreamCategoryID: String? = null
    var liveStreamCategoryName: String? = null
    var liveStreamCounter: Int? = null
}
