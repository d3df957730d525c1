/*
 * Builds the general settings screen as a focusable list of option rows. Each row pairs a title,
 * an icon, a key string and a status label, read from the hosting SettingsActivity's preferences
 * or from Common helpers. onCreateView inflates the binding and then calls
 * setupGeneralSettingsRecyclerview. That method builds the rows in a fixed order, hands them to
 * GeneralSettingsAdapter, and sets up the DpadRecyclerView's layout space, alignment and
 * scrolling. The host must be SettingsActivity, because context is cast to it repeatedly.
 */
package com.zaldevo.simplestreamingtvboxapp.fragment

import com.rubensousa.dpadrecyclerview.ExtraLayoutSpaceStrategy

import android.animation.ObjectAnimator
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import com.rubensousa.dpadrecyclerview.DpadRecyclerView
import com.zaldevo.simplestreamingtvboxapp.R
import com.zaldevo.simplestreamingtvboxapp.activity.SettingsActivity
import com.zaldevo.simplestreamingtvboxapp.adapter.GeneralSettingsAdapter
import com.zaldevo.simplestreamingtvboxapp.databinding.FragmentGeneralSettingsBinding
import com.zaldevo.simplestreamingtvboxapp.model.SettingsSubOptionsModel
import com.zaldevo.simplestreamingtvboxapp.utils.AppConst
import com.zaldevo.simplestreamingtvboxapp.utils.Common

import java.util.ArrayList

