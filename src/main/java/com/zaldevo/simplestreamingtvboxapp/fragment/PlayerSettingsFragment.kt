/*
 * Builds a player settings list: it reads five stored player preferences from the host activity's
 * shared preferences, turns each into a display label, and shows them as rows in a D-pad navigable
 * list. onCreateView inflates the binding and stores the context, then runs the setup, which needs
 * both. The setup sets extra layout space, centre alignment, scroll timing and focus limits on the
 * list before it assigns the adapter. requestFocusFirstItem lets a caller move focus into the list
 * afterwards.
 */
package com.zaldevo.simplestreamingtvboxapp.fragment

import com.rubensousa.dpadrecyclerview.ExtraLayoutSpaceStrategy

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import com.rubensousa.dpadrecyclerview.DpadRecyclerView
import com.rubensousa.dpadrecyclerview.ParentAlignment
import com.zaldevo.simplestreamingtvboxapp.R
import com.zaldevo.simplestreamingtvboxapp.activity.SettingsActivity
import com.zaldevo.simplestreamingtvboxapp.adapter.PlayerSettingsAdapter
import com.zaldevo.simplestreamingtvboxapp.databinding.FragmentPlayerSettingsBinding
import com.zaldevo.simplestreamingtvboxapp.model.SettingsSubOptionsModel
import com.zaldevo.simplestreamingtvboxapp.utils.AppConst
import com.zaldevo.simplestreamingtvboxapp.utils.Common

class PlayerSettingsFragment : Fragment() {
    /**
     * Rebuilt on each setup run from a fresh row list, so it reflects the preferences as they were
     * at view creation.
     */
    var playerSettingsAdapter: PlayerSettingsAdapter? = null
    var binding: FragmentPlayerSettingsBinding? = null
    var hostContext: Context? = null

