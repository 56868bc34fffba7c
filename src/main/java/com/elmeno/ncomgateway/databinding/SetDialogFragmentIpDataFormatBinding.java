/*
 * Binds the set_dialog_fragment_ip_data_format layout to twenty-two typed child references plus
 * its RelativeLayout root. The inflate overloads create the view and hand it to bind, which alone
 * constructs instances, so a binding exists only when every child was found. Ten EditText, five
 * LinearLayout, one SwitchCompat and six TextView children are resolved one by one, in the same
 * order as the constructor's parameters. The first absent ID aborts the whole bind with a
 * NullPointerException. Six TextView fields share a name suffix with an EditText field, such as
 * tvDevNameField and etDevNameField, but each is looked up on its own and this class ties none of
 * them together.
 */
package com.elmeno.ncomgateway.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elmeno.ncomgateway.R;

public final class SetDialogFragmentIpDataFormatBinding implements ViewBinding {
  /**
   * Private and exposed only through getRoot, which returns it as a RelativeLayout so callers need
   * no cast.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * etBarcodeField pairs by name with tvBarcodeField, and the other five et/tv pairs follow the
   * same pattern. The layout, not this class, decides how each pair is placed on screen.
   */
  @NonNull
  public final EditText etBarcodeField;

  @NonNull
  public final EditText etBarcodeTypeField;

  @NonNull
  public final EditText etBarcodeTypeNameField;

  @NonNull
  public final EditText etDevAddressField;

  @NonNull
  public final EditText etDevNameField;

  @NonNull
  public final EditText etFieldAssignor;

  @NonNull
  public final EditText etFieldSeparator;

  /**
   * etPrefix and etSuffix share their IDs with the same-named fields of
   * SetDialogFragmentPrefixSuffixBinding. Each bind searches only the root it is given, so the two
   * bindings never pick up each other's views.
   */
  @NonNull
  public final EditText etPrefix;

  @NonNull
  public final EditText etSerialNumberField;

  @NonNull
  public final EditText etSuffix;

  /**
   * ll_container is also looked up by the IP output and prefix/suffix bindings; as with et_prefix,
   * each lookup stays inside its own root.
   */
  @NonNull
  public final LinearLayout llContainer;

  @NonNull
  public final LinearLayout llFieldAssignor;

  @NonNull
  public final LinearLayout llFieldSeparator;

  @NonNull
  public final LinearLayout llPrefix;

  @NonNull
  public final LinearLayout llSuffix;

  /**
   * The only SwitchCompat here is the androidx.appcompat class, not the platform Switch. A layout
   * declaring another switch class under sw_use_pkg_head would fail the typed assignment in bind
   * with ClassCastException.
   */
  @NonNull
  public final SwitchCompat swUsePkgHead;

  @NonNull
  public final TextView tvBarcodeField;

  @NonNull
  public final TextView tvBarcodeTypeField;

  @NonNull
  public final TextView tvBarcodeTypeNameField;

  @NonNull
  public final TextView tvDevAddressField;

  @NonNull
  public final TextView tvDevNameField;

  @NonNull
  public final TextView tvSerialNumberField;

