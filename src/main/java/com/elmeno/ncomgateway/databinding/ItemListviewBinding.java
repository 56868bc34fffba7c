/*
 * Binds a list row layout whose LinearLayout root carries a name TextView and an ImageView. Both
 * inflate overloads inflate the row and pass the root to bind, which finds the two children by id
 * and throws if either is absent. The root is also exposed under its own field name, so one object
 * is reachable two ways.
 */
package com.elmeno.ncomgateway.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elmeno.ncomgateway.R;

public final class ItemListviewBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView appname;

    @NonNull
    public final ImageView itemPic;

    /**
     * Refers to the same object as rootView and getRoot; the root is used directly rather than
     * found by id.
     */
    @NonNull
    public final LinearLayout linearlayout;

    private ItemListviewBinding(@NonNull LinearLayout rootView, @NonNull TextView appname,
                                @NonNull ImageView itemPic, @NonNull LinearLayout linearlayout) {
        this.rootView = rootView;
        this.appname = appname;
        this.itemPic = itemPic;
        this.linearlayout = linearlayout;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemListviewBinding inflate(@NonNull LayoutInflater inflater) {
        // Gives a detached row whose root layout_ attributes are not applied, since there is no
        // parent to resolve them against.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemListviewBinding inflate(@NonNull LayoutInflater inflater,
                                              @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent with false lets the row take layout parameters from that container while
        // attaching stays under the control of the flag; attachToParent true requires a non-null
        // parent.
        View root = inflater.inflate(R.layout.item_listview, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemListviewBinding bind(@NonNull View rootView) {
        // Holds the id being looked up, so that after a break it names the child that was missing.
        int id;
        missingId:
        {
            id = R.id.appname;
            TextView appname = ViewBindings.findChildViewById(rootView, id);
            if (appname == null) {
                break missingId;
            }

            id = R.id.item_pic;
            ImageView itemPic = ViewBindings.findChildViewById(rootView, id);
            if (itemPic == null) {
                break missingId;
            }

            // No lookup is made for this field, so id is not changed and a wrong root type shows
            // up as ClassCastException rather than the missing-view exception.
            LinearLayout linearlayout = (LinearLayout) rootView;

            return new ItemListviewBinding((LinearLayout) rootView, appname, itemPic, linearlayout);
        }
        String missingId = rootView.getResources().getResourceName(id);
        // getResourceName turns the int id into a readable name, e.g.
        // com.elmeno.ncomgateway:id/item_pic.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
