/*
 * A configurable dialog whose setters only store labels, listeners, edit-field options and padding
 * in fields. Nothing reaches the views until onCreate runs on first show: initView finds the
 * children and applies any custom padding, initData shows or hides each element based on the
 * stored values, and initEvent wires the click and check listeners. Configuration must therefore
 * be done before show(). The nested Builder offers ready-made OK/Cancel and OK-only dialogs.
 */
package com.elmeno.base.publico.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elmeno.base.R;
import com.elmeno.base.publico.common.InputCheckHelper;
import com.elmeno.base.publico.util.RtlUtils;
import com.taltalia.qvlib.util.QvTextUtil;

public class MyDialog2 extends Dialog {
    private Button positiveButton, negativeButton;
    private TextView titleView, messageView;
    private ImageView editShowImageView;
    private FrameLayout editFreameLayout;
    private LinearLayout llRoot;
    private CheckBox checkBox;
    private String positiveStr, negativeStr, titleStr, message, editText, etMessage, cbText;
    private onPositiveClickListener onPositiveClickListener;
    private onNegativeClickListener onNegativeClickListener;
    private onMessageClickListener onMessageClickListener;
    private OnCheckChangeListener onCheckChangeListener;
    private ProhibitCopyEditText editTextView;
    private Context context;
    private QvTextUtil.ClickBlock clickBlockList[];
    private QvTextUtil.ClickBlock clickBlockList2[];
    /**
     * Edit-field switches that initData reads once. isPwdShowIconSelect tracks whether a password
     * field is currently shown in plain text.
     */
    private boolean isShowOrHideEdit = false, isEditNum = false, isEditPwd = false, isPwdShowIconSelect = false;
    /**
     * -1 means no limit, because initData applies a limit only when the value is greater than 0.
     */
    private int etInputMaxLength = -1, etInputMaxBytes = -1, paddingTop, paddingBottom, paddingLeft, paddingRight;
    private boolean isEditTrim = false,isCustomPadding = false;
    private String etInputFilterRegex = "";
    private boolean isChecked = false;

    public MyDialog2(Context context) {
        super(context, R.style.MyDialog);
        this.context = context;
    }