  /**
   * The twenty-two child parameters come in the order bind resolves them; only bind calls this,
   * and only once all are non-null.
   */
  private SetDialogFragmentIpDataFormatBinding(@NonNull RelativeLayout rootView,
      @NonNull EditText etBarcodeField, @NonNull EditText etBarcodeTypeField,
      @NonNull EditText etBarcodeTypeNameField, @NonNull EditText etDevAddressField,
      @NonNull EditText etDevNameField, @NonNull EditText etFieldAssignor,
      @NonNull EditText etFieldSeparator, @NonNull EditText etPrefix,
      @NonNull EditText etSerialNumberField, @NonNull EditText etSuffix,
      @NonNull LinearLayout llContainer, @NonNull LinearLayout llFieldAssignor,
      @NonNull LinearLayout llFieldSeparator, @NonNull LinearLayout llPrefix,
      @NonNull LinearLayout llSuffix, @NonNull SwitchCompat swUsePkgHead,
      @NonNull TextView tvBarcodeField, @NonNull TextView tvBarcodeTypeField,
      @NonNull TextView tvBarcodeTypeNameField, @NonNull TextView tvDevAddressField,
      @NonNull TextView tvDevNameField, @NonNull TextView tvSerialNumberField) {
    this.rootView = rootView;
    this.etBarcodeField = etBarcodeField;
    this.etBarcodeTypeField = etBarcodeTypeField;
    this.etBarcodeTypeNameField = etBarcodeTypeNameField;
    this.etDevAddressField = etDevAddressField;
    this.etDevNameField = etDevNameField;
    this.etFieldAssignor = etFieldAssignor;
    this.etFieldSeparator = etFieldSeparator;
    this.etPrefix = etPrefix;
    this.etSerialNumberField = etSerialNumberField;
    this.etSuffix = etSuffix;
    this.llContainer = llContainer;
    this.llFieldAssignor = llFieldAssignor;
    this.llFieldSeparator = llFieldSeparator;
    this.llPrefix = llPrefix;
    this.llSuffix = llSuffix;
    this.swUsePkgHead = swUsePkgHead;
    this.tvBarcodeField = tvBarcodeField;
    this.tvBarcodeTypeField = tvBarcodeTypeField;
    this.tvBarcodeTypeNameField = tvBarcodeTypeNameField;
    this.tvDevAddressField = tvDevAddressField;
    this.tvDevNameField = tvDevNameField;
    this.tvSerialNumberField = tvSerialNumberField;
  }

