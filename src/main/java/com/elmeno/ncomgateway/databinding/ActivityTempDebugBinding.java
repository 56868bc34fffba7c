/*
 * Holds a button, two linear layouts and two text views of the activity_temp_debug layout under a
 * ConstraintLayout root. inflate builds the tree and passes it to bind. bind resolves the five
 * views by id in declaration order and returns the holder only when every one is present;
 * otherwise it throws, naming the first missing id.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elmeno.ncomgateway.R;

public final class ActivityTempDebugBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button button1;

  /**
   * Shares the R.id.ll_1 constant with ActivityDeviceControlBinding; the lookup is confined to
   * this root, so it finds only this layout's view.
   */
  @NonNull
  public final LinearLayout ll1;

  @NonNull
  public final LinearLayout ll2;

  @NonNull
  public final TextView tvBattery1;

  @NonNull
  public final TextView tvBattery2;

  /**
   * Only bind calls this, after all five lookups succeeded.
   */
  private ActivityTempDebugBinding(@NonNull ConstraintLayout rootView, @NonNull Button button1,
      @NonNull LinearLayout ll1, @NonNull LinearLayout ll2, @NonNull TextView tvBattery1,
      @NonNull TextView tvBattery2) {
    this.rootView = rootView;
    this.button1 = button1;
    this.ll1 = ll1;
    this.ll2 = ll2;
    this.tvBattery1 = tvBattery1;
    this.tvBattery2 = tvBattery2;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTempDebugBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTempDebugBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching through addView rather than through the inflater keeps the returned view the
    // layout's root, which bind needs for its ConstraintLayout cast.
    View root = inflater.inflate(R.layout.activity_temp_debug, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTempDebugBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores the id before looking it up, so a break on null leaves id pointing at the
    // missing view, for example R.id.ll_2 when button1 and ll_1 were found.
    missingId: {
      id = R.id.button1;
      Button button1 = ViewBindings.findChildViewById(rootView, id);
      if (button1 == null) {
        break missingId;
      }

      id = R.id.ll_1;
      LinearLayout ll1 = ViewBindings.findChildViewById(rootView, id);
      if (ll1 == null) {
        break missingId;
      }

      id = R.id.ll_2;
      LinearLayout ll2 = ViewBindings.findChildViewById(rootView, id);
      if (ll2 == null) {
        break missingId;
      }

      id = R.id.tv_battery1;
      TextView tvBattery1 = ViewBindings.findChildViewById(rootView, id);
      if (tvBattery1 == null) {
        break missingId;
      }

      id = R.id.tv_battery2;
      TextView tvBattery2 = ViewBindings.findChildViewById(rootView, id);
      if (tvBattery2 == null) {
        break missingId;
      }

      return new ActivityTempDebugBinding((ConstraintLayout) rootView, button1, ll1, ll2,
          tvBattery1, tvBattery2);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
