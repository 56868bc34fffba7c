/*
 * Binds a scan result row, a RelativeLayout with three TextViews for address, name and signal
 * strength. Each inflate overload inflates the row and hands its root to bind. bind looks the
 * three children up in order and returns a binding only when all of them exist, throwing a
 * NullPointerException that names the first missing id otherwise.
 */
package com.elmeno.ncomgateway.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elmeno.ncomgateway.R;

public final class ItemScanBinding implements ViewBinding {
    /**
     * Exposed through getRoot as a RelativeLayout, which the cast in bind requires the root to be.
     */
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final TextView tvAddr;

    @NonNull
    public final TextView tvName;

    @NonNull
    public final TextView tvRssi;

    private ItemScanBinding(@NonNull RelativeLayout rootView, @NonNull TextView tvAddr,
                            @NonNull TextView tvName, @NonNull TextView tvRssi) {
        this.rootView = rootView;
        this.tvAddr = tvAddr;
        this.tvName = tvName;
        this.tvRssi = tvRssi;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemScanBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent the row stays detached and its root layout_ attributes are not applied.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemScanBinding inflate(@NonNull LayoutInflater inflater,
                                          @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater never attaches here; the flag alone decides whether addView runs, and
        // parent must then be non-null.
        View root = inflater.inflate(R.layout.item_scan, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemScanBinding bind(@NonNull View rootView) {
        // Set before each lookup so that a break leaves the id of the absent view for the message
        // below.
        int id;
        missingId:
        {
            // Order is address, name, rssi; for example, if tvAddr is present but tvName is not,
            // id holds R.id.tvName at the break and tvRssi is not checked.
            id = R.id.tvAddr;
            TextView tvAddr = ViewBindings.findChildViewById(rootView, id);
            if (tvAddr == null) {
                break missingId;
            }

            id = R.id.tvName;
            TextView tvName = ViewBindings.findChildViewById(rootView, id);
            if (tvName == null) {
                break missingId;
            }

            id = R.id.tvRssi;
            TextView tvRssi = ViewBindings.findChildViewById(rootView, id);
            if (tvRssi == null) {
                break missingId;
            }

            // A root that is not a RelativeLayout throws ClassCastException here even when all
            // three children are found.
            return new ItemScanBinding((RelativeLayout) rootView, tvAddr, tvName, tvRssi);
        }
        // Reached only after a break, with id naming the first missing view.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
