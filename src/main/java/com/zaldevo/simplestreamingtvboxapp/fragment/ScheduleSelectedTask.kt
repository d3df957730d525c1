/*
 * Decides whether the channel chosen in the EPG fragment is a favourite, and sets the fragment's
 * heart icon to match. The lookup runs on the IO dispatcher and reports its result through the
 * shared tempFound holder. The icon is set after the lookup returns to the caller's context. If
 * tempFound already holds "available" before load, the filled heart is shown whatever the lookup
 * finds.
 */
package com.zaldevo.simplestreamingtvboxapp.fragment

import androidx.core.content.res.ResourcesCompat
import com.zaldevo.simplestreamingtvboxapp.R
import com.zaldevo.simplestreamingtvboxapp.model.LiveStreamsDBModel
import com.zaldevo.simplestreamingtvboxapp.utils.AppConst
import com.zaldevo.simplestreamingtvboxapp.utils.Common
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Inputs and the result travel in Ref.ObjectRef holders, so whoever created tempFound sees the
 * value written to it.
 */
class ScheduleSelectedTask(
    private val tempFound: Ref.ObjectRef<Any?>,
    private val fragment: EpgFragment,
    private val streamID: Ref.ObjectRef<Any?>,
    private val categoryID: Ref.ObjectRef<Any?>
) {

    /**
     * Checks on the IO dispatcher whether the selected channel is a favourite, for [EpgFragment.onScheduleSelected],
     * then updates the favourite icon.
     * [tempFound] is set to "available" when the channel is a favourite.
     * [streamID] and [categoryID] identify the channel to look up.
     */
    suspend fun load() {
        withContext(Dispatchers.IO) {
            // In Firebase storage mode, favourites come from the in-memory list; in any other mode
            // they come from the local database.
            if (Common.getAppStoragePreferenceMode(fragment.context) == AppConst.APP_STORAGE_PREF_MODE_FIREBASE) {
                for (objModelLiveStreamData in AppConst.liveFavouritesList) {
                    if (objModelLiveStreamData != null) {
                        // The stream ID is compared as text, so a null element becomes the string
                        // "null".
                        if (objModelLiveStreamData.streamId != streamID.element.toString()) {
                            continue
                        }
                        // The search stops at the first match, and null list entries are skipped.
                        tempFound.element = "available"
                        break
                    }
                }

            } else {
                var data: List<LiveStreamsDBModel>? = null
                try {
                    // A database exception leaves data null, which counts as not a favourite.
                    data = Common.liveStreamDBHandler?.checkFavourite(
                        streamID.element as String?,
                        categoryID.element as String?,
                        "live",
                        Common.getUserID(fragment.requireContext())
                    )
                } catch (e: Exception) {
                }
                if (data != null && data.isNotEmpty()) {
                    tempFound.element = "available"
                }
            }
        }

        // Favourites get the filled heart. For other channels the icon depends on night mode, with
        // the black variant used when night mode is off.
        if (tempFound.element == "available") {
            fragment.favIcon?.setImageDrawable(
                ResourcesCompat.getDrawable(
                    fragment.context?.resources!!,
                    R.drawable.add_to_fav_heart,
                    null
                )
            )
        } else {
            if (Common.getNightMode(fragment.context)) {
                fragment.favIcon?.setImageDrawable(
                    ResourcesCompat.getDrawable(
                        fragment.context?.resources!!,
                        R.drawable.icon_heart_livetv_favorite,
                        null
                    )
                )
            } else {
                fragment.favIcon?.setImageDrawable(
                    ResourcesCompat.getDrawable(
                        fragment.context?.resources!!,
                        R.drawable.icon_heart_livetv_favorite_black,
                        null
                    )
                )
            }
        }
    }
}
