/*
 * Wraps the inflated general-settings layout so callers reach its views through fields instead of
 * lookups. `inflate` builds the view tree and hands it to `bind`. `bind` finds the one required
 * `DpadRecyclerView` and pairs it with the root, which must be a `FrameLayout`.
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

/** Binding of {@code fragment_general_settings.xml}, written by hand in the shape of a generated one. */
public final class FragmentGeneralSettingsBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final DpadRecyclerView rvGeneralSettings;

    private FragmentGeneralSettingsBinding(@NonNull FrameLayout rootView,
                                           @NonNull DpadRecyclerView rvGeneralSettings) {
        this.rootView = rootView;
        this.rvGeneralSettings = rvGeneralSettings;
    }

    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentGeneralSettingsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentGeneralSettingsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The parent is passed only so the inflater can build layout params from it. Attaching is
        // done separately below, so when `attachToParent` is true the parent must be non-null.
        View root = inflater.inflate(R.layout.fragment_general_settings, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentGeneralSettingsBinding bind(@NonNull View rootView) {
        int id;
        // Breaking out of this labelled block is the failure path: it skips the constructor and
        // falls through to the exception below.
        missingId:
        {
            id = R.id.rv_general_settings;
            DpadRecyclerView rvGeneralSettings = rootView.findViewById(id);
            if (rvGeneralSettings == null) {
                break missingId;
            }

            // The cast throws `ClassCastException` if the layout's root is not a `FrameLayout`.
            return new FragmentGeneralSettingsBinding((FrameLayout) rootView, rvGeneralSettings);
        }
        // The resource name is only resolved once a view is known to be missing, so a successful
        // bind never pays for that lookup.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
