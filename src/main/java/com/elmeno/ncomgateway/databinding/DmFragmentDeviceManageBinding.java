/*
 * Gives typed access to the dm_fragment_device_manage tree: a root LinearLayout plus ten
 * descendants, namely two Buttons, four ConstraintLayouts, a CommonTitleBar, a RecyclerView and
 * two TextViews. inflate builds the tree and hands its root to bind. bind resolves the ten ids one
 * by one in a fixed order and only then calls the private constructor, so every field of a
 * returned binding is non-null. The first id not found ends binding with a NullPointerException
 * carrying that id's resource name. The binding keeps no state beyond these final references.
 */
package com.elmeno.ncomgateway.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elmeno.ncomgateway.R;
import com.wuhenzhizao.titlebar.widget.CommonTitleBar;

public final class DmFragmentDeviceManageBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnMultiDelete;

  @NonNull
  public final Button btnMultiSendCmd;

  @NonNull
  public final ConstraintLayout clBottomAddDeviceLimit;

  @NonNull
  public final ConstraintLayout clBottomOptions;

  /**
   * Declared as ConstraintLayout, as is llBottomLayout2; the views with ids ll_bottom_layout1 and
   * ll_bottom_layout2 must be ConstraintLayouts or subclasses, or the assignment in bind throws
   * ClassCastException.
   */
  @NonNull
  public final ConstraintLayout llBottomLayout1;

  @NonNull
  public final ConstraintLayout llBottomLayout2;

  /**
   * Typed as the library widget CommonTitleBar, so the view with id publico_title_bar must be that
   * class for binding to succeed.
   */
  @NonNull
  public final CommonTitleBar publicoTitleBar;

  @NonNull
  public final RecyclerView rvList;

  @NonNull
  public final TextView tvDeviceLimit;

  @NonNull
  public final TextView tvDeviceNum;

  private DmFragmentDeviceManageBinding(@NonNull LinearLayout rootView,
      @NonNull Button btnMultiDelete, @NonNull Button btnMultiSendCmd,
      @NonNull ConstraintLayout clBottomAddDeviceLimit,
      @NonNull ConstraintLayout clBottomOptions, @NonNull ConstraintLayout llBottomLayout1,
      @NonNull ConstraintLayout llBottomLayout2, @NonNull CommonTitleBar publicoTitleBar,
      @NonNull RecyclerView rvList, @NonNull TextView tvDeviceLimit,
      @NonNull TextView tvDeviceNum) {
    this.rootView = rootView;
    this.btnMultiDelete = btnMultiDelete;
    this.btnMultiSendCmd = btnMultiSendCmd;
    this.clBottomAddDeviceLimit = clBottomAddDeviceLimit;
    this.clBottomOptions = clBottomOptions;
    this.llBottomLayout1 = llBottomLayout1;
    this.llBottomLayout2 = llBottomLayout2;
    this.publicoTitleBar = publicoTitleBar;
    this.rvList = rvList;
    this.tvDeviceLimit = tvDeviceLimit;
    this.tvDeviceNum = tvDeviceNum;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DmFragmentDeviceManageBinding inflate(@NonNull LayoutInflater inflater) {
    // Detached inflation: no parent, so no parent layout params and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DmFragmentDeviceManageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false so the inflater returns this layout's LinearLayout root, which bind needs;
    // attaching is left to addView below.
    View root = inflater.inflate(R.layout.dm_fragment_device_manage, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true, or this throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DmFragmentDeviceManageBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; id then holds that view's resource id.
    int id;
    missingId: {
      // With ten ordered checks, a layout missing both btn_multi_send_cmd and tv_device_num
      // reports btn_multi_send_cmd, the earlier of the two.
      id = R.id.btn_multi_delete;
      Button btnMultiDelete = ViewBindings.findChildViewById(rootView, id);
      if (btnMultiDelete == null) {
        break missingId;
      }

      id = R.id.btn_multi_send_cmd;
      Button btnMultiSendCmd = ViewBindings.findChildViewById(rootView, id);
      if (btnMultiSendCmd == null) {
        break missingId;
      }

      id = R.id.cl_bottom_add_device_limit;
      ConstraintLayout clBottomAddDeviceLimit = ViewBindings.findChildViewById(rootView, id);
      if (clBottomAddDeviceLimit == null) {
        break missingId;
      }

      id = R.id.cl_bottom_options;
      ConstraintLayout clBottomOptions = ViewBindings.findChildViewById(rootView, id);
      if (clBottomOptions == null) {
        break missingId;
      }

      id = R.id.ll_bottom_layout1;
      ConstraintLayout llBottomLayout1 = ViewBindings.findChildViewById(rootView, id);
      if (llBottomLayout1 == null) {
        break missingId;
      }

      id = R.id.ll_bottom_layout2;
      ConstraintLayout llBottomLayout2 = ViewBindings.findChildViewById(rootView, id);
      if (llBottomLayout2 == null) {
        break missingId;
      }

      id = R.id.publico_title_bar;
      CommonTitleBar publicoTitleBar = ViewBindings.findChildViewById(rootView, id);
      if (publicoTitleBar == null) {
        break missingId;
      }

      id = R.id.rv_list;
      // Searched only under this root, so another tree that also uses rv_list cannot supply this
      // field.
      RecyclerView rvList = ViewBindings.findChildViewById(rootView, id);
      if (rvList == null) {
        break missingId;
      }

      id = R.id.tv_device_limit;
      TextView tvDeviceLimit = ViewBindings.findChildViewById(rootView, id);
      if (tvDeviceLimit == null) {
        break missingId;
      }

      id = R.id.tv_device_num;
      TextView tvDeviceNum = ViewBindings.findChildViewById(rootView, id);
      if (tvDeviceNum == null) {
        break missingId;
      }

      // Requires a LinearLayout root; the arguments follow the constructor's parameter order,
      // which matches the field order above.
      return new DmFragmentDeviceManageBinding((LinearLayout) rootView, btnMultiDelete,
          btnMultiSendCmd, clBottomAddDeviceLimit, clBottomOptions, llBottomLayout1,
          llBottomLayout2, publicoTitleBar, rvList, tvDeviceLimit, tvDeviceNum);
    }
    // For example, if tv_device_limit is the first view not found, the name is
    // com.elmeno.ncomgateway:id/tv_device_limit.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
