/*
 * Wraps an inflated series-info layout whose root is a FrameLayout and gives callers direct, typed
 * references to its eight named child views. Callers either inflate the layout through one of the
 * inflate overloads, which both end in bind, or call bind on a view tree they already hold. bind
 * looks up every child once and then either returns a filled instance or throws. The fields are
 * final, so the references stay fixed for as long as the caller keeps the binding.
 */
package com.zaldevo.simplestreamingtvboxapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.rubensousa.dpadrecyclerview.DpadRecyclerView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.zaldevo.simplestreamingtvboxapp.R;

/** Binding of {@code activity_series_info.xml}, written by hand in the shape of a generated one. */
public final class ActivitySeriesInfoBinding {
    /**
     * Kept private and handed out only as a plain View by getRoot; its FrameLayout type comes from
     * the cast in bind.
     */
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final View posterBGColorPalleteView;

    @NonNull
    public final ImageView ivSeriesCover;

    @NonNull
    public final TextView tvSeriesName;

    @NonNull
    public final TextView tvSeriesPlot;

    @NonNull
    public final LinearLayout btnAddToFav;

    @NonNull
    public final ImageView ivAddToFav;

    @NonNull
    public final TextView tvAddToFav;

    /**
     * Typed as the library's DpadRecyclerView, so the layout must declare that class under
     * rv_related_series or the assignment in bind fails with a ClassCastException.
     */
    @NonNull
    public final DpadRecyclerView rvRelatedSeries;

    /**
     * Private so that bind is the only way to build an instance, which means every field was found
     * and is non-null.
     */
    private ActivitySeriesInfoBinding(
            @NonNull FrameLayout rootView,
            @NonNull View posterBGColorPalleteView,
            @NonNull ImageView ivSeriesCover,
            @NonNull TextView tvSeriesName,
            @NonNull TextView tvSeriesPlot,
            @NonNull LinearLayout btnAddToFav,
            @NonNull ImageView ivAddToFav,
            @NonNull TextView tvAddToFav,
            @NonNull DpadRecyclerView rvRelatedSeries) {
        this.rootView = rootView;
        this.posterBGColorPalleteView = posterBGColorPalleteView;
        this.ivSeriesCover = ivSeriesCover;
        this.tvSeriesName = tvSeriesName;
        this.tvSeriesPlot = tvSeriesPlot;
        this.btnAddToFav = btnAddToFav;
        this.ivAddToFav = ivAddToFav;
        this.tvAddToFav = tvAddToFav;
        this.rvRelatedSeries = rvRelatedSeries;
    }

    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivitySeriesInfoBinding inflate(@NonNull LayoutInflater inflater) {
        // Shortcut for inflating without a parent: the root gets no layout params from a container
        // and is not attached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivitySeriesInfoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The parent is passed only so the inflater can build layout params for the root;
        // attaching is deferred to the check below. When attachToParent is true the parent must be
        // non-null, because addView is called on it directly.
        View root = inflater.inflate(R.layout.activity_series_info, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivitySeriesInfoBinding bind(@NonNull View rootView) {
        int id;
        // Labeled block: any failed lookup breaks out to the throw below, while success returns
        // from inside, so the code after the block runs only when a view is missing.
        missingId:
        {
            // id is set before each lookup so that, after a break, it still names the view that
            // was not found.
            id = R.id.posterBGColorPalleteView;
            View posterBGColorPalleteView = rootView.findViewById(id);
            if (posterBGColorPalleteView == null) {
                break missingId;
            }

            id = R.id.iv_series_cover;
            ImageView ivSeriesCover = rootView.findViewById(id);
            if (ivSeriesCover == null) {
                break missingId;
            }

            id = R.id.tv_series_name;
            TextView tvSeriesName = rootView.findViewById(id);
            if (tvSeriesName == null) {
                break missingId;
            }

            id = R.id.tv_series_plot;
            TextView tvSeriesPlot = rootView.findViewById(id);
            if (tvSeriesPlot == null) {
                break missingId;
            }

            id = R.id.btn_add_to_fav;
            LinearLayout btnAddToFav = rootView.findViewById(id);
            if (btnAddToFav == null) {
                break missingId;
            }

            id = R.id.iv_add_to_fav;
            ImageView ivAddToFav = rootView.findViewById(id);
            if (ivAddToFav == null) {
                break missingId;
            }

            id = R.id.tv_add_to_fav;
            TextView tvAddToFav = rootView.findViewById(id);
            if (tvAddToFav == null) {
                break missingId;
            }

            id = R.id.rv_related_series;
            DpadRecyclerView rvRelatedSeries = rootView.findViewById(id);
            if (rvRelatedSeries == null) {
                break missingId;
            }

            // The cast throws ClassCastException if the given root is not a FrameLayout, and this
            // happens only after all eight lookups succeed.
            return new ActivitySeriesInfoBinding((FrameLayout) rootView, posterBGColorPalleteView, ivSeriesCover, tvSeriesName, tvSeriesPlot, btnAddToFav, ivAddToFav, tvAddToFav, rvRelatedSeries);
        }
        // getResourceName turns the numeric id into a readable name of the form package:id/entry
        // for the message; for example, a layout lacking tv_series_plot fails on the fourth lookup
        // and reports that name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
