/*
 * Gives typed access to the nineteen child views of the account layout. inflate builds the layout,
 * optionally attaches it, and passes the root to bind. bind builds the binding in one constructor
 * call, fetching each child through find. find throws when an id is absent, naming the field
 * rather than the resource. Its result type is taken from the constructor parameter it feeds, so a
 * view of the wrong class fails with a ClassCastException at that argument. The root must be a
 * ConstraintLayout.
 */
package com.zaldevo.simplestreamingtvboxapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zaldevo.simplestreamingtvboxapp.R;

public final class ActivityMyAccountBinding {
    /**
     * Returned by getRoot as a plain View.
     */
    private final ConstraintLayout rootView;
    public final View background;
    public final TextView btBack;
    /**
     * btMoreOptions and the two container fields are LinearLayouts, while btBack is a TextView.
     * The layout must declare matching classes for these ids.
     */
    public final LinearLayout btMoreOptions;
    public final ImageView ivMoreOptions;
    public final LinearLayout containerUpdatePlaylistPic;
    public final TextView tvEditPlaylistPic;
    public final ImageView ivEditPlaylistPic;
    public final LinearLayout containerDeletePlaylistPic;
    public final TextView tvRemovePlaylistPic;
    public final ImageView ivRemovePlaylistPic;
    public final ImageView ivProfileIcon;
    public final ImageView ivProfileImage;
    /**
     * username through maxConnections are all TextViews; a view of another class under any of
     * these ids makes bind fail.
     */
    public final TextView username;
    public final TextView expiryDate;
    public final TextView isTrial;
    public final TextView activeConnections;
    public final TextView maxConnections;
    public final View viewDialogShadow;
    public final View viewDialogShadow2;

    /**
     * Twenty parameters in the same order as the fields; only bind calls it.
     */
    private ActivityMyAccountBinding(ConstraintLayout rootView, View background, TextView btBack,
            LinearLayout btMoreOptions, ImageView ivMoreOptions,
            LinearLayout containerUpdatePlaylistPic, TextView tvEditPlaylistPic,
            ImageView ivEditPlaylistPic, LinearLayout containerDeletePlaylistPic,
            TextView tvRemovePlaylistPic, ImageView ivRemovePlaylistPic, ImageView ivProfileIcon,
            ImageView ivProfileImage, TextView username, TextView expiryDate, TextView isTrial,
            TextView activeConnections, TextView maxConnections, View viewDialogShadow,
            View viewDialogShadow2) {
        this.rootView = rootView;
        this.background = background;
        this.btBack = btBack;
        this.btMoreOptions = btMoreOptions;
        this.ivMoreOptions = ivMoreOptions;
        this.containerUpdatePlaylistPic = containerUpdatePlaylistPic;
        this.tvEditPlaylistPic = tvEditPlaylistPic;
        this.ivEditPlaylistPic = ivEditPlaylistPic;
        this.containerDeletePlaylistPic = containerDeletePlaylistPic;
        this.tvRemovePlaylistPic = tvRemovePlaylistPic;
        this.ivRemovePlaylistPic = ivRemovePlaylistPic;
        this.ivProfileIcon = ivProfileIcon;
        this.ivProfileImage = ivProfileImage;
        this.username = username;
        this.expiryDate = expiryDate;
        this.isTrial = isTrial;
        this.activeConnections = activeConnections;
        this.maxConnections = maxConnections;
        this.viewDialogShadow = viewDialogShadow;
        this.viewDialogShadow2 = viewDialogShadow2;
    }

    public View getRoot() {
        return rootView;
    }

    public static ActivityMyAccountBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityMyAccountBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // The inflater is not told to attach, so it returns the root. parent must be non-null when
        // attachToParent is true.
        View root = inflater.inflate(R.layout.activity_my_account, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Java evaluates arguments left to right. The root cast therefore comes first, and a root that
     * is not a ConstraintLayout throws before any lookup. After that, the first absent id in this
     * list is the one reported.
     */
    public static ActivityMyAccountBinding bind(View rootView) {
        return new ActivityMyAccountBinding((ConstraintLayout) rootView,
                find(rootView, R.id.background, "background"),
                find(rootView, R.id.bt_back, "btBack"),
                find(rootView, R.id.bt_more_options, "btMoreOptions"),
                find(rootView, R.id.iv_more_options, "ivMoreOptions"),
                find(rootView, R.id.container_update_playlist_pic, "containerUpdatePlaylistPic"),
                find(rootView, R.id.tv_edit_playlist_pic, "tvEditPlaylistPic"),
                find(rootView, R.id.iv_edit_playlist_pic, "ivEditPlaylistPic"),
                find(rootView, R.id.container_delete_playlist_pic, "containerDeletePlaylistPic"),
                find(rootView, R.id.tv_remove_playlist_pic, "tvRemovePlaylistPic"),
                find(rootView, R.id.iv_remove_playlist_pic, "ivRemovePlaylistPic"),
                find(rootView, R.id.iv_profile_icon, "ivProfileIcon"),
                find(rootView, R.id.iv_profile_image, "ivProfileImage"),
                find(rootView, R.id.username, "username"),
                find(rootView, R.id.expiry_date, "expiryDate"),
                find(rootView, R.id.is_trial, "isTrial"),
                find(rootView, R.id.active_connections, "activeConnections"),
                find(rootView, R.id.max_connections, "maxConnections"),
                find(rootView, R.id.view_dialog_shadow, "viewDialogShadow"),
                find(rootView, R.id.view_dialog_shadow2, "viewDialogShadow2"));
    }

    /**
     * The cast is unchecked because T is erased to View inside this method. The real type check
     * happens where the result is passed to the constructor.
     */
    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View rootView, int id, String name) {
        View view = rootView.findViewById(id);
        if (view == null) {
            // The message carries the field name, e.g. "Missing required view with ID: btBack",
            // not the full resource name the other bindings report.
            throw new NullPointerException("Missing required view with ID: " + name);
        }
        return (T) view;
    }
}
