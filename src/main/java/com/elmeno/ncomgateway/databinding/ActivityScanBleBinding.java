/*
 * Binds the list view and the SmartRefreshLayout container of the activity_scan_ble layout under a
 * ConstraintLayout root. inflate builds the tree from the layout and passes it to bind. bind looks
 * up lv_list and then refreshLayout, and throws if either is absent.
 */
package com.elmeno.ncomgateway.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elmeno.ncomgateway.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public final class ActivityScanBleBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ListView lvList;

  /**
   * Looked up by the camel-case id refreshLayout, unlike the snake-case lv_list, so the field name
   * matches the id as written.
   */
  @NonNull
  public final SmartRefreshLayout refreshLayout;

  private ActivityScanBleBinding(@NonNull ConstraintLayout rootView, @NonNull ListView lvList,
      @NonNull SmartRefreshLayout refreshLayout) {
    this.rootView = rootView;
    this.lvList = lvList;
    this.refreshLayout = refreshLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityScanBleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityScanBleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is given only for layout params; attachment happens below, which keeps the returned
    // view the layout's root for bind to cast.
    View root = inflater.inflate(R.layout.activity_scan_ble, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityScanBleBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.lv_list;
      ListView lvList = ViewBindings.findChildViewById(rootView, id);
      if (lvList == null) {
        break missingId;
      }

      id = R.id.refreshLayout;
      SmartRefreshLayout refreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (refreshLayout == null) {
        break missingId;
      }

      return new ActivityScanBleBinding((ConstraintLayout) rootView, lvList, refreshLayout);
    }
    // id still holds R.id.lv_list or R.id.refreshLayout, whichever lookup failed first;
    // getResourceName turns it into a readable name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