class GeneralSettingsFragment : Fragment() {
    /**
     * Stays null until onCreateView runs, and every later access goes through safe calls, so
     * earlier calls into this fragment touch no views.
     */
    var binding: FragmentGeneralSettingsBinding? = null
    var generalSettingsAdapter: GeneralSettingsAdapter? = null
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // The binding has to exist before setup runs, because setup reads rvGeneralSettings from
        // it; attachToParent is false because the fragment manager attaches the returned root
        // itself.
        binding = FragmentGeneralSettingsBinding.inflate(inflater, container, false)
        setupGeneralSettingsRecyclerview()
        return binding?.root
    }

    /**
     * Focus is requested on the list itself, so DpadRecyclerView decides which row receives it;
     * any exception is swallowed and a null binding makes this a no-op.
     */
    fun requestFocusFirstItem() {
        try {
            binding?.rvGeneralSettings?.requestFocus()
        } catch (ignored: java.lang.Exception) {
        }
    }

    fun setupGeneralSettingsRecyclerview() {
        // This read uses settingsSharedPrefs, not the sharedPrefs used for the other settings; a
        // missing key or null preferences both yield an empty string.
        val allowedStreamFormat: String = (context as SettingsActivity).settingsSharedPrefs?.getString(
            AppConst.LOGIN_PREF_ALLOWED_FORMAT, ""
        ) ?: ""
        // An empty value and "ts" both map to the MPEGTS label, so TS is what shows when nothing
        // is stored; "m3u8" maps to HLS, and any other stored value leaves the row's status blank.
        var selectedAllowedFormat = when (allowedStreamFormat) {
            "" -> {
                "MPEGTS (.ts)"
            }
            "ts" -> {
                "MPEGTS (.ts)"
            }
            "m3u8" -> {
                "HLS (.m3u8)"
            }
            else -> {
                ""
            }
        }


        // Unlike the string reads, the !! here throws NullPointerException when sharedPrefs is
        // null; the same holds for the autoplay and auto-clear-cache reads below.
        val activeSubtitlesStatus: String =
            getString(
                if ((context as SettingsActivity).sharedPrefs?.getBoolean(
                        AppConst.LOGIN_PREF_ACTIVE_SUBTITLES, AppConst.defaultActiveSubtitles
                    )!!
                ) R.string.enabled else R.string.disabled
            )

        val autoPlayNextStatus: String =
            getString(
                if ((context as SettingsActivity).sharedPrefs?.getBoolean(
                        AppConst.LOGIN_PREF_AUTOPLAY_VIDEOS, AppConst.defaultAutoPlayVideos
                    )!!
                ) R.string.enabled else R.string.disabled
            )

        // Left empty when the feature flag is off, which is harmless because the row that shows it
        // is gated by the same flag.
        var autoUpdateContentStatus = ""
        if (AppConst.ENABLE_AUTO_UPDATE_CONTENT_FEATURE) {
            autoUpdateContentStatus =
                getString(
                    if (Common.checkAutoUpdateContentStatus(
                            requireContext()
                        )
                    ) R.string.enabled else R.string.disabled
                )
        }

        val autoClearCacheStatus: String =
            getString(
                if ((context as SettingsActivity).sharedPrefs?.getBoolean(
                        AppConst.LOGIN_PREF_AUTO_CLEAR_CACHE, AppConst.defaultAutoClearCache
                    )!!
                ) R.string.enabled else R.string.disabled
            )

        // The history count depends on the storage mode; it stays 0 when the mode is neither
        // Firebase nor local, or when reading throws.
        var recentlyWatchedCount = 0
        if (Common.getAppStoragePreferenceMode(context) == AppConst.APP_STORAGE_PREF_MODE_FIREBASE) {
            try {
                // Firebase mode sums three in-memory lists, e.g. 2 live, 3 movie and 1 series
                // entries give 6.
                recentlyWatchedCount =
                    AppConst.liveRecentList.size + AppConst.movieRecentList.size + AppConst.continueWatchingSeriesListFromFirebase.size
            } catch (ignored: java.lang.Exception) {
            }

        } else if (Common.getAppStoragePreferenceMode(
                context
            ) == AppConst.APP_STORAGE_PREF_MODE_LOCAL
        ) {
            try {
                // Local mode adds recently watched live streams to the continue-watching entries
                // from the database handler; a null handler or list counts as 0.
                recentlyWatchedCount =
                    Common.getLiveStreamDBHandler()?.allRecentlyWatchedLiveStreams?.size
                        ?: 0

                recentlyWatchedCount += Common.getLiveStreamDBHandler()
                    ?.allStreamsFromRecentWatchForContinueWatchingAdapter?.size
                    ?: 0

            } catch (ignored: java.lang.Exception) {
            }
        }


        // Any mode other than local, Firebase included, is labelled Cloud Storage.
        val appStoragePreferStat =
            if (Common.getAppStoragePreferenceMode(context) == AppConst.APP_STORAGE_PREF_MODE_LOCAL) "Local Storage" else "Cloud Storage"
        // The singular string is used for counts 0 and 1, and the plural one only for counts above
        // 1.
        var item = getString(R.string.item)
        if (recentlyWatchedCount > 1)
            item = getString(R.string.items)


        // Falls back to AppConst.USER_AGENT when the key is absent, and to an empty string only
        // when sharedPrefs is null; language works the same way with DEFAULT_LANGUAGE.
        val selectedUserAgent: String = (context as SettingsActivity).sharedPrefs?.getString(
            AppConst.LOGIN_PREF_USER_AGENT, AppConst.USER_AGENT
        ) ?: ""
        val selectedLanguage: String = (context as SettingsActivity).sharedPrefs?.getString(
            AppConst.LOGIN_PREF_SELECTED_LANGUAGE, AppConst.DEFAULT_LANGUAGE
        ) ?: ""

        // Rows appear on screen in the order they are added below, each with its own distinct key
        // string as the third argument.
        val list: ArrayList<SettingsSubOptionsModel> = ArrayList()

        // The push notifications row comes first, but only when Play services are available; its
        // status reflects the draw-over-other-apps permission rather than a stored preference.
        if (Common.checkGooglePlayServicesAvailability(requireContext())) {
            val drawOverOtherAppsPermStatus = getString(
                if (Common.getDrawOverOtherAppsPermissionStatus(
                        requireContext()
                    )
                ) R.string.allowed else R.string.not_allowed
            )

            list.add(
                SettingsSubOptionsModel(
                    getString(R.string.allow_push_notifications),
                    R.drawable.icon_push_notifications,
                    "fragment_allow_push_notifications",
                    drawOverOtherAppsPermStatus
                )
            )
        }


        // The status shown here can be blank, following the format mapping above.
        list.add(
            SettingsSubOptionsModel(
                getString(R.string.stream_format),
                R.drawable.icon_stream_format_live,
                "fragment_stream_format",
                selectedAllowedFormat
            )
        )
        list.add(
            SettingsSubOptionsModel(
                getString(R.string.subtitle_tracks),
                R.drawable.icon_subtitles,
                "fragment_active_subtitle",
                activeSubtitlesStatus
            )
        )
        // The sort row shows a fixed descriptive string rather than any stored sort choice.
        list.add(
            SettingsSubOptionsModel(
                getString(R.string.sort_by),
                R.drawable.icon_sorting,
                "fragment_sort",
                getString(R.string.live_channels_movies_series)
            )
        )
        list.add(
            SettingsSubOptionsModel(
                getString(R.string.autoplay_next_episode),
                R.drawable.icon_autoplay_next_episode,
                "fragment_autoplay_next_episode",
                autoPlayNextStatus
            )
        )

        // This is the same flag check that decided whether autoUpdateContentStatus was computed.
        if (AppConst.ENABLE_AUTO_UPDATE_CONTENT_FEATURE) {
            list.add(
                SettingsSubOptionsModel(
                    getString(R.string.auto_update_content),
                    R.drawable.icon_autoplay_next_episode,
                    "fragment_auto_update_content",
                    autoUpdateContentStatus
                )
            )
        }

        // A stored value of exactly "visible" shows the show string; any other value shows hide.
        // The row title is a literal rather than a string resource.
        if (AppConst.SHOW_HIDE_COLLAPSIBLE_SIDEBAR_IN_SETTINGS) {
            val collapsibleSideBar = getString(
                if (Common.getCollapsibleSidebarMenuVisibilityStatus(requireContext()) == "visible") R.string.show else R.string.hide
            )
            list.add(
                SettingsSubOptionsModel(
                    "Collapsible Sidebar Menu",
                    R.drawable.icon_collapsible_sidebar_menu,
                    "fragment_collapsible_sidebar_menu",
                    collapsibleSideBar
                )
            )
        }

        list.add(
            SettingsSubOptionsModel(
                getString(R.string.auto_clear_cache),
                R.drawable.icon_auto_clear_cache,
                "fragment_auto_clear_cache",
                autoClearCacheStatus
            )
        )
        // The label joins the count and the noun, e.g. a count of 3 produces "3 " followed by the
        // plural string.
        list.add(
            SettingsSubOptionsModel(
                getString(R.string.watching_history),
                R.drawable.icon_watching_history,
                "fragment_watching_history",
                "$recentlyWatchedCount $item"
            )
        )
        list.add(
            SettingsSubOptionsModel(
                getString(R.string.app_storage_preferences),
                R.drawable.icon_app_storage_preferences,
                "fragment_app_storage_preferences",
                appStoragePreferStat
            )
        )
        list.add(
            SettingsSubOptionsModel(
                getString(R.string.user_agent),
                R.drawable.icon_user_agent,
                "fragment_user_agent",
                selectedUserAgent
            )
        )
        list.add(
            SettingsSubOptionsModel(
                getString(R.string.mi_language),
                R.drawable.icon_app_language,
                "fragment_language",
                selectedLanguage
            )
        )
        // A new adapter and list are built on each setup call, so the status labels reflect
        // preferences as of that moment.
        generalSettingsAdapter = GeneralSettingsAdapter(requireContext(), list)
        // The start side gets extra layout space of half the list's current width, e.g. 960 px for
        // a 1920 px wide list, so rows before the focused one are laid out in advance; the end
        // side gets none.
        binding?.rvGeneralSettings?.setExtraLayoutSpaceStrategy(object : ExtraLayoutSpaceStrategy {
            override fun calculateStartExtraLayoutSpace(state: RecyclerView.State): Int {
                return binding?.rvGeneralSettings?.width!! / 2
            }

            override fun calculateEndExtraLayoutSpace(state: RecyclerView.State): Int {
                return 0
            }
        })

        // The offset is 0 dp, so the focused row's position comes from the 0.5 fraction of the
        // parent and not from a fixed pixel offset.
        val centerInPx = Common.convertDpToPixel(0, requireContext())
        val params = com.rubensousa.dpadrecyclerview.ParentAlignment(
            com.rubensousa.dpadrecyclerview.ParentAlignment.Edge.MIN,
            centerInPx,
            0.5F,
            true,
            false
        )
        binding?.rvGeneralSettings?.setParentAlignment(params, true)
        val linearInterpolator = LinearInterpolator()
        // Every smooth scroll uses the same linear interpolator and 200 ms duration, whatever the
        // distance.
        binding?.rvGeneralSettings?.setSmoothScrollBehavior(object : DpadRecyclerView.SmoothScrollByBehavior {
            override fun configSmoothScrollByInterpolator(distanceX: Int, distanceY: Int): Interpolator? {
                return linearInterpolator
            }

            override fun configSmoothScrollByDuration(distanceX: Int, distanceY: Int): Int {
                return 200
            }
        })
        // This tells RecyclerView that adapter content changes won't alter the list's own size, so
        // it can skip relayout of the parent on item updates.
        binding?.rvGeneralSettings?.setHasFixedSize(true)
        // Passing false for both ends keeps D-pad focus from leaving the list past its first or
        // last row.
        binding?.rvGeneralSettings?.setFocusOutAllowed(false, false)
        binding?.rvGeneralSettings?.adapter = generalSettingsAdapter
        binding?.rvGeneralSettings?.addOnLayoutCompletedListener(object : DpadRecyclerView.OnLayoutCompletedListener {
            override fun onLayoutCompleted(state: RecyclerView.State) {
            }
        })
    }

    /**
     * Holds helpers that animate a view's scale on one axis each, from its current value to a
     * target over 400 ms.
     */
    inner class OnFocusChangeAccountListener : View.OnFocusChangeListener {
        override fun onFocusChange(v: View, hasFocus: Boolean) {
        }

        /**
         * ObjectAnimator with a single value animates from the view's current scaleX to
         * scaleXValue, so repeated calls continue from wherever the last animation left off.
         */
        private fun performScaleXAnimation(scaleXValue: Float, view: View) {
            val scaleX = ObjectAnimator.ofFloat(
                view,
                "scaleX",
                scaleXValue
            )
            scaleX.duration = 400
            scaleX.start()
        }

        private fun performScaleYAnimation(scaleYValue: Float, view: View) {

            val scaleY = ObjectAnimator.ofFloat(
                view,
                "scaleY",
                scaleYValue
            )
            scaleY.duration = 400
            scaleY.start()
        }

    }
}
