/*
 * Binds the set_include_title layout, whose root view is itself the CommonTitleBar, so getRoot and
 * publicoTitleBar return the same object and bind needs no child lookup or missing-ID check.
 */
package com.elmeno.ncomgateway.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.elmeno.ncomgateway.R;
import com.wuhenzhizao.titlebar.widget.CommonTitleBar;

public final class SetIncludeTitleBinding implements ViewBinding {
  @NonNull
  private final CommonTitleBar rootView;

  @NonNull
  public final CommonTitleBar publicoTitleBar;

  private SetIncludeTitleBinding(@NonNull CommonTitleBar rootView,
      @NonNull CommonTitleBar publicoTitleBar) {
    this.rootView = rootView;
    this.publicoTitleBar = publicoTitleBar;
  }

  @Override
  @NonNull
  public CommonTitleBar getRoot() {
    return rootView;
  }

  @NonNull
  public static SetIncludeTitleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SetIncludeTitleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.set_include_title, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SetIncludeTitleBinding bind(@NonNull View rootView) {
    // The @NonNull annotation is not enforced at runtime, so a null root is rejected here with a
    // message naming the parameter instead of failing later.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The root is the title bar; a root of another type throws ClassCastException at this cast.
    CommonTitleBar publicoTitleBar = (CommonTitleBar) rootView;

    return new SetIncludeTitleBinding((CommonTitleBar) rootView, publicoTitleBar);
  }
}
