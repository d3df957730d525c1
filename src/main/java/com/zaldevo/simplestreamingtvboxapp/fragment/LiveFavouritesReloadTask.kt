/*
 * Rebuilds the shared live favourites list from stream IDs. It clears the list, then on the IO
 * dispatcher looks up each non-null ID in the live stream database and keeps only matching
 * records.
 */
package com.zaldevo.simplestreamingtvboxapp.fragment

import com.zaldevo.simplestreamingtvboxapp.utils.AppConst
import com.zaldevo.simplestreamingtvboxapp.utils.Common
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.ArrayList

class LiveFavouritesReloadTask(private val list: ArrayList<String?>) {

    suspend fun load() {
        // Clearing runs on the caller's dispatcher, before any lookup starts.
        AppConst.liveFavouritesList.clear()
        withContext(Dispatchers.IO) {
            if (list.isNotEmpty()) {
                for (streamID in list) {
                    if (streamID != null) {
                        val liveStreamsDBModel =
                            Common.liveStreamDBHandler?.getSingleLiveMovieInfoFromDB(
                                streamID,
                                "live"
                            )
                        // A record is added only if its stream ID equals the requested one.
                        if (liveStreamsDBModel!!.streamId == streamID) {
                            AppConst.liveFavouritesList.add(liveStreamsDBModel)
                        }
                    }
                }
            }
        }
    }
}