  /**
   * Returns the same root on every call, never a copy or a newly inflated view.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Passes no parent, so the root has no container layout parameters until the caller adds it
   * somewhere.
   */
  @NonNull
  public static SetDialogFragmentIpDataFormatBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SetDialogFragmentIpDataFormatBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates detached. Inflating attached would make the inflater return parent instead
    // of the new RelativeLayout, and bind needs the new root. parent is still passed so the root's
    // layout parameters match that container.
    View root = inflater.inflate(R.layout.set_dialog_fragment_ip_data_format, parent, false);
    // attachToParent true requires a non-null parent; otherwise addView is called on null and
    // throws before any child is looked up.
    if (attachToParent) {
      parent.addView(root);
    }
    // Both inflate paths funnel here, so the missing-view check runs the same way whether the view
    // was inflated here or elsewhere.
    return bind(root);
  }

  /**
   * rootView must come from this layout, and the RelativeLayout cast runs only after all
   * twenty-two lookups succeed.
   */
  @NonNull
  public static SetDialogFragmentIpDataFormatBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one breaks out and is reported by ID.
    int id;
    // Order matters for the error. With both et_prefix and et_suffix absent, the break at
    // et_prefix fires and only et_prefix is named. Once that view exists, the next bind reports
    // et_suffix.
    missingId: {
      id = R.id.et_barcode_field;
      EditText etBarcodeField = ViewBindings.findChildViewById(rootView, id);
      if (etBarcodeField == null) {
        break missingId;
      }

      id = R.id.et_barcode_type_field;
      EditText etBarcodeTypeField = ViewBindings.findChildViewById(rootView, id);
      if (etBarcodeTypeField == null) {
        break missingId;
      }

      id = R.id.et_barcode_type_name_field;
      EditText etBarcodeTypeNameField = ViewBindings.findChildViewById(rootView, id);
      if (etBarcodeTypeNameField == null) {
        break missingId;
      }

      id = R.id.et_dev_address_field;
      EditText etDevAddressField = ViewBindings.findChildViewById(rootView, id);
      if (etDevAddressField == null) {
        break missingId;
      }

      id = R.id.et_dev_name_field;
      EditText etDevNameField = ViewBindings.findChildViewById(rootView, id);
      if (etDevNameField == null) {
        break missingId;
      }

      id = R.id.et_field_assignor;
      EditText etFieldAssignor = ViewBindings.findChildViewById(rootView, id);
      if (etFieldAssignor == null) {
        break missingId;
      }

      id = R.id.et_field_separator;
      EditText etFieldSeparator = ViewBindings.findChildViewById(rootView, id);
      if (etFieldSeparator == null) {
        break missingId;
      }

      id = R.id.et_prefix;
      EditText etPrefix = ViewBindings.findChildViewById(rootView, id);
      if (etPrefix == null) {
        break missingId;
      }

      id = R.id.et_serial_number_field;
      EditText etSerialNumberField = ViewBindings.findChildViewById(rootView, id);
      if (etSerialNumberField == null) {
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

      id = R.id.ll_field_assignor;
      LinearLayout llFieldAssignor = ViewBindings.findChildViewById(rootView, id);
      if (llFieldAssignor == null) {
        break missingId;
      }

      id = R.id.ll_field_separator;
      LinearLayout llFieldSeparator = ViewBindings.findChildViewById(rootView, id);
      if (llFieldSeparator == null) {
        break missingId;
      }

      id = R.id.ll_prefix;
      LinearLayout llPrefix = ViewBindings.findChildViewById(rootView, id);
      if (llPrefix == null) {
        break missingId;
      }

      id = R.id.ll_suffix;
      LinearLayout llSuffix = ViewBindings.findChildViewById(rootView, id);
      if (llSuffix == null) {
        break missingId;
      }

      // A view found under this ID but of another type fails the assignment with
      // ClassCastException, not with the missing-view error.
      id = R.id.sw_use_pkg_head;
      SwitchCompat swUsePkgHead = ViewBindings.findChildViewById(rootView, id);
      if (swUsePkgHead == null) {
        break missingId;
      }

      id = R.id.tv_barcode_field;
      TextView tvBarcodeField = ViewBindings.findChildViewById(rootView, id);
      if (tvBarcodeField == null) {
        break missingId;
      }

      id = R.id.tv_barcode_type_field;
      TextView tvBarcodeTypeField = ViewBindings.findChildViewById(rootView, id);
      if (tvBarcodeTypeField == null) {
        break missingId;
      }

      id = R.id.tv_barcode_type_name_field;
      TextView tvBarcodeTypeNameField = ViewBindings.findChildViewById(rootView, id);
      if (tvBarcodeTypeNameField == null) {
        break missingId;
      }

      id = R.id.tv_dev_address_field;
      TextView tvDevAddressField = ViewBindings.findChildViewById(rootView, id);
      if (tvDevAddressField == null) {
        break missingId;
      }

      id = R.id.tv_dev_name_field;
      TextView tvDevNameField = ViewBindings.findChildViewById(rootView, id);
      if (tvDevNameField == null) {
        break missingId;
      }

      id = R.id.tv_serial_number_field;
      TextView tvSerialNumberField = ViewBindings.findChildViewById(rootView, id);
      if (tvSerialNumberField == null) {
        break missingId;
      }

      // Every local is non-null here. A root that is not a RelativeLayout still fails at the cast
      // with ClassCastException rather than the missing-view exception.
      return new SetDialogFragmentIpDataFormatBinding((RelativeLayout) rootView, etBarcodeField,
          etBarcodeTypeField, etBarcodeTypeNameField, etDevAddressField, etDevNameField,
          etFieldAssignor, etFieldSeparator, etPrefix, etSerialNumberField, etSuffix, llContainer,
          llFieldAssignor, llFieldSeparator, llPrefix, llSuffix, swUsePkgHead, tvBarcodeField,
          tvBarcodeTypeField, tvBarcodeTypeNameField, tvDevAddressField, tvDevNameField,
          tvSerialNumberField);
    }
    // For example, a layout without the switch yields "Missing required view with ID:
    // com.elmeno.ncomgateway:id/sw_use_pkg_head".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
