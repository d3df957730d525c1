/*
 * Binds the view-all layout, a FrameLayout root holding a plain View, two TextViews, a
 * RecyclerView and a ProgressBar. Callers get an instance from either inflate overload, both of
 * which lead into bind, or from calling bind on an existing tree. bind checks all five children in
 * a fixed order and throws on the first one missing. Every reference is final and set once, so the
 * binding only locates views; showing, hiding or filling them is left to the caller.
 */
package com.zaldevo.simplestreamingtvboxapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.zaldevo.simplestreamingtvboxapp.R;

/** Binding of {@code activity_view_all_vod.xml}, written by hand in the shape of a generated one. */
public final class ActivityViewAllVodBinding {
    @NonNull
    private final FrameLayout rootView;

    /**
     * Declared as a plain View, so any view class under posterBGColorPalleteView satisfies the
     * lookup.
     */
    @NonNull
    public final View posterBGColorPalleteView;

    @NonNull
    public final TextView tvCategoryTitle;

    /**
     * A standard RecyclerView here, unlike the DpadRecyclerView in the series-info binding; the
     * layout must use a class assignable to it or the assignment in bind fails.
     */
    @NonNull
    public final RecyclerView rvAllPosters;

    @NonNull
    public final ProgressBar pbLoader;

    @NonNull
    public final TextView tvNoContent;

    /**
     * Only bind calls this constructor, after every lookup has returned non-null.
     */
    private ActivityViewAllVodBinding(
            @NonNull FrameLayout rootView,
            @NonNull View posterBGColorPalleteView,
            @NonNull TextView tvCategoryTitle,
            @NonNull RecyclerView rvAllPosters,
            @NonNull ProgressBar pbLoader,
            @NonNull TextView tvNoContent) {
        this.rootView = rootView;
        this.posterBGColorPalleteView = posterBGColorPalleteView;
        this.tvCategoryTitle = tvCategoryTitle;
        this.rvAllPosters = rvAllPosters;
        this.pbLoader = pbLoader;
        this.tvNoContent = tvNoContent;
    }

    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityViewAllVodBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityViewAllVodBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Passing the parent lets the inflater give the root layout params without adding it;
        // attaching is done below and needs a non-null parent.
        View root = inflater.inflate(R.layout.activity_view_all_vod, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityViewAllVodBinding bind(@NonNull View rootView) {
        int id;
        // Each failed lookup leaves the block by break and skips the return, so the fall-through
        // path after the block is the error path.
        missingId:
        {
            id = R.id.posterBGColorPalleteView;
            View posterBGColorPalleteView = rootView.findViewById(id);
            if (posterBGColorPalleteView == null) {
                break missingId;
            }

            id = R.id.tv_category_title;
            TextView tvCategoryTitle = rootView.findViewById(id);
            if (tvCategoryTitle == null) {
                break missingId;
            }

            id = R.id.rv_all_posters;
            RecyclerView rvAllPosters = rootView.findViewById(id);
            if (rvAllPosters == null) {
                break missingId;
            }

            id = R.id.pb_loader;
            ProgressBar pbLoader = rootView.findViewById(id);
            if (pbLoader == null) {
                break missingId;
            }

            id = R.id.tv_no_content;
            TextView tvNoContent = rootView.findViewById(id);
            if (tvNoContent == null) {
                break missingId;
            }

            // The root is cast to FrameLayout last, so a wrong root type surfaces as a
            // ClassCastException only after every id was found.
            return new ActivityViewAllVodBinding((FrameLayout) rootView, posterBGColorPalleteView, tvCategoryTitle, rvAllPosters, pbLoader, tvNoContent);
        }
        // If pb_loader is missing, id equals R.id.pb_loader at the break, and its resource name is
        // appended to the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
