/*
 * Lets the user switch automatic content updating on or off and choose an interval of 6 or 12
 * hours or 1, 2 or 3 days, and shows when content was last downloaded. onCreateView reads the
 * stored on/off state through Common to set the radio buttons and the duration group. It then
 * launches a coroutine that reads import status rows on the IO dispatcher and shows the time of
 * the first downloaded entry. Click listeners save each choice through Common, redraw the check
 * marks through unselectAllDurations and the select methods, and report the change to the hosting
 * SettingsActivity. One focus listener class recolors the focused row's radio button or icon and
 * its label, picking the row by its view tag.
 */
package com.zaldevo.simplestreamingtvboxapp.fragment

import android.animation.ObjectAnimator
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope

import com.zaldevo.simplestreamingtvboxapp.R
import com.zaldevo.simplestreamingtvboxapp.activity.SettingsActivity
import com.zaldevo.simplestreamingtvboxapp.databinding.FragmentAutoUpdateContentBinding
import com.zaldevo.simplestreamingtvboxapp.model.ImportStatusModel
import com.zaldevo.simplestreamingtvboxapp.utils.AppConst
import com.zaldevo.simplestreamingtvboxapp.utils.Common

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Every access to binding goes through a safe call, so a missing binding makes most UI writes
 * silently do nothing. The focus listener instead uses !! inside try blocks, where a null binding
 * is caught and ignored.
 */
class AutoUpdateContentFragment : Fragment() {

    private var binding: FragmentAutoUpdateContentBinding? = null
    /**
     * Kept in a field so that a later onCreateView on the same fragment instance can cancel the
     * previous last-updated lookup before starting a new one.
     */
    private var lastUpdatedPlaylistJob:Job?=null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // attachToParent is false because the fragment framework adds the returned root to the
        // container itself.
        binding = FragmentAutoUpdateContentBinding.inflate(inflater, container, false)

        try {
            // The stored flag alone decides the initial layout. requestFocusFirstItem and the
            // enable/disable click handlers apply the same two layouts later.
            val autoUpdateContent = Common.checkAutoUpdateContentStatus(context)
            // Enabled layout: the duration group gets full opacity and focus is unblocked, so the
            // D-pad can reach it. The check mark is then restored from the stored interval.
            if (autoUpdateContent) {
                binding?.rbEnabled?.isChecked = true
                binding?.rbDisabled?.isChecked = false
                binding?.containerLastUpdatedDuration?.visibility = View.VISIBLE
                binding?.containerDuration?.alpha = 1f
                Common.unBlockFocus(binding?.containerDuration)
                selectAutoUpdateContentDuration()

            } else {
                // Disabled layout: the duration group is dimmed to half opacity and focus into it
                // is blocked. All five check marks are hidden with INVISIBLE rather than GONE, so
                // the rows keep their size.
                binding?.rbEnabled?.isChecked = false
                binding?.rbDisabled?.isChecked = true
                binding?.containerDuration?.alpha = 0.5f
                Common.blockFocus(binding?.containerDuration)
                binding?.iv6Hours?.visibility = View.INVISIBLE
                binding?.iv12Hours?.visibility = View.INVISIBLE
                binding?.iv1Day?.visibility = View.INVISIBLE
                binding?.iv2Day?.visibility = View.INVISIBLE
                binding?.iv3Day?.visibility = View.INVISIBLE
                binding?.containerLastUpdatedDuration?.visibility = View.INVISIBLE
            }
        } catch (e: Exception) {
        }

        try {
            // cancelChildren is called before cancel on the old job. A null job, as on the first
            // creation, skips both calls.
            lastUpdatedPlaylistJob?.cancelChildren()
            lastUpdatedPlaylistJob?.cancel()
        } catch (e: Exception) {
        }

