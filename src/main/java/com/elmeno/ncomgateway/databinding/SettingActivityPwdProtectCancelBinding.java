/*
 * Binds the setting_activity_pwd_protect_cancel layout, a LinearLayout holding a Button and an
 * EditText. inflate creates the view tree and passes its root to bind, which resolves
 * config_bt_confirm then et_config_protect_pwd and builds the binding only if both are found;
 * otherwise it throws a NullPointerException naming the first missing ID. Once constructed, both
 * fields and the root are fixed and non-null.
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

public final class SettingActivityPwdProtectCancelBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button configBtConfirm;

  @NonNull
  public final EditText etConfigProtectPwd;

  private SettingActivityPwdProtectCancelBinding(@NonNull LinearLayout rootView,
      @NonNull Button configBtConfirm, @NonNull EditText etConfigProtectPwd) {
    this.rootView = rootView;
    this.configBtConfirm = configBtConfirm;
    this.etConfigProtectPwd = etConfigProtectPwd;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent, so no container layout params are computed for the root and nothing
   * is attached.
   */
  @NonNull
  public static SettingActivityPwdProtectCancelBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Attaching is done with addView after inflating with attachToRoot false, because inflate would
   * otherwise return the parent instead of this layout's root; attachToParent true with a null
   * parent throws NullPointerException at addView.
   */
  @NonNull
  public static SettingActivityPwdProtectCancelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.setting_activity_pwd_protect_cancel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingActivityPwdProtectCancelBinding bind(@NonNull View rootView) {
    // Stops at the first required child view that is missing and reports its ID.
    int id;
    missingId: {
      id = R.id.config_bt_confirm;
      Button configBtConfirm = ViewBindings.findChildViewById(rootView, id);
      if (configBtConfirm == null) {
        break missingId;
      }

      id = R.id.et_config_protect_pwd;
      EditText etConfigProtectPwd = ViewBindings.findChildViewById(rootView, id);
      if (etConfigProtectPwd == null) {
        break missingId;
      }

      // A root that is not a LinearLayout throws ClassCastException at this cast, even though both
      // lookups succeeded.
      return new SettingActivityPwdProtectCancelBinding((LinearLayout) rootView, configBtConfirm,
          etConfigProtectPwd);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
