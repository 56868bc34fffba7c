/*
 * Wraps the title bar's right-hand layout, a RelativeLayout holding two ImageViews, in one object
 * whose fields point straight at those views. Both inflate overloads end in bind, and a caller may
 * also pass an already inflated view to bind directly. bind looks up each child by id and builds
 * the object only when both are found; otherwise it throws, so a returned binding holds no null
 * view.
 */
package com.elmeno.ncomgateway.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elmeno.ncomgateway.R;

// 这个类是被引用的xml文件布局+Binding 来起的名字
public final class DmLayoutTitleCustomRightBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final ImageView titlebarIvRightFirst;

    @NonNull
    public final ImageView titlebarIvRightSecond;

    private DmLayoutTitleCustomRightBinding(@NonNull RelativeLayout rootView,
                                            @NonNull ImageView titlebarIvRightFirst,
                                            @NonNull ImageView titlebarIvRightSecond) {
        this.rootView = rootView;
        this.titlebarIvRightFirst = titlebarIvRightFirst;
        this.titlebarIvRightSecond = titlebarIvRightSecond;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DmLayoutTitleCustomRightBinding inflate(@NonNull LayoutInflater inflater) {
        // Passes no parent, so the root's layout_ attributes from the XML are not resolved against
        // a parent and the view comes back detached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DmLayoutTitleCustomRightBinding inflate(@NonNull LayoutInflater inflater,
                                                          @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater is told not to attach, but the parent is still passed so the root gets
        // layout parameters that suit it. Attaching is done by hand below, which means parent must
        // be non-null whenever attachToParent is true.
        View root = inflater.inflate(R.layout.dm_layout_title_custom_right, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DmLayoutTitleCustomRightBinding bind(@NonNull View rootView) {
        // id is set before each lookup so that, after a break, it still holds the id of the view
        // that was not found.
        int id;
        missingId:
        {
            id = R.id.titlebar_iv_right_first;
            ImageView titlebarIvRightFirst = ViewBindings.findChildViewById(rootView, id);
            if (titlebarIvRightFirst == null) {
                break missingId;
            }

            id = R.id.titlebar_iv_right_second;
            ImageView titlebarIvRightSecond = ViewBindings.findChildViewById(rootView, id);
            if (titlebarIvRightSecond == null) {
                break missingId;
            }

            // The cast requires the given view to be the layout's RelativeLayout root; any other
            // view type throws ClassCastException here.
            return new DmLayoutTitleCustomRightBinding((RelativeLayout) rootView, titlebarIvRightFirst,
                    titlebarIvRightSecond);
        }
        // Reached only through a break, with id naming the first child that was absent.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
