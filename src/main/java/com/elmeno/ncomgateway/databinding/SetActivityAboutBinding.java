/*
 * Binds the about screen, a LinearLayout root with TextViews for app name, policy, app version and
 * device IP address plus a logo ImageView. Each inflate overload inflates the screen and hands its
 * root to bind. bind looks up the five children in a fixed order and builds the binding only when
 * all of them exist, so a returned object has no null fields. The first absent child stops the
 * lookups and is named in the thrown exception.
 */
package com.elmeno.ncomgateway.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elmeno.ncomgateway.R;

public final class SetActivityAboutBinding implements ViewBinding {
    /**
     * Returned by getRoot as a LinearLayout, which is the type the cast in bind demands.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView accountTvAppName;

    @NonNull
    public final TextView configTvPolicy;

    /**
     * The only non-text child; it is checked third, after the two TextViews above it in the lookup
     * order.
     */
    @NonNull
    public final ImageView ivConfigLogo;

    @NonNull
    public final TextView tvConfigAppVersion;

    @NonNull
    public final TextView tvDeviceIpAddress;

    private SetActivityAboutBinding(@NonNull LinearLayout rootView,
                                    @NonNull TextView accountTvAppName, @NonNull TextView configTvPolicy,
                                    @NonNull ImageView ivConfigLogo, @NonNull TextView tvConfigAppVersion,
                                    @NonNull TextView tvDeviceIpAddress) {
        this.rootView = rootView;
        this.accountTvAppName = accountTvAppName;
        this.configTvPolicy = configTvPolicy;
        this.ivConfigLogo = ivConfigLogo;
        this.tvConfigAppVersion = tvConfigAppVersion;
        this.tvDeviceIpAddress = tvDeviceIpAddress;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static SetActivityAboutBinding inflate(@NonNull LayoutInflater inflater) {
        // Gives a detached screen whose root layout_ attributes are not resolved, because no
        // parent is supplied.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SetActivityAboutBinding inflate(@NonNull LayoutInflater inflater,
                                                  @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater does not attach; when attachToParent is true the addView below does, and
        // parent must then be non-null.
        View root = inflater.inflate(R.layout.set_activity_about, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SetActivityAboutBinding bind(@NonNull View rootView) {
        // Holds the id of the lookup in progress, so that a break leaves the missing child's id
        // for the message.
        int id;
        missingId:
        {
            // Lookups go app name, policy, logo, version, IP address; for example, a layout
            // lacking only tv_config_app_version gets past the first three checks, breaks with id
            // at R.id.tv_config_app_version, and never looks up the IP address view.
            id = R.id.account_tv_app_name;
            TextView accountTvAppName = ViewBindings.findChildViewById(rootView, id);
            if (accountTvAppName == null) {
                break missingId;
            }

            id = R.id.config_tv_policy;
            TextView configTvPolicy = ViewBindings.findChildViewById(rootView, id);
            if (configTvPolicy == null) {
                break missingId;
            }

            id = R.id.iv_config_logo;
            ImageView ivConfigLogo = ViewBindings.findChildViewById(rootView, id);
            if (ivConfigLogo == null) {
                break missingId;
            }

            id = R.id.tv_config_app_version;
            TextView tvConfigAppVersion = ViewBindings.findChildViewById(rootView, id);
            if (tvConfigAppVersion == null) {
                break missingId;
            }

            id = R.id.tv_device_ip_address;
            TextView tvDeviceIpAddress = ViewBindings.findChildViewById(rootView, id);
            if (tvDeviceIpAddress == null) {
                break missingId;
            }

            // All five children are present at this point; the cast still throws
            // ClassCastException if the root is not a LinearLayout.
            return new SetActivityAboutBinding((LinearLayout) rootView, accountTvAppName, configTvPolicy,
                    ivConfigLogo, tvConfigAppVersion, tvDeviceIpAddress);
        }
        String missingId = rootView.getResources().getResourceName(id);
        // The message carries the full resource name, e.g.
        // com.elmeno.ncomgateway:id/tv_device_ip_address.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
