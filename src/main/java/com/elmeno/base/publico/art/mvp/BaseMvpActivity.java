/*
 * Base activity for screens that pair a ViewBinding with an MVP presenter on top of QvActivity.
 * getLayoutId inflates the subclass's binding, sets it as the content view and fires
 * onLayoutComplete, so binding and its views exist only from then on. Creation also blocks forced
 * dark mode and records system UI visibility into a shared static, and resume re-hides the
 * navigation bar in pad mode. It adds keyboard-driven view shifting, snackbar, toast and text
 * helpers, and a way to finish with a result intent.
 */
package com.elmeno.base.publico.art.mvp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.viewbinding.ViewBinding;

import com.elmeno.base.R;
import com.elmeno.base.publico.common.PublicoConfigHelper;
import com.elmeno.base.publico.common.PublicoVariate;
import com.elmeno.base.publico.util.AutoMoveHelper;
import com.elmeno.base.publico.util.ScreenUtils;
import com.elmeno.base.publico.util.SnackBarUtil;
import com.elmeno.base.publico.util.SystemUtil;
import com.velvelix.mvpart.base.QvActivity;
import com.velvelix.mvpart.mvp.IPresenter;
import com.velvelix.mvpart.mvp.IView;
import com.taltalia.qvlib.util.LogUtil;
import com.taltalia.qvlib.util.QvSoftKeyBoardListener;
import com.taltalia.qvlib.util.QvToastUtil;

public abstract class BaseMvpActivity<T extends ViewBinding, P extends IPresenter> extends QvActivity<P> implements IView {

    protected T binding;

    public static final String BASE_INTENT_BUNDLE = "BASE_INTENT_BUNDLE";

    /**
     * 自动上移辅助类
     */
    private AutoMoveHelper autoMoveHelper;

    /**
     * 使上移的view自动上移(软键盘弹出和收起时触发)
     *
     * @param topMoveView 移动的view
     */
    protected void setTopMoveView(View topMoveView) {
        // Only the first call takes effect: later calls keep the original view and register no
        // further keyboard listener.
        if (autoMoveHelper == null) {
            autoMoveHelper = new AutoMoveHelper(topMoveView);
            //监听软键盘的弹出关闭
            QvSoftKeyBoardListener.SetListener(this, (boolean isShow, int keyboardHeight) -> {
                if (isShow) {
                    //键盘弹出，上移
                    autoMoveHelper.moveTop();
                } else {
                    //键盘收起，下移
                    autoMoveHelper.moveBottom();
                }
            });
        }
    }
    abstract protected T getViewBinding();

    @Override
    public int getLayoutId() {
        // Sets the content view straight from the binding and returns 0 as the id; binding is null
        // until this runs, and onLayoutComplete sees an attached root.
        binding = getViewBinding();
        setContentView(binding.getRoot());
        onLayoutComplete(binding.getRoot());
        return 0;
    }

    @Override
    public boolean useButterKnife() {
        return false;
    }

    protected int getStatusBarColor() {
        return R.color.colorPrimary;
    }

    protected boolean isDarkFont() {
        return true;
    }

    @CallSuper
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SystemUtil.setForceDarkNotAllowed(getWindow().getDecorView());
        listenNavigationState();
    }

    private void listenNavigationState() {
        // 适配虚拟导航栏
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                // Static and shared by all activities, so it holds the flags last reported by
                // whichever window changed most recently.
                ScreenUtils.VIRTUAL_NAVIGATION_BAR_STATE = visibility;
            }
        });
    }

    @Override
    protected boolean onPreStart() {
        // Applies the default orientation before the parent's start logic runs.
        PublicoConfigHelper.configDefaultActivityOrientation(this);
        return super.onPreStart();
    }

    /**
     * 展示SnackBar提示
     *
     * @param contentView 父布局
     * @param message     提示
     */
    protected void showSnackBar(View contentView, int message) {
        SnackBarUtil.Show(contentView, getString(message));
    }

    /**
     * 展示SnackBar提示
     *
     * @param contentView 父布局
     * @param message     提示
     */
    protected void showSnackBar(View contentView, String message) {
        SnackBarUtil.Show(contentView, message);
    }


    /**
     * 结束当前页面
     */
    protected void backToMain() {
        finish();
    }

    /**
     * 创建Intent交给回调处理后结束当前页面
     */
    protected void backToMain(IntentCallBack callBack) {
        // callBack must be non-null; it fills the intent before it becomes the RESULT_OK result.
        Intent intent = createIntent();
        callBack.onStart(intent);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void processLogic() {

    }

    @Override
    public void setListener() {

    }

    @CallSuper
    @Override
    protected void onResume() {
        if (PublicoVariate.isPadMode) {
            // 平板模式下需要重新隐藏导航栏
            hideNavigationBar(null);
        }
        super.onResume();
    }

    @CallSuper
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the helper and clears the field, so a later setTopMoveView call would build a
        // new one.
        if (autoMoveHelper != null) {
            autoMoveHelper.release();
            autoMoveHelper = null;
        }
    }

    @Override
    public void showResult(int code) {

    }

    @Override
    public void showError(int code, String msg) {

    }

    public boolean isEmpty(Object obj) {
        // A null or non-TextView object counts as empty, because getText then returns an empty
        // string.
        return isEmpty(getText(obj));
    }

    public boolean isEmpty(String str) {
        return TextUtils.isEmpty(str);
    }

    public String getText(Object obj) {
        if (obj instanceof TextView) {
            return ((TextView) obj).getText().toString();
        } else {
            LogUtil.e("类型转换异常");
            return "";
        }
    }

    /**
     * Null or empty text is ignored, so this cannot clear a view; non-TextView targets are skipped
     * without logging.
     */
    public void setText(Object obj, String text) {
        if (!isEmpty(text))
            if (obj != null && obj instanceof TextView)
                ((TextView) obj).setText(text);
    }

    protected LayoutInflater getInflater() {
        return (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void toast(String msg) {
        QvToastUtil.showS(msg);
    }

    public void toast(int resId) {
        QvToastUtil.showS(resId);
    }

    protected Activity getContext() {
        return mContext;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls return the newest one instead of the
        // launching intent.
        setIntent(intent);
    }

    protected Intent createIntent() {
        // backToMain(IntentCallBack) builds its result from this, so overriding it changes the
        // returned intent.
        return createIntent(BaseMvpActivity.class);
    }
}
