/*
 * Stream fields, all nullable strings; open so that FavouriteDBModel can extend it with its ids.
 */
package com.zaldevo.simplestreamingtvboxapp.model

open class LiveStreamsDBModel {
    var streamId: String? = null
    var categoryId: String? = null
    var name: String? = null
    var num: String? = null
    var streamType: String? = null
    var streamIcon: String? = null
    var added: String? = null
    var containerExtension: String? = null
    var epgChannelId: String? = null
    var rating: String? = null
}
