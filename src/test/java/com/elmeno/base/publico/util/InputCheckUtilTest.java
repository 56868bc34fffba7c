/*
 * Probes InputCheckUtil.checkPassword: letters with digits, and letters with an underscore, pass;
 * all digits, all letters, four characters and seventeen characters fail.
 */
package com.elmeno.base.publico.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class InputCheckUtilTest {

    @Test
    public void passwordNeedsSixToSixteenCharsNotAllDigitsNorAllLetters() {
        assertTrue(InputCheckUtil.checkPassword("abc123"));
        assertTrue(InputCheckUtil.checkPassword("abcd_ef"));
        assertFalse(InputCheckUtil.checkPassword("123456"));
        assertFalse(InputCheckUtil.checkPassword("abcDEF"));
        assertFalse(InputCheckUtil.checkPassword("ab12"));
        assertFalse(InputCheckUtil.checkPassword("abc1234567890defg"));
    }
}
