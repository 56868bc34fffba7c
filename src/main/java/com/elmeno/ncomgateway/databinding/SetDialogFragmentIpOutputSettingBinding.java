/*
 * Binds the set_dialog_fragment_ip_output_setting layout to eight typed children: three EditText
 * fields, three LinearLayout fields, and two MaterialSpinner widgets from the
 * com.jaredrummler.materialspinner library. Callers use either inflate overload or bind an
 * existing view. Every route ends in bind, which checks each child in turn and throws a
 * NullPointerException naming the first absent ID, so no instance is ever partly filled.
 */
package com.elmeno.ncomgateway.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jaredrummler.materialspinner.MaterialSpinner;
import com.elmeno.ncomgateway.R;

public final class SetDialogFragmentIpOutputSettingBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final EditText etHostname;

  /**
   * etPort is an EditText, so its content comes back as text; this class does no parsing or range
   * checking of the port.
   */
  @NonNull
  public final EditText etPort;

  @NonNull
  public final EditText etRequestPathParam;

  @NonNull
  public final LinearLayout llContainer;

  @NonNull
  public final LinearLayout llPort;

  @NonNull
  public final LinearLayout llRequestParam;

  /**
   * Both spinners must be declared as MaterialSpinner in the layout. A plain Spinner under
   * spinner_ip_protocol would pass the null check but fail the typed assignment in bind with
   * ClassCastException.
   */
  @NonNull
  public final MaterialSpinner spinnerIpProtocol;

  @NonNull
  public final MaterialSpinner spinnerRequestMethod;

  /**
   * Only bind calls this, and only with all eight children resolved.
   */
  private SetDialogFragmentIpOutputSettingBinding(@NonNull RelativeLayout rootView,
      @NonNull EditText etHostname, @NonNull EditText etPort, @NonNull EditText etRequestPathParam,
      @NonNull LinearLayout llContainer, @NonNull LinearLayout llPort,
      @NonNull LinearLayout llRequestParam, @NonNull MaterialSpinner spinnerIpProtocol,
      @NonNull MaterialSpinner spinnerRequestMethod) {
    this.rootView = rootView;
    this.etHostname = etHostname;
    this.etPort = etPort;
    this.etRequestPathParam = etRequestPathParam;
    this.llContainer = llContainer;
    this.llPort = llPort;
    this.llRequestParam = llRequestParam;
    this.spinnerIpProtocol = spinnerIpProtocol;
    this.spinnerRequestMethod = spinnerRequestMethod;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SetDialogFragmentIpOutputSettingBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the caller must add the returned root to a container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SetDialogFragmentIpOutputSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached so the inflater returns the new RelativeLayout rather than the parent. The
    // parent only supplies matching layout parameters.
    View root = inflater.inflate(R.layout.set_dialog_fragment_ip_output_setting, parent, false);
    // This branch needs a non-null parent; a null parent with attachToParent true throws on
    // addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SetDialogFragmentIpOutputSettingBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one breaks out and is reported by ID.
    int id;
    // With et_hostname and et_port both absent, the first break fires at et_hostname and et_port
    // is never reached.
    missingId: {
      id = R.id.et_hostname;
      EditText etHostname = ViewBindings.findChildViewById(rootView, id);
      if (etHostname == null) {
        break missingId;
      }

      id = R.id.et_port;
      EditText etPort = ViewBindings.findChildViewById(rootView, id);
      if (etPort == null) {
        break missingId;
      }

      id = R.id.et_request_path_param;
      EditText etRequestPathParam = ViewBindings.findChildViewById(rootView, id);
      if (etRequestPathParam == null) {
        break missingId;
      }

      id = R.id.ll_container;
      LinearLayout llContainer = ViewBindings.findChildViewById(rootView, id);
      if (llContainer == null) {
        break missingId;
      }

      id = R.id.ll_port;
      LinearLayout llPort = ViewBindings.findChildViewById(rootView, id);
      if (llPort == null) {
        break missingId;
      }

      id = R.id.ll_request_param;
      LinearLayout llRequestParam = ViewBindings.findChildViewById(rootView, id);
      if (llRequestParam == null) {
        break missingId;
      }

      id = R.id.spinner_ip_protocol;
      MaterialSpinner spinnerIpProtocol = ViewBindings.findChildViewById(rootView, id);
      if (spinnerIpProtocol == null) {
        break missingId;
      }

      id = R.id.spinner_request_method;
      MaterialSpinner spinnerRequestMethod = ViewBindings.findChildViewById(rootView, id);
      if (spinnerRequestMethod == null) {
        break missingId;
      }

      // All eight locals are non-null here; the cast still requires the root to be a
      // RelativeLayout.
      return new SetDialogFragmentIpOutputSettingBinding((RelativeLayout) rootView, etHostname,
          etPort, etRequestPathParam, llContainer, llPort, llRequestParam, spinnerIpProtocol,
          spinnerRequestMethod);
    }
    // For example, a layout without the port field reports "com.elmeno.ncomgateway:id/et_port".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
