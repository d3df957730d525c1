/*
 * Binds the auto-update settings layout, a LinearLayout root, to 25 typed child views. These are
 * two groups of ConstraintLayout, RadioButton and TextView; a LinearLayout under
 * container_duration; five groups of LinearLayout, ImageView and TextView; a LinearLayout and
 * TextView for the last update; and a back ImageView. Both inflate overloads lead into bind, which
 * looks the children up in the order the fields are declared and returns an instance only when all
 * 25 exist. A missing child stops the lookups at once and raises a NullPointerException that names
 * it, so a layout edit that drops or renames an id fails at bind time.
 */
package com.zaldevo.simplestreamingtvboxapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import com.zaldevo.simplestreamingtvboxapp.R;

/** Binding of {@code fragment_auto_update_content.xml}, written by hand in the shape of a generated one. */
public final class FragmentAutoUpdateContentBinding {
    /**
     * Root typed as LinearLayout; getRoot hands it out as a plain View.
     */
    @NonNull
    private final LinearLayout rootView;

    /**
     * The enabled and disabled groups each hold a ConstraintLayout, a RadioButton and a TextView,
     * and both groups are required by bind.
     */
    @NonNull
    public final ConstraintLayout containerEnabled;

    @NonNull
    public final RadioButton rbEnabled;

    @NonNull
    public final TextView tvEnabled;

    @NonNull
    public final ConstraintLayout containerDisabled;

    @NonNull
    public final RadioButton rbDisabled;

    @NonNull
    public final TextView tvDisabled;

    /**
     * Looked up separately from the five row containers that follow. bind does not check that
     * those rows sit inside it, because every lookup searches from the root.
     */
    @NonNull
    public final LinearLayout containerDuration;

    /**
     * Each duration row is a LinearLayout plus an ImageView and a TextView. By their ids the five
     * rows are 6 hours, 12 hours, 1 day, 2 days and 3 days, and bind checks them in that same
     * order.
     */
    @NonNull
    public final LinearLayout container6Hours;

    @NonNull
    public final ImageView iv6Hours;

    @NonNull
    public final TextView tv6Hours;

    @NonNull
    public final LinearLayout container12Hours;

    @NonNull
    public final ImageView iv12Hours;

    @NonNull
    public final TextView tv12Hours;

    @NonNull
    public final LinearLayout container1Day;

    @NonNull
    public final ImageView iv1Day;

    @NonNull
    public final TextView tv1Day;

    @NonNull
    public final LinearLayout container2Day;

    @NonNull
    public final ImageView iv2Day;

    @NonNull
    public final TextView tv2Day;

    @NonNull
    public final LinearLayout container3Day;

    @NonNull
    public final ImageView iv3Day;

    @NonNull
    public final TextView tv3Day;

    /**
     * Paired with tvLastUpdated below. Both are required, so the layout must keep this row even if
     * it is hidden at run time.
     */
    @NonNull
    public final LinearLayout containerLastUpdatedDuration;

    @NonNull
    public final TextView tvLastUpdated;

    /**
     * Last of the lookups in bind, so it is reached only when every other child was found.
     */
    @NonNull
    public final ImageView ivBack;

