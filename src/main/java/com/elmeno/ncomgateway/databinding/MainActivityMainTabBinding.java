/*
 * Binds the main tabbed screen: a LinearLayout root holding a test EditText, a FrameLayout content
 * area, three TextView tabs and a LinearLayout tab menu. Both inflate overloads inflate the screen
 * and pass the root to bind. bind resolves the six children in a fixed order and returns a binding
 * only if all are present, so each public field is non-null. Any absent child stops the lookups
 * and throws a NullPointerException naming that child's id.
 */
package com.elmeno.ncomgateway.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elmeno.ncomgateway.R;

public final class MainActivityMainTabBinding implements ViewBinding {
    /**
     * Exposed through getRoot; the cast in bind fixes it as LinearLayout.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final EditText etTest;

    /**
     * A FrameLayout found by id, separate from the root.
     */
    @NonNull
    public final FrameLayout mainContent;

    @NonNull
    public final TextView mainTvDevice;

    @NonNull
    public final TextView mainTvSettings;

    @NonNull
    public final TextView mainTvTest;

    /**
     * Looked up by id like the other children, so it is a distinct view from rootView even though
     * both are LinearLayouts.
     */
    @NonNull
    public final LinearLayout tabMenu;

    private MainActivityMainTabBinding(@NonNull LinearLayout rootView, @NonNull EditText etTest,
                                       @NonNull FrameLayout mainContent, @NonNull TextView mainTvDevice,
                                       @NonNull TextView mainTvSettings, @NonNull TextView mainTvTest,
                                       @NonNull LinearLayout tabMenu) {
        this.rootView = rootView;
        this.etTest = etTest;
        this.mainContent = mainContent;
        this.mainTvDevice = mainTvDevice;
        this.mainTvSettings = mainTvSettings;
        this.mainTvTest = mainTvTest;
        this.tabMenu = tabMenu;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static MainActivityMainTabBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent is passed, so the screen comes back detached and the root's layout_ attributes
        // are not applied.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static MainActivityMainTabBinding inflate(@NonNull LayoutInflater inflater,
                                                     @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater is told not to attach; the parent still supplies layout parameters, and
        // addView below attaches only when asked, which requires a non-null parent.
        View root = inflater.inflate(R.layout.main_activity_main_tab, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static MainActivityMainTabBinding bind(@NonNull View rootView) {
        // Set before each lookup so that, after a break, it holds the id of the child that was
        // missing.
        int id;
        missingId:
        {
            // Six lookups run in this order; if etTest and mainContent are found but
            // main_tv_device is not, the break leaves id at R.id.main_tv_device and the last three
            // are never looked up.
            id = R.id.et_test;
            EditText etTest = ViewBindings.findChildViewById(rootView, id);
            if (etTest == null) {
                break missingId;
            }

            id = R.id.main_content;
            FrameLayout mainContent = ViewBindings.findChildViewById(rootView, id);
            if (mainContent == null) {
                break missingId;
            }

            id = R.id.main_tv_device;
            TextView mainTvDevice = ViewBindings.findChildViewById(rootView, id);
            if (mainTvDevice == null) {
                break missingId;
            }

            id = R.id.main_tv_settings;
            TextView mainTvSettings = ViewBindings.findChildViewById(rootView, id);
            if (mainTvSettings == null) {
                break missingId;
            }

            id = R.id.main_tv_test;
            TextView mainTvTest = ViewBindings.findChildViewById(rootView, id);
            if (mainTvTest == null) {
                break missingId;
            }

            id = R.id.tab_menu;
            LinearLayout tabMenu = ViewBindings.findChildViewById(rootView, id);
            if (tabMenu == null) {
                break missingId;
            }

            // All six children are known to be non-null here; a root that is not a LinearLayout
            // still throws ClassCastException at this cast.
            return new MainActivityMainTabBinding((LinearLayout) rootView, etTest, mainContent,
                    mainTvDevice, mainTvSettings, mainTvTest, tabMenu);
        }
        // Reached only through a break, with id naming the first child not found.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
