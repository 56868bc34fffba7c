/*
 * Holds typed references to the dm_activity_send_cmd view tree: a root ConstraintLayout and seven
 * descendants, namely a Button, an EditText, a RecyclerView, a MaterialSpinner, two SwitchCompat
 * widgets and a TextView. inflate builds the tree from the layout and passes its root to bind.
 * bind resolves every child before calling the private constructor. A single missing child stops
 * binding with a NullPointerException naming it, so a returned binding has no null fields. Nothing
 * here reads or changes view state.
 */
package com.elmeno.ncomgateway.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jaredrummler.materialspinner.MaterialSpinner;
import com.elmeno.ncomgateway.R;

public final class DmActivitySendCmdBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btSend;

  @NonNull
  public final EditText etCmd;

  @NonNull
  public final RecyclerView rvList;

  /**
   * Its type is the MaterialSpinner library widget; the view with id spinner_device must be that
   * class, or the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final MaterialSpinner spinnerDevice;

  /**
   * The two SwitchCompat fields are told apart only by their ids, sw_data_package and sw_hex_send,
   * not by type.
   */
  @NonNull
  public final SwitchCompat swDataPackage;

  @NonNull
  public final SwitchCompat swHexSend;

  @NonNull
  public final TextView tvTipReceive;

  private DmActivitySendCmdBinding(@NonNull ConstraintLayout rootView, @NonNull Button btSend,
      @NonNull EditText etCmd, @NonNull RecyclerView rvList,
      @NonNull MaterialSpinner spinnerDevice, @NonNull SwitchCompat swDataPackage,
      @NonNull SwitchCompat swHexSend, @NonNull TextView tvTipReceive) {
    this.rootView = rootView;
    this.btSend = btSend;
    this.etCmd = etCmd;
    this.rvList = rvList;
    this.spinnerDevice = spinnerDevice;
    this.swDataPackage = swDataPackage;
    this.swHexSend = swHexSend;
    this.tvTipReceive = tvTipReceive;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DmActivitySendCmdBinding inflate(@NonNull LayoutInflater inflater) {
    // Builds a detached tree; the caller must place getRoot() in a container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DmActivitySendCmdBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false so the returned view is this layout's root, not the parent; adding to the
    // parent happens below instead.
    View root = inflater.inflate(R.layout.dm_activity_send_cmd, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DmActivitySendCmdBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; id then holds that view's resource id.
    int id;
    missingId: {
      // Order matters for the report: if et_cmd and rv_list are both absent, the check stops at
      // et_cmd, and rv_list is only reported once et_cmd exists.
      id = R.id.bt_send;
      Button btSend = ViewBindings.findChildViewById(rootView, id);
      if (btSend == null) {
        break missingId;
      }

      id = R.id.et_cmd;
      EditText etCmd = ViewBindings.findChildViewById(rootView, id);
      if (etCmd == null) {
        break missingId;
      }

      id = R.id.rv_list;
      // rv_list is also looked up by the device-manage binding; each search stays under its own
      // rootView, so the two never pick up each other's list.
      RecyclerView rvList = ViewBindings.findChildViewById(rootView, id);
      if (rvList == null) {
        break missingId;
      }

      id = R.id.spinner_device;
      MaterialSpinner spinnerDevice = ViewBindings.findChildViewById(rootView, id);
      if (spinnerDevice == null) {
        break missingId;
      }

      id = R.id.sw_data_package;
      SwitchCompat swDataPackage = ViewBindings.findChildViewById(rootView, id);
      if (swDataPackage == null) {
        break missingId;
      }

      id = R.id.sw_hex_send;
      SwitchCompat swHexSend = ViewBindings.findChildViewById(rootView, id);
      if (swHexSend == null) {
        break missingId;
      }

      id = R.id.tv_tip_receive;
      TextView tvTipReceive = ViewBindings.findChildViewById(rootView, id);
      if (tvTipReceive == null) {
        break missingId;
      }

      // Requires a ConstraintLayout root; the constructor only stores the found references.
      return new DmActivitySendCmdBinding((ConstraintLayout) rootView, btSend, etCmd, rvList,
          spinnerDevice, swDataPackage, swHexSend, tvTipReceive);
    }
    // For example, a missing et_cmd gives a message ending in "com.elmeno.ncomgateway:id/et_cmd".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
