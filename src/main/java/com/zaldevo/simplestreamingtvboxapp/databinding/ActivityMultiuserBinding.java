/*
 * Gives typed access to the views of the multiuser layout: an overlay, a logo, a list and two
 * shadow views. bind finds them by id in order and throws naming the first id not found.
 * clMainContainer is not looked up; it is the root itself, cast to ConstraintLayout. Unlike the
 * other bindings here, its methods carry no null annotations.
 */
package com.zaldevo.simplestreamingtvboxapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import com.zaldevo.simplestreamingtvboxapp.R;

/** Views of {@code activity_multiuser.xml}. */
public final class ActivityMultiuserBinding {
    /**
     * After bind this is the same object as clMainContainer.
     */
    private final ConstraintLayout rootView;

    public final View backgroundOverlay;

    public final ConstraintLayout clMainContainer;

    public final ImageView ivLogo;

    public final RecyclerView rvMultiuser;

    public final View viewDialogShadow;

    public final View viewDialogShadow2;

    /**
     * Private; reached only from bind, once every lookup has succeeded.
     */
    private ActivityMultiuserBinding(ConstraintLayout rootView, View backgroundOverlay,
            ConstraintLayout clMainContainer, ImageView ivLogo, RecyclerView rvMultiuser,
            View viewDialogShadow, View viewDialogShadow2) {
        this.rootView = rootView;
        this.backgroundOverlay = backgroundOverlay;
        this.clMainContainer = clMainContainer;
        this.ivLogo = ivLogo;
        this.rvMultiuser = rvMultiuser;
        this.viewDialogShadow = viewDialogShadow;
        this.viewDialogShadow2 = viewDialogShadow2;
    }

    public View getRoot() {
        return rootView;
    }

    public static ActivityMultiuserBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityMultiuserBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // The inflater is told not to attach, so it returns the root. When attachToParent is true,
        // parent must be non-null.
        View root = inflater.inflate(R.layout.activity_multiuser, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityMultiuserBinding bind(View rootView) {
        int id;
        missingId:
        {
            id = R.id.background_overlay;
            View backgroundOverlay = rootView.findViewById(id);
            if (backgroundOverlay == null) {
                break missingId;
            }

            // This cast runs after background_overlay is found but before the later lookups. A
            // root that is not a ConstraintLayout therefore throws a ClassCastException even when
            // iv_logo or a shadow view is also missing.
            ConstraintLayout clMainContainer = (ConstraintLayout) rootView;

            id = R.id.iv_logo;
            ImageView ivLogo = rootView.findViewById(id);
            if (ivLogo == null) {
                break missingId;
            }

            id = R.id.rv_multiuser;
            RecyclerView rvMultiuser = rootView.findViewById(id);
            if (rvMultiuser == null) {
                break missingId;
            }

            id = R.id.view_dialog_shadow;
            View viewDialogShadow = rootView.findViewById(id);
            if (viewDialogShadow == null) {
                break missingId;
            }

            id = R.id.view_dialog_shadow2;
            View viewDialogShadow2 = rootView.findViewById(id);
            if (viewDialogShadow2 == null) {
                break missingId;
            }

            // The root is passed twice, once as rootView and once as clMainContainer.
            return new ActivityMultiuserBinding((ConstraintLayout) rootView, backgroundOverlay,
                    clMainContainer, ivLogo, rvMultiuser, viewDialogShadow, viewDialogShadow2);
        }
        // Reports the resource name of the last id tried, which is the one whose lookup returned
        // null.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
