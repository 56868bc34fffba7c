/*
 * Wraps the dm_activity_device_config view tree, exposing its root LinearLayout, a CheckBox, a
 * nested LinearLayout and a TextView as final fields. The inflate overloads build the tree and
 * delegate to bind. bind looks up each child in a fixed order and builds the object only when all
 * three are found. An instance holds nothing but these references to one inflated tree.
 */
package com.elmeno.ncomgateway.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elmeno.ncomgateway.R;

public final class DmActivityDeviceConfigBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CheckBox cbEnableSymbologyId;

  @NonNull
  public final LinearLayout llConfigPwdProtectModify;

  @NonNull
  public final TextView tvConfigModifyPwdProtect;

  private DmActivityDeviceConfigBinding(@NonNull LinearLayout rootView,
      @NonNull CheckBox cbEnableSymbologyId, @NonNull LinearLayout llConfigPwdProtectModify,
      @NonNull TextView tvConfigModifyPwdProtect) {
    this.rootView = rootView;
    this.cbEnableSymbologyId = cbEnableSymbologyId;
    this.llConfigPwdProtectModify = llConfigPwdProtectModify;
    this.tvConfigModifyPwdProtect = tvConfigModifyPwdProtect;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DmActivityDeviceConfigBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as passing no parent and no attach: the root stays detached, with no parent-derived
    // layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DmActivityDeviceConfigBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false so bind receives the layout's own root; with true the inflater would
    // return the parent, and bind would search the wrong tree.
    View root = inflater.inflate(R.layout.dm_activity_device_config, parent, false);
    if (attachToParent) {
      // Throws NullPointerException if attachToParent is true but parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DmActivityDeviceConfigBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; id then holds that view's resource id.
    int id;
    missingId: {
      // Lookups run in the order shown, so if both the CheckBox and tv_config_modify_pwd_protect
      // are missing, the message names cb_enable_symbology_id.
      id = R.id.cb_enable_symbology_id;
      CheckBox cbEnableSymbologyId = ViewBindings.findChildViewById(rootView, id);
      if (cbEnableSymbologyId == null) {
        break missingId;
      }

      id = R.id.ll_config_pwd_protect_modify;
      LinearLayout llConfigPwdProtectModify = ViewBindings.findChildViewById(rootView, id);
      if (llConfigPwdProtectModify == null) {
        break missingId;
      }

      id = R.id.tv_config_modify_pwd_protect;
      TextView tvConfigModifyPwdProtect = ViewBindings.findChildViewById(rootView, id);
      if (tvConfigModifyPwdProtect == null) {
        break missingId;
      }

      // The root must be a LinearLayout for this cast to succeed.
      return new DmActivityDeviceConfigBinding((LinearLayout) rootView, cbEnableSymbologyId,
          llConfigPwdProtectModify, tvConfigModifyPwdProtect);
    }
    // For example, a missing text view is named
    // com.elmeno.ncomgateway:id/tv_config_modify_pwd_protect.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