        try{
            // The job runs in the fragment's lifecycleScope on the Main dispatcher. Only the
            // database read moves to IO, so the binding writes after withContext happen on the
            // main thread.
            lastUpdatedPlaylistJob= lifecycleScope.launch(Dispatchers.Main) {
                // Waits half a second before querying, so the lookup starts after the view has
                // been returned and shown.
                delay(500)

                var importStatusModelList: ArrayList<ImportStatusModel>? = null
                // A null handler yields an empty list, and an exception leaves the list null. Both
                // cases fall to the branch that hides the last-updated row.
                withContext(Dispatchers.IO) {
                    try {
                        importStatusModelList =
                                Common.liveStreamDBHandler?.getdateDBStatus(
                                        Common.getUserID(requireContext())
                                ) ?: ArrayList()

                    } catch (e: Exception) {
                    }
                }

                // Only the first entry whose status equals DOWNLOADED_STATUS is used, and the loop
                // stops there. Entries later in the list never affect the shown time, even if they
                // are also downloaded.
                var foundDownloaded = false
                var lastUpdatedTime = ""
                if (!importStatusModelList.isNullOrEmpty()) {
                    for (i in importStatusModelList!!) {
                        if (i.status == AppConst.DOWNLOADED_STATUS) {
                            foundDownloaded = true
                            lastUpdatedTime = i.time ?: ""
                            break
                        }
                    }

                    if (foundDownloaded && lastUpdatedTime.toLongOrNull() != null) {

                        // The matched time string is parsed as a Long timestamp and formatted by
                        // convertTimeStampValue before it is shown as the last-updated text. A
                        // missing or non-numeric time hides the row like no match.
                        binding?.tvLastUpdated?.text = Common.convertTimeStampValue(lastUpdatedTime.toLong(), false)

                    } else {
                        // This coroutine only ever hides the row. Making it visible is left to the
                        // enabled layout and the enable click handler.
                        binding?.containerLastUpdatedDuration?.visibility = View.INVISIBLE
                    }

                } else {
                    binding?.containerLastUpdatedDuration?.visibility = View.INVISIBLE
                }
            }
        } catch (e: Exception) {
        }

        // Click handlers are attached after the initial state is drawn, so a click always starts
        // from a layout that matches the stored flag.
        setupClickListener()

        // Each of the seven rows gets its own listener instance. The listener chooses what to
        // recolor by the view's tag, not by which instance fired. The tag strings in the layout
        // must therefore match those compared in onFocusChange.
        binding?.containerEnabled?.let { container ->
            container.onFocusChangeListener = OnFocusChangeAccountListener(container)
        }

        binding?.containerDisabled?.let { container ->
            container.onFocusChangeListener = OnFocusChangeAccountListener(container)
        }

        binding?.container6Hours?.let { container ->
            container.onFocusChangeListener = OnFocusChangeAccountListener(container)
        }

        binding?.container12Hours?.let { container ->
            container.onFocusChangeListener = OnFocusChangeAccountListener(container)
        }

        binding?.container1Day?.let { container ->
            container.onFocusChangeListener = OnFocusChangeAccountListener(container)
        }

        binding?.container2Day?.let { container ->
            container.onFocusChangeListener = OnFocusChangeAccountListener(container)
        }

        binding?.container3Day?.let { container ->
            container.onFocusChangeListener = OnFocusChangeAccountListener(container)
        }

