/*
 * A labelled single-line input row: the inflated layout holds an EditText, a hint/info TextView,
 * optional start and end icons and two alternative divider lines. The constructors call init,
 * which inflates and looks up the children first and then applies XML attributes through the same
 * public setters that callers use at runtime. Icons, password mode, divider choice and hint
 * visibility can each be changed later. Text moves out through getInputText, getEtInput or the
 * OnInputChangeListener callback.
 */
package com.elmeno.base.publico.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.elmeno.base.R;

/**
 * Holds references to the inflated children. They are assigned only in initView, so every setter
 * depends on the constructor having run init first.
 */
public class MyCheckEditView extends ConstraintLayout {
    protected EditText etInput;
    private TextView tvHint;
    private ImageView ivIconStart;
    private ImageView ivIconEnd;
    private View vCutLine;
    private View vCutLineSecond;

    /**
     * Each call adds another TextWatcher and never removes earlier ones, so calling this twice
     * makes both listeners fire on every edit.
     */
    public void setOnInputChangeListener(final OnInputChangeListener onInputChangeListener) {
        etInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Fires from onTextChanged, so the listener gets the full new text after each
                // change, not just the changed range.
                String s = charSequence.toString();
                onInputChangeListener.onChange(s);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    public interface OnInputChangeListener {
        void onChange(String s);
    }

    public MyCheckEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public MyCheckEditView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void initView(Context context) {
        // attachToRoot is true, so the layout's views become children of this ConstraintLayout and
        // the findViewById calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.custom_check_edit, this, true);

        etInput = findViewById(R.id.et_input);
        tvHint = findViewById(R.id.tv_hint);
        ivIconStart = findViewById(R.id.iv_icon_start);
        ivIconEnd = findViewById(R.id.iv_icon_end);
        vCutLine = findViewById(R.id.v_cut_line);
        vCutLineSecond = findViewById(R.id.v_cut_line_second);

        // Forces single-line mode here, so an XML layout or later inputType change does not bring
        // multi-line input back.
        etInput.setSingleLine(true);
        etInput.setMaxLines(1);
    }

    private void init(Context context, AttributeSet attrs) {
        initView(context);

        // With no attributes the views keep the inflated layout's defaults: no icon, hint or
        // colour is applied.
        if (attrs == null) {
            return;
        }
        // Each attribute goes through the matching setter, so a missing startIcon or endIcon
        // yields null and hides that icon.
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.MyCheckEditView);

        Drawable startIcon = typedArray.getDrawable(R.styleable.MyCheckEditView_startIcon);
        setStartIcon(startIcon);
        Drawable endIcon = typedArray.getDrawable(R.styleable.MyCheckEditView_endIcon);
        setEndIcon(endIcon);
        etInput.setHint(typedArray.getString(R.styleable.MyCheckEditView_hint));
        // Password mode and hint visibility both default to false when the attribute is absent.
        setPasswordMode(typedArray.getBoolean(R.styleable.MyCheckEditView_isPassword, false));
        setHintVisibility(typedArray.getBoolean(R.styleable.MyCheckEditView_isShowHint, false));
        // When the colour attributes are missing, the text and hint colours fall back to the
        // module's publico colour resources.
        etInput.setTextColor(typedArray.getColor(R.styleable.MyCheckEditView_textColor, getContext().getResources().getColor(R.color.publico_text_color)));
        etInput.setHintTextColor(typedArray.getColor(R.styleable.MyCheckEditView_textColorHint, getContext().getResources().getColor(R.color.publico_text_color_hint)));
        setSecondBackground(typedArray.getBoolean(R.styleable.MyCheckEditView_isSecondBackground, false));

        // Recycling the TypedArray is required, and it must come after the last attribute read.
        typedArray.recycle();
    }

    public void setHint(int hintResId) {
        etInput.setHint(hintResId);
    }

    public void setStartIcon(int iconResId) {
        setStartIcon(getResources().getDrawable(iconResId));
    }

    /**
     * A null drawable hides the icon with GONE, so it takes no layout space. A non-null one shows
     * it again.
     */
    public void setStartIcon(Drawable icon) {
        if (icon == null) {
            ivIconStart.setVisibility(GONE);
        } else {
            ivIconStart.setVisibility(VISIBLE);
            ivIconStart.setImageDrawable(icon);
        }
    }

    public void setEndIcon(int iconResId) {
        setEndIcon(getResources().getDrawable(iconResId));
    }

    public void setEndIcon(Drawable icon) {
        if (icon == null) {
            ivIconEnd.setVisibility(GONE);
        } else {
            ivIconEnd.setVisibility(VISIBLE);
            ivIconEnd.setImageDrawable(icon);
        }
    }

    public void setStartClickListener(OnClickListener l) {
        ivIconStart.setOnClickListener(l);
    }


    public void setEndClickListener(OnClickListener l) {
        ivIconEnd.setOnClickListener(l);
    }

    /**
     * setInputType replaces the whole type, so switching back from password gives plain
     * TYPE_CLASS_TEXT and any other flags are dropped.
     */
    public void setPasswordMode(boolean isPassword) {
        if (isPassword) {
            etInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        } else {
            etInput.setInputType(InputType.TYPE_CLASS_TEXT);
        }

        // Moves the cursor to the end of the existing text after the input type changes.
        etInput.setSelection(etInput.getText().length());
    }

    public void setHintVisibility(boolean isShowHint) {
        tvHint.setVisibility(isShowHint ? VISIBLE : GONE);
    }

    /**
     * Exactly one of the two divider views is visible at any time. true shows the second one,
     * false shows the first.
     */
    public void setSecondBackground(boolean isSecondBackground) {
        vCutLine.setVisibility(isSecondBackground ? GONE : VISIBLE);
        vCutLineSecond.setVisibility(isSecondBackground ? VISIBLE : GONE);
    }

    /**
     * A null message clears the info text instead of passing null to the TextView.
     */
    public void showInfo(String info) {
        tvHint.setText(info == null ? "" : info);
    }

    public void showInfo(int hintResId) {
        tvHint.setText(hintResId);
    }

    /**
     * Places the cursor after the new text. For "abc" the selection becomes 3.
     */
    public void setEditText(String s) {
        etInput.setText(s);
        etInput.setSelection(etInput.getText().length());
    }

    /**
     * Never returns null. If the EditText has no Editable, the result is "".
     */
    public String getInputText() {
        Editable editable = etInput.getText();
        if (editable != null) {
            return editable.toString();
        }
        return "";
    }

    public EditText getEtInput() {
        return etInput;
    }

    /**
     * Rebuilds the current hint as a span covering its full length. The true flag makes size a dp
     * value, so 14 renders the hint at 14dp without changing the typed text's size.
     */
    public void setEtHintTextSize(int size) {
        SpannableString spannableString = new SpannableString(etInput.getHint());
        AbsoluteSizeSpan span = new AbsoluteSizeSpan(size, true);
        spannableString.setSpan(span, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        etInput.setHint(new SpannedString(spannableString));
    }
}
