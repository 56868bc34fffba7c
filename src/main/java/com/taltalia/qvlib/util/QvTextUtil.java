/*
 * Validates usernames, passwords, emails and digit or alphanumeric codes with regular expressions
 * built on each call, and builds TextView text in which chosen substrings get click handlers,
 * colors or underlines. The length limits are public, non-final static fields read at call time,
 * so changing them changes every later check. setClickText finds each block by its first
 * occurrence in the text, while setClickText2 fills %s placeholders with block texts and tracks
 * where each one lands. Both helpers end by enabling link movement so the spans receive touches.
 */
package com.taltalia.qvlib.util;

import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.CharacterStyle;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class QvTextUtil {

    /**
     * Not final; both ranges are read into the patterns each time a check runs.
     */
    public static int USERNAME_MIN_LENGTH = 4;
    public static int USERNAME_MAX_LENGTH = 20;


    public static int PASSWORD_MIN_LENGTH = 4;
    public static int PASSWORD_MAX_LENGTH = 16;

    /**
     * 账号是否合格
     * 规则：
     * 1、数字、字母、下划线_
     * 2、不能纯数字
     */
    public static boolean checkUsername(String username) {
        // The lookahead rejects all-digit input, so with the defaults "1234" fails and "user_1"
        // passes; length is checked by the {min,max} quantifier.
        String username_string = "^(?![0-9]*$)[a-zA-Z0-9_]{" + USERNAME_MIN_LENGTH + "," + USERNAME_MAX_LENGTH + "}$";
        Pattern pattern = Pattern.compile(username_string);
        return pattern.matcher(username).matches();
    }

    /**
     * 密码是否合格
     * 规则：
     * 1、不能为纯数字或纯字母
     * 2、长度为PASSWORD_MIN_LENGTH-PASSWORD_MAX_LENGTH
     */
    public static boolean checkPassword(String password) {
        // The two lookaheads reject all-digit and all-letter input, so "abcd" fails and "ab12"
        // passes; since "." excludes line terminators, a password with a newline fails.
        String pwd_string = "^(?![0-9]*$)(?![a-zA-Z]*$).{" + PASSWORD_MIN_LENGTH + "," + PASSWORD_MAX_LENGTH + "}$";
        Pattern pattern = Pattern.compile(pwd_string);
        return pattern.matcher(password).matches();
    }

    /**
     * Same rule as above, but with caller-given bounds instead of the shared fields.
     */
    public static boolean checkPassword(String password, int min, int max) {
        String pwd_string = "^(?![0-9]*$)(?![a-zA-Z]*$).{" + min + "," + max + "}$";
        Pattern pattern = Pattern.compile(pwd_string);
        return pattern.matcher(password).matches();
    }

    public static boolean checkEmail(String email) {
        Pattern pattern = Pattern.compile("^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$");
        return pattern.matcher(email).matches();
    }

    public static boolean checkNumber(String number) {
        // The "*" quantifier lets an empty string match, so "" returns true.
        Pattern pattern = Pattern.compile("[0-9]*");
        return pattern.matcher(number).matches();
    }
    
    public static boolean checkLetterAndNum(String verCode) {
        // Reuses the password length bounds but allows letters and digits only, with no
        // lookaheads, so all-digit codes pass.
        String verCodePattern = "([0-9a-zA-Z]){"+ PASSWORD_MIN_LENGTH + "," + PASSWORD_MAX_LENGTH + "}";
        Pattern compile = Pattern.compile(verCodePattern);
        Matcher matcher = compile.matcher(verCode);
        return matcher.matches();
    }
    
    public static boolean isSpace(String str) {
        // True for null, empty or whitespace-only strings.
        return (str == null || str.trim().length() == 0);
    }

    public static void setEditTextInputSpace(EditText editText) {
        InputFilter filter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                if (source.toString().contentEquals("\n"))
                    return "";
                Pattern p = Pattern
                        .compile("[`~!@#$%^&*()+=|{}':;\\\\\"',\\[\\].<>/?~！@#￥%……&*（）+|{}【】‘；：”“’。，\\\\、？]");
                Matcher m = p.matcher(source.toString());
                if (m.find()) {
                    return "";
                } else
                    return null;
            }
        };
        // setFilters replaces the whole filter array, so any earlier filters on this EditText,
        // such as a length limit, are removed.
        editText.setFilters(new InputFilter[] { filter });
    }

    /**
     * Each block is located with indexOf, so only the first occurrence is styled and blocks whose
     * text is absent are skipped; textColor is a color resource id where 0 means no color, and a
     * null listener means not clickable.
     */
    public static void setClickText(final TextView textView, String text, ClickBlock... clickBlock) {
        SpannableStringBuilder spanableInfo = new SpannableStringBuilder(text);
        // A transparent highlight stops the pressed link from flashing a background color.
        textView.setHighlightColor(textView.getContext().getResources().getColor(android.R.color.transparent));
        for (final ClickBlock block : clickBlock) {
            int start = text.indexOf(block.getText());
            int end = start + block.getText().length();
            if(start < 0) {
                LogUtil.i("start = " + start + " , end = " + end);
                continue;
            }
            //添加点击事件，回调接口
            if(block.getClickListener() != null) {
                setSpn(spanableInfo, start, end, new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        block.getClickListener().onClick(widget);
                    }
                    @Override
                    public void updateDrawState(TextPaint ds) {}
                });
            }
            //设置文字颜色
            if(block.getTextColor() != 0) {
                setSpn(spanableInfo, start, end,
                        new ForegroundColorSpan(textView.getContext().getResources().getColor(block.getTextColor())));
            }
            //设置文字下划线
            if(block.isHaveUnderline()) {
                setSpn(spanableInfo, start, end, new UnderlineSpan());
            }
        }
        // Without LinkMovementMethod, ClickableSpan.onClick is never called.
        textView.setMovementMethod(LinkMovementMethod.getInstance());//开始响应点击事件
        textView.setText(spanableInfo);
    }

    /**
     * Throws IllegalArgumentException when the template has no %s; if String.format fails, the
     * error is logged and the TextView is left unchanged.
     */
    public static void setClickText2(final TextView textView, String text, ClickBlock... clickBlock) {
        if(!text.contains("%s")) {
            throw new IllegalArgumentException("not contains %s");
        }
        String[] arg = new String[clickBlock.length];
        for(int i = 0; i < clickBlock.length; i++) {
            arg[i] = clickBlock[i].getText();
        }
        String formatted;
        try {
            // The cast spreads the array as varargs instead of passing it as a single argument.
            formatted = String.format(text, (Object[]) arg);
        } catch (Exception e) {
            LogUtil.printStackTrace(e);
            return;
        }
        SpannableStringBuilder spanableInfo = new SpannableStringBuilder(formatted);
        textView.setHighlightColor(textView.getContext().getResources().getColor(android.R.color.transparent));
        int clickBlockIndex = 0;
        // 逐个替换%s，以计算每个参数在格式化结果中的位置
        for(int index = 0, start = text.indexOf("%s");start >= 0 && index < clickBlock.length;index++) {
            int end = start + arg[index].length();
            System.out.println(start + "," + (end-1));
            // quoteReplacement keeps '$' and '\' in block text literal, so the template stays
            // aligned with the formatted output.
            text = text.replaceFirst("%s", Matcher.quoteReplacement(arg[index]));
            final ClickBlock block = clickBlock[clickBlockIndex++];
            //添加点击事件，回调接口
            if(block.getClickListener() != null) {
                setSpn(spanableInfo, start, end, new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        block.getClickListener().onClick(widget);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {

                    }
                });
            }
            //设置文字颜色
            if(block.getTextColor() != 0) {
                setSpn(spanableInfo, start, end,
                        new ForegroundColorSpan(textView.getContext().getResources().getColor(block.getTextColor())));
            }
            //设置文字下划线
            if(block.isHaveUnderline()) {
                setSpn(spanableInfo, start, end, new UnderlineSpan());
            }
            start = text.indexOf("%s");
        }
        textView.setMovementMethod(LinkMovementMethod.getInstance());//开始响应点击事件
        textView.setText(spanableInfo);
    }



    /**
     * With exclusive flags, text later inserted at either edge is not covered by the span.
     */
    private static void setSpn(SpannableStringBuilder spanableInfo, int start, int end, CharacterStyle what) {
        spanableInfo.setSpan(what, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Holds one styled substring: the text to find or substitute, an underline flag, a color
     * resource id and an optional click listener.
     */
    public static class ClickBlock {
        private String text;
        private boolean haveUnderline;
        private int textColor;
        private View.OnClickListener clickListener;

        public ClickBlock() {

        }

        public ClickBlock(String text, boolean haveUnderline, int textColor, View.OnClickListener clickListener) {
            this.text = text;
            this.haveUnderline = haveUnderline;
            this.textColor = textColor;
            this.clickListener = clickListener;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public boolean isHaveUnderline() {
            return haveUnderline;
        }

        public void setHaveUnderline(boolean haveUnderline) {
            this.haveUnderline = haveUnderline;
        }

        public int getTextColor() {
            return textColor;
        }

        public void setTextColor(int textColor) {
            this.textColor = textColor;
        }

        public View.OnClickListener getClickListener() {
            return clickListener;
        }

        public void setClickListener(View.OnClickListener clickListener) {
            this.clickListener = clickListener;
        }

    }
}
