/*
 * Binds the set_dialog_fragment_connect_code_config layout to seven typed view fields held with
 * its RelativeLayout root: an EditText, two LinearLayouts, three SwitchCompat toggles and a
 * TextView. Both inflate overloads end in bind. bind looks up each view by id in field order, then
 * either builds the binding through the private constructor or throws NullPointerException naming
 * the first id it could not find.
 */
package com.elmeno.ncomgateway.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elmeno.ncomgateway.R;

public final class SetDialogFragmentConnectCodeConfigBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final EditText etCustomCode;

  @NonNull
  public final LinearLayout ll2dCodeConfig;

  @NonNull
  public final LinearLayout llContainer;

  /**
   * SwitchCompat comes from AppCompat, so the views under these three ids must be that class or a
   * subclass, or the assignments in bind throw ClassCastException.
   */
  @NonNull
  public final SwitchCompat swBleCode;

  @NonNull
  public final SwitchCompat swCodeType;

  @NonNull
  public final SwitchCompat swConnectCode;

  @NonNull
  public final TextView tvTipInfo;

  /**
   * Private and unchecked; bind has already made sure that every argument is non-null before
   * calling it.
   */
  private SetDialogFragmentConnectCodeConfigBinding(@NonNull RelativeLayout rootView,
      @NonNull EditText etCustomCode, @NonNull LinearLayout ll2dCodeConfig,
      @NonNull LinearLayout llContainer, @NonNull SwitchCompat swBleCode,
      @NonNull SwitchCompat swCodeType, @NonNull SwitchCompat swConnectCode,
      @NonNull TextView tvTipInfo) {
    this.rootView = rootView;
    this.etCustomCode = etCustomCode;
    this.ll2dCodeConfig = ll2dCodeConfig;
    this.llContainer = llContainer;
    this.swBleCode = swBleCode;
    this.swCodeType = swCodeType;
    this.swConnectCode = swConnectCode;
    this.tvTipInfo = tvTipInfo;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SetDialogFragmentConnectCodeConfigBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SetDialogFragmentConnectCodeConfigBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // When parent is non-null it still supplies the root's layout params, even though attaching
    // waits for addView; a null parent with attachToParent true throws NullPointerException at
    // addView.
    View root = inflater.inflate(R.layout.set_dialog_fragment_connect_code_config, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SetDialogFragmentConnectCodeConfigBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // A successful pass returns from inside the block, so falling out of it always means that one
    // lookup returned null.
    missingId: {
      id = R.id.et_custom_code;
      EditText etCustomCode = ViewBindings.findChildViewById(rootView, id);
      if (etCustomCode == null) {
        break missingId;
      }

      id = R.id.ll_2d_code_config;
      LinearLayout ll2dCodeConfig = ViewBindings.findChildViewById(rootView, id);
      if (ll2dCodeConfig == null) {
        break missingId;
      }

      id = R.id.ll_container;
      LinearLayout llContainer = ViewBindings.findChildViewById(rootView, id);
      if (llContainer == null) {
        break missingId;
      }

      id = R.id.sw_ble_code;
      SwitchCompat swBleCode = ViewBindings.findChildViewById(rootView, id);
      if (swBleCode == null) {
        break missingId;
      }

      id = R.id.sw_code_type;
      SwitchCompat swCodeType = ViewBindings.findChildViewById(rootView, id);
      if (swCodeType == null) {
        break missingId;
      }

      id = R.id.sw_connect_code;
      SwitchCompat swConnectCode = ViewBindings.findChildViewById(rootView, id);
      if (swConnectCode == null) {
        break missingId;
      }

      id = R.id.tv_tip_info;
      TextView tvTipInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvTipInfo == null) {
        break missingId;
      }

      // Fails with ClassCastException if the tree handed to bind has a root other than a
      // RelativeLayout.
      return new SetDialogFragmentConnectCodeConfigBinding((RelativeLayout) rootView, etCustomCode,
          ll2dCodeConfig, llContainer, swBleCode, swCodeType, swConnectCode, tvTipInfo);
    }
    // The name comes from the id assigned just before the failed lookup, e.g.
    // com.elmeno.ncomgateway:id/sw_code_type.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
