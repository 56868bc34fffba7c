/*
 * Binds the setting_activity_pwd_protect_setting layout, a LinearLayout with a Button and two
 * EditText fields, giving callers typed final references instead of findViewById calls. inflate
 * builds the tree and passes its root to bind; bind resolves config_bt_confirm, et_config_pwd and
 * et_config_pwd_confirm in that order and constructs the binding only when all three are present.
 * Nothing is cached between calls, so each inflate or bind call yields a new binding object.
 */
package com.elmeno.ncomgateway.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elmeno.ncomgateway.R;

public final class SettingActivityPwdProtectSettingBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button configBtConfirm;

  @NonNull
  public final EditText etConfigPwd;

  @NonNull
  public final EditText etConfigPwdConfirm;

  private SettingActivityPwdProtectSettingBinding(@NonNull LinearLayout rootView,
      @NonNull Button configBtConfirm, @NonNull EditText etConfigPwd,
      @NonNull EditText etConfigPwdConfirm) {
    this.rootView = rootView;
    this.configBtConfirm = configBtConfirm;
    this.etConfigPwd = etConfigPwd;
    this.etConfigPwdConfirm = etConfigPwdConfirm;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingActivityPwdProtectSettingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflating with attachToRoot false returns this layout's root rather than the parent, which
   * bind requires; the parent, when non-null, is still used for the root's layout params, and
   * attaching happens afterwards through addView, which needs that parent to be non-null.
   */
  @NonNull
  public static SettingActivityPwdProtectSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.setting_activity_pwd_protect_setting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingActivityPwdProtectSettingBinding bind(@NonNull View rootView) {
    // Stops at the first required child view that is missing and reports its ID.
    int id;
    missingId: {
      id = R.id.config_bt_confirm;
      Button configBtConfirm = ViewBindings.findChildViewById(rootView, id);
      if (configBtConfirm == null) {
        break missingId;
      }

      id = R.id.et_config_pwd;
      EditText etConfigPwd = ViewBindings.findChildViewById(rootView, id);
      if (etConfigPwd == null) {
        break missingId;
      }

      id = R.id.et_config_pwd_confirm;
      EditText etConfigPwdConfirm = ViewBindings.findChildViewById(rootView, id);
      if (etConfigPwdConfirm == null) {
        break missingId;
      }

      // A root that is not a LinearLayout throws ClassCastException here, after all three lookups
      // succeeded.
      return new SettingActivityPwdProtectSettingBinding((LinearLayout) rootView, configBtConfirm,
          etConfigPwd, etConfigPwdConfirm);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
