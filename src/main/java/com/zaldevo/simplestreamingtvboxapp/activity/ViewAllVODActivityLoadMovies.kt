/*
 * Fills the given reference with the movies for the selected category. The category ID "-1" gives
 * the favourite movies, and any other ID gives that category's movie streams from the local
 * database.
 */
package com.zaldevo.simplestreamingtvboxapp.activity

import com.zaldevo.simplestreamingtvboxapp.model.LiveStreamsDBModel
import com.zaldevo.simplestreamingtvboxapp.utils.Common
import kotlin.jvm.internal.Ref

fun ViewAllVODActivity.loadMovies(moviesList: Ref.ObjectRef<ArrayList<LiveStreamsDBModel>?>) {
    moviesList.element =
        if (currentlySelectedCategoryID == "-1") {
            getFavouriteMoviesFromDB()
        } else {
            Common.liveStreamDBHandler?.getAllLiveStreasWithCategoryId(
                currentlySelectedCategoryID,
                "movie",
                false
            )!!
        }
}
