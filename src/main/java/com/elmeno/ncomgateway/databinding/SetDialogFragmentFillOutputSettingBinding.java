/*
 * Inflates the set_dialog_fragment_fill_output_setting layout, or wraps a view already inflated
 * from it, and exposes its RelativeLayout root and thirteen named children as typed final fields.
 * Both inflate overloads end in bind. bind is the only caller of the private constructor, so every
 * instance holds children that were all found under one root. bind resolves the children in a
 * fixed order and throws a NullPointerException naming the first absent ID, so a caller never
 * receives a partly filled binding. The fields refer to the same view objects the layout shows, so
 * reads and writes through them act on the live views.
 */
package com.elmeno.ncomgateway.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elmeno.ncomgateway.R;

public final class SetDialogFragmentFillOutputSettingBinding implements ViewBinding {
  /**
   * Kept private and handed out through getRoot, which satisfies the ViewBinding contract while
   * returning the concrete RelativeLayout type.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout autoFillAsciiArea;

  /**
   * The seven CheckBox fields from here through cbWithBroadcast are independent references.
   * Nothing in this class links their checked states to each other or to the LinearLayout areas.
   */
  @NonNull
  public final CheckBox cbAscii131;

  @NonNull
  public final CheckBox cbAscii32126;

  @NonNull
  public final CheckBox cbAutoNewline;

  @NonNull
  public final CheckBox cbEnterKeyupEnable;

  @NonNull
  public final CheckBox cbOutputRecoverable;

  @NonNull
  public final CheckBox cbSendEditorAction;

  @NonNull
  public final CheckBox cbWithBroadcast;

  @NonNull
  public final LinearLayout emulateIntervalArea;

  @NonNull
  public final EditText etEmulateKeyInterval;

  @NonNull
  public final LinearLayout llEditorAction;

  @NonNull
  public final RadioGroup rgContainer;

  @NonNull
  public final Spinner spinnerEditorActions;

