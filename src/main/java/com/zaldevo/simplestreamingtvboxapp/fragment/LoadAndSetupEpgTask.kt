package com.zaldevo.simplestreamingtvboxapp.fragment

import com.zaldevo.simplestreamingtvboxapp.tvGuideFiles.ProgramGuideFragment
import com.zaldevo.simplestreamingtvboxapp.utils.AppConst
import com.zaldevo.simplestreamingtvboxapp.utils.Common
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.threeten.bp.LocalDate

/**
 * Loads the EPG data for [EpgFragment.loadAndSetupEPGInAdapter] on the IO dispatcher and then sets up the results.
 * @param shouldShowLoadingIndicator : parameter should be available to know if loading background should be visible.
 * @param fragment : The current instance of [EpgFragment], so that properties from EpgFragment can be accessed from this class.
 */
class LoadAndSetupEpgTask(
    private val shouldShowLoadingIndicator: Boolean,
    private val fragment: EpgFragment,
    private val localDate: LocalDate
) {

    suspend fun load() {
        if (shouldShowLoadingIndicator) {
            fragment.setState(ProgramGuideFragment.State.Loading)
        }

        withContext(Dispatchers.IO) {
            try {
                // Channels are read from the database only when none are held yet.
                if (fragment.liveListDetailAvailable.isEmpty()) {
                    fragment.loadChannelsFromDB()
                }
                if (fragment.loadChannelsWithCondition != AppConst.default_EPG_TIMELINE_OPTION) {
                    // Chunks are added until tempMap holds at least Common.chunkSize entries, or
                    // until no more EPG data is available; that flag is checked before every load.
                    do {
                        if (!fragment.isMoreEPGDataAvailable) break
                        fragment.tempMap.putAll(fragment.loadEPGFromDBWithCondition())
                    } while (fragment.tempMap.isEmpty() || fragment.tempMap.size < Common.chunkSize)
                } else {
                    fragment.loadEPGFromDBAllChannels(localDate)
                }
            } catch (e: Exception) {
            }
        }

        // This runs back on the caller's context, after all IO work has finished or failed.
        if (fragment.loadChannelsWithCondition == AppConst.default_EPG_TIMELINE_OPTION) {
            if (!fragment.isMoreEPGDataAvailable) {
                // Focus-change listening is turned on only after all EPG data has been loaded.
                ProgramGuideFragment.setShouldListenToFocusChangeEvent(true)
            }
            fragment.setupResults(localDate, shouldShowLoadingIndicator)
        } else {
            if (fragment.tempMap.isNotEmpty()) {
                fragment.map.putAll(fragment.tempMap)
            }
            fragment.setupResults(localDate, shouldShowLoadingIndicator)
            // Clearing tempMap after setup lets the next call count its chunk from zero, while map
            // keeps the entries gathered so far.
            fragment.tempMap.clear()
        }
    }
}
