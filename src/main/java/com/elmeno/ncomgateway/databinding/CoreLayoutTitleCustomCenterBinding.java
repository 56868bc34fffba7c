/*
 * Holds an image view and a text view from the core_layout_title_custom_center layout under a
 * ConstraintLayout root. inflate builds the tree and calls bind, which looks up core_iv_center and
 * core_tv_center_bottom_text and throws if either is missing.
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

public final class CoreLayoutTitleCustomCenterBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView coreIvCenter;

  @NonNull
  public final TextView coreTvCenterBottomText;

  /**
   * Receives views that bind has already found; because it is private, no caller can build a
   * holder with missing views.
   */
  private CoreLayoutTitleCustomCenterBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView coreIvCenter, @NonNull TextView coreTvCenterBottomText) {
    this.rootView = rootView;
    this.coreIvCenter = coreIvCenter;
    this.coreTvCenterBottomText = coreTvCenterBottomText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CoreLayoutTitleCustomCenterBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater builds no layout params for the root, so its XML layout_ sizes
    // are not applied. Use the three-argument form when a container is known.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CoreLayoutTitleCustomCenterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.core_layout_title_custom_center, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CoreLayoutTitleCustomCenterBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.core_iv_center;
      ImageView coreIvCenter = ViewBindings.findChildViewById(rootView, id);
      if (coreIvCenter == null) {
        break missingId;
      }

      id = R.id.core_tv_center_bottom_text;
      TextView coreTvCenterBottomText = ViewBindings.findChildViewById(rootView, id);
      if (coreTvCenterBottomText == null) {
        break missingId;
      }

      return new CoreLayoutTitleCustomCenterBinding((ConstraintLayout) rootView, coreIvCenter,
          coreTvCenterBottomText);
    }
    // A failed lookup lands here with id set to that view's id, and getResourceName gives its full
    // name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
