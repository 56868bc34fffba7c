/*
 * Holds typed references to the four required views of the activity_broadcast layout, a spinner
 * and three text inputs, under a LinearLayout root. The inflate methods build the view tree from
 * that layout and hand it to bind. bind looks up each view by id and either returns a filled
 * holder or throws when one is absent.
 */
package com.elmeno.ncomgateway.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elmeno.ncomgateway.R;

public final class ActivityBroadcastBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Spinner appSpinner;

  @NonNull
  public final EditText inputAppName;

  @NonNull
  public final EditText inputDataAction;

  @NonNull
  public final EditText inputStateAction;

  /**
   * Private, so a holder only comes from bind, which has already checked that every view is
   * non-null.
   */
  private ActivityBroadcastBinding(@NonNull LinearLayout rootView, @NonNull Spinner appSpinner,
      @NonNull EditText inputAppName, @NonNull EditText inputDataAction,
      @NonNull EditText inputStateAction) {
    this.rootView = rootView;
    this.appSpinner = appSpinner;
    this.inputAppName = inputAppName;
    this.inputDataAction = inputDataAction;
    this.inputStateAction = inputStateAction;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityBroadcastBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBroadcastBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the view itself; attaching is done by hand below, so bind always
    // gets the layout's own root. With attachToParent true and a null parent, addView fails with a
    // NullPointerException.
    View root = inflater.inflate(R.layout.activity_broadcast, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBroadcastBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so on the first null the labelled break leaves it holding the
    // id that was not found.
    missingId: {
      id = R.id.app_spinner;
      Spinner appSpinner = ViewBindings.findChildViewById(rootView, id);
      if (appSpinner == null) {
        break missingId;
      }

      id = R.id.input_appName;
      EditText inputAppName = ViewBindings.findChildViewById(rootView, id);
      if (inputAppName == null) {
        break missingId;
      }

      id = R.id.input_dataAction;
      EditText inputDataAction = ViewBindings.findChildViewById(rootView, id);
      if (inputDataAction == null) {
        break missingId;
      }

      id = R.id.input_stateAction;
      EditText inputStateAction = ViewBindings.findChildViewById(rootView, id);
      if (inputStateAction == null) {
        break missingId;
      }

      return new ActivityBroadcastBinding((LinearLayout) rootView, appSpinner, inputAppName,
          inputDataAction, inputStateAction);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
