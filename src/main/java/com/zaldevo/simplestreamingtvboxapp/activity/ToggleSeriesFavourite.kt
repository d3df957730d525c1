/*
 * Flips whether the current series is a favourite for the current user. An existing favourite row
 * is deleted; otherwise a new one is built from the activity's fields and stored. The outcome is
 * written to addOrRemove as "added" or "removed" for the caller to read.
 */
package com.zaldevo.simplestreamingtvboxapp.activity

import com.zaldevo.simplestreamingtvboxapp.model.FavouriteDBModel
import com.zaldevo.simplestreamingtvboxapp.utils.Common

import java.util.ArrayList

import kotlin.jvm.internal.Ref

suspend fun SeriesInfoActivity.toggleSeriesFavourite(
    checkFavourite: Ref.ObjectRef<ArrayList<FavouriteDBModel>?>,
    activity: SeriesInfoActivity,
    addOrRemove: Ref.ObjectRef<String>
) {
    val liveStreamDBHandler = Common.liveStreamDBHandler
    checkFavourite.element = liveStreamDBHandler?.checkFavourite(
        activity.seriesID,
        activity.categoryID,
        "series",
        Common.getUserID(activity.context!!)
    )
    // A null or empty lookup counts as not yet a favourite.
    if (checkFavourite.element != null && checkFavourite.element!!.size > 0) {
        // Deletion matches on series and user only, not on category.
        Common.liveStreamDBHandler?.deleteFavourite(activity.seriesID, Common.getUserID(activity.context!!))
        addOrRemove.element = "removed"
    } else {
        val favourite = FavouriteDBModel()
        favourite.categoryID = activity.categoryID
        favourite.streamID = activity.seriesID
        favourite.name = activity.title
        favourite.num = activity.num
        favourite.userID = Common.getUserID(activity.context!!)
        Common.liveStreamDBHandler?.addToFavourite(favourite, "series")
        addOrRemove.element = "added"
    }
}
