/*
 * Typed access to the player-settings layout. `inflate` builds the views and always ends in
 * `bind`. `bind` looks up `rv_player_settings` under the given root and fails fast when it is
 * absent, so a returned binding always holds both views.
 */
package com.zaldevo.simplestreamingtvboxapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.rubensousa.dpadrecyclerview.DpadRecyclerView;
import com.zaldevo.simplestreamingtvboxapp.R;

/** Binding of {@code fragment_player_settings.xml}, written by hand in the shape of a generated one. */
public final class FragmentPlayerSettingsBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final DpadRecyclerView rvPlayerSettings;

    private FragmentPlayerSettingsBinding(@NonNull FrameLayout rootView,
                                          @NonNull DpadRecyclerView rvPlayerSettings) {
        this.rootView = rootView;
        this.rvPlayerSettings = rvPlayerSettings;
    }

    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentPlayerSettingsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentPlayerSettingsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The inflater gets the parent only for layout params; it is never attached here. When
        // `attachToParent` is true, the parent must not be null, because `addView` is called on
        // it.
        View root = inflater.inflate(R.layout.fragment_player_settings, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentPlayerSettingsBinding bind(@NonNull View rootView) {
        int id;
        // The label lets the lookup jump past the return with `break`. The id that failed stays in
        // `id` for the error message.
        missingId:
        {
            id = R.id.rv_player_settings;
            DpadRecyclerView rvPlayerSettings = rootView.findViewById(id);
            if (rvPlayerSettings == null) {
                break missingId;
            }

            // The root passed in must be a `FrameLayout`, or this cast throws.
            return new FragmentPlayerSettingsBinding((FrameLayout) rootView, rvPlayerSettings);
        }
        // The id is turned into its resource name, so the message names the missing view rather
        // than a number.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
