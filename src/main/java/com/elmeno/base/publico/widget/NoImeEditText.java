/*
 * An EditText that never shows the soft keyboard. The constructor turns off on-focus keyboard
 * display and adds the no-suggestions flag, onFocusChanged hides any keyboard still bound to this
 * view, and touch events are dropped entirely.
 */
package com.elmeno.base.publico.widget;

import android.content.Context;
import android.graphics.Rect;
import android.os.IBinder;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.AppCompatEditText;

public class NoImeEditText extends AppCompatEditText {

    public NoImeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Adds the flag to the input type set from XML instead of replacing it.
        setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | getInputType());
        setShowSoftInputOnFocus(false);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        InputMethodManager inputMethod = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden only when the input method is currently serving this view,
        // through the application window token.
        if (inputMethod != null && inputMethod.isActive(this)) {
            IBinder applicationWindowToken = getApplicationWindowToken();
            inputMethod.hideSoftInputFromWindow(applicationWindowToken, 0);
        }
    }

    /**
     * Returning false without calling super skips all of EditText's touch handling, so taps
     * neither place the cursor nor start text selection.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //返回false，不触发长按事件
        return false;
    }
}
