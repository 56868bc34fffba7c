/*
 * Base fragment that runs a shared title bar in each subclass layout. onLayoutComplete finds the
 * bar, and the setTitleBar overloads then set its title, background color and left button, all
 * passing into the three- or four-argument form. setTitleBarBg chooses dark or white title text
 * and a status bar mode from how light the background is, so code that reads the title color
 * should run after it. The smaller setters for the left and right buttons and the right text
 * return without effect when the bar or a child view is missing, while the setTitleBar forms need
 * the bar already found. Each onResume also applies the screen orientation from two shared flags.
 */
package com.elmeno.base.publico.art.mvp;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.elmeno.base.R;
import com.elmeno.base.publico.common.PublicoVariate;
import com.velvelix.mvpart.mvp.IPresenter;
import com.taltalia.qvlib.util.QvSystemUtil;
import com.wuhenzhizao.titlebar.widget.CommonTitleBar;

public abstract class TitleBarBaseFragment<T extends ViewBinding,P extends IPresenter> extends BaseMvpFragment<T,P>  {

    /**
     * Null until onLayoutComplete runs.
     */
    public CommonTitleBar mTitleBar;
    protected void setTitleBar(String name) {
        setTitleBar(name, R.color.publico_title_bar_bg,true);
    }

    protected void setTitleBar(String name, int colorId) {
        setTitleBar(name,colorId,true);
    }

    protected void setTitleBar(String name, boolean back) {
        setTitleBar(name, R.color.publico_title_bar_bg,back);
    }

    /**
     * Needs onLayoutComplete to have run, because mTitleBar is used here without a null check.
     * With back false the left button is only hidden; a listener set on the bar by an earlier call
     * stays in place.
     */
    protected void setTitleBar(String name, int colorId,boolean back) {
        setTitleName(name);
        setTitleBarBg(colorId);
        ImageButton imgBt = mTitleBar.getLeftImageButton();
        if (back){
            imgBt.setVisibility(View.VISIBLE);
            imgBt.setImageResource(R.drawable.publico_selector_btn_back);

            // Back goes through the activity's onBackPressed, so the host activity decides what
            // back does; the getActivity() check covers a fragment that is already detached.
            mTitleBar.setListener(new CommonTitleBar.OnTitleBarListener() {
                @Override
                public void onClicked(View v, int action, String extra) {
                    // action 2: 左侧图片按钮
                    if (action == 2 && getActivity() != null) {
                        // 统一左侧按钮功能
                        getActivity().onBackPressed();  // 默认返回功能
                    }
                }

            });
        }else {
            imgBt.setVisibility(View.GONE);
        }

    }

    protected void setTitleBar(String str, int leftResId, View.OnClickListener listener) {
        setTitleBar(str, R.color.publico_title_bar_bg, leftResId, listener);
    }

    /**
     * Unlike the back variant, this leaves the left button's visibility as it is and puts the
     * click listener on the button itself.
     */
    protected void setTitleBar(String name,int colorId, int leftResId, View.OnClickListener listener) {
        setTitleName(name);
        setTitleBarBg(colorId);
        ImageButton imgBt = mTitleBar.getLeftImageButton();
        imgBt.setImageResource(leftResId);
        imgBt.setOnClickListener(listener);
    }

    @Override
    public void onLayoutComplete(View contentView){
        super.onLayoutComplete(contentView);
        // The bar is looked up only inside this fragment's content view, so the fragment's own
        // layout must hold a view with id publico_title_bar or mTitleBar stays null.
        this.mTitleBar = contentView.findViewById(R.id.publico_title_bar);
    }

    public void setTitleName(String str){
        // A null or empty name is ignored, so the earlier title stays instead of being cleared.
        if (!TextUtils.isEmpty(str)){
            TextView mTxtTitle = mTitleBar.getCenterTextView();
            mTxtTitle.setVisibility(View.VISIBLE);
            mTxtTitle.setText(str);
        }
    }