  /**
   * Only bind calls this, and only after every lookup has succeeded, so none of the arguments is
   * null when it runs.
   */
  private SetDialogFragmentFillOutputSettingBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout autoFillAsciiArea, @NonNull CheckBox cbAscii131,
      @NonNull CheckBox cbAscii32126, @NonNull CheckBox cbAutoNewline,
      @NonNull CheckBox cbEnterKeyupEnable, @NonNull CheckBox cbOutputRecoverable,
      @NonNull CheckBox cbSendEditorAction, @NonNull CheckBox cbWithBroadcast,
      @NonNull LinearLayout emulateIntervalArea, @NonNull EditText etEmulateKeyInterval,
      @NonNull LinearLayout llEditorAction, @NonNull RadioGroup rgContainer,
      @NonNull Spinner spinnerEditorActions) {
    this.rootView = rootView;
    this.autoFillAsciiArea = autoFillAsciiArea;
    this.cbAscii131 = cbAscii131;
    this.cbAscii32126 = cbAscii32126;
    this.cbAutoNewline = cbAutoNewline;
    this.cbEnterKeyupEnable = cbEnterKeyupEnable;
    this.cbOutputRecoverable = cbOutputRecoverable;
    this.cbSendEditorAction = cbSendEditorAction;
    this.cbWithBroadcast = cbWithBroadcast;
    this.emulateIntervalArea = emulateIntervalArea;
    this.etEmulateKeyInterval = etEmulateKeyInterval;
    this.llEditorAction = llEditorAction;
    this.rgContainer = rgContainer;
    this.spinnerEditorActions = spinnerEditorActions;
  }

  /**
   * Returns the same root object on each call; that root is the view to add to a window or parent.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Passes no parent, so the root gets no layout parameters from a container and the caller must
   * add it somewhere itself.
   */
  @NonNull
  public static SetDialogFragmentFillOutputSettingBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SetDialogFragmentFillOutputSettingBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates detached. Passing parent only lets the inflater build matching layout
    // parameters for the root. Inflating with attach set to true would return the parent instead
    // of the new RelativeLayout, which bind could not use.
    View root = inflater.inflate(R.layout.set_dialog_fragment_fill_output_setting, parent, false);
    // attachToParent true requires a non-null parent; with a null parent, addView is called on
    // null and throws before bind runs.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any view inflated from this layout. rootView must be a RelativeLayout, but the cast
   * is only reached after all thirteen children were found.
   */
  @NonNull
  public static SetDialogFragmentFillOutputSettingBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one breaks out and is reported by ID.
    int id;
    // The lookup order decides which ID is reported when several children are absent. For example,
    // if both cb_ascii_1_31 and cb_auto_newline are missing, the break at cb_ascii_1_31 fires
    // first and cb_auto_newline is never checked.
    missingId: {
      id = R.id.auto_fill_ascii_area;
      LinearLayout autoFillAsciiArea = ViewBindings.findChildViewById(rootView, id);
      if (autoFillAsciiArea == null) {
        break missingId;
      }

      id = R.id.cb_ascii_1_31;
      CheckBox cbAscii131 = ViewBindings.findChildViewById(rootView, id);
      if (cbAscii131 == null) {
        break missingId;
      }

      id = R.id.cb_ascii_32_126;
      CheckBox cbAscii32126 = ViewBindings.findChildViewById(rootView, id);
      if (cbAscii32126 == null) {
        break missingId;
      }

      id = R.id.cb_auto_newline;
      CheckBox cbAutoNewline = ViewBindings.findChildViewById(rootView, id);
      if (cbAutoNewline == null) {
        break missingId;
      }

      id = R.id.cb_enter_keyup_enable;
      CheckBox cbEnterKeyupEnable = ViewBindings.findChildViewById(rootView, id);
      if (cbEnterKeyupEnable == null) {
        break missingId;
      }

      id = R.id.cb_output_recoverable;
      CheckBox cbOutputRecoverable = ViewBindings.findChildViewById(rootView, id);
      if (cbOutputRecoverable == null) {
        break missingId;
      }

      id = R.id.cb_send_editor_action;
      CheckBox cbSendEditorAction = ViewBindings.findChildViewById(rootView, id);
      if (cbSendEditorAction == null) {
        break missingId;
      }

      id = R.id.cb_with_broadcast;
      CheckBox cbWithBroadcast = ViewBindings.findChildViewById(rootView, id);
      if (cbWithBroadcast == null) {
        break missingId;
      }

      id = R.id.emulate_interval_area;
      LinearLayout emulateIntervalArea = ViewBindings.findChildViewById(rootView, id);
      if (emulateIntervalArea == null) {
        break missingId;
      }

      id = R.id.et_emulate_key_interval;
      EditText etEmulateKeyInterval = ViewBindings.findChildViewById(rootView, id);
      if (etEmulateKeyInterval == null) {
        break missingId;
      }

      id = R.id.ll_editor_action;
      LinearLayout llEditorAction = ViewBindings.findChildViewById(rootView, id);
      if (llEditorAction == null) {
        break missingId;
      }

      id = R.id.rg_container;
      RadioGroup rgContainer = ViewBindings.findChildViewById(rootView, id);
      if (rgContainer == null) {
        break missingId;
      }

      id = R.id.spinner_editor_actions;
      Spinner spinnerEditorActions = ViewBindings.findChildViewById(rootView, id);
      if (spinnerEditorActions == null) {
        break missingId;
      }

      // Reached only when all thirteen lookups returned non-null. A root of another type fails
      // here with ClassCastException rather than the missing-view error.
      return new SetDialogFragmentFillOutputSettingBinding((RelativeLayout) rootView,
          autoFillAsciiArea, cbAscii131, cbAscii32126, cbAutoNewline, cbEnterKeyupEnable,
          cbOutputRecoverable, cbSendEditorAction, cbWithBroadcast, emulateIntervalArea,
          etEmulateKeyInterval, llEditorAction, rgContainer, spinnerEditorActions);
    }
    // id still holds the failed lookup. For example, "com.elmeno.ncomgateway:id/cb_auto_newline"
    // when only that checkbox is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
