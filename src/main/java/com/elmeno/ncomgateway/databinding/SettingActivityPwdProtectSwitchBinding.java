/*
 * Binds the setting_activity_pwd_protect_switch layout: a LinearLayout root holding a CheckBox, a
 * nested LinearLayout and a TextView. inflate creates the tree and passes the root to bind, which
 * resolves the three IDs in order and throws a NullPointerException naming the first absent one.
 * llConfigPwdProtectModify exposes the nested LinearLayout as a view of its own, separate from the
 * root returned by getRoot.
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

public final class SettingActivityPwdProtectSwitchBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CheckBox cbConfigPwdProtect;

  @NonNull
  public final LinearLayout llConfigPwdProtectModify;

  @NonNull
  public final TextView tvConfigModifyPwdProtect;

  private SettingActivityPwdProtectSwitchBinding(@NonNull LinearLayout rootView,
      @NonNull CheckBox cbConfigPwdProtect, @NonNull LinearLayout llConfigPwdProtectModify,
      @NonNull TextView tvConfigModifyPwdProtect) {
    this.rootView = rootView;
    this.cbConfigPwdProtect = cbConfigPwdProtect;
    this.llConfigPwdProtectModify = llConfigPwdProtectModify;
    this.tvConfigModifyPwdProtect = tvConfigModifyPwdProtect;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Shorthand for inflating with no parent and no attachment; the caller places the returned root.
   */
  @NonNull
  public static SettingActivityPwdProtectSwitchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The layout is inflated with attachToRoot false so the returned view is this layout's root and
   * not the parent; when attachToParent is true the root is added afterwards with addView, which
   * needs a non-null parent.
   */
  @NonNull
  public static SettingActivityPwdProtectSwitchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.setting_activity_pwd_protect_switch, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingActivityPwdProtectSwitchBinding bind(@NonNull View rootView) {
    // Stops at the first required child view that is missing and reports its ID.
    int id;
    missingId: {
      id = R.id.cb_config_pwd_protect;
      CheckBox cbConfigPwdProtect = ViewBindings.findChildViewById(rootView, id);
      if (cbConfigPwdProtect == null) {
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

      // All three lookups succeeded at this point; the cast throws ClassCastException if the root
      // is not a LinearLayout.
      return new SettingActivityPwdProtectSwitchBinding((LinearLayout) rootView, cbConfigPwdProtect,
          llConfigPwdProtectModify, tvConfigModifyPwdProtect);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
