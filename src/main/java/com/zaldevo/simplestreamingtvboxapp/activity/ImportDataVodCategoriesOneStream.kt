/*
 * Replaces the stored movie categories with a OneStream callback's list and returns the handler's
 * result.
 */
package com.zaldevo.simplestreamingtvboxapp.activity

import com.zaldevo.simplestreamingtvboxapp.callback.LiveStreamCategoriesCallbackOneStream

internal fun ImportDataActivity.importVodCategoriesOneStream(vodCategoriesCallback: LiveStreamCategoriesCallbackOneStream): Boolean? {
    liveStreamDBHandlerActivity?.makeEmptyMovieCategory(userID, loginType, "user")
    // If the handler is null, both calls are skipped and null is returned.
    return liveStreamDBHandlerActivity?.addMovieCategoriesOneStream(vodCategoriesCallback.categoryList)
}
