/*
 * Binds the test_fragment_scan_test layout, a ConstraintLayout root holding a Button, a
 * NoImeEditText and a CommonTitleBar. inflate builds the tree and passes its root to bind, which
 * finds bt_clear, et_scanner_text and publico_title_bar in that order and constructs the binding
 * only when all three exist. The fields are final and set once in the constructor, so a kept
 * binding keeps pointing at the same views.
 */
package com.elmeno.ncomgateway.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elmeno.base.publico.widget.NoImeEditText;
import com.elmeno.ncomgateway.R;
import com.wuhenzhizao.titlebar.widget.CommonTitleBar;

public final class TestFragmentScanTestBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btClear;

  @NonNull
  public final NoImeEditText etScannerText;

  @NonNull
  public final CommonTitleBar publicoTitleBar;

  private TestFragmentScanTestBinding(@NonNull ConstraintLayout rootView, @NonNull Button btClear,
      @NonNull NoImeEditText etScannerText, @NonNull CommonTitleBar publicoTitleBar) {
    this.rootView = rootView;
    this.btClear = btClear;
    this.etScannerText = etScannerText;
    this.publicoTitleBar = publicoTitleBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TestFragmentScanTestBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToRoot stays false so inflate returns this layout's ConstraintLayout root for bind;
   * attaching through addView afterwards needs a non-null parent.
   */
  @NonNull
  public static TestFragmentScanTestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.test_fragment_scan_test, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TestFragmentScanTestBinding bind(@NonNull View rootView) {
    // Stops at the first required child view that is missing and reports its ID.
    int id;
    missingId: {
      id = R.id.bt_clear;
      Button btClear = ViewBindings.findChildViewById(rootView, id);
      if (btClear == null) {
        break missingId;
      }

      // The generic lookup is cast to NoImeEditText at this assignment, so a view of another class
      // under this ID throws ClassCastException rather than yielding null.
      id = R.id.et_scanner_text;
      NoImeEditText etScannerText = ViewBindings.findChildViewById(rootView, id);
      if (etScannerText == null) {
        break missingId;
      }

      id = R.id.publico_title_bar;
      CommonTitleBar publicoTitleBar = ViewBindings.findChildViewById(rootView, id);
      if (publicoTitleBar == null) {
        break missingId;
      }

      return new TestFragmentScanTestBinding((ConstraintLayout) rootView, btClear, etScannerText,
          publicoTitleBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
