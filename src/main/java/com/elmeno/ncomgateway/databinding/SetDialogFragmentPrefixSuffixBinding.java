/*
 * Binds the set_dialog_fragment_prefix_suffix layout to five typed children: two CheckBox fields,
 * two EditText fields and one LinearLayout. Instances come only from bind, reached directly or
 * through either inflate overload. bind throws a NullPointerException naming the first absent ID,
 * so every field of a returned binding is non-null.
 */
package com.elmeno.ncomgateway.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elmeno.ncomgateway.R;

public final class SetDialogFragmentPrefixSuffixBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * cbPrefix and etPrefix, like cbSuffix and etSuffix, pair only by name; this class does not
   * enable or disable either EditText from the checkbox state.
   */
  @NonNull
  public final CheckBox cbPrefix;

  @NonNull
  public final CheckBox cbSuffix;

  @NonNull
  public final EditText etPrefix;

  @NonNull
  public final EditText etSuffix;

  @NonNull
  public final LinearLayout llContainer;

  /**
   * Called only from bind, after all five lookups have succeeded.
   */
  private SetDialogFragmentPrefixSuffixBinding(@NonNull RelativeLayout rootView,
      @NonNull CheckBox cbPrefix, @NonNull CheckBox cbSuffix, @NonNull EditText etPrefix,
      @NonNull EditText etSuffix, @NonNull LinearLayout llContainer) {
    this.rootView = rootView;
    this.cbPrefix = cbPrefix;
    this.cbSuffix = cbSuffix;
    this.etPrefix = etPrefix;
    this.etSuffix = etSuffix;
    this.llContainer = llContainer;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SetDialogFragmentPrefixSuffixBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SetDialogFragmentPrefixSuffixBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached so the returned view is the new RelativeLayout, not parent; parent only
    // shapes the root's layout parameters.
    View root = inflater.inflate(R.layout.set_dialog_fragment_prefix_suffix, parent, false);
    // attachToParent true needs a non-null parent, or addView throws before bind.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SetDialogFragmentPrefixSuffixBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one breaks out and is reported by ID.
    int id;
    // If cb_prefix and et_suffix are both absent, the break at cb_prefix fires first and the
    // exception names only cb_prefix.
    missingId: {
      id = R.id.cb_prefix;
      CheckBox cbPrefix = ViewBindings.findChildViewById(rootView, id);
      if (cbPrefix == null) {
        break missingId;
      }

      id = R.id.cb_suffix;
      CheckBox cbSuffix = ViewBindings.findChildViewById(rootView, id);
      if (cbSuffix == null) {
        break missingId;
      }

      id = R.id.et_prefix;
      EditText etPrefix = ViewBindings.findChildViewById(rootView, id);
      if (etPrefix == null) {
        break missingId;
      }

      id = R.id.et_suffix;
      EditText etSuffix = ViewBindings.findChildViewById(rootView, id);
      if (etSuffix == null) {
        break missingId;
      }

      id = R.id.ll_container;
      LinearLayout llContainer = ViewBindings.findChildViewById(rootView, id);
      if (llContainer == null) {
        break missingId;
      }

      // Reached only with all five children found; a root that is not a RelativeLayout fails at
      // this cast with ClassCastException.
      return new SetDialogFragmentPrefixSuffixBinding((RelativeLayout) rootView, cbPrefix, cbSuffix,
          etPrefix, etSuffix, llContainer);
    }
    // For example, "com.elmeno.ncomgateway:id/cb_suffix" when only that checkbox is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
