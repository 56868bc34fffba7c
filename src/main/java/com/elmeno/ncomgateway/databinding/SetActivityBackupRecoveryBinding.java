/*
 * Binds the backup and recovery screen, a ConstraintLayout root with two MaterialButtons, a
 * Guideline and a ProgressBar. Each inflate overload inflates the layout and passes the root to
 * bind. bind finds the four children by id in a fixed order and returns a binding only when all
 * are present. If one is absent, the remaining lookups are skipped and a NullPointerException
 * naming that id is thrown.
 */
package com.elmeno.ncomgateway.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.elmeno.ncomgateway.R;

public final class SetActivityBackupRecoveryBinding implements ViewBinding {
    /**
     * Exposed through getRoot; the cast in bind requires it to be a ConstraintLayout.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final MaterialButton btnBackup;

    @NonNull
    public final MaterialButton btnRecovery;

    /**
     * Bound like the other children, so a layout without this Guideline fails bind even though the
     * field is only a positioning aid inside the ConstraintLayout.
     */
    @NonNull
    public final Guideline guideline;

    @NonNull
    public final ProgressBar progressBar;

    private SetActivityBackupRecoveryBinding(@NonNull ConstraintLayout rootView,
                                             @NonNull MaterialButton btnBackup,
                                             @NonNull MaterialButton btnRecovery,
                                             @NonNull Guideline guideline,
                                             @NonNull ProgressBar progressBar) {
        this.rootView = rootView;
        this.btnBackup = btnBackup;
        this.btnRecovery = btnRecovery;
        this.guideline = guideline;
        this.progressBar = progressBar;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static SetActivityBackupRecoveryBinding inflate(@NonNull LayoutInflater inflater) {
        // Passes no parent, so the result is detached and the root's layout_ attributes are not
        // applied.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SetActivityBackupRecoveryBinding inflate(@NonNull LayoutInflater inflater,
                                                           @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater is told not to attach; the parent only supplies layout parameters, and
        // attaching happens below when the flag is true, which requires a non-null parent.
        View root = inflater.inflate(R.layout.set_activity_backup_recovery, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SetActivityBackupRecoveryBinding bind(@NonNull View rootView) {
        // Set before each lookup so a break leaves the id of the view that was not found.
        int id;
        missingId:
        {
            // Order is backup, recovery, guideline, progress bar; if both buttons are found but
            // the guideline is not, the break leaves id at R.id.guideline and progressBar is never
            // looked up.
            id = R.id.btnBackup;
            MaterialButton btnBackup = ViewBindings.findChildViewById(rootView, id);
            if (btnBackup == null) {
                break missingId;
            }

            id = R.id.btnRecovery;
            MaterialButton btnRecovery = ViewBindings.findChildViewById(rootView, id);
            if (btnRecovery == null) {
                break missingId;
            }

            id = R.id.guideline;
            Guideline guideline = ViewBindings.findChildViewById(rootView, id);
            if (guideline == null) {
                break missingId;
            }

            id = R.id.progressBar;
            ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
            if (progressBar == null) {
                break missingId;
            }

            // The four children are non-null here; a root that is not a ConstraintLayout still
            // fails this cast with ClassCastException.
            return new SetActivityBackupRecoveryBinding((ConstraintLayout) rootView, btnBackup,
                    btnRecovery, guideline, progressBar);
        }
        String missingId = rootView.getResources().getResourceName(id);
        // Failures are reported as NullPointerException with the readable id name, e.g.
        // com.elmeno.ncomgateway:id/progressBar.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