    public MyDialog2(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    protected MyDialog2(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
    }

    /**
     * Static factories only. Each returns an already configured MyDialog2 that the caller still
     * has to show, except ShowCommonDialog, which shows it.
     */
    public static class Builder {

        public static MyDialog2 GenerateCommonDialog(final Context context, int msg_id, onPositiveClickListener listener) {
            String msg = context.getString(msg_id);
            return GenerateCommonDialog(context, msg, listener);
        }

        /**
         * OK dismisses first and then calls the listener, so the listener runs with the dialog
         * already closing. Cancel only dismisses.
         */
        public static MyDialog2 GenerateCommonDialog(final Context context, String msg, final onPositiveClickListener listener) {
            final MyDialog2 dlg = new MyDialog2(context);
            dlg.setMessage(msg);
            dlg.setPositiveClickListener(R.string.publico_ok, () -> {
                dlg.dismiss();
                listener.onClick();
            });
            dlg.setNegativeClickListener(R.string.publico_cancel, dlg::dismiss);
            return dlg;
        }

        public static void ShowCommonDialog(Context context, int msg_id, onPositiveClickListener listener) {
            GenerateCommonDialog(context, msg_id, listener).show();
        }

        /**
         * Only an OK button is set. negativeStr stays null, so initData hides the cancel button.
         */
        public static MyDialog2 GenerateInfoDialog(final Context context, final int msg_id) {
            final MyDialog2 dlg = new MyDialog2(context);
            dlg.setMessage(msg_id);
            dlg.setPositiveClickListener(R.string.publico_ok, dlg::dismiss);
            return dlg;
        }

        /**
         * Both buttons dismiss before calling their listener.
         */
        public static MyDialog2 GenerateCommonDialog(final Context context, final int msg_id, final onPositiveClickListener positiveListener, final onNegativeClickListener negativeListener) {
            final MyDialog2 dlg = new MyDialog2(context);
            dlg.setMessage(msg_id);
            dlg.setPositiveClickListener(R.string.publico_ok, () -> {
                dlg.dismiss();
                positiveListener.onClick();
            });
            dlg.setNegativeClickListener(R.string.publico_cancel, () -> {
                dlg.dismiss();
                negativeListener.onClick();
            });
            return dlg;
        }
    }

    /**
     * Runs on first show, after the caller's setters, so the stored fields are final by then.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_dialog);

        final Window window = getWindow();
        if (window != null) {
            // Stretches the dialog to full width and sizes its height to the content.
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        // The order is required: initData and initEvent both use the views that initView looks up.
        initView();
        initData();
        initEvent();
    }

    /**
     * A null label keeps the earlier label but still replaces the listener. The int overload below
     * always replaces both.
     */
    public void setNegativeClickListener(String negativeStr, onNegativeClickListener onNegativeClickListener) {
        if (negativeStr != null)
            this.negativeStr = negativeStr;
        this.onNegativeClickListener = onNegativeClickListener;
    }

    public void setNegativeClickListener(int negativeStr, onNegativeClickListener onNegativeClickListener) {
        this.negativeStr = context.getString(negativeStr);
        this.onNegativeClickListener = onNegativeClickListener;
    }

    public void setPositiveClickListener(String positiveStr, onPositiveClickListener onPositiveClickListener) {
        if (positiveStr != null)
            this.positiveStr = positiveStr;
        this.onPositiveClickListener = onPositiveClickListener;
    }

    public void setPositiveClickListener(int positiveStr, onPositiveClickListener onPositiveClickListener) {
        this.positiveStr = context.getString(positiveStr);
        this.onPositiveClickListener = onPositiveClickListener;
    }

    /**
     * Setting the message through this method also makes the message view clickable via the stored
     * listener.
     */
    public void setMessageClickListener(int messageStr, onMessageClickListener onMessageClickListener) {
        this.message = context.getString(messageStr);
        this.onMessageClickListener = onMessageClickListener;
    }

    public void setMessageClickListener(String messageStr, onMessageClickListener onMessageClickListener) {
        if (messageStr != null)
            this.message = messageStr;
        this.onMessageClickListener = onMessageClickListener;
    }

    public void setCheckBoxText(int cbTextId) {
        this.cbText = context.getString(cbTextId);
    }

    /**
     * Setting a non-empty label is what makes the checkbox visible in initData.
     */
    public void setCheckChangeListener(int cbTextId, OnCheckChangeListener onCheckChangeListener) {
        this.cbText = context.getString(cbTextId);
        this.onCheckChangeListener = onCheckChangeListener;
    }

    public void setCheckChangeListener(String checkBoxText, OnCheckChangeListener onCheckChangeListener) {
        if (checkBoxText != null)
            this.cbText = checkBoxText;
        this.onCheckChangeListener = onCheckChangeListener;
    }

    public void setTitle(String title) {
        this.titleStr = title;
    }

    @Override
    public void setTitle(int titleId) {
        this.titleStr = context.getString(titleId);
    }

    public void setMessage(String MessageString) {
        this.message = MessageString;
    }

    public void setMessage(int messageId) {
        this.message = context.getString(messageId);
    }

    /**
     * The hint text also controls whether the edit field exists. With no hint, initData hides the
     * field and its frame.
     */
    public void setEditHintText(String editText) {
        this.editText = editText;
    }

    public void setEditHintText(int EdittextId) {
        this.editText = context.getString(EdittextId);
    }

    public void setEtInputMaxLength(int etInputMaxLength) {
        this.etInputMaxLength = etInputMaxLength;
    }

    public void setEtInputMaxBytes(int etInputMaxBytes) {
        this.etInputMaxBytes = etInputMaxBytes;
    }

    public void setEtInputFilterRegex(String etInputFilterRegex) {
        this.etInputFilterRegex = etInputFilterRegex;
    }

    /**
     * Valid only after the dialog has been shown, since editTextView is assigned in initView. With
     * setEditTrim(true), "  ab " returns "ab".
     */
    public String getEditText() {
        return isEditTrim ? editTextView.getText().toString().trim() : editTextView.getText().toString();
    }

    public void setShowOrHideEdit(boolean isShowOrHideEdit) {
        this.isShowOrHideEdit = isShowOrHideEdit;
    }

    public void setEditNum(boolean isEditNum) {
        this.isEditNum = isEditNum;
    }

    public void setEditPwd(boolean isEditPwd) {
        this.isEditPwd = isEditPwd;
    }

    public boolean isChecked() {
        return this.isChecked;
    }

    /**
     * When both click-block sets are supplied, this first set wins in initData.
     */
    public void setMessageClickBlock(QvTextUtil.ClickBlock... clickBlocks) {
        this.clickBlockList = clickBlocks;
    }

    public void setMessageClickBlock2(QvTextUtil.ClickBlock... clickBlocks) {
        this.clickBlockList2 = clickBlocks;
    }

    //onClick && onCheck

    private void initEvent() {
        // Listeners are read at click time, so a listener set after show is still called. Buttons
        // do not dismiss the dialog by themselves.
        positiveButton.setOnClickListener(v -> {
            if (onPositiveClickListener != null)
                onPositiveClickListener.onClick();
        });

        negativeButton.setOnClickListener(v -> {
            if (onNegativeClickListener != null)
                onNegativeClickListener.onClick();
        });

        messageView.setOnClickListener(v -> {
            if (onMessageClickListener != null)
                onMessageClickListener.onClick();
        });

        // Unchecked before the listener is attached, so this reset does not trigger
        // onCheckChangeListener, and isChecked keeps its initial false.
        checkBox.setChecked(false);

        checkBox.setOnCheckedChangeListener((compoundButton, b) -> {
            isChecked = b;
            if (onCheckChangeListener != null) {
                onCheckChangeListener.onCheckChange(b);
            }
        });
    }

    //init data
    private void initData() {
        // Every element whose text was never set is hidden, so an unconfigured dialog shows only
        // what was given to it.
        if (titleStr != null)
            titleView.setText(titleStr);
        else
            titleView.setVisibility(View.GONE);

        if (message != null) {
            messageView.setText(message);
            // The message text is set first and then replaced by the clickable-span version when
            // click blocks exist.
            if (clickBlockList != null) {
                QvTextUtil.setClickText(messageView, message, clickBlockList);
            } else if (clickBlockList2 != null) {
                QvTextUtil.setClickText2(messageView, message, clickBlockList2);
            }
        } else
            messageView.setVisibility(View.GONE);

        if (positiveStr != null)
            positiveButton.setText(positiveStr);
        else
            positiveButton.setVisibility(View.GONE);

        if (negativeStr != null)
            negativeButton.setText(negativeStr);
        else
            negativeButton.setVisibility(View.GONE);

        // The edit field is kept only when a hint was given. RtlUtils adjusts it for right-to-left
        // text.
        if (editText != null) {
            //判断阿拉伯
            editTextView.setHint(editText);
            RtlUtils.dealWithEdit(editTextView);

            final Window window = getWindow();
            if (window != null) {
                // Clears FLAG_ALT_FOCUSABLE_IM so the soft keyboard can serve the edit field in
                // this dialog window.
                window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            }

            // 输入校验
            if (etInputMaxBytes > 0) {
                // The byte limit takes precedence. With maxBytes 30 and maxLength 10, only the
                // InputCheckHelper byte/regex filter is installed and the length filter is
                // skipped.
                InputCheckHelper.setEditTextInputFilter(editTextView, etInputFilterRegex, etInputMaxBytes);
            } else if (etInputMaxLength > 0) {
                editTextView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(etInputMaxLength)});

                if (window != null) {
                    window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                }
            }
        } else {
            editTextView.setVisibility(View.GONE);
            editFreameLayout.setVisibility(View.GONE);
        }
        // The preset text is applied whenever it is non-empty, and the cursor goes to its end.
        if (!TextUtils.isEmpty(etMessage)) {
            editTextView.setText(etMessage);
            editTextView.setSelection(editTextView.getText().toString().length());
        }

