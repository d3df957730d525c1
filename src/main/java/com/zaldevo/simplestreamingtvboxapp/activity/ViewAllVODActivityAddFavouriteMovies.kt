/*
 * Looks up each requested movie stream ID in the local database and appends the matching record to
 * the shared movie favourites list, in the order the IDs are given.
 */
package com.zaldevo.simplestreamingtvboxapp.activity

import com.zaldevo.simplestreamingtvboxapp.utils.AppConst
import com.zaldevo.simplestreamingtvboxapp.utils.Common

fun ViewAllVODActivity.addFavouriteMovies(list: ArrayList<String>) {
    for (i in list.indices) {

        val singleLiveMovieInfoFromDB =
            Common.liveStreamDBHandler?.getSingleLiveMovieInfoFromDB(list[i], "movie")!!

        if (singleLiveMovieInfoFromDB.streamId == list[i]) {
            AppConst.movieFavouritesList.add(singleLiveMovieInfoFromDB)
        }

    }
}
