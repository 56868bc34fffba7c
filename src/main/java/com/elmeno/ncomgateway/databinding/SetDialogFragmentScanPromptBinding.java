/*
 * Wraps the set_dialog_fragment_scan_prompt layout, a RelativeLayout holding five CheckBox views
 * and a LinearLayout, in an object whose final fields give direct access to those views. Callers
 * either call inflate, which builds the view tree and passes its root to bind, or call bind on a
 * tree they already inflated. bind resolves every child ID in a fixed order and constructs the
 * binding only once all six are found, so each field is non-null for the binding's lifetime.
 */
package com.elmeno.ncomgateway.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elmeno.ncomgateway.R;

public final class SetDialogFragmentScanPromptBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final CheckBox cbCardSound;

  @NonNull
  public final CheckBox cbCardVibrate;

  @NonNull
  public final CheckBox cbLed;

  @NonNull
  public final CheckBox cbSound;

  @NonNull
  public final CheckBox cbVibrate;

  @NonNull
  public final LinearLayout llContainer;

  private SetDialogFragmentScanPromptBinding(@NonNull RelativeLayout rootView,
      @NonNull CheckBox cbCardSound, @NonNull CheckBox cbCardVibrate, @NonNull CheckBox cbLed,
      @NonNull CheckBox cbSound, @NonNull CheckBox cbVibrate, @NonNull LinearLayout llContainer) {
    this.rootView = rootView;
    this.cbCardSound = cbCardSound;
    this.cbCardVibrate = cbCardVibrate;
    this.cbLed = cbLed;
    this.cbSound = cbSound;
    this.cbVibrate = cbVibrate;
    this.llContainer = llContainer;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and never attaches, so the caller is responsible for placing the
   * returned root in a container.
   */
  @NonNull
  public static SetDialogFragmentScanPromptBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The layout is always inflated with attachToRoot false so LayoutInflater returns this layout's
   * own root rather than the parent, which bind needs; the parent, when given, still supplies the
   * root's layout params. Attaching is done separately through addView, so attachToParent true
   * requires a non-null parent.
   */
  @NonNull
  public static SetDialogFragmentScanPromptBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.set_dialog_fragment_scan_prompt, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Expects a root inflated from this layout; the cast to RelativeLayout throws ClassCastException
   * for a root of another type. For example, if cb_led is absent, id still holds R.id.cb_led when
   * the block exits, and the exception message names that resource.
   */
  @NonNull
  public static SetDialogFragmentScanPromptBinding bind(@NonNull View rootView) {
    // Stops at the first required child view that is missing and reports its ID.
    int id;
    missingId: {
      id = R.id.cb_card_sound;
      CheckBox cbCardSound = ViewBindings.findChildViewById(rootView, id);
      if (cbCardSound == null) {
        break missingId;
      }

      id = R.id.cb_card_vibrate;
      CheckBox cbCardVibrate = ViewBindings.findChildViewById(rootView, id);
      if (cbCardVibrate == null) {
        break missingId;
      }

      id = R.id.cb_led;
      CheckBox cbLed = ViewBindings.findChildViewById(rootView, id);
      if (cbLed == null) {
        break missingId;
      }

      id = R.id.cb_sound;
      CheckBox cbSound = ViewBindings.findChildViewById(rootView, id);
      if (cbSound == null) {
        break missingId;
      }

      id = R.id.cb_vibrate;
      CheckBox cbVibrate = ViewBindings.findChildViewById(rootView, id);
      if (cbVibrate == null) {
        break missingId;
      }

      id = R.id.ll_container;
      LinearLayout llContainer = ViewBindings.findChildViewById(rootView, id);
      if (llContainer == null) {
        break missingId;
      }

      return new SetDialogFragmentScanPromptBinding((RelativeLayout) rootView, cbCardSound,
          cbCardVibrate, cbLed, cbSound, cbVibrate, llContainer);
    }
    // Reached only through a break, so id holds the ID whose lookup just returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
