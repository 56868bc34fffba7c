/*
 * Holds the image view and text view of the activity_main layout under a ConstraintLayout root.
 * inflate builds the tree and defers to bind, which finds iv_bar_code and then tv_state and
 * returns the holder only if both exist.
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

public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivBarCode;

  @NonNull
  public final TextView tvState;

  /**
   * Private; bind is the only caller, after both lookups returned non-null views.
   */
  private ActivityMainBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView ivBarCode,
      @NonNull TextView tvState) {
    this.rootView = rootView;
    this.ivBarCode = ivBarCode;
    this.tvState = tvState;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is left to addView below, so the inflater returns the layout root itself, which
    // bind casts to ConstraintLayout. A true flag needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.iv_bar_code;
      ImageView ivBarCode = ViewBindings.findChildViewById(rootView, id);
      if (ivBarCode == null) {
        break missingId;
      }

      id = R.id.tv_state;
      TextView tvState = ViewBindings.findChildViewById(rootView, id);
      if (tvState == null) {
        break missingId;
      }

      return new ActivityMainBinding((ConstraintLayout) rootView, ivBarCode, tvState);
    }
    // Only reached by a break, with id holding the first lookup that found nothing, for example
    // R.id.tv_state when the image view exists but the text view does not.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
