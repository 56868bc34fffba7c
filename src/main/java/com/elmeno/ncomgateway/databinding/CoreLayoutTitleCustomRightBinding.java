/*
 * Builds or wraps the core_layout_title_custom_right view tree and holds typed references to its
 * root ConstraintLayout and its ImageView and TextView. The inflate overloads create the tree and
 * pass its root to bind. bind finds both children before calling the private constructor, so a
 * returned binding never has a null field; otherwise bind throws.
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

public final class CoreLayoutTitleCustomRightBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView coreIvRightBtn;

  @NonNull
  public final TextView coreTvRightText;

  private CoreLayoutTitleCustomRightBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView coreIvRightBtn, @NonNull TextView coreTvRightText) {
    this.rootView = rootView;
    this.coreIvRightBtn = coreIvRightBtn;
    this.coreTvRightText = coreTvRightText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CoreLayoutTitleCustomRightBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root is left unattached and gets no layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CoreLayoutTitleCustomRightBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false here, so the inflater returns this layout's own root rather than the
    // parent; the parent, when given, only supplies layout params.
    View root = inflater.inflate(R.layout.core_layout_title_custom_right, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true, or this call throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CoreLayoutTitleCustomRightBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; id then holds that view's resource id.
    int id;
    missingId: {
      id = R.id.core_iv_right_btn;
      // findChildViewById searches below the root, never the root itself, and yields null when the
      // root is not a ViewGroup, which also leads to the exception below.
      ImageView coreIvRightBtn = ViewBindings.findChildViewById(rootView, id);
      if (coreIvRightBtn == null) {
        break missingId;
      }

      id = R.id.core_tv_right_text;
      TextView coreTvRightText = ViewBindings.findChildViewById(rootView, id);
      if (coreTvRightText == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout or this cast throws ClassCastException.
      return new CoreLayoutTitleCustomRightBinding((ConstraintLayout) rootView, coreIvRightBtn,
          coreTvRightText);
    }
    // For example, a missing text view yields "com.elmeno.ncomgateway:id/core_tv_right_text".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
