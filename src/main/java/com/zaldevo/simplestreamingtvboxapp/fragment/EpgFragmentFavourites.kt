/*
 * Decides whether a live stream is a favourite and labels the EPG fragment's favourite button to
 * match. updateAddToFavButton runs the lookup on the IO dispatcher, which writes "available" into
 * the shared tempFound holder on a match. It then reads the marker back to set the button text and
 * addOrRemoveFavorite. Firebase mode checks the in-memory list; other modes check the local
 * database.
 */
package com.zaldevo.simplestreamingtvboxapp.fragment

import com.zaldevo.simplestreamingtvboxapp.R
import com.zaldevo.simplestreamingtvboxapp.model.LiveStreamsDBModel
import com.zaldevo.simplestreamingtvboxapp.utils.AppConst
import com.zaldevo.simplestreamingtvboxapp.utils.Common
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Never clears tempFound, so without a match the caller's starting value stays.
 */
fun EpgFragment.isInFavourites(liveStreamDBModel: LiveStreamsDBModel, tempFound: Ref.ObjectRef<String>) {
    val appStoragePreferenceMode: String? = Common.getAppStoragePreferenceMode(context)
    if (appStoragePreferenceMode == AppConst.APP_STORAGE_PREF_MODE_FIREBASE) {
        for (i in AppConst.liveFavouritesList) {
            // Null entries are skipped and ids compare as strings, so stream 42 matches a stored
            // "42".
            if (i != null && i.streamId == liveStreamDBModel.streamId.toString()) {
                tempFound.element = "available"
                return
            }
        }

    } else {
        var isAvailableForFavourite: Collection<*>? = null
        try {
            isAvailableForFavourite = Common.liveStreamDBHandler?.checkFavourite(
                streamId = liveStreamDBModel.streamId,
                categoryId = liveStreamDBModel.categoryId,
                mediaType = "live",
                loginUser = Common.getUserID(requireContext())
            )
        } catch (ignored: Exception) {

        }
        // A thrown lookup or missing handler leaves this null, so the stream counts as not a
        // favourite.
        if (!isAvailableForFavourite.isNullOrEmpty()) {
            tempFound.element = "available"
        }
    }
}


suspend fun EpgFragment.updateAddToFavButton(liveStreamModel: LiveStreamsDBModel, tempFound: Ref.ObjectRef<String>) {
    withContext(Dispatchers.IO) {
        isInFavourites(liveStreamModel, tempFound)
    }
    val addToFavView = tvAddToFav
    if (tempFound.element == "available") {
        // Already a favorite → show "Remove from Fav"
        addToFavView?.text = context?.getString(R.string.remove_fav)
        addOrRemoveFavorite = "remove"
    } else {
        // Not a favorite → show "Add to Fav"
        addToFavView?.text = context?.getString(R.string.add_fav)
        addOrRemoveFavorite = "add"
    }
}
