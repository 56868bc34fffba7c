/*
 * View binding for the da_activity_show_connect_code layout. inflate builds the view tree from the
 * layout, and bind looks up its three required children by id. Together they give an activity
 * typed access to the bar code image, the title bar and the state text. Lookup stops at the first
 * child that is missing and throws.
 */
package com.elmeno.ncomgateway.feature.device.add.databinding;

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

import com.elmeno.ncomgateway.feature.device.add.R;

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

  @NonNull
  @Override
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
    // The layout is always inflated unattached and added by hand afterwards, so the parent's
    // layout params still apply; attachToParent true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.da_activity_show_connect_code, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DaActivityShowConnectCodeBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Each failed lookup breaks out of this labelled block with id still holding the missing
    // child's id. A single throw site can then name it: if only tv_state is absent, the message
    // names that resource.
    missingId: {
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

      // The cast needs the layout root to be a ConstraintLayout; any other root type raises
      // ClassCastException here.
      return new DaActivityShowConnectCodeBinding((ConstraintLayout) rootView, ivBarCode,
          publicoTitleBar, tvState);
    }
    // getResourceName returns the full package:type/entry name, so the message identifies the id
    // even across modules.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