        // Both flags replace the whole input type. Password is applied second, so it wins if both
        // are set.
        if (isEditNum) {
            editTextView.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        if (isEditPwd) {
            editTextView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }

        // With the toggle enabled the field starts masked. Otherwise the eye icon is hidden and
        // the input type alone decides how the text looks.
        if (isShowOrHideEdit) {
            editShowImageView.setOnClickListener(v -> showOrHidePwd());
            editTextView.setTransformationMethod(PasswordTransformationMethod.getInstance());
        } else {
            editShowImageView.setVisibility(View.GONE);
        }

        // The checkbox appears only when it has a non-empty label.
        if (TextUtils.isEmpty(cbText)) {
            checkBox.setVisibility(View.GONE);
        } else {
            checkBox.setVisibility(View.VISIBLE);
            checkBox.setText(cbText);
        }
    }

    //init view
    private void initView() {
        Log.d("TAG41", "initView start");
        positiveButton = findViewById(R.id.yes);
        negativeButton = findViewById(R.id.no);
        titleView = findViewById(R.id.title);
        messageView = findViewById(R.id.message);
        editTextView = findViewById(R.id.my_dialog_edit);
        editShowImageView = findViewById(R.id.my_dialog_show_edit);
        editFreameLayout = findViewById(R.id.my_dialog_edit_frame);
        checkBox = findViewById(R.id.my_dialog_checkbox);
        // Padding is applied only if setDialogPadding was called before the first show. The root
        // view is looked up only in that case.
        if (isCustomPadding) {
            llRoot = findViewById(R.id.root);
            llRoot.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        }
    }

