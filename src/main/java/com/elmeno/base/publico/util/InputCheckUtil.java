/*
 * Validates registration usernames, nicknames and passwords against fixed regular expressions, and
 * installs input filters on an EditText. One filter setter keeps only printable ASCII (minus the
 * angle brackets) plus five currency signs, under a length cap. The other rejects whole insertions
 * that would break a character or byte budget, are a newline, or contain listed punctuation. The
 * validators are independent; each filter setter replaces whatever filters the field already had.
 */
package com.elmeno.base.publico.util;

import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InputCheckUtil {
    /**
     * 检验用户输入的username
     * 由4-20位字母、数字、下划线组成，不能全为数字
     * @param username
     * @return
     */
    public static boolean checkRegisterUserName(String username){
        // The lookahead fails when the whole string is digits, while the class with {4,20} fixes
        // alphabet and length: "12345" fails, "abc" is too short, "user1" passes.
        String regex = "^(?![0-9]*$)[a-zA-Z0-9_]{4,20}$";
        Pattern pattern = Pattern.compile(regex);
        Matcher m = pattern.matcher(username);
        return m.matches();
    }

    /**
     * 检验用户输入的昵称
     * 由4-20位字母、数字、下划线组成，不能全为数字
     * @param nickname
     * @return
     */
    public static boolean checkRegisterNickName(String nickname){
        // Same pattern as the username check, so nicknames obey identical limits.
        String regex = "^(?![0-9]*$)[a-zA-Z0-9_]{4,20}$";
        Pattern pattern = Pattern.compile(regex);
        Matcher m = pattern.matcher(nickname);
        return m.matches();
    }

    /**
     * 检验用户输入的password
     * 6-16位，不能全为数字，也不能全为字母
     * @param password
     * @return
     */
    public static boolean checkPassword(String password){
        // The two lookaheads reject all-digit and all-letter strings; the dot accepts any
        // character except line terminators, 6 to 16 of them, so "abcdef" fails while "abc123" and
        // "abc!@#" pass.
        String regex = "^(?![0-9]*$)(?![a-zA-Z]*$).{6,16}$";
        Pattern pattern = Pattern.compile(regex);
        Matcher m = pattern.matcher(password);
        return m.matches();
    }

    // 默认给输入框添加 字母、数字和英文符号的filter，以及32的maxlength
    public static final int DEFAULT_INPUT_NUM_LIMIT = 32;

    /**
     * 为输入框添加输入过滤和输入长度过滤
     *
     * @param editText
     */
    public static void setEditTextInputFilter(EditText editText) {
        // Delegates with the 32-character default limit.
        setEditTextInputFilter(editText, DEFAULT_INPUT_NUM_LIMIT);
    }

    /**
     * 为输入框添加输入过滤和输入长度过滤，可指定输入长度
     *
     * @param editText
     * @param maxLenth
     */
    public static void setEditTextInputFilter(EditText editText, int maxLenth) {
        // A null field is silently ignored.
        if (editText == null) {
            return;
        }
        // Filters run in array order, so LengthFilter only sees what the character filter kept and
        // trims that to the room left under maxLenth.
        editText.setFilters(new InputFilter[]{new InputFilter() {

            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                                       int dstart, int dend) {

                if (source == null) {
                    return null;
                }

                StringBuilder sb = new StringBuilder();
                // 构建一个能且只能输入 字母 数字 和英文符号 的filter
                for (int i = 0; i < source.length(); i++) {
                    char c = source.charAt(i);

                    // Keeps codes 32–59 and 63–126, which is printable ASCII without '<' (60) and
                    // '>' (62), plus five listed currency signs; any other character, such as CJK
                    // text or emoji, is dropped one by one while the rest of the insertion stays.
                    if ((c >= 32 && c <= 59) || c == 61 || (c >= 63 && c <= 126)
                            || '\u00a2' == c || '\u00a3' == c || '\u00a5' == c || '\u20ac' == c
                            || '\u20b1' == c) {
                        sb.append(c);
                    }
                }


                // Returning the builder replaces the inserted text even when nothing was removed;
                // an empty builder blocks the insertion entirely.
                return sb;
            }
        }, new InputFilter.LengthFilter(maxLenth)});
    }

    /**
     * 设置edittext的字数和字节数的限制
     */
    public static void setEditTextInputFilter(EditText editText, final int maxLength, final int maxBytes) {
        if (editText == null) {
            return;
        }
        // This single filter replaces all others, so neither the ASCII whitelist nor a
        // LengthFilter from the other overload stays active.
        editText.setFilters(new InputFilter[]{(source, start, end, dest, dstart, dend) -> {
            if (source == null) {
                return null;
            }
            // Projected size is destination minus the replaced range plus the source, in chars and
            // in default-charset bytes (UTF-8 on Android, 3 bytes per CJK char). With maxBytes 10
            // and "abc" present, inserting two CJK chars gives 9 and passes, a third gives 12 and
            // is rejected whole.
            if (dest.length() - (dend - dstart) + source.length() > maxLength
                    || dest.toString().getBytes().length - dest.subSequence(dstart, dend).toString().getBytes().length
                    + source.toString().getBytes().length > maxBytes) {
                return "";
            }
            //回车不能输入
            if (source.toString().contentEquals("\n")) {
                return "";
            }
            //特殊字符过滤
            Matcher emojiMatcher = Pattern.compile(
                    "[`~!@#$%^&*()+=|{}':;\\\\\"',\\[\\].<>/?~！@#￥%……&*（）+|{}【】‘；：”“’。，\\\\、？]")
                    .matcher(source.toString());
            // A single listed ASCII or full-width punctuation character anywhere in the source
            // rejects the whole insertion, so such a paste is dropped entirely.
            if (emojiMatcher.find()) {
                return "";
            }


            // Null accepts the source unchanged.
            return null;
        }});
    }
}
