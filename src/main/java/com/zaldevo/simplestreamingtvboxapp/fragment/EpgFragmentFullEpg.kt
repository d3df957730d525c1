/*
 * Loads a channel's EPG from the local database into epgList and writes "true" or "false" to
 * isEpgAvailable, both returned through Ref holders.
 */
package com.zaldevo.simplestreamingtvboxapp.fragment

import com.zaldevo.simplestreamingtvboxapp.utils.Common
import kotlin.jvm.internal.Ref

fun EpgFragment.loadEpg(currentEpgChannelId: String?,isEpgAvailable: Ref.ObjectRef<String>,epgList: Ref.ObjectRef<Any?>){
    try {
        if (!currentEpgChannelId.isNullOrEmpty()) {
            epgList.element =
                Common.liveStreamDBHandler?.getEPG(num = currentEpgChannelId)
            isEpgAvailable.element = "true"
        } else {
            isEpgAvailable.element = "false"
        }
    } catch (ex: Exception) {
        // A failed lookup reports "false" and leaves epgList unchanged.
        isEpgAvailable.element = "false"
    }
}
