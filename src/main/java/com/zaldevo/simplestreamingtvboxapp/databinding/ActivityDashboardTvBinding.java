/*
 * Gives typed access to the views of the dashboard layout. inflate builds the view tree, attaches
 * it to a parent by hand if asked, and passes the root to bind. bind finds each of the thirteen
 * required child views by id in a fixed order and stops at the first one that is absent, throwing
 * an exception that names that id. The constructor is private and only bind calls it, so every
 * public field of a returned binding refers to a view that was found. The root itself must be a
 * FrameLayout.
 */
package com.zaldevo.simplestreamingtvboxapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.rubensousa.dpadrecyclerview.DpadRecyclerView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.zaldevo.simplestreamingtvboxapp.R;

/** Binding of {@code activity_dashboard_tv.xml}, written by hand in the shape of a generated one. */
public final class ActivityDashboardTvBinding {
    @NonNull
    private final FrameLayout rootView;

    /**
     * Typed as a plain View, so a widget of any class with this id satisfies bind.
     */
    @NonNull
    public final View posterBGColorPalleteView;

    @NonNull
    public final TextView btnMovies;

    @NonNull
    public final TextView btnSeries;

    @NonNull
    public final TextView btnTvGuide;

    @NonNull
    public final TextView btnSettings;

    @NonNull
    public final TextView btnMyAccount;

    @NonNull
    public final TextView btnSwitchPlaylist;

    /**
     * The four lists must be DpadRecyclerView or a subclass in the layout; any other class under
     * these ids fails the assignment in bind with a ClassCastException.
     */
    @NonNull
    public final DpadRecyclerView rvMovieCategories;

    @NonNull
    public final DpadRecyclerView rvSeriesCategories;

    @NonNull
    public final DpadRecyclerView rvMovieRows;

    @NonNull
    public final DpadRecyclerView rvSeriesRows;

    @NonNull
    public final ProgressBar pbLoader;

    @NonNull
    public final TextView tvNoContent;

    private ActivityDashboardTvBinding(
            @NonNull FrameLayout rootView,
            @NonNull View posterBGColorPalleteView,
            @NonNull TextView btnMovies,
            @NonNull TextView btnSeries,
            @NonNull TextView btnTvGuide,
            @NonNull TextView btnSettings,
            @NonNull TextView btnMyAccount,
            @NonNull TextView btnSwitchPlaylist,
            @NonNull DpadRecyclerView rvMovieCategories,
            @NonNull DpadRecyclerView rvSeriesCategories,
            @NonNull DpadRecyclerView rvMovieRows,
            @NonNull DpadRecyclerView rvSeriesRows,
            @NonNull ProgressBar pbLoader,
            @NonNull TextView tvNoContent) {
        this.rootView = rootView;
        this.posterBGColorPalleteView = posterBGColorPalleteView;
        this.btnMovies = btnMovies;
        this.btnSeries = btnSeries;
        this.btnTvGuide = btnTvGuide;
        this.btnSettings = btnSettings;
        this.btnMyAccount = btnMyAccount;
        this.btnSwitchPlaylist = btnSwitchPlaylist;
        this.rvMovieCategories = rvMovieCategories;
        this.rvSeriesCategories = rvSeriesCategories;
        this.rvMovieRows = rvMovieRows;
        this.rvSeriesRows = rvSeriesRows;
        this.pbLoader = pbLoader;
        this.tvNoContent = tvNoContent;
    }

    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityDashboardTvBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the inflater has no container to build layout params for the root, so
        // the root's layout_ attributes are not applied.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityDashboardTvBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The inflater is never told to attach, so it returns the layout root rather than the
        // parent. Attaching is done by hand afterwards so that bind still receives the root.
        View root = inflater.inflate(R.layout.activity_dashboard_tv, parent, false);
        if (attachToParent) {
            // parent must be non-null whenever attachToParent is true, or this throws a
            // NullPointerException.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityDashboardTvBinding bind(@NonNull View rootView) {
        // Holds the id under lookup, so after a break it still names the view that was not found.
        int id;
        // A break out of this labeled block skips the return and falls through to the throw below.
        missingId:
        {
            // Lookups run in this order and the first absent id is the one reported. If both
            // btn_series and pb_loader are missing, only btn_series is named.
            id = R.id.posterBGColorPalleteView;
            View posterBGColorPalleteView = rootView.findViewById(id);
            if (posterBGColorPalleteView == null) {
                break missingId;
            }

            id = R.id.btn_movies;
            TextView btnMovies = rootView.findViewById(id);
            if (btnMovies == null) {
                break missingId;
            }

            id = R.id.btn_series;
            TextView btnSeries = rootView.findViewById(id);
            if (btnSeries == null) {
                break missingId;
            }

            id = R.id.btn_tv_guide;
            TextView btnTvGuide = rootView.findViewById(id);
            if (btnTvGuide == null) {
                break missingId;
            }

            id = R.id.btn_settings;
            TextView btnSettings = rootView.findViewById(id);
            if (btnSettings == null) {
                break missingId;
            }

            id = R.id.btn_my_account;
            TextView btnMyAccount = rootView.findViewById(id);
            if (btnMyAccount == null) {
                break missingId;
            }

            id = R.id.btn_switch_playlist;
            TextView btnSwitchPlaylist = rootView.findViewById(id);
            if (btnSwitchPlaylist == null) {
                break missingId;
            }

            id = R.id.rv_movie_categories;
            DpadRecyclerView rvMovieCategories = rootView.findViewById(id);
            if (rvMovieCategories == null) {
                break missingId;
            }

            id = R.id.rv_series_categories;
            DpadRecyclerView rvSeriesCategories = rootView.findViewById(id);
            if (rvSeriesCategories == null) {
                break missingId;
            }

            id = R.id.rv_movie_rows;
            DpadRecyclerView rvMovieRows = rootView.findViewById(id);
            if (rvMovieRows == null) {
                break missingId;
            }

            id = R.id.rv_series_rows;
            DpadRecyclerView rvSeriesRows = rootView.findViewById(id);
            if (rvSeriesRows == null) {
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

            // A root that is not a FrameLayout throws a ClassCastException here, even though every
            // child lookup succeeded.
            return new ActivityDashboardTvBinding((FrameLayout) rootView, posterBGColorPalleteView, btnMovies, btnSeries, btnTvGuide, btnSettings, btnMyAccount, btnSwitchPlaylist, rvMovieCategories, rvSeriesCategories, rvMovieRows, rvSeriesRows, pbLoader, tvNoContent);
        }
        // getResourceName gives the full "package:id/entry" form, for example ending in
        // ":id/tv_no_content" when the last lookup failed.
        String missingId = rootView.getResources().getResourceName(id);
        // Throwing here surfaces a layout mismatch at bind time instead of leaving a null field to
        // fail later.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
