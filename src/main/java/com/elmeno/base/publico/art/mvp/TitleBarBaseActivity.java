/*
 * Adds a shared title bar to BaseMvpActivity screens. After the layout is set, onLayoutComplete
 * looks up the bar by id, and every setter then edits its title, background, status bar and left
 * or right buttons. Background changes also choose dark or white title text and the matching
 * status bar mode from how light the color is, and the right text button reuses that title color.
 * Several setters return early when a button or the bar is missing, while others assume the bar
 * was found.
 */
package com.elmeno.base.publico.art.mvp;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.viewbinding.ViewBinding;

import com.elmeno.base.R;
import com.elmeno.base.publico.common.PublicoConfig;
import com.elmeno.base.publico.util.SnackBarUtil;
import com.velvelix.mvpart.mvp.IPresenter;
import com.taltalia.qvlib.util.QvSystemUtil;
import com.wuhenzhizao.titlebar.widget.CommonTitleBar;

public abstract class TitleBarBaseActivity<T extends ViewBinding, P extends IPresenter> extends BaseMvpActivity<T, P> {
    protected CommonTitleBar mTitleBar;

    @Override
    public void onLayoutComplete(View v) {
        super.onLayoutComplete(v);
        // mTitleBar stays null until this runs, or if the layout has no view with this id; setters
        // without their own null check need it found.
        mTitleBar = findViewById(R.id.publico_title_bar);
    }

    /**
     * 设置透明背景的TitleBar
     */
    protected void setTransparentTitleBar() {
        setTransparentTitleBar(true);
    }

    /**
     * 设置透明背景的TitleBar
     */
    protected void setTransparentTitleBar(boolean backBtnVisible) {
        // The empty title leaves any existing title text in place, since setTitleName ignores
        // empty strings.
        setTitleBar("", R.color.transparent, backBtnVisible);
    }

    protected void setTitleBar(String titleName) {
        setTitleBar(titleName, R.color.publico_title_bar_bg, true);
    }

    protected void setTitleBar(String titleName, @ColorRes int bgColor) {
        setTitleBar(titleName, bgColor, true);
    }

    protected void setTitleBar(String titleName, boolean backBtnVisible) {
        setTitleBar(titleName, R.color.publico_title_bar_bg, backBtnVisible);
    }

    /**
     * bgColor here is the caller's value, so a transparent request still selects the black back
     * icon even though setTitleBarBg paints a substitute color.
     */
    protected void setTitleBar(String titleName, @ColorRes int bgColor, boolean backBtnVisible) {
        setTitleName(titleName);
        setTitleBarBg(bgColor);
        ImageButton leftImageButton = mTitleBar.getLeftImageButton();
        if (backBtnVisible) {
            leftImageButton.setVisibility(View.VISIBLE);
            int drawableId;
            // Example: with IS_WHITE_BG set, R.color.transparent gives the black icon; any other
            // color gives the default one.
            if (PublicoConfig.IS_WHITE_BG && bgColor == R.color.transparent) {
                drawableId = R.drawable.publico_selector_btn_back_black;
            } else {
                drawableId = R.drawable.publico_selector_btn_back;
            }
            leftImageButton.setImageResource(drawableId);
            // Other actions are ignored, so only the left image button closes the screen.
            mTitleBar.setListener((v, action, extra) -> {
                // 2: 左侧图片按钮被点击
                if (action == 2) {
                    finish();
                }
            });
        } else {
            // GONE rather than INVISIBLE, so the button takes no space.
            leftImageButton.setVisibility(View.GONE);
        }
    }

    protected void setTitleBar(String titleName, @DrawableRes int leftBtnIcon, View.OnClickListener clickListener) {
        setTitleBar(titleName, R.color.publico_title_bar_bg, leftBtnIcon, clickListener);
    }

    protected void setTitleBar(String titleName, @ColorRes int bgColor, @DrawableRes int leftBtnIcon, View.OnClickListener clickListener) {
        setTitleName(titleName);
        setTitleBarBg(bgColor);
        ImageButton leftImageButton = mTitleBar.getLeftImageButton();
        // Visibility is not touched here, so a button hidden earlier stays hidden.
        leftImageButton.setImageResource(leftBtnIcon);
        leftImageButton.setOnClickListener(clickListener);
    }

    /**
     * 设置标题内容
     *
     * @param titleName 标题内容
     */
    public void setTitleName(String titleName) {
        // Empty or null titles are ignored, leaving the previous text and visibility unchanged.
        if (!TextUtils.isEmpty(titleName)) {
            TextView centerTextView = mTitleBar.getCenterTextView();
            centerTextView.setVisibility(View.VISIBLE);
            centerTextView.setText(titleName);
        }
    }

    public String getTitleName() {
        // Trimmed, so surrounding spaces in the set title are not returned.
        return mTitleBar.getCenterTextView().getText().toString().trim();
    }

