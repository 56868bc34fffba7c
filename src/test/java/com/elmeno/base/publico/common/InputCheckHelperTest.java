package com.elmeno.base.publico.common;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.taltalia.qvlib.base.QvBaseApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = QvBaseApp.class)
public class InputCheckHelperTest {

    @Test
    public void pwdProtectFieldKeepsSixVisibleAsciiChars() {
        EditText et = new EditText(RuntimeEnvironment.getApplication());
        InputCheckHelper.setNewPwdProtectInputFilter(et);
        et.setText("1<2>3é4 5678");
        assertEquals("1234 5", et.getText().toString());
        et.setText("€¥£¢₱a9");
        assertEquals("€¥£¢₱a", et.getText().toString());
    }

    @Test
    public void editTextFilterDropsMatchesThenLimitsBytes() {
        EditText et = new EditText(RuntimeEnvironment.getApplication());
        // MyDialog2's edit field: the regex removes single characters, the limit counts bytes.
        InputCheckHelper.setEditTextInputFilter(et, "[<>\\s]", 6);
        et.setText("a <b>cd中文");
        assertEquals("abcd", et.getText().toString());
        et.setText("ab中");
        assertEquals("ab中", et.getText().toString());
        // One byte left: only what fits is kept, then nothing more goes in.
        et.append("xy");
        assertEquals("ab中x", et.getText().toString());
        et.append("y");
        assertEquals("ab中x", et.getText().toString());

        // The keyboard swaps the composing "x" for "xyz" with one byte left: "x" takes its own
        // place, so "y" still fits.
        InputCheckHelper.setEditTextInputFilter(et, "[<>\\s]", 7);
        et.getText().replace(3, 4, "xyz");
        assertEquals("ab中xy", et.getText().toString());
    }
}
