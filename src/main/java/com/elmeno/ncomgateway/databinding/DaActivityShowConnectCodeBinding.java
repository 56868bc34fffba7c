/*
 * Binds the views of the da_activity_show_connect_code layout to typed fields: inflate builds the
 * view tree and hands its root to bind, which looks up each required child by id and wraps them
 * with the root. Any absent child makes bind throw instead of returning a partial binding.
 */
package com.elmeno.ncomgateway.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elmeno.ncomgateway.R;

public final class DaActivityShowConnectCodeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivBarCode;

  @NonNull
  public final View publicoTitleBar;

  @NonNull
  public final TextView tvState;

  private DaActivityShowConnectCodeBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView ivBarCode, @NonNull View publicoTitleBar, @NonNull TextView tvState) {
    this.rootView = rootView;
    this.ivBarCode = ivBarCode;
    this.publicoTitleBar = publicoTitleBar;
    this.tvState = tvState;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DaActivityShowConnectCodeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DaActivityShowConnectCodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches here, so the root is what bind receives; when attachToParent is
    // true, parent must be non-null because it is added afterwards.
    View root = inflater.inflate(R.layout.da_activity_show_connect_code, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DaActivityShowConnectCodeBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // Checks run in field order, so with two views missing the error names the earlier one, e.g.
      // iv_bar_code before tv_state.
      id = R.id.iv_bar_code;
      ImageView ivBarCode = ViewBindings.findChildViewById(rootView, id);
      if (ivBarCode == null) {
        break missingId;
      }

      id = R.id.publico_title_bar;
      View publicoTitleBar = ViewBindings.findChildViewById(rootView, id);
      if (publicoTitleBar == null) {
        break missingId;
      }

      id = R.id.tv_state;
      TextView tvState = ViewBindings.findChildViewById(rootView, id);
      if (tvState == null) {
        break missingId;
      }

      // The root itself must be a ConstraintLayout, otherwise this cast throws ClassCastException.
      return new DaActivityShowConnectCodeBinding((ConstraintLayout) rootView, ivBarCode,
          publicoTitleBar, tvState);
    }
    // Only reached through a break; getResourceName gives the package-qualified name of the
    // missing id for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