    /**
     * 设置TitleBar背景
     *
     * @param bgColorId 背景色
     */
    public void setTitleBarBg(@ColorRes int bgColorId) {
        // A transparent request is painted with publico_bg_color instead, on both the bar and the
        // status bar.
        if (bgColorId == R.color.transparent) {
            bgColorId = R.color.publico_bg_color;
        }
        int bgColor = getResources().getColor(bgColorId);
        mTitleBar.setBackgroundColor(bgColor);
        mTitleBar.setStatusBarColor(bgColor);
        TextView centerTextView = mTitleBar.getCenterTextView();
        // The text color chosen here is what setTitleBarRightTv(String, listener) later copies for
        // the right text.
        if (QvSystemUtil.isLightColor(getResources().getColor(bgColorId))) {
            centerTextView.setTextColor(Color.parseColor("#333333"));
            // 浅色背景使用深色状态栏模式
            mTitleBar.setStatusBarMode(0);
        } else {
            centerTextView.setTextColor(Color.WHITE);
            // 深色背景使用浅色状态栏模式
            mTitleBar.setStatusBarMode(1);
        }
    }

    /**
     * 设置TitleBar左侧按钮(图片按钮)
     *
     * @param icon     按钮图标，请传对应id
     * @param listener 点击事件
     */
    public void setTitleBarLeftBtn(@DrawableRes int icon, View.OnClickListener listener) {
        // Returns quietly when the bar or button is missing, so it can run before
        // onLayoutComplete.
        if (mTitleBar == null) {
            return;
        }
        ImageButton leftBtn = mTitleBar.getLeftImageButton();
        if (leftBtn == null) {
            return;
        }
        leftBtn.setImageResource(icon);
        leftBtn.setOnClickListener(listener);
    }

    /**
     * 设置TitleBar右侧按钮为TextView
     *
     * @param textId   按钮文字
     * @param listener 点击事件
     */
    public void setTitleBarRightTv(String textId, View.OnClickListener listener) {
        // Copies the title's current color, so call it after the background is set if it should
        // match.
        setTitleBarRightTv(textId, mTitleBar.getCenterTextView().getCurrentTextColor(), listener);
    }

    public void setTitleBarRightTv(String text, int color, View.OnClickListener listener) {
        TextView textView = mTitleBar.getRightTextView();
        // Only the right TextView is checked; mTitleBar itself must already be found.
        if (textView == null) {
            return;
        }
        textView.setText(text);
        textView.setTextColor(color);
        textView.setOnClickListener(listener);
    }

    /**
     * 设置TitleBar右侧按钮(图片按钮)
     *
     * @param icon     按钮图标，请传对应id
     * @param listener 点击事件
     */
    public void setTitleBarRightBtn(@DrawableRes int icon, View.OnClickListener listener) {
        if (mTitleBar == null) {
            return;
        }
        ImageButton rightBtn = mTitleBar.getRightImageButton();
        if (rightBtn == null) {
            return;
        }
        rightBtn.setImageResource(icon);
        rightBtn.setOnClickListener(listener);
    }

    /**
     * 设置TitleBar右侧按钮图标(图片按钮)
     *
     * @param icon 按钮图标，请传对应id
     */
    public void setTitleBarRightBtnDrawable(@DrawableRes int icon) {
        if (mTitleBar == null) {
            return;
        }
        ImageButton rightBtn = mTitleBar.getRightImageButton();
        if (rightBtn == null) {
            return;
        }
        rightBtn.setImageResource(icon);
    }

    public void setRightBackBtn() {
        // The cancel button calls backToMain(), which only finishes, so no result is set.
        setRightBtn(R.drawable.publico_selector_btn_cancel, view -> backToMain());
    }

    public void setRightBtn(int iconId, View.OnClickListener onClickListener) {
        // Unlike setTitleBarRightBtn, there is no check on mTitleBar, so this needs
        // onLayoutComplete to have run.
        ImageButton rightImageButton = mTitleBar.getRightImageButton();
        if (rightImageButton == null) {
            return;
        }
        rightImageButton.setImageResource(iconId);
        rightImageButton.setOnClickListener(onClickListener);
    }

    /**
     * 设置TitleBar左侧按钮是否显示
     *
     * @param visible 是否显示
     */
    public void setLeftImageButtonVisible(boolean visible) {
        // Needs mTitleBar; only the button is null-checked.
        ImageButton leftImageButton = mTitleBar.getLeftImageButton();
        if (leftImageButton == null) {
            return;
        }
        leftImageButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * 设置TitleBar右侧按钮是否显示
     *
     * @param visible 是否显示
     */
    public void setRightImageButtonVisible(boolean visible) {
        ImageButton rightImageButton = mTitleBar.getRightImageButton();
        if (rightImageButton == null) {
            return;
        }
        rightImageButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * 获取TitleBar
     *
     * @return CommonTitleBar
     */
    public CommonTitleBar getTitleBar() {
        return mTitleBar;
    }

    public void showSnackBar(int message) {
        // The snackbar is anchored on the title bar view rather than a content view.
        SnackBarUtil.Show(mTitleBar, getString(message));
    }

    public void showSnackBar(String message) {
        SnackBarUtil.Show(mTitleBar, message);
    }
}
