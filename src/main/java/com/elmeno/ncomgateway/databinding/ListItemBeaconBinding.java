/*
 * Binds a beacon list row, a RelativeLayout holding TextViews for address, name and rssi. The two
 * inflate overloads inflate the row and pass the root to bind, which resolves the three children
 * by id in a fixed order. A binding is returned only when every child is found; otherwise a
 * NullPointerException naming the first missing id is thrown.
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

public final class ListItemBeaconBinding implements ViewBinding {
    /**
     * Returned by getRoot; its type is fixed to RelativeLayout by the cast in bind.
     */
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final TextView tvAddress;

    @NonNull
    public final TextView tvName;

    @NonNull
    public final TextView tvRssi;

    private ListItemBeaconBinding(@NonNull RelativeLayout rootView, @NonNull TextView tvAddress,
                                  @NonNull TextView tvName, @NonNull TextView tvRssi) {
        this.rootView = rootView;
        this.tvAddress = tvAddress;
        this.tvName = tvName;
        this.tvRssi = tvRssi;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ListItemBeaconBinding inflate(@NonNull LayoutInflater inflater) {
        // Without a parent the row is detached and its root layout_ attributes go unresolved.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ListItemBeaconBinding inflate(@NonNull LayoutInflater inflater,
                                                @Nullable ViewGroup parent, boolean attachToParent) {
        // Attachment is done by the addView below, not by the inflater, so attachToParent true
        // needs a non-null parent.
        View root = inflater.inflate(R.layout.list_item_beacon, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ListItemBeaconBinding bind(@NonNull View rootView) {
        // Updated before each lookup so a break leaves the id of the view that was not found.
        int id;
        missingId:
        {
            // Looked up in the order address, name, rssi; if tv_address is missing the break
            // happens at once with id at R.id.tv_address, and the other two are not looked up.
            id = R.id.tv_address;
            TextView tvAddress = ViewBindings.findChildViewById(rootView, id);
            if (tvAddress == null) {
                break missingId;
            }

            id = R.id.tv_name;
            TextView tvName = ViewBindings.findChildViewById(rootView, id);
            if (tvName == null) {
                break missingId;
            }

            id = R.id.tv_rssi;
            TextView tvRssi = ViewBindings.findChildViewById(rootView, id);
            if (tvRssi == null) {
                break missingId;
            }

            // A root of any type other than RelativeLayout throws ClassCastException at this cast.
            return new ListItemBeaconBinding((RelativeLayout) rootView, tvAddress, tvName, tvRssi);
        }
        // Reached only by a break, with id set to the first absent child.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