    private fun setupPlayerSettingsRecyclerview() {
        // The host must be a SettingsActivity with non-null sharedPrefs; otherwise the cast or the
        // !! throws.
        var playerDecoder: String =
            (hostContext as SettingsActivity).sharedPrefs?.getString(
                AppConst.LOGIN_PREF_MEDIA_CODEC,
                AppConst.defaultDecoder
            )!!
        // Only these two exact stored strings are swapped for localized labels; any other stored
        // value is shown as it stands.
        if (playerDecoder == "Hardware Decoder") {
            playerDecoder = getString(R.string.hardware_decoder)
        } else if (playerDecoder == "Software Decoder") {
            playerDecoder = getString(R.string.software_decoder)
        }
        val boolNetworkSpeed = (hostContext as SettingsActivity).sharedPrefs?.getString(
            AppConst.LOGIN_PREF_NETWORK_SPEED,
            AppConst.defaultNetworkSpeed
        )!!
        // The flag is stored as a string, so only the exact text "true" shows enabled; any other
        // value shows disabled.
        val networkSpeedVal =
            getString(if (boolNetworkSpeed == "true") R.string.enabled else R.string.disabled)
        var openSlVal = (hostContext as SettingsActivity).sharedPrefs?.getString(
            AppConst.LOGIN_PREF_OPENSL_ES,
            ""
        )!!
        // Only the exact value "checked" shows enabled, so a missing key, which reads as "", shows
        // disabled.
        openSlVal =
            getString(if (openSlVal == "" || openSlVal != "checked") R.string.disabled else R.string.enabled)
        var openGlVal = (hostContext as SettingsActivity).sharedPrefs?.getString(
            AppConst.LOGIN_PREF_OPENGL,
            ""
        )!!
        openGlVal =
            getString(if (openGlVal == "" || openGlVal != "checked") R.string.disabled else R.string.enabled)
        // Read as an Int and shown through toString, for example 5000 becomes the label "5000".
        val bufferSizeVal = (hostContext as SettingsActivity).sharedPrefs?.getInt(
            AppConst.LOGIN_PREF_BUFFER_SIZE,
            AppConst.defaultBufferSize
        )!!
        // The order of the adds is the on-screen order; each row holds a title, an icon, a
        // fragment key string and the current value label.
        val settingsRows: MutableList<SettingsSubOptionsModel> = ArrayList()
        settingsRows.add(
            SettingsSubOptionsModel(
                getString(R.string.player_decoder),
                R.drawable.icon_player_decoder,
                "fragment_player_decoder",
                playerDecoder
            )
        )
        settingsRows.add(
            SettingsSubOptionsModel(
                getString(R.string.buffer_size_limit),
                R.drawable.icon_buffer_limit,
                "fragment_buffer_size_limit",
                bufferSizeVal.toString()
            )
        )
        settingsRows.add(
            SettingsSubOptionsModel(
                getString(R.string.show_network_speed),
                R.drawable.icon_show_hide_network_connection_in_player,
                "fragment_network_speed",
                networkSpeedVal
            )
        )
        settingsRows.add(
            SettingsSubOptionsModel(
                getString(R.string.opensl_es_hw_accelerated_audio),
                R.drawable.icon_open_sl_es_audio,
                "fragment_opensl",
                openSlVal
            )
        )
        settingsRows.add(
            SettingsSubOptionsModel(
                getString(R.string.opengl_opengl_pixel_format),
                R.drawable.icon_open_gl_pixel,
                "fragment_opengl",
                openGlVal
            )
        )
        playerSettingsAdapter =
            PlayerSettingsAdapter(requireContext(), settingsRows)

        //dpad
        binding?.rvPlayerSettings?.setExtraLayoutSpaceStrategy(object :
            ExtraLayoutSpaceStrategy {
            // Lays out half the list's width of extra content before the start, for example 540 px
            // for a 1080 px wide list. It relies on binding still being set when layout runs.
            override fun calculateStartExtraLayoutSpace(state: RecyclerView.State): Int {
                return binding?.rvPlayerSettings?.width!! / 2
            }

            override fun calculateEndExtraLayoutSpace(state: RecyclerView.State): Int {
                return 0
            }
        })
        // Zero dp converts to zero pixels, so the alignment has no fixed offset.
        val offsetInPixels: Int =
            Common.convertDpToPixel(0, requireContext())
        // With fraction 0.5 and the fraction enabled, the focused row is kept at the middle of the
        // list, measured from the MIN edge.
        val alignmentConfig = ParentAlignment(
            ParentAlignment.Edge.MIN,
            offsetInPixels,
            0.5f,
            true, false
        )
        binding?.rvPlayerSettings?.setParentAlignment(alignmentConfig, true)

        val interpolator = LinearInterpolator()
        binding?.rvPlayerSettings?.setSmoothScrollBehavior(object :
            DpadRecyclerView.SmoothScrollByBehavior {
            // Every D-pad smooth scroll takes 200 ms with linear speed, whatever the distance dx
            // or dy.
            override fun configSmoothScrollByDuration(dx: Int, dy: Int): Int {
                return 200
            }

            override fun configSmoothScrollByInterpolator(dx: Int, dy: Int): Interpolator? {
                return interpolator
            }
        })

        binding?.rvPlayerSettings?.setHasFixedSize(true)
        // Focus cannot leave the list past its first or last row.
        binding?.rvPlayerSettings?.setFocusOutAllowed(false, false)

        // The adapter is attached only after alignment and scroll settings are in place.
        binding?.rvPlayerSettings?.adapter = playerSettingsAdapter
        binding?.rvPlayerSettings?.addOnLayoutCompletedListener(object : DpadRecyclerView.OnLayoutCompletedListener {
            override fun onLayoutCompleted(state: RecyclerView.State) {

            }
        }
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment system adds the returned root view itself.
        binding = FragmentPlayerSettingsBinding.inflate(inflater, container, false)
        // hostContext must be set before setup, which casts it to SettingsActivity; binding must
        // already exist too, since setup configures rvPlayerSettings.
        hostContext = requireContext()
        setupPlayerSettingsRecyclerview()

        return binding?.root
    }

    /**
     * Does nothing if the view is not created yet; any exception from the focus request is
     * swallowed.
     */
    fun requestFocusFirstItem() {
        try {
            binding?.rvPlayerSettings?.requestFocus()
        } catch (ignored: Exception) {
        }
    }
}
