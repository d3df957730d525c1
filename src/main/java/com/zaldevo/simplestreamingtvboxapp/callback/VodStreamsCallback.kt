/*
 * Both movie adders in LiveStreamDBHandler store it through the same mapping, which always writes
 * stream_type as "movie", so streamType is never saved.
 */
package com.zaldevo.simplestreamingtvboxapp.callback

import com.google.gson.annotations.SerializedName

/** One VOD stream; maps both the Xtream snake_case and the OneStream camelCase keys. */
class VodStreamsCallback {
    var num: String? = null
    var name: String? = null
    @SerializedName(value = "stream_type", alternate = ["streamType"]) var streamType: String? = null
    /**
     * With alternate names, Gson accepts either key; if both appear in one object, the last one
     * read wins.
     */
    @SerializedName(value = "stream_id", alternate = ["streamId"]) var streamId: String? = null
    @SerializedName(value = "stream_icon", alternate = ["streamIcon"]) var streamIcon: String? = null
    var rating: String? = null
    var added: String? = null
    @SerializedName(value = "category_id", alternate = ["categoryId"]) var categoryId: String? = null
    @SerializedName(value = "container_extension", alternate = ["containerExtension"]) var containerExtension: String? = null
}
