/*
 * Binds the popup layout for extra operations, which holds a title TextView, a RecyclerView list
 * and a cancel TextView under a LinearLayout root. Each inflate overload inflates the layout and
 * hands the root to bind. bind resolves the three children in a fixed order and builds the object
 * only when all three exist. Callers of bind with their own view must pass a LinearLayout root
 * containing those ids.
 */
package com.elmeno.ncomgateway.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elmeno.ncomgateway.R;

public final class DmPopupwindowMoreOperationBinding implements ViewBinding {
    /**
     * Returned by getRoot; the cast in bind fixes its type as LinearLayout.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView deviceTvTitle;

    @NonNull
    public final RecyclerView dmRvList;

    @NonNull
    public final TextView tvCancel;

    private DmPopupwindowMoreOperationBinding(@NonNull LinearLayout rootView,
                                              @NonNull TextView deviceTvTitle, @NonNull RecyclerView dmRvList,
                                              @NonNull TextView tvCancel) {
        this.rootView = rootView;
        this.deviceTvTitle = deviceTvTitle;
        this.dmRvList = dmRvList;
        this.tvCancel = tvCancel;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DmPopupwindowMoreOperationBinding inflate(@NonNull LayoutInflater inflater) {
        // The result is unattached and its root layout_ attributes are not applied, because no
        // parent is given.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DmPopupwindowMoreOperationBinding inflate(@NonNull LayoutInflater inflater,
                                                            @Nullable ViewGroup parent, boolean attachToParent) {
        // Attachment is left to the addView call below rather than to the inflater, so parent must
        // not be null when attachToParent is true.
        View root = inflater.inflate(R.layout.dm_popupwindow_more_operation, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DmPopupwindowMoreOperationBinding bind(@NonNull View rootView) {
        // id tracks the lookup in progress, so a break leaves the id of the missing view in it for
        // the error message.
        int id;
        missingId:
        {
            // Lookups run title, list, cancel; if the title is found but dm_rv_list is not, the
            // break leaves id at R.id.dm_rv_list and tv_cancel is never looked up.
            id = R.id.device_tv_title;
            TextView deviceTvTitle = ViewBindings.findChildViewById(rootView, id);
            if (deviceTvTitle == null) {
                break missingId;
            }

            id = R.id.dm_rv_list;
            RecyclerView dmRvList = ViewBindings.findChildViewById(rootView, id);
            if (dmRvList == null) {
                break missingId;
            }

            id = R.id.tv_cancel;
            TextView tvCancel = ViewBindings.findChildViewById(rootView, id);
            if (tvCancel == null) {
                break missingId;
            }

            // A view that is not a LinearLayout fails this cast with ClassCastException even when
            // all three children are present.
            return new DmPopupwindowMoreOperationBinding((LinearLayout) rootView, deviceTvTitle, dmRvList,
                    tvCancel);
        }
        String missingId = rootView.getResources().getResourceName(id);
        // A missing view surfaces as an unchecked NullPointerException carrying the full resource
        // name, e.g. com.elmeno.ncomgateway:id/tv_cancel.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
