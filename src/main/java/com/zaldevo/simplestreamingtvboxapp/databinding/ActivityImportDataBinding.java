/*
 * Gives typed access to the import screen's progress bar and status text. inflate builds the
 * layout, optionally attaches it to a parent, and hands the root to bind. bind looks up both views
 * by id and throws naming the first id not found. The root must be a LinearLayout.
 */
package com.zaldevo.simplestreamingtvboxapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.zaldevo.simplestreamingtvboxapp.R;

/** Binding of {@code activity_import_data.xml}, written by hand in the shape of a generated one. */
public final class ActivityImportDataBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ProgressBar pbImport;

    @NonNull
    public final TextView tvImportStatus;

    /**
     * Private, so bind is the only way to get an instance, and both fields are non-null.
     */
    private ActivityImportDataBinding(
            @NonNull LinearLayout rootView,
            @NonNull ProgressBar pbImport,
            @NonNull TextView tvImportStatus) {
        this.rootView = rootView;
        this.pbImport = pbImport;
        this.tvImportStatus = tvImportStatus;
    }

    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityImportDataBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityImportDataBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The inflater is never asked to attach, so it returns the layout root itself. A true
        // attachToParent with a null parent throws at addView.
        View root = inflater.inflate(R.layout.activity_import_data, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityImportDataBinding bind(@NonNull View rootView) {
        // Keeps the id of the current lookup so the message after the block can name it. pb_import
        // is checked before tv_import_status.
        int id;
        missingId:
        {
            id = R.id.pb_import;
            ProgressBar pbImport = rootView.findViewById(id);
            if (pbImport == null) {
                break missingId;
            }

            id = R.id.tv_import_status;
            TextView tvImportStatus = rootView.findViewById(id);
            if (tvImportStatus == null) {
                break missingId;
            }

            return new ActivityImportDataBinding((LinearLayout) rootView, pbImport, tvImportStatus);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
