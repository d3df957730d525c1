/*
 * Gives typed access to the settings layout, whose root is a LinearLayout, and to its four named
 * children: a LinearLayout, two TextViews and a FrameLayout. Both inflate overloads end in bind.
 * bind resolves every child and returns an instance only if all of them are present; otherwise it
 * throws a NullPointerException naming the first id that was missing.
 */
package com.zaldevo.simplestreamingtvboxapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.zaldevo.simplestreamingtvboxapp.R;

/** Binding of {@code activity_settings.xml}, written by hand in the shape of a generated one. */
public final class ActivitySettingsBinding {
    /**
     * Typed as LinearLayout here but exposed by getRoot only as a View.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final LinearLayout llSettingsSections;

    @NonNull
    public final TextView tvSettingsGeneral;

    @NonNull
    public final TextView tvSettingsPlayer;

    @NonNull
    public final FrameLayout flSettingsContainer;

    /**
     * Reachable only through bind, so each field holds a view that was actually found.
     */
    private ActivitySettingsBinding(@NonNull LinearLayout rootView,
                                    @NonNull LinearLayout llSettingsSections,
                                    @NonNull TextView tvSettingsGeneral,
                                    @NonNull TextView tvSettingsPlayer,
                                    @NonNull FrameLayout flSettingsContainer) {
        this.rootView = rootView;
        this.llSettingsSections = llSettingsSections;
        this.tvSettingsGeneral = tvSettingsGeneral;
        this.tvSettingsPlayer = tvSettingsPlayer;
        this.flSettingsContainer = flSettingsContainer;
    }

    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflated without attaching even when a parent is given, because the parent only supplies
        // layout params. A true attachToParent with a null parent fails at addView.
        View root = inflater.inflate(R.layout.activity_settings, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivitySettingsBinding bind(@NonNull View rootView) {
        int id;
        // Lookups run in a fixed order, so when several views are absent only the first one in
        // that order is reported.
        missingId:
        {
            id = R.id.ll_settings_sections;
            LinearLayout llSettingsSections = rootView.findViewById(id);
            if (llSettingsSections == null) {
                break missingId;
            }

            id = R.id.tv_settings_general;
            TextView tvSettingsGeneral = rootView.findViewById(id);
            if (tvSettingsGeneral == null) {
                break missingId;
            }

            id = R.id.tv_settings_player;
            TextView tvSettingsPlayer = rootView.findViewById(id);
            if (tvSettingsPlayer == null) {
                break missingId;
            }

            id = R.id.fl_settings_container;
            FrameLayout flSettingsContainer = rootView.findViewById(id);
            if (flSettingsContainer == null) {
                break missingId;
            }

            // A root that is not a LinearLayout passes all the lookups and then fails here with a
            // ClassCastException.
            return new ActivitySettingsBinding((LinearLayout) rootView, llSettingsSections, tvSettingsGeneral, tvSettingsPlayer, flSettingsContainer);
        }
        // Reached only through a break; id still holds the last value assigned, which is the one
        // whose lookup returned null.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
