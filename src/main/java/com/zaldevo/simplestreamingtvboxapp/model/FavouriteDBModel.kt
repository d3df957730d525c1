/*
 * A favourite: inherited stream fields plus category, stream and user ids.
 */
package com.zaldevo.simplestreamingtvboxapp.model

class FavouriteDBModel : LiveStreamsDBModel() {
    var categoryID: String? = null
    var streamID: String? = null
    var userID: Int = -1
}