    /**
     * Takes the root plus 25 children in the same order bind finds them; adding a view means
     * updating this list, the fields and the final return together.
     */
    private FragmentAutoUpdateContentBinding(@NonNull LinearLayout rootView,
                                             @NonNull ConstraintLayout containerEnabled,
                                             @NonNull RadioButton rbEnabled,
                                             @NonNull TextView tvEnabled,
                                             @NonNull ConstraintLayout containerDisabled,
                                             @NonNull RadioButton rbDisabled,
                                             @NonNull TextView tvDisabled,
                                             @NonNull LinearLayout containerDuration,
                                             @NonNull LinearLayout container6Hours,
                                             @NonNull ImageView iv6Hours,
                                             @NonNull TextView tv6Hours,
                                             @NonNull LinearLayout container12Hours,
                                             @NonNull ImageView iv12Hours,
                                             @NonNull TextView tv12Hours,
                                             @NonNull LinearLayout container1Day,
                                             @NonNull ImageView iv1Day,
                                             @NonNull TextView tv1Day,
                                             @NonNull LinearLayout container2Day,
                                             @NonNull ImageView iv2Day,
                                             @NonNull TextView tv2Day,
                                             @NonNull LinearLayout container3Day,
                                             @NonNull ImageView iv3Day,
                                             @NonNull TextView tv3Day,
                                             @NonNull LinearLayout containerLastUpdatedDuration,
                                             @NonNull TextView tvLastUpdated,
                                             @NonNull ImageView ivBack) {
        this.rootView = rootView;
        this.containerEnabled = containerEnabled;
        this.rbEnabled = rbEnabled;
        this.tvEnabled = tvEnabled;
        this.containerDisabled = containerDisabled;
        this.rbDisabled = rbDisabled;
        this.tvDisabled = tvDisabled;
        this.containerDuration = containerDuration;
        this.container6Hours = container6Hours;
        this.iv6Hours = iv6Hours;
        this.tv6Hours = tv6Hours;
        this.container12Hours = container12Hours;
        this.iv12Hours = iv12Hours;
        this.tv12Hours = tv12Hours;
        this.container1Day = container1Day;
        this.iv1Day = iv1Day;
        this.tv1Day = tv1Day;
        this.container2Day = container2Day;
        this.iv2Day = iv2Day;
        this.tv2Day = tv2Day;
        this.container3Day = container3Day;
        this.iv3Day = iv3Day;
        this.tv3Day = tv3Day;
        this.containerLastUpdatedDuration = containerLastUpdatedDuration;
        this.tvLastUpdated = tvLastUpdated;
        this.ivBack = ivBack;
    }

    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentAutoUpdateContentBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates detached from any parent, so the root has no parent layout params.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentAutoUpdateContentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The parent, if any, only provides layout params. Attaching is done by addView below and
        // needs a non-null parent when attachToParent is true.
        View root = inflater.inflate(R.layout.fragment_auto_update_content, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentAutoUpdateContentBinding bind(@NonNull View rootView) {
        int id;
        // Labeled block holding all 25 lookups; each break jumps straight past the return to the
        // throw after the block.
        missingId:
        {
            // id is reassigned before each lookup, so after a break it names the view that came
            // back null.
            id = R.id.container_enabled;
            ConstraintLayout containerEnabled = rootView.findViewById(id);
            if (containerEnabled == null) {
                break missingId;
            }

            id = R.id.rb_enabled;
            // findViewById returns its result typed by the assignment target, so a view under
            // rb_enabled of another class throws ClassCastException here rather than breaking.
            RadioButton rbEnabled = rootView.findViewById(id);
            if (rbEnabled == null) {
                break missingId;
            }

            id = R.id.tv_enabled;
            TextView tvEnabled = rootView.findViewById(id);
            if (tvEnabled == null) {
                break missingId;
            }

            id = R.id.container_disabled;
            ConstraintLayout containerDisabled = rootView.findViewById(id);
            if (containerDisabled == null) {
                break missingId;
            }

            id = R.id.rb_disabled;
            RadioButton rbDisabled = rootView.findViewById(id);
            if (rbDisabled == null) {
                break missingId;
            }

            id = R.id.tv_disabled;
            TextView tvDisabled = rootView.findViewById(id);
            if (tvDisabled == null) {
                break missingId;
            }

            id = R.id.container_duration;
            LinearLayout containerDuration = rootView.findViewById(id);
            if (containerDuration == null) {
                break missingId;
            }

            // The five duration rows are resolved as container, image and text in turn; a layout
            // that kept container_6_hours but dropped tv_6_hours would fail on the third of these
            // three lookups.
            id = R.id.container_6_hours;
            LinearLayout container6Hours = rootView.findViewById(id);
            if (container6Hours == null) {
                break missingId;
            }

            id = R.id.iv_6_hours;
            ImageView iv6Hours = rootView.findViewById(id);
            if (iv6Hours == null) {
                break missingId;
            }

            id = R.id.tv_6_hours;
            TextView tv6Hours = rootView.findViewById(id);
            if (tv6Hours == null) {
                break missingId;
            }

            id = R.id.container_12_hours;
            LinearLayout container12Hours = rootView.findViewById(id);
            if (container12Hours == null) {
                break missingId;
            }

            id = R.id.iv_12_hours;
            ImageView iv12Hours = rootView.findViewById(id);
            if (iv12Hours == null) {
                break missingId;
            }

            id = R.id.tv_12_hours;
            TextView tv12Hours = rootView.findViewById(id);
            if (tv12Hours == null) {
                break missingId;
            }

            id = R.id.container_1_day;
            LinearLayout container1Day = rootView.findViewById(id);
            if (container1Day == null) {
                break missingId;
            }

            id = R.id.iv_1_day;
            ImageView iv1Day = rootView.findViewById(id);
            if (iv1Day == null) {
                break missingId;
            }

            id = R.id.tv_1_day;
            TextView tv1Day = rootView.findViewById(id);
            if (tv1Day == null) {
                break missingId;
            }

            id = R.id.container_2_day;
            LinearLayout container2Day = rootView.findViewById(id);
            if (container2Day == null) {
                break missingId;
            }

            id = R.id.iv_2_day;
            ImageView iv2Day = rootView.findViewById(id);
            if (iv2Day == null) {
                break missingId;
            }

            id = R.id.tv_2_day;
            TextView tv2Day = rootView.findViewById(id);
            if (tv2Day == null) {
                break missingId;
            }

            id = R.id.container_3_day;
            LinearLayout container3Day = rootView.findViewById(id);
            if (container3Day == null) {
                break missingId;
            }

            id = R.id.iv_3_day;
            ImageView iv3Day = rootView.findViewById(id);
            if (iv3Day == null) {
                break missingId;
            }

            id = R.id.tv_3_day;
            TextView tv3Day = rootView.findViewById(id);
            if (tv3Day == null) {
                break missingId;
            }

            // The last-updated row and the back image are looked up last, so a failure here means
            // every duration row was found.
            id = R.id.container_last_updated_duration;
            LinearLayout containerLastUpdatedDuration = rootView.findViewById(id);
            if (containerLastUpdatedDuration == null) {
                break missingId;
            }

            id = R.id.tv_last_updated;
            TextView tvLastUpdated = rootView.findViewById(id);
            if (tvLastUpdated == null) {
                break missingId;
            }

            id = R.id.iv_back;
            ImageView ivBack = rootView.findViewById(id);
            if (ivBack == null) {
                break missingId;
            }

            // Arguments must follow the constructor's order exactly. Many of them share a type
            // (LinearLayout, ImageView, TextView), so swapping two would still compile while
            // assigning views to the wrong fields.
            return new FragmentAutoUpdateContentBinding((LinearLayout) rootView, containerEnabled, rbEnabled, tvEnabled, containerDisabled, rbDisabled, tvDisabled, containerDuration, container6Hours, iv6Hours, tv6Hours, container12Hours, iv12Hours, tv12Hours, container1Day, iv1Day, tv1Day, container2Day, iv2Day, tv2Day, container3Day, iv3Day, tv3Day, containerLastUpdatedDuration, tvLastUpdated, ivBack);
        }
        // Example: with iv_12_hours absent, twelve lookups run and the twelfth breaks with id
        // equal to R.id.iv_12_hours. The message then reads "Missing required view with ID: "
        // followed by that id's resource name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
