/*
 * Gives typed access to the views of the set_dialog_fragment_broadcast_output_setting layout. Both
 * inflate overloads build the view tree and hand it to bind. bind looks up twenty-four child views
 * by id (nineteen EditTexts, four LinearLayouts and one MaterialSpinner), and the private
 * constructor stores them in final fields alongside the RelativeLayout root. Callers can either
 * inflate a fresh tree or call bind on one that already exists, and both paths end in bind. A
 * binding is only ever returned with every public field pointing at a found view, because bind
 * throws NullPointerException rather than build one with a gap.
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

/**
 * Implements ViewBinding so that code holding only the interface can still reach the root through
 * getRoot.
 */
public final class SetDialogFragmentBroadcastOutputSettingBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot; it is the same view that was passed to bind, cast to
   * RelativeLayout.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Each public view field below is final and is set once in the constructor from a lookup in
   * bind, so it keeps pointing into the tree under rootView for as long as the binding is held.
   */
  @NonNull
  public final EditText etAction;

  @NonNull
  public final EditText etBarcodetypeExtra;

  @NonNull
  public final EditText etBarcodetypeNameExtra;

  @NonNull
  public final EditText etExExtraBarcodeType;

  @NonNull
  public final EditText etExExtraBarcodeTypeName;

  @NonNull
  public final EditText etExtraAddress;

  @NonNull
  public final EditText etExtraDeviceName;

  @NonNull
  public final EditText etExtraResult;

  @NonNull
  public final EditText etExtraSerialNumber;

  @NonNull
  public final EditText etOcrAction;

  @NonNull
  public final EditText etOcrExtraAllConfidence;

  @NonNull
  public final EditText etOcrExtraConfidence;

  @NonNull
  public final EditText etOcrExtraCoordinate;

  @NonNull
  public final EditText etOcrExtraImage;

  @NonNull
  public final EditText etOcrExtraOriginalData;

  @NonNull
  public final EditText etOcrExtraResult;

  @NonNull
  public final EditText etResult2Extra;

  @NonNull
  public final EditText etScannerAction;

  @NonNull
  public final EditText etScannerExtraResult;

  /**
   * The four LinearLayout fields are bound the same way as the EditTexts; bind checks only that
   * each id is present and of the declared type, not what the layout places inside them.
   */
  @NonNull
  public final LinearLayout llBarcodeName;

  @NonNull
  public final LinearLayout llExscannerParams;

  @NonNull
  public final LinearLayout llOcrParams;

  @NonNull
  public final LinearLayout llScannerParams;

  /**
   * Typed as MaterialSpinner from the library imported above, so the view under
   * spinner_broadcast_output_type must be that class or a subclass, or bind fails with
   * ClassCastException.
   */
  @NonNull
  public final MaterialSpinner spinnerBroadcastOutputType;

  /**
   * Private, so bind is the only way to create a binding; it takes the views in the same order
   * bind finds them and does no checking of its own.
   */
  private SetDialogFragmentBroadcastOutputSettingBinding(@NonNull RelativeLayout rootView,
      @NonNull EditText etAction, @NonNull EditText etBarcodetypeExtra,
      @NonNull EditText etBarcodetypeNameExtra, @NonNull EditText etExExtraBarcodeType,
      @NonNull EditText etExExtraBarcodeTypeName, @NonNull EditText etExtraAddress,
      @NonNull EditText etExtraDeviceName, @NonNull EditText etExtraResult,
      @NonNull EditText etExtraSerialNumber, @NonNull EditText etOcrAction,
      @NonNull EditText etOcrExtraAllConfidence, @NonNull EditText etOcrExtraConfidence,
      @NonNull EditText etOcrExtraCoordinate, @NonNull EditText etOcrExtraImage,
      @NonNull EditText etOcrExtraOriginalData, @NonNull EditText etOcrExtraResult,
      @NonNull EditText etResult2Extra, @NonNull EditText etScannerAction,
      @NonNull EditText etScannerExtraResult, @NonNull LinearLayout llBarcodeName,
      @NonNull LinearLayout llExscannerParams, @NonNull LinearLayout llOcrParams,
      @NonNull LinearLayout llScannerParams, @NonNull MaterialSpinner spinnerBroadcastOutputType) {
    this.rootView = rootView;
    this.etAction = etAction;
    this.etBarcodetypeExtra = etBarcodetypeExtra;
    this.etBarcodetypeNameExtra = etBarcodetypeNameExtra;
    this.etExExtraBarcodeType = etExExtraBarcodeType;
    this.etExExtraBarcodeTypeName = etExExtraBarcodeTypeName;
    this.etExtraAddress = etExtraAddress;
    this.etExtraDeviceName = etExtraDeviceName;
    this.etExtraResult = etExtraResult;
    this.etExtraSerialNumber = etExtraSerialNumber;
    this.etOcrAction = etOcrAction;
    this.etOcrExtraAllConfidence = etOcrExtraAllConfidence;
    this.etOcrExtraConfidence = etOcrExtraConfidence;
    this.etOcrExtraCoordinate = etOcrExtraCoordinate;
    this.etOcrExtraImage = etOcrExtraImage;
    this.etOcrExtraOriginalData = etOcrExtraOriginalData;
    this.etOcrExtraResult = etOcrExtraResult;
    this.etResult2Extra = etResult2Extra;
    this.etScannerAction = etScannerAction;
    this.etScannerExtraResult = etScannerExtraResult;
    this.llBarcodeName = llBarcodeName;
    this.llExscannerParams = llExscannerParams;
    this.llOcrParams = llOcrParams;
    this.llScannerParams = llScannerParams;
    this.spinnerBroadcastOutputType = spinnerBroadcastOutputType;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout params from a container and is left
   * unattached for the caller to place.
   */
  @NonNull
  public static SetDialogFragmentBroadcastOutputSettingBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SetDialogFragmentBroadcastOutputSettingBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false here, even when attachToParent is true, lets the inflater use parent only to
    // build the root's layout params and makes it return the inflated root rather than parent;
    // attaching is done by addView below.
    View root = inflater.inflate(R.layout.set_dialog_fragment_broadcast_output_setting, parent, false);
    // A true attachToParent needs a non-null parent, since addView is called on it directly; a
    // null parent here throws NullPointerException before bind runs.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any tree already inflated from this layout without inflating it again; inflate also
   * routes through here.
   */
  @NonNull
  public static SetDialogFragmentBroadcastOutputSettingBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // The labeled block lets each failed lookup jump straight to the error path with break, while
    // a full pass returns from inside the block, so the code after the block runs only on failure.
    missingId: {
      id = R.id.et_action;
      // findChildViewById returns null when the id is absent; its generic result is checked
      // against EditText on this assignment, so a view of another class under this id throws
      // ClassCastException instead of reaching the null check.
      EditText etAction = ViewBindings.findChildViewById(rootView, id);
      if (etAction == null) {
        break missingId;
      }

      // Lookups run in field order and stop at the first gap: if et_action is found but
      // et_barcodetype_extra is not, id is left at R.id.et_barcodetype_extra and no later view is
      // searched.
      id = R.id.et_barcodetype_extra;
      EditText etBarcodetypeExtra = ViewBindings.findChildViewById(rootView, id);
      if (etBarcodetypeExtra == null) {
        break missingId;
      }

      id = R.id.et_barcodetype_name_extra;
      EditText etBarcodetypeNameExtra = ViewBindings.findChildViewById(rootView, id);
      if (etBarcodetypeNameExtra == null) {
        break missingId;
      }

      id = R.id.et_ex_extra_barcode_type;
      EditText etExExtraBarcodeType = ViewBindings.findChildViewById(rootView, id);
      if (etExExtraBarcodeType == null) {
        break missingId;
      }

      id = R.id.et_ex_extra_barcode_type_name;
      EditText etExExtraBarcodeTypeName = ViewBindings.findChildViewById(rootView, id);
      if (etExExtraBarcodeTypeName == null) {
        break missingId;
      }

      id = R.id.et_extra_address;
      EditText etExtraAddress = ViewBindings.findChildViewById(rootView, id);
      if (etExtraAddress == null) {
        break missingId;
      }

      id = R.id.et_extra_device_name;
      EditText etExtraDeviceName = ViewBindings.findChildViewById(rootView, id);
      if (etExtraDeviceName == null) {
        break missingId;
      }

      id = R.id.et_extra_result;
      EditText etExtraResult = ViewBindings.findChildViewById(rootView, id);
      if (etExtraResult == null) {
        break missingId;
      }

      id = R.id.et_extra_serial_number;
      EditText etExtraSerialNumber = ViewBindings.findChildViewById(rootView, id);
      if (etExtraSerialNumber == null) {
        break missingId;
      }

      id = R.id.et_ocr_action;
      EditText etOcrAction = ViewBindings.findChildViewById(rootView, id);
      if (etOcrAction == null) {
        break missingId;
      }

      id = R.id.et_ocr_extra_all_confidence;
      EditText etOcrExtraAllConfidence = ViewBindings.findChildViewById(rootView, id);
      if (etOcrExtraAllConfidence == null) {
        break missingId;
      }

      id = R.id.et_ocr_extra_confidence;
      EditText etOcrExtraConfidence = ViewBindings.findChildViewById(rootView, id);
      if (etOcrExtraConfidence == null) {
        break missingId;
      }

      id = R.id.et_ocr_extra_coordinate;
      EditText etOcrExtraCoordinate = ViewBindings.findChildViewById(rootView, id);
      if (etOcrExtraCoordinate == null) {
        break missingId;
      }

      id = R.id.et_ocr_extra_image;
      EditText etOcrExtraImage = ViewBindings.findChildViewById(rootView, id);
      if (etOcrExtraImage == null) {
        break missingId;
      }

      id = R.id.et_ocr_extra_original_data;
      EditText etOcrExtraOriginalData = ViewBindings.findChildViewById(rootView, id);
      if (etOcrExtraOriginalData == null) {
        break missingId;
      }

      id = R.id.et_ocr_extra_result;
      EditText etOcrExtraResult = ViewBindings.findChildViewById(rootView, id);
      if (etOcrExtraResult == null) {
        break missingId;
      }

      id = R.id.et_result2_extra;
      EditText etResult2Extra = ViewBindings.findChildViewById(rootView, id);
      if (etResult2Extra == null) {
        break missingId;
      }

      id = R.id.et_scanner_action;
      EditText etScannerAction = ViewBindings.findChildViewById(rootView, id);
      if (etScannerAction == null) {
        break missingId;
      }

      id = R.id.et_scanner_extra_result;
      EditText etScannerExtraResult = ViewBindings.findChildViewById(rootView, id);
      if (etScannerExtraResult == null) {
        break missingId;
      }

      id = R.id.ll_barcode_name;
      LinearLayout llBarcodeName = ViewBindings.findChildViewById(rootView, id);
      if (llBarcodeName == null) {
        break missingId;
      }

      id = R.id.ll_exscanner_params;
      LinearLayout llExscannerParams = ViewBindings.findChildViewById(rootView, id);
      if (llExscannerParams == null) {
        break missingId;
      }

      id = R.id.ll_ocr_params;
      LinearLayout llOcrParams = ViewBindings.findChildViewById(rootView, id);
      if (llOcrParams == null) {
        break missingId;
      }

      id = R.id.ll_scanner_params;
      LinearLayout llScannerParams = ViewBindings.findChildViewById(rootView, id);
      if (llScannerParams == null) {
        break missingId;
      }

      // This is the last lookup, so getting past it means all twenty-four ids resolved to views of
      // the declared types.
      id = R.id.spinner_broadcast_output_type;
      MaterialSpinner spinnerBroadcastOutputType = ViewBindings.findChildViewById(rootView, id);
      if (spinnerBroadcastOutputType == null) {
        break missingId;
      }

      // The cast assumes the tree's root is a RelativeLayout; a tree with any other root class
      // passed to bind throws ClassCastException here, after all the child lookups have already
      // succeeded.
      return new SetDialogFragmentBroadcastOutputSettingBinding((RelativeLayout) rootView, etAction,
          etBarcodetypeExtra, etBarcodetypeNameExtra, etExExtraBarcodeType,
          etExExtraBarcodeTypeName, etExtraAddress, etExtraDeviceName, etExtraResult,
          etExtraSerialNumber, etOcrAction, etOcrExtraAllConfidence, etOcrExtraConfidence,
          etOcrExtraCoordinate, etOcrExtraImage, etOcrExtraOriginalData, etOcrExtraResult,
          etResult2Extra, etScannerAction, etScannerExtraResult, llBarcodeName, llExscannerParams,
          llOcrParams, llScannerParams, spinnerBroadcastOutputType);
    }
    // id still holds the value set just before the failed lookup, so the message names that view's
    // resource, e.g. com.elmeno.ncomgateway:id/et_ocr_action when that view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    // NullPointerException is unchecked, so callers need no catch clause, and both inflate
    // overloads pass it on unchanged; with attachToParent true, the root has already been added to
    // parent when this is thrown.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