    /**
     * Sets the byte limit and regex together, which activates the byte filter branch in initData.
     */
    public void setEtInputLimit(int maxByte, String regex) {
        etInputMaxBytes = maxByte;
        etInputFilterRegex = regex;
    }

    public void setEditTrim(boolean trim) {
        isEditTrim = trim;
    }

    /**
     * Toggles between masked and plain display and swaps the eye icon to match.
     * isPwdShowIconSelect true means the text is currently visible.
     */
    private void showOrHidePwd() {
        if (isPwdShowIconSelect) {
            isPwdShowIconSelect = false;
            editTextView.setTransformationMethod(PasswordTransformationMethod.getInstance());
            editShowImageView.setImageResource(R.drawable.pubilco_btn_show_password_big);
        } else {
            isPwdShowIconSelect = true;
            editTextView.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            editShowImageView.setImageResource(R.drawable.pubilco_btn_show_password_big_selected);
        }

        // Puts the cursor back at the end after the display mode changes.
        editTextView.setSelection(editTextView.getText().length());
    }

    //interface
    public interface onPositiveClickListener {
        void onClick();
    }

    public interface onNegativeClickListener {
        void onClick();
    }

    public interface onMessageClickListener {
        void onClick();
    }

    public interface OnCheckChangeListener {
        void onCheckChange(boolean isCheck);
    }

    /**
     * Prefills the edit field. It only takes effect if set before the first show.
     */
    public void setEtMessage(String etMessage) {
        this.etMessage = etMessage;
    }

    /**
     * Stores padding for initView. The values are passed to setPadding unchanged, so they are in
     * pixels.
     */
    public void setDialogPadding(int left, int top, int right, int bottom) {
        isCustomPadding = true;
        paddingLeft = left;
        paddingTop = top;
        paddingRight = right;
        paddingBottom = bottom;
    }
}