    public String getTitleName() {
        // Trimmed, so a title set with spaces around it reads back without them.
        return this.mTitleBar.getCenterTextView().getText().toString().trim();
    }

    public void setTitleBarBg(int colorId){
        // 设置包括状态栏在内的标题栏背景色，以及标题和图标的颜色
        int bgColor = getResources().getColor(colorId);
        mTitleBar.setBackgroundColor(bgColor);
        // 同步设置状态栏颜色为背景色
        mTitleBar.setStatusBarColor(bgColor);
        TextView mTxtTitle = mTitleBar.getCenterTextView();
        // 根据背景色深浅设置文字颜色和状态栏模式
        if (QvSystemUtil.isLightColor(getResources().getColor(colorId))) {
            // 浅色背景，设置深色文字
            mTxtTitle.setTextColor(Color.parseColor("#333333"));
            mTitleBar.setStatusBarMode(0);
        } else {
            // 深色背景，设置白色文字
            mTxtTitle.setTextColor(Color.WHITE);
            mTitleBar.setStatusBarMode(1);
        }
    }

    public void setTitleBarLeftBtn(int resId, View.OnClickListener onClickListener) {
        // Unlike setTitleBar, this and the other small setters do nothing when called before
        // onLayoutComplete or when the bar lacks the child view.
        if (mTitleBar == null) {
            return;
        }
        ImageButton imageButton = mTitleBar.getLeftImageButton();
        if (imageButton == null) {
            return;
        }
        imageButton.setImageResource(resId);
        imageButton.setOnClickListener(onClickListener);
    }

    public void setTitleBarRightTv(String content, View.OnClickListener onClickListener){
        //取标题文字色
        setTitleBarRightTv(content,mTitleBar.getCenterTextView().getCurrentTextColor(),onClickListener);
    }

    public void setTitleBarRightTv(String content, int textColor, View.OnClickListener onClickListener) {
        if (mTitleBar == null) {
            return;
        }
        TextView textView = mTitleBar.getRightTextView();
        if (textView == null) {
            return;
        }
        textView.setText(content);
        textView.setTextColor(textColor);
        textView.setOnClickListener(onClickListener);
    }

    public void setTitleBarRightBtn(int resId, View.OnClickListener onClickListener) {
        if (mTitleBar == null) {
            return;
        }
        ImageButton imageButton = mTitleBar.getRightImageButton();
        if (imageButton == null) {
            return;
        }
        imageButton.setImageResource(resId);
        imageButton.setOnClickListener(onClickListener);
    }

    public void setTitleBarRightBtnDrawable(int resId) {
        if (mTitleBar == null) {
            return;
        }
        ImageButton imageButton = mTitleBar.getRightImageButton();
        if (imageButton == null) {
            return;
        }
        // Changes only the image and keeps any click listener set earlier by setTitleBarRightBtn.
        imageButton.setImageResource(resId);
    }

    public void setLeftImageButtonVisible(boolean isVisible) {
        if (mTitleBar == null) {
            return;
        }
        ImageButton imageButton = mTitleBar.getLeftImageButton();
        if (imageButton == null) {
            return;
        }
        imageButton.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    public void setRightImageButtonVisible(boolean isVisible) {
        if (mTitleBar == null) {
            return;
        }
        ImageButton imageButton = mTitleBar.getRightImageButton();
        if (imageButton == null) {
            return;
        }
        imageButton.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    public CommonTitleBar getTitleBar() {
        return mTitleBar;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pad mode leaves the orientation to the activity. Otherwise preview and playback screens
        // may rotate freely and every other screen is locked to portrait; because this runs on
        // each resume, the lock comes back after returning from a screen that allowed rotation.
        if(getActivity()!=null && !PublicoVariate.isPadMode){
            if (PublicoVariate.isInPreviewOrPlaybackModule) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            } else {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
    }

}
