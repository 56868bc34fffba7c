/*
 * Binds the set_dialog_fragment_emulate_key_output_setting layout to ten typed views held with its
 * RelativeLayout root: five CheckBoxes, two LinearLayouts, an EditText, a RadioGroup and a
 * Spinner. inflate produces the view tree and hands it to bind. bind finds each view by id in the
 * same order as the fields and passes them to the private constructor. If any id is absent, bind
 * stops at that one and throws NullPointerException with its resource name, so it never returns a
 * binding with a null field.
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

public final class SetDialogFragmentEmulateKeyOutputSettingBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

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

  /**
   * Bound as the RadioGroup itself; its buttons get no fields here, so code that needs them
   * reaches them through this group or by their own ids.
   */
  @NonNull
  public final RadioGroup rgContainer;

  /**
   * A platform android.widget.Spinner, unlike the MaterialSpinner in the broadcast output binding,
   * so the id must resolve to that class or a subclass.
   */
  @NonNull
  public final Spinner spinnerEditorActions;

  /**
   * Private, so bind is the only caller; it stores the views without checks because bind has
   * already rejected nulls.
   */
  private SetDialogFragmentEmulateKeyOutputSettingBinding(@NonNull RelativeLayout rootView,
      @NonNull CheckBox cbAutoNewline, @NonNull CheckBox cbEnterKeyupEnable,
      @NonNull CheckBox cbOutputRecoverable, @NonNull CheckBox cbSendEditorAction,
      @NonNull CheckBox cbWithBroadcast, @NonNull LinearLayout emulateIntervalArea,
      @NonNull EditText etEmulateKeyInterval, @NonNull LinearLayout llEditorAction,
      @NonNull RadioGroup rgContainer, @NonNull Spinner spinnerEditorActions) {
    this.rootView = rootView;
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

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SetDialogFragmentEmulateKeyOutputSettingBinding inflate(
      @NonNull LayoutInflater inflater) {
    // With a null parent, the root gets no layout params from a container and stays unattached
    // until the caller places it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SetDialogFragmentEmulateKeyOutputSettingBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.set_dialog_fragment_emulate_key_output_setting, parent, false);
    if (attachToParent) {
      // Calling addView only after a non-attaching inflate keeps root as the value passed to bind;
      // had the inflater attached the view itself, it would have returned parent instead of the
      // layout's own root.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SetDialogFragmentEmulateKeyOutputSettingBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.cb_auto_newline;
      // The generic lookup result is cast to CheckBox on assignment, so a view of another class
      // under this id throws ClassCastException rather than being reported as missing.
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

      // Example of the stop-at-first rule: with all five CheckBoxes and emulate_interval_area
      // found but et_emulate_key_interval absent, id ends as R.id.et_emulate_key_interval and the
      // last three lookups are skipped.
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

      // This line is reached only when all ten lookups returned views; the root cast throws
      // ClassCastException if bind is given a tree whose root is not a RelativeLayout.
      return new SetDialogFragmentEmulateKeyOutputSettingBinding((RelativeLayout) rootView,
          cbAutoNewline, cbEnterKeyupEnable, cbOutputRecoverable, cbSendEditorAction,
          cbWithBroadcast, emulateIntervalArea, etEmulateKeyInterval, llEditorAction, rgContainer,
          spinnerEditorActions);
    }
    // id holds the failed lookup's value, giving a name such as
    // com.elmeno.ncomgateway:id/rg_container in the message.
    String missingId = rootView.getResources().getResourceName(id);
    // This is thrown from bind, and so also from both inflate overloads; when attachToParent was
    // true, the root has already been added to parent at that point.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
