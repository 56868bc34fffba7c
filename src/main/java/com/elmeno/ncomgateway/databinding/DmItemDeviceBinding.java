/*
 * Binds one dm_item_device tree, rooted at a LinearLayout, and exposes eight descendants: an
 * AppCompatCheckBox, two ImageViews, four TextViews and a nested LinearLayout. The inflate
 * overloads create the tree and pass its root to bind. bind resolves all eight ids in a fixed
 * order before constructing the binding. If any is absent, the first one missing is reported in a
 * NullPointerException, so a returned binding has every field set. Each instance refers to one
 * inflated tree; binding another tree needs a new inflate or bind call.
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
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elmeno.ncomgateway.R;

public final class DmItemDeviceBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The view with id dm_checkbox must be an AppCompatCheckBox or subclass; a plain CheckBox would
   * make the assignment in bind throw ClassCastException.
   */
  @NonNull
  public final AppCompatCheckBox dmCheckbox;

  @NonNull
  public final ImageView dmIvMore;

  @NonNull
  public final TextView dmTvBatteryLevel;

  @NonNull
  public final TextView dmTvConnectState;

  @NonNull
  public final ImageView ivIcon;

  @NonNull
  public final LinearLayout llDevItem;

  @NonNull
  public final TextView tvDeviceAddress;

  @NonNull
  public final TextView tvDeviceName;

  private DmItemDeviceBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatCheckBox dmCheckbox, @NonNull ImageView dmIvMore,
      @NonNull TextView dmTvBatteryLevel, @NonNull TextView dmTvConnectState,
      @NonNull ImageView ivIcon, @NonNull LinearLayout llDevItem,
      @NonNull TextView tvDeviceAddress, @NonNull TextView tvDeviceName) {
    this.rootView = rootView;
    this.dmCheckbox = dmCheckbox;
    this.dmIvMore = dmIvMore;
    this.dmTvBatteryLevel = dmTvBatteryLevel;
    this.dmTvConnectState = dmTvConnectState;
    this.ivIcon = ivIcon;
    this.llDevItem = llDevItem;
    this.tvDeviceAddress = tvDeviceAddress;
    this.tvDeviceName = tvDeviceName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DmItemDeviceBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent, so the tree is detached and gets no parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DmItemDeviceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false so bind receives this layout's own root; passing parent only supplies
    // layout params.
    View root = inflater.inflate(R.layout.dm_item_device, parent, false);
    if (attachToParent) {
      // Needs a non-null parent when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DmItemDeviceBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; id then holds that view's resource id.
    int id;
    missingId: {
      // Checks begin with dm_checkbox and end with tv_device_name; a layout lacking both iv_icon
      // and tv_device_address reports iv_icon, which is checked first.
      id = R.id.dm_checkbox;
      AppCompatCheckBox dmCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (dmCheckbox == null) {
        break missingId;
      }

      id = R.id.dm_iv_more;
      ImageView dmIvMore = ViewBindings.findChildViewById(rootView, id);
      if (dmIvMore == null) {
        break missingId;
      }

      id = R.id.dm_tv_battery_level;
      TextView dmTvBatteryLevel = ViewBindings.findChildViewById(rootView, id);
      if (dmTvBatteryLevel == null) {
        break missingId;
      }

      id = R.id.dm_tv_connect_state;
      TextView dmTvConnectState = ViewBindings.findChildViewById(rootView, id);
      if (dmTvConnectState == null) {
        break missingId;
      }

      id = R.id.iv_icon;
      ImageView ivIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivIcon == null) {
        break missingId;
      }

      id = R.id.ll_dev_item;
      // The lookup covers descendants of the root only; an ll_dev_item id on the root view itself
      // would not be matched, and bind would throw.
      LinearLayout llDevItem = ViewBindings.findChildViewById(rootView, id);
      if (llDevItem == null) {
        break missingId;
      }

      id = R.id.tv_device_address;
      TextView tvDeviceAddress = ViewBindings.findChildViewById(rootView, id);
      if (tvDeviceAddress == null) {
        break missingId;
      }

      id = R.id.tv_device_name;
      TextView tvDeviceName = ViewBindings.findChildViewById(rootView, id);
      if (tvDeviceName == null) {
        break missingId;
      }

      // Requires a LinearLayout root or the cast throws ClassCastException.
      return new DmItemDeviceBinding((LinearLayout) rootView, dmCheckbox, dmIvMore,
          dmTvBatteryLevel, dmTvConnectState, ivIcon, llDevItem, tvDeviceAddress, tvDeviceName);
    }
    // For example, a row layout lacking tv_device_name produces "Missing required view with ID:
    // com.elmeno.ncomgateway:id/tv_device_name".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
