/*
 * Binds the splash layout, rooted in a ConstraintLayout, to typed fields for its five children,
 * among them a VideoView and two LinearLayouts. Both inflate overloads end in bind, and bind can
 * also be called directly on a tree inflated elsewhere. bind must find every child before it
 * builds the instance; otherwise it throws a NullPointerException naming the absent id.
 */
package com.zaldevo.simplestreamingtvboxapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.VideoView;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.zaldevo.simplestreamingtvboxapp.R;

/** Binding of {@code activity_splash.xml}, written by hand in the shape of a generated one. */
public final class ActivitySplashBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final View background;

    @NonNull
    public final ImageView ivLogo;

    @NonNull
    public final LinearLayout llTagline;

    @NonNull
    public final LinearLayout containerCheckAuthorization;

    /**
     * Typed as VideoView, so the view under video_splash must be a VideoView or the assignment in
     * bind fails with a ClassCastException.
     */
    @NonNull
    public final VideoView videoSplash;

    /**
     * Private; only bind calls it, after every argument has been checked against null.
     */
    private ActivitySplashBinding(
            @NonNull ConstraintLayout rootView,
            @NonNull View background,
            @NonNull ImageView ivLogo,
            @NonNull LinearLayout llTagline,
            @NonNull LinearLayout containerCheckAuthorization,
            @NonNull VideoView videoSplash) {
        this.rootView = rootView;
        this.background = background;
        this.ivLogo = ivLogo;
        this.llTagline = llTagline;
        this.containerCheckAuthorization = containerCheckAuthorization;
        this.videoSplash = videoSplash;
    }

    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivitySplashBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent and no attach, so the returned root has no layout params until the caller adds
        // it somewhere.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivitySplashBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // attachToParent is handled separately by addView after inflation rather than by the
        // inflater, so a true flag needs a non-null parent.
        View root = inflater.inflate(R.layout.activity_splash, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivitySplashBinding bind(@NonNull View rootView) {
        int id;
        missingId:
        {
            // The plain View type accepts any view class, so this lookup can fail only when the id
            // is absent, never on type.
            id = R.id.background;
            View background = rootView.findViewById(id);
            if (background == null) {
                break missingId;
            }

            id = R.id.iv_logo;
            ImageView ivLogo = rootView.findViewById(id);
            if (ivLogo == null) {
                break missingId;
            }

            id = R.id.ll_tagline;
            LinearLayout llTagline = rootView.findViewById(id);
            if (llTagline == null) {
                break missingId;
            }

            id = R.id.container_check_authorization;
            LinearLayout containerCheckAuthorization = rootView.findViewById(id);
            if (containerCheckAuthorization == null) {
                break missingId;
            }

            id = R.id.video_splash;
            VideoView videoSplash = rootView.findViewById(id);
            if (videoSplash == null) {
                break missingId;
            }

            // Arguments must match the constructor order; the root cast throws if the layout root
            // is not a ConstraintLayout.
            return new ActivitySplashBinding((ConstraintLayout) rootView, background, ivLogo, llTagline, containerCheckAuthorization, videoSplash);
        }
        // Example: if ll_tagline is missing, the first two lookups succeed, the third breaks out
        // with id equal to R.id.ll_tagline, and the message ends with that resource's name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
