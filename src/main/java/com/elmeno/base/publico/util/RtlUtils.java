package com.elmeno.base.publico.util;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;

import java.util.Locale;

public class RtlUtils {
    /**
     * In a right-to-left locale (e.g. Arabic) the field is laid out and aligned from the right.
     */
    public static void dealWithEdit(EditText editText) {
        if (TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL) {
            editText.setTextDirection(View.TEXT_DIRECTION_RTL);
            editText.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        }
    }
}
