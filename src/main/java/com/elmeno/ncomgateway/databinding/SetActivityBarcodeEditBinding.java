/*
 * Binds the barcode script edit screen: a RelativeLayout root with a button bar, four Buttons, a
 * CheckBox, a script EditText and a TextView. The two inflate overloads inflate the screen and
 * hand its root to bind. bind resolves all eight children by id in a fixed order and creates the
 * binding only when every one is present, so each public field is non-null. The first child that
 * cannot be found ends the lookups and is named in a thrown NullPointerException.
 */
package com.elmeno.ncomgateway.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elmeno.ncomgateway.R;

public final class SetActivityBarcodeEditBinding implements ViewBinding {
    /**
     * Returned by getRoot; its RelativeLayout type is enforced by the cast in bind.
     */
    @NonNull
    private final RelativeLayout rootView;

    /**
     * A LinearLayout looked up by id; it is separate from the root and from the Button fields,
     * which are bound on their own.
     */
    @NonNull
    public final LinearLayout btnBar;

    @NonNull
    public final Button btnCancel;

    @NonNull
    public final Button btnClear;

    @NonNull
    public final Button btnConfirm;

    @NonNull
    public final Button btnLoadscript;

    /**
     * The only CheckBox; it is looked up sixth, after the bar and the four buttons.
     */
    @NonNull
    public final CheckBox cbIsExec;

    @NonNull
    public final EditText etScript;

    @NonNull
    public final TextView textView1;

    private SetActivityBarcodeEditBinding(@NonNull RelativeLayout rootView,
                                          @NonNull LinearLayout btnBar, @NonNull Button btnCancel,
                                          @NonNull Button btnClear, @NonNull Button btnConfirm,
                                          @NonNull Button btnLoadscript, @NonNull CheckBox cbIsExec,
                                          @NonNull EditText etScript, @NonNull TextView textView1) {
        this.rootView = rootView;
        this.btnBar = btnBar;
        this.btnCancel = btnCancel;
        this.btnClear = btnClear;
        this.btnConfirm = btnConfirm;
        this.btnLoadscript = btnLoadscript;
        this.cbIsExec = cbIsExec;
        this.etScript = etScript;
        this.textView1 = textView1;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static SetActivityBarcodeEditBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent is given, so the screen is returned detached and its root layout_ attributes
        // are not applied.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SetActivityBarcodeEditBinding inflate(@NonNull LayoutInflater inflater,
                                                        @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater never attaches here; the flag controls the addView below, so parent must be
        // non-null when it is true.
        View root = inflater.inflate(R.layout.set_activity_barcode_edit, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SetActivityBarcodeEditBinding bind(@NonNull View rootView) {
        // Set before each lookup so that after a break it holds the id of the first child that was
        // missing.
        int id;
        missingId:
        {
            // Eight lookups run in this order: bar, cancel, clear, confirm, loadscript, checkbox,
            // script, textView1. If the first five are found but cb_isExec is not, the break
            // leaves id at R.id.cb_isExec and et_script and textView1 are never looked up.
            id = R.id.btn_bar;
            LinearLayout btnBar = ViewBindings.findChildViewById(rootView, id);
            if (btnBar == null) {
                break missingId;
            }

            id = R.id.btn_cancel;
            Button btnCancel = ViewBindings.findChildViewById(rootView, id);
            if (btnCancel == null) {
                break missingId;
            }

            id = R.id.btn_clear;
            Button btnClear = ViewBindings.findChildViewById(rootView, id);
            if (btnClear == null) {
                break missingId;
            }

            id = R.id.btn_confirm;
            Button btnConfirm = ViewBindings.findChildViewById(rootView, id);
            if (btnConfirm == null) {
                break missingId;
            }

            id = R.id.btn_loadscript;
            Button btnLoadscript = ViewBindings.findChildViewById(rootView, id);
            if (btnLoadscript == null) {
                break missingId;
            }

            id = R.id.cb_isExec;
            CheckBox cbIsExec = ViewBindings.findChildViewById(rootView, id);
            if (cbIsExec == null) {
                break missingId;
            }

            // Seventh lookup; reaching it means the bar, the four buttons and the checkbox are all
            // present.
            id = R.id.et_script;
            EditText etScript = ViewBindings.findChildViewById(rootView, id);
            if (etScript == null) {
                break missingId;
            }

            id = R.id.textView1;
            TextView textView1 = ViewBindings.findChildViewById(rootView, id);
            if (textView1 == null) {
                break missingId;
            }

            // All eight children are non-null here; a root that is not a RelativeLayout still
            // throws ClassCastException at this cast.
            return new SetActivityBarcodeEditBinding((RelativeLayout) rootView, btnBar, btnCancel, btnClear,
                    btnConfirm, btnLoadscript, cbIsExec, etScript, textView1);
        }
        String missingId = rootView.getResources().getResourceName(id);
        // The message names the resource in full, e.g. com.elmeno.ncomgateway:id/et_script, so the
        // missing id can be found in the layout directly.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
