/*
 * Attaches checks and character filters to text inputs. setNotEmptyCheck and setEmailCheck
 * register a change listener on a MyCheckEditView that shows or clears a message and reports pass
 * or fail through OnCheckListener. Each input-filter setter picks a character rule and a limit. It
 * hands them either to setEditTextInputFilter, which strips characters matching a regex and caps
 * the byte count with BytesFilter, or to setEditTextDefaultInputFilter, which keeps only a fixed
 * character set and caps the character count. Whenever either one builds a filter array, it
 * replaces every filter already on the EditText.
 */
package com.elmeno.base.publico.common;

import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.EditText;

import com.elmeno.base.R;
import com.elmeno.base.publico.widget.MyCheckEditView;
import com.taltalia.qvlib.util.QvRegexUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InputCheckHelper {
    /**
     * Called on every text change, with true when the current text passes and false otherwise.
     */
    public interface OnCheckListener {
        void onCheck(boolean isPass);
    }

    public static boolean checkEmailFormat(MyCheckEditView email,String content)
    {
        // Only emptiness is tested. Null or empty content shows the email prompt on the view and
        // returns false; any other text returns true.
        if (TextUtils.isEmpty(content))
        {
            email.showInfo(R.string.input_email);
            return false;
        }
        return true;
    }

    //检测是否合法的Ip/域名
    public static boolean checkIpOrDomainFormat(String content){
        // True when either the IP check or the domain-name check accepts the text; the IP check
        // runs first.
        if (QvRegexUtils.isIP(content)){
            return  true;
        }
        if (QvRegexUtils.isDomainName(content)){
            return true;
        }
        return false;
    }

    /**
     * 设置非空的检查
     * @param myCheckEditText 检测的EditText
     * @param resId 检测失败时的提示信息
     */
    public static void setNotEmptyCheck(MyCheckEditView myCheckEditText, int resId) {
        setNotEmptyCheck(myCheckEditText, myCheckEditText.getContext().getString(resId),null);
    }

    /**
     * 设置非空的检查
     * @param myCheckEditText 检测的EditText
     * @param hint 检测失败时的提示信息
     */
    public static void setNotEmptyCheck(MyCheckEditView myCheckEditText, String hint) {
        setNotEmptyCheck(myCheckEditText, hint,null);
    }

    /**
     * 设置非空的检查
     * @param myCheckEditText 检测的EditText
     * @param checkListener 检测后的回调，标记是否通过检测
     */
    public static void setNotEmptyCheck(MyCheckEditView myCheckEditText, OnCheckListener checkListener) {
        setNotEmptyCheck(myCheckEditText, myCheckEditText.getContext().getString(R.string.general_input_empty),checkListener);
    }

    /**
     * 设置非空的检查
     * @param myCheckEditText 检测的EditText
     * @param resId 检测失败时的提示信息
     * @param checkListener 检测后的回调，标记是否通过检测
     */
    public static void setNotEmptyCheck(MyCheckEditView myCheckEditText, int resId, OnCheckListener checkListener) {
        setNotEmptyCheck(myCheckEditText, myCheckEditText.getContext().getString(resId),checkListener);
    }

    /**
     * 设置非空的检查
     * @param myCheckEditText 检测的EditText
     * @param hint 检测失败时的提示信息
     * @param checkListener 检测后的回调，标记是否通过检测
     */
    public static void setNotEmptyCheck(MyCheckEditView myCheckEditText, String hint, OnCheckListener checkListener) {
        // The check runs on each input change the view reports, not at submit time, and a
        // non-empty value clears the message by showing an empty string. checkListener may be
        // null, in which case only the message changes.
        myCheckEditText.setOnInputChangeListener(contents -> {
            if (TextUtils.isEmpty(contents)) {
                myCheckEditText.showInfo(hint);
                if (checkListener != null) {
                    checkListener.onCheck(false);
                }
            } else {
                myCheckEditText.showInfo("");
                if (checkListener != null) {
                    checkListener.onCheck(true);
                }
            }
        });
    }

    /**
     * 设置有效邮箱的检查
     * @param myCheckEditText 检测的EditText
     * @param checkListener 检测后的回调，标记是否通过检测
     */
    public static void setEmailCheck(MyCheckEditView myCheckEditText, OnCheckListener checkListener) {
        // checkListener must not be null here, since every branch calls it. An empty field fails
        // without a message, so the error only appears once something is typed. Any text
        // containing '@' passes: "a@" passes and "ab" shows email_error.
        myCheckEditText.setOnInputChangeListener(s -> {
            if (TextUtils.isEmpty(s)) {
                myCheckEditText.showInfo("");
                checkListener.onCheck(false);
            } else if (!s.contains("@")) {
                myCheckEditText.showInfo(myCheckEditText.getContext().getString(R.string.email_error));
                checkListener.onCheck(false);
            } else {
                myCheckEditText.showInfo("");
                checkListener.onCheck(true);
            }
        });
    }

    public static void setAccountInputFilter(EditText editText) {
        //用户名不得包含< > 空格字符，长度最长限制60个字节
        setEditTextInputFilter(editText, "[<>\\s]", 60);
    }

    public static void setAccountInputFilter(MyCheckEditView myCheckEditText) {
        setAccountInputFilter(myCheckEditText.getEtInput());
    }

    public static void setRegisterPasswordInputFilter(EditText editText) {
        //只保留可见ASCII字符(不含< >)及部分货币符号，长度最长限制16位
        setEditTextDefaultInputFilter(editText, 16);
    }

    public static void setLoginPasswordInputFilter(EditText editText) {
        //不得包含< >，字节数限制60
        setDefaultInputFilter(editText);
    }

    public static void setNickNameInputFilter(EditText editText) {
        //昵称不得包含< >，字节数限制60
        setDefaultInputFilter(editText);
    }

    public static void setNewPwdProtectInputFilter(EditText editText) {
        //只保留可见ASCII字符(不含< >)及部分货币符号，长度最长限制6位
        setEditTextDefaultInputFilter(editText, 6);
    }

    public static void setDeviceNameInputFilter(EditText editText) {
        //设备名称不得包含< >，字节数限制60
        setDefaultInputFilter(editText);
    }

    public static void setQvDeviceAuthCodeInputFilter(EditText editText) {
        //只过滤< >，字节数限制16
        setEditTextInputFilter(editText, "[<>]", 16);
    }
    public static void setHsDeviceUsernameInputFilter(EditText editText) {
        //设备用户名不得包含< >，字节数限制60
        setDefaultInputFilter(editText);
    }

    public static void setHsDevicePasswordInputFilter(EditText editText) {
        //设备密码不得包含< >，字节数限制60
        setDefaultInputFilter(editText);
    }

    public static void setDeviceUidInputFilter(EditText editText) {
        //uid不得包含空格和< >,字节数限制为60
        setEditTextInputFilter(editText, "[<>\\s]", 60);
    }

    public static void setDebugPageInputFilter(EditText editText) {
        //不得包含< >, 没有长度限制
        setEditTextInputFilter(editText, "[<>]", -1);
    }

    public static void setDefaultInputFilter(EditText editText){
        //不得包含< >, 字节数限制60
        setEditTextInputFilter(editText,"[<>]",60);
    }

    private static void setEditTextInputSpace(EditText editText, String regex) {
        InputFilter inputFilter = (source, start, end, dest, dstart, dend) -> {
            Pattern emojiPattern = Pattern.compile(regex);
            Matcher emojiMatcher = emojiPattern.matcher(source.toString());
            if (emojiMatcher.find()) {
                return "";
            }
            return null;
        };
        editText.setFilters(new InputFilter[]{inputFilter});
    }

    public static void setEditTextInputFilter(EditText et, String regex, int max) {
        // A null EditText is ignored. An empty regex drops the character filter, and a max of zero
        // or less drops the byte filter; with neither, the EditText keeps its existing filters.
        // setFilters replaces the whole array, so a maxLength set in the layout XML no longer
        // applies.
        if (et == null) {
            return;
        }
        // Returning null accepts the inserted text unchanged. The regex is first tried on the
        // whole chunk; only when it finds a match is the chunk rebuilt one char at a time,
        // dropping each char that matches on its own. For example, "[<>\\s]" turns a pasted "a
        // b<c" into "abc". The regex must match single characters, because a match that needs
        // several chars is never removed.
        InputFilter inputFilter = (charSequence, i, i1, spanned, i2, i3) -> {
            if (charSequence == null) {
                return null;
            } else {
                Pattern pattern = Pattern.compile(regex);
                Matcher matcher = pattern.matcher(charSequence.toString());
                if (matcher.find()) {
                    StringBuilder stringBuilder = new StringBuilder();
                    for (int j = 0; j < charSequence.length(); j++) {
                        char temp = charSequence.charAt(j);
                        String stringTemp = "" + temp;
                        Matcher singleTempMatcher = pattern.matcher(stringTemp);
                        if (!singleTempMatcher.find()) {
                            stringBuilder.append(temp);
                        }
                    }
                    return stringBuilder;
                }
                return null;
            }
        };
        BytesFilter byteLengthFilter = new BytesFilter(max);
        boolean hasKeep = !TextUtils.isEmpty(regex);
        boolean hasMax = max > 0;
        InputFilter[] filters = null;
        // The character filter comes first in the array, so bytes are counted on text that has
        // already lost its disallowed characters.
        if (hasKeep && hasMax) {
            filters = new InputFilter[]{inputFilter, byteLengthFilter};
        } else if (hasKeep) {
            filters = new InputFilter[]{inputFilter};
        } else if (hasMax) {
            filters = new InputFilter[]{byteLengthFilter};
        }
        if (filters != null) {
            et.setFilters(filters);
        }
    }

    public static void setEditTextDefaultInputFilter(EditText editText, int max) {
        setEditTextDefaultInputFilter(editText, true, max);
    }

    public static void setEditTextDefaultInputFilter(EditText editText, boolean filterCharSet, int maxLength) {
        // Every insertion is rebuilt from the allowed set, even when nothing is removed. '<'
        // (0x3c) and '>' (0x3e) are the only printable ASCII chars outside the ranges, so typing
        // "a<b" gives "ab". Non-ASCII letters such as 'é' are dropped as well.
        InputFilter inputFilter = (source, start, end, dest, dstart, dend) -> {
            if (source == null) {
                return null;
            } else {
                StringBuilder stringBuilder = new StringBuilder();
                for (int j = 0; j < source.length(); j++) {
                    char temp = source.charAt(j);
                    //保留字符：空格至';'、'='、'?'至'~' 以及 ¢£¥€₱
                    if (temp >= 0x20 && temp <= 0x3b || temp == 0x3d || temp >= 0x3f && temp <= 0x7e || temp == 0xa2 || temp == 0xa3 || temp == 0xa5 || temp == 0x20AC || temp == 0x20B1) {
                        stringBuilder.append(temp);
                    }
                }
                return stringBuilder;
            }
        };

        // LengthFilter counts UTF-16 chars, unlike BytesFilter, and is installed only when
        // maxLength is positive.
        InputFilter.LengthFilter lengthFilter = new InputFilter.LengthFilter(maxLength);

        boolean hasMax = maxLength > 0;
        InputFilter[] filters = null;
        if (filterCharSet) {
            if (hasMax) {
                filters = new InputFilter[]{inputFilter, lengthFilter};
            } else {
                filters = new InputFilter[]{inputFilter};
            }
        } else {
            // With no character filter and no positive limit there is nothing to install, so the
            // EditText's filters stay as they were.
            if (!hasMax) {
                return;
            }
            filters = new InputFilter[]{lengthFilter};
        }
        editText.setFilters(filters);
    }

    /**
     * Caps the text at mMax bytes in the platform default charset, so a multi-byte char uses
     * several units of the limit; when only part of an insertion fits, the fitting prefix is kept.
     */
    public static class BytesFilter implements InputFilter {

        private final int mMax;

        public BytesFilter(int max) {
            mMax = max;
        }

        @Override
        public CharSequence filter(CharSequence source, int start,
                                   int end, Spanned dest, int dstart, int dend) {
            // keep is the room left, measured on the whole current text including any range about
            // to be replaced. cur is the byte size of the source past its first dend - dstart
            // chars, which are taken to fill the space of the replaced chars.
            int keep = mMax - (dest.toString().getBytes().length);
            int cur = 0;
            if (!TextUtils.isEmpty(source)) {
                String sourceStr = source.toString();
                int offset = dend - dstart;
                if (offset >= 0 && offset < sourceStr.length()) {
                    cur = sourceStr.substring(offset).getBytes().length;
                }
            }
            // With no room left, a replacement keeps only as many new chars as it replaces:
            // selecting two chars and typing "xyz" gives "xy". A pure insertion is rejected.
            if (keep <= 0) {
                if (dend - dstart > 0 && !TextUtils.isEmpty(source)) {
                    return source.subSequence(0, Math.min(dend - dstart, source.length()));
                }
                return "";
            } else if (keep >= cur) {
                return null; // keep original
            } else {
                int total = 0;
                int count = 0;
                // Walks the source, counting zero bytes for the leading chars that replace
                // selected text, and stops when one more char would pass keep. With max 60, 58
                // ASCII bytes in the field and "abc" inserted with no selection, keep is 2 and cur
                // is 3, so the loop stops at 'c' and returns "ab". With 59 bytes and a 3-byte CJK
                // char, count stays 0 and the char is rejected.
                for (int i = 0; i < source.length(); i++) {
                    total += i < dend - dstart ? 0 : source.subSequence(i, i + 1).toString().getBytes().length;
                    if (total > keep) {//累加的字节数超出剩余可用字节数，说明当前字符超出了范围
                        break;
                    } else {
                        count++;
                    }
                }
                if (count <= 0) {
                    return "";
                } else {
                    return source.subSequence(start, count);
                }
            }
        }

    }
}
