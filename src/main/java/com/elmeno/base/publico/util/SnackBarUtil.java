/*
 * Builds Material snackbars colored with the app's snackBarBackground and snackBarText resources,
 * resolved through the App singleton's resources. The two short Show overloads forward to the
 * five-argument Show with LENGTH_SHORT or LENGTH_LONG.
 */
package com.elmeno.base.publico.util;

import android.view.View;

import androidx.annotation.ColorRes;

import com.google.android.material.snackbar.Snackbar;
import com.elmeno.base.R;
import com.elmeno.common.base.App;

public class SnackBarUtil {

    public static void Show(View view, String text){
        Show(view, text, R.color.snackBarBackground, R.color.snackBarText, Snackbar.LENGTH_SHORT);
    }

    public static void ShowL(View view, String text){
        Show(view, text, R.color.snackBarBackground, R.color.snackBarText, Snackbar.LENGTH_LONG);
    }

    public static void Show(View view, String text, @ColorRes int backColor, @ColorRes int textColor, int show_time){
        Snackbar snackbar = Snackbar.make(view, text, show_time);
        snackbar.getView().setBackgroundColor(App.getInstance().getResources().getColor(backColor));
        // The snackBarText color goes to the action button through setActionTextColor, and the
        // message text is not recolored here.
        snackbar.setActionTextColor(App.getInstance().getResources().getColor(textColor));
        snackbar.show();
    }

    public static Snackbar getNewInstance(View view, String text, int show_time){
        // Styled the same way as Show but returned unshown, so the caller can add an action and
        // must call show() itself.
        Snackbar snackbar = Snackbar.make(view, text, show_time);
        snackbar.getView().setBackgroundColor(App.getInstance().getResources().getColor(R.color.snackBarBackground));
        snackbar.setActionTextColor(App.getInstance().getResources().getColor(R.color.snackBarText));
        return snackbar;
    }

}
