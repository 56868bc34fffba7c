/*
 * Binds the set_fragment_settings layout, a LinearLayout with a CommonTitleBar and a RecyclerView,
 * so callers reach those views through fields instead of repeated lookups. inflate builds the
 * layout and hands its root to bind; bind looks up both children by ID and constructs the binding
 * only when both exist, so the two public fields are never null once the object is built.
 */
package com.elmeno.ncomgateway.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elmeno.ncomgateway.R;
import com.wuhenzhizao.titlebar.widget.CommonTitleBar;

public final class SetFragmentSettingsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CommonTitleBar publicoTitleBar;

  @NonNull
  public final RecyclerView rvList;

  private SetFragmentSettingsBinding(@NonNull LinearLayout rootView,
      @NonNull CommonTitleBar publicoTitleBar, @NonNull RecyclerView rvList) {
    this.rootView = rootView;
    this.publicoTitleBar = publicoTitleBar;
    this.rvList = rvList;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SetFragmentSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflating with attachToRoot false makes LayoutInflater return the layout root rather than the
   * parent, while the parent, if given, still shapes the root's layout params; the root is then
   * added by hand, which needs a non-null parent when attachToParent is true.
   */
  @NonNull
  public static SetFragmentSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.set_fragment_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SetFragmentSettingsBinding bind(@NonNull View rootView) {
    // Stops at the first required child view that is missing and reports its ID.
    int id;
    missingId: {
      id = R.id.publico_title_bar;
      CommonTitleBar publicoTitleBar = ViewBindings.findChildViewById(rootView, id);
      if (publicoTitleBar == null) {
        break missingId;
      }

      id = R.id.rv_list;
      RecyclerView rvList = ViewBindings.findChildViewById(rootView, id);
      if (rvList == null) {
        break missingId;
      }

      // The cast assumes the root is a LinearLayout; any other root type throws ClassCastException
      // here, after both lookups succeeded.
      return new SetFragmentSettingsBinding((LinearLayout) rootView, publicoTitleBar, rvList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
