/*
 * Holds an image view and a text view of the core_layout_title_custom_left layout under a
 * ConstraintLayout root. inflate builds the tree, optionally adds it to a parent, and hands it to
 * bind. bind finds core_iv_left_btn and then core_tv_left_text, and returns the holder only when
 * both are found.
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

public final class CoreLayoutTitleCustomLeftBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView coreIvLeftBtn;

  @NonNull
  public final TextView coreTvLeftText;

  private CoreLayoutTitleCustomLeftBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView coreIvLeftBtn, @NonNull TextView coreTvLeftText) {
    this.rootView = rootView;
    this.coreIvLeftBtn = coreIvLeftBtn;
    this.coreTvLeftText = coreTvLeftText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CoreLayoutTitleCustomLeftBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CoreLayoutTitleCustomLeftBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false even when attaching, so the inflater returns this layout's root rather
    // than the parent. If attachToParent is true, parent must not be null or addView throws.
    View root = inflater.inflate(R.layout.core_layout_title_custom_left, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CoreLayoutTitleCustomLeftBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.core_iv_left_btn;
      ImageView coreIvLeftBtn = ViewBindings.findChildViewById(rootView, id);
      if (coreIvLeftBtn == null) {
        break missingId;
      }

      id = R.id.core_tv_left_text;
      TextView coreTvLeftText = ViewBindings.findChildViewById(rootView, id);
      if (coreTvLeftText == null) {
        break missingId;
      }

      // The cast assumes the layout's root element is a ConstraintLayout; any other root would
      // throw a ClassCastException here.
      return new CoreLayoutTitleCustomLeftBinding((ConstraintLayout) rootView, coreIvLeftBtn,
          coreTvLeftText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Signals a missing view with a NullPointerException carrying the resource name, so callers
    // never get a partly filled holder.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