        return binding?.root
    }

    /**
     * Fades in the back arrow, re-applies the stored on/off state and puts focus on the enabled
     * row. When enabled, pressing down from either radio row goes to the 6-hours row. When
     * disabled, down points back at the enabled row, because the duration group cannot take focus.
     * requireContext throws if the fragment is detached, and that exception is swallowed here.
     */
    fun requestFocusFirstItem() {
        showBackNavigation()
        try {
            val autoUpdateContent = Common.checkAutoUpdateContentStatus(requireContext())
            if (autoUpdateContent) {
                binding?.rbEnabled?.isChecked = true
                binding?.rbDisabled?.isChecked = false
                binding?.containerEnabled?.requestFocus()
                binding?.containerEnabled?.nextFocusDownId = R.id.container_6_hours
                binding?.containerDisabled?.nextFocusDownId = R.id.container_6_hours

            } else {
                binding?.rbEnabled?.isChecked = false
                binding?.rbDisabled?.isChecked = true
                binding?.containerEnabled?.requestFocus()
                binding?.containerEnabled?.nextFocusDownId = R.id.container_enabled
                binding?.containerDisabled?.nextFocusDownId = R.id.container_enabled
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Maps the stored unit string and number to one check mark. Both singular and plural units are
     * accepted because the click handlers write "hours", "day" and "days". For example, "day" with
     * 2 calls selectAutoUpdate2days. Any other pair, such as "hours" with 24, matches no branch
     * and leaves the check marks as they were.
     */
    private fun selectAutoUpdateContentDuration() {

        val hoursOrDays = Common.getAutoUpdateContentHoursOrDays(requireContext())
        val autoUpdateContentValue = Common.getAutoUpdateContentDuration(requireContext())
        when (hoursOrDays) {
            "hours",
            "hour" -> {
                when (autoUpdateContentValue) {
                    6 -> {
                        selectAutoUpdate6Hours()
                    }
                    12 -> {
                        selectAutoUpdate12Hours()
                    }
                }
            }
            "days",
            "day" -> {
                when (autoUpdateContentValue) {
                    1 -> {
                        selectAutoUpdate1day()
                    }
                    2 -> {
                        selectAutoUpdate2days()
                    }
                    3 -> {
                        selectAutoUpdate3days()
                    }
                }
            }
        }
    }

    /**
     * Wires all seven rows. Each handler updates the view first, then saves the setting, then
     * tells SettingsActivity the label to show and a boolean flag.
     */
    fun setupClickListener() {

        // Re-enabling restores the dimmed group and sends "enabled" with false to the activity.
        // The duration choice is left untouched.
        binding?.containerEnabled?.setOnClickListener {
            binding?.rbEnabled?.isChecked = true
            binding?.rbDisabled?.isChecked = false
            binding?.containerDuration?.alpha = 1f
            Common.unBlockFocus(binding?.containerDuration)
            binding?.containerLastUpdatedDuration?.visibility = View.VISIBLE

            try {
                // Re-enabling opens downward navigation from both radio rows into the 6-hours row,
                // mirroring requestFocusFirstItem.
                binding?.containerEnabled?.nextFocusDownId = R.id.container_6_hours
                binding?.containerDisabled?.nextFocusDownId = R.id.container_6_hours
            } catch (e: Exception) {
            }
            // The check marks were hidden when the feature was disabled, but the stored interval
            // was not cleared. Redrawing from storage therefore restores the user's previous
            // choice.
            selectAutoUpdateContentDuration()
            Common.setAutoUpdateContentStatus(requireContext(), true)

            // The is-check keeps the cast from failing when the fragment is hosted by some other
            // activity.
            if (context is SettingsActivity) {
                (context as SettingsActivity)
                        .updateAutoUpdateContentSettings(getString(R.string.enabled), false)
            }
        }

        // Disabling hides the check marks and dims and blocks the duration group. Only the on/off
        // flag is saved, so the stored interval survives for the next enable.
        binding?.containerDisabled?.setOnClickListener {
            binding?.rbEnabled?.isChecked = false
            binding?.rbDisabled?.isChecked = true
            binding?.containerDuration?.alpha = 0.5f
            Common.blockFocus(binding?.containerDuration)
            unselectAllDurations()
            Common.setAutoUpdateContentStatus(requireContext(), false)
            binding?.containerLastUpdatedDuration?.visibility = View.INVISIBLE

            (context as SettingsActivity).setShouldNavigateBetweenScreens(true)
            if (context is SettingsActivity) {
                (context as SettingsActivity)
                        .updateAutoUpdateContentSettings(getString(R.string.disabled), true)
            }
        }

        // Each duration handler clears every mark, shows its own, then saves the number and its
        // unit. The unit written must be one that selectAutoUpdateContentDuration matches, or the
        // mark will not come back on the next enable.
        binding?.container6Hours?.setOnClickListener {
            unselectAllDurations()
            binding?.iv6Hours?.visibility = View.VISIBLE
            (context as SettingsActivity).setShouldNavigateBetweenScreens(true)
            Common.setAutoUpdateContentDuration(requireContext(), 6)
            Common.setAutoUpdateContentHoursOrDays(requireContext(), "hours")
            if (context is SettingsActivity) {
                (context as SettingsActivity)
                        .updateAutoUpdateContentSettings(getString(R.string.enabled), true)
            }
        }

        binding?.container12Hours?.setOnClickListener {
            unselectAllDurations()
            binding?.iv12Hours?.visibility = View.VISIBLE
            (context as SettingsActivity).setShouldNavigateBetweenScreens(true)
            Common.setAutoUpdateContentDuration(requireContext(), 12)
            Common.setAutoUpdateContentHoursOrDays(requireContext(), "hours")
            if (context is SettingsActivity) {
                (context as SettingsActivity)
                        .updateAutoUpdateContentSettings(getString(R.string.enabled), true)
            }
        }

        binding?.container1Day?.setOnClickListener {
            unselectAllDurations()
            binding?.iv1Day?.visibility = View.VISIBLE
            (context as SettingsActivity).setShouldNavigateBetweenScreens(true)
            Common.setAutoUpdateContentDuration(requireContext(), 1)
            // One day is saved with the singular "day", while two and three days use "days". The
            // selector accepts both spellings.
            Common.setAutoUpdateContentHoursOrDays(requireContext(), "day")
            if (context is SettingsActivity) {
                (context as SettingsActivity)
                        .updateAutoUpdateContentSettings(getString(R.string.enabled), true)
            }
        }

        binding?.container2Day?.setOnClickListener {
            unselectAllDurations()
            binding?.iv2Day?.visibility = View.VISIBLE
            (context as SettingsActivity).setShouldNavigateBetweenScreens(true)
            Common.setAutoUpdateContentDuration(requireContext(), 2)
            Common.setAutoUpdateContentHoursOrDays(requireContext(), "days")
            if (context is SettingsActivity) {
                (context as SettingsActivity)
                        .updateAutoUpdateContentSettings(getString(R.string.enabled), true)
            }
        }

        binding?.container3Day?.setOnClickListener {
            unselectAllDurations()
            binding?.iv3Day?.visibility = View.VISIBLE
            (context as SettingsActivity).setShouldNavigateBetweenScreens(true)
            Common.setAutoUpdateContentDuration(requireContext(), 3)
            Common.setAutoUpdateContentHoursOrDays(requireContext(), "days")
            if (context is SettingsActivity) {
                (context as SettingsActivity)
                        .updateAutoUpdateContentSettings(getString(R.string.enabled), true)
            }
        }
    }

    /**
     * Each select method leaves exactly one of the five check marks visible, so whichever select
     * method runs last sets the final state.
     */
    fun selectAutoUpdate6Hours() {
        binding?.iv6Hours?.visibility = View.VISIBLE
        binding?.iv12Hours?.visibility = View.INVISIBLE
        binding?.iv1Day?.visibility = View.INVISIBLE
        binding?.iv2Day?.visibility = View.INVISIBLE
        binding?.iv3Day?.visibility = View.INVISIBLE
    }

    fun selectAutoUpdate12Hours() {
        binding?.iv6Hours?.visibility = View.INVISIBLE
        binding?.iv12Hours?.visibility = View.VISIBLE
        binding?.iv1Day?.visibility = View.INVISIBLE
        binding?.iv2Day?.visibility = View.INVISIBLE
        binding?.iv3Day?.visibility = View.INVISIBLE
    }

    fun selectAutoUpdate1day() {
        binding?.iv6Hours?.visibility = View.INVISIBLE
        binding?.iv12Hours?.visibility = View.INVISIBLE
        binding?.iv1Day?.visibility = View.VISIBLE
        binding?.iv2Day?.visibility = View.INVISIBLE
        binding?.iv3Day?.visibility = View.INVISIBLE
    }

    fun selectAutoUpdate2days() {
        binding?.iv6Hours?.visibility = View.INVISIBLE
        binding?.iv12Hours?.visibility = View.INVISIBLE
        binding?.iv1Day?.visibility = View.INVISIBLE
        binding?.iv2Day?.visibility = View.VISIBLE
        binding?.iv3Day?.visibility = View.INVISIBLE
    }

    fun selectAutoUpdate3days() {
        binding?.iv6Hours?.visibility = View.INVISIBLE
        binding?.iv12Hours?.visibility = View.INVISIBLE
        binding?.iv1Day?.visibility = View.INVISIBLE
        binding?.iv2Day?.visibility = View.INVISIBLE
        binding?.iv3Day?.visibility = View.VISIBLE
    }

    /**
     * Hides all five marks with INVISIBLE so the row layout does not shift when a mark is shown
     * again.
     */
    fun unselectAllDurations() {
        binding?.iv6Hours?.visibility = View.INVISIBLE
        binding?.iv12Hours?.visibility = View.INVISIBLE
        binding?.iv1Day?.visibility = View.INVISIBLE
        binding?.iv2Day?.visibility = View.INVISIBLE
        binding?.iv3Day?.visibility = View.INVISIBLE
    }

    /**
     * The animation always starts at alpha 0, so an arrow that is already visible snaps to
     * transparent and fades back in over 300 ms.
     */
    fun showBackNavigation() {
        // Create an alpha animation to show the navigation
        val animator = ObjectAnimator.ofFloat(binding?.ivBack, "alpha", 0f, 1f)
        animator.duration = 300
        animator.start()
    }

    /**
     * Mirrors showBackNavigation, always starting from full opacity and ending fully transparent.
     */
    fun hideBackNavigation() {
        // Create an alpha animation to hide the navigation
        val animator = ObjectAnimator.ofFloat(binding?.ivBack, "alpha", 1f, 0f)
        animator.duration = 300
        animator.start()
    }

    /**
     * An inner class, so it can reach the fragment's binding, resources and context directly.
     */
    inner class OnFocusChangeAccountListener : View.OnFocusChangeListener {

        private val view: View

        constructor(view: View) {
            this.view = view
        }

        /**
         * On focus gain, paints the row's radio tint or check-mark icon and its label white. On
         * focus loss, it uses the theme's colorOnSurface. Gaining focus on the enable row and the
         * day rows sets setShouldNavigateBetweenScreens to true, and the disable row sets it to
         * false. The hour rows leave that setting unchanged.
         */
        override fun onFocusChange(view: View?, hasFocus: Boolean) {
            // If the tag matches no known row, textView stays null and color stays 0. The final
            // setTextColor then throws on the !! and the exception is swallowed, so nothing is
            // recolored.
            var color = 0
            var textView: TextView? = null
            if (hasFocus) {
                try {
                    val resources = resources
                    if (view?.getTag() == "container_enable") {
                        (context as SettingsActivity).setShouldNavigateBetweenScreens(true)
                        binding!!.rbEnabled.buttonTintList =
                                ColorStateList.valueOf(
                                        ResourcesCompat.getColor(
                                                resources,
                                                R.color.white,
                                                null
                                        )
                                )
                        color = ResourcesCompat.getColor(resources, R.color.white, null)
                        textView = binding!!.tvEnabled
                    } else if (view?.getTag() == "container_disable") {
                        (context as SettingsActivity).setShouldNavigateBetweenScreens(false)
                        binding!!.rbDisabled.buttonTintList =
                                ColorStateList.valueOf(
                                        ResourcesCompat.getColor(
                                                resources,
                                                R.color.white,
                                                null
                                        )
                                )
                        color = ResourcesCompat.getColor(resources, R.color.white, null)
                        textView = binding!!.tvDisabled
                    } else if (view?.getTag() == "container_6_hours") {
                        // SRC_IN replaces the icon's colors with white while keeping its
                        // transparency, so only the check mark shape is tinted.
                        binding!!.iv6Hours.setColorFilter(
                                ResourcesCompat.getColor(resources, R.color.white, null),
                                PorterDuff.Mode.SRC_IN
                        )
                        color = ResourcesCompat.getColor(resources, R.color.white, null)
                        textView = binding!!.tv6Hours
                    } else if (view?.getTag() == "container_12_hours") {
                        binding!!.iv12Hours.setColorFilter(
                                ResourcesCompat.getColor(resources, R.color.white, null),
                                PorterDuff.Mode.SRC_IN
                        )
                        color = ResourcesCompat.getColor(resources, R.color.white, null)
                        textView = binding!!.tv12Hours
                    } else if (view?.getTag() == "container_1_day") {
                        (context as SettingsActivity).setShouldNavigateBetweenScreens(true)
                        binding!!.iv1Day.setColorFilter(
                                ResourcesCompat.getColor(resources, R.color.white, null),
                                PorterDuff.Mode.SRC_IN
                        )
                        color = ResourcesCompat.getColor(resources, R.color.white, null)
                        textView = binding!!.tv1Day
                    } else if (view?.getTag() == "container_2_day") {
                        (context as SettingsActivity).setShouldNavigateBetweenScreens(true)
                        binding!!.iv2Day.setColorFilter(
                                ResourcesCompat.getColor(resources, R.color.white, null),
                                PorterDuff.Mode.SRC_IN
                        )
                        color = ResourcesCompat.getColor(resources, R.color.white, null)
                        textView = binding!!.tv2Day
                    } else if (view?.getTag() == "container_3_day") {
                        (context as SettingsActivity).setShouldNavigateBetweenScreens(true)
                        binding!!.iv3Day.setColorFilter(
                                ResourcesCompat.getColor(resources, R.color.white, null),
                                PorterDuff.Mode.SRC_IN
                        )
                        color = ResourcesCompat.getColor(resources, R.color.white, null)
                        textView = binding!!.tv3Day
                    }
                } catch (ignored: Exception) {
                }
            } else {
                // The unfocused color is read from a theme attribute, so it follows whichever
                // theme is active rather than a fixed resource.
                color = Common.getColorAccordingToTheme(
                        context,
                        com.google.android.material.R.attr.colorOnSurface
                )
                try {
                    if (view?.getTag() == "container_enable") {
                        binding!!.rbEnabled.buttonTintList = ColorStateList.valueOf(color)
                        textView = binding!!.tvEnabled
                    } else if (view?.getTag() == "container_disable") {
                        binding!!.rbDisabled.buttonTintList = ColorStateList.valueOf(color)
                        textView = binding!!.tvDisabled
                    } else if (view?.getTag() == "container_6_hours") {
                        // The single-argument setColorFilter applies the ImageView default mode,
                        // SRC_ATOP, instead of the SRC_IN used on focus gain.
                        binding!!.iv6Hours.setColorFilter(color)
                        textView = binding!!.tv6Hours
                    } else if (view?.getTag() == "container_12_hours") {
                        binding!!.iv12Hours.setColorFilter(color)
                        textView = binding!!.tv12Hours
                    } else if (view?.getTag() == "container_1_day") {
                        binding!!.iv1Day.setColorFilter(color)
                        textView = binding!!.tv1Day
                    } else if (view?.getTag() == "container_2_day") {
                        binding!!.iv2Day.setColorFilter(color)
                        textView = binding!!.tv2Day
                    } else if (view?.getTag() == "container_3_day") {
                        binding!!.iv3Day.setColorFilter(color)
                        textView = binding!!.tv3Day
                    }
                } catch (ignored: Exception) {
                }
            }
            // Both branches end here, so a label is colored only when one of the tag checks above
            // chose it.
            try {
                textView!!.setTextColor(color)
            } catch (ignored: Exception) {
            }
        }
    }
}
