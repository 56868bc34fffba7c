/*
 * Base fragment pairing a ViewBinding with an MVP presenter on top of QvFragment. onCreateView
 * builds the binding and hands its root to the parent through rootView before the parent's own
 * view creation, and onDestroyView drops the binding, so checkBindingFail tells callers whether
 * views are usable. Inflater and keyboard helpers return null or do nothing when the fragment is
 * detached.
 */
package com.elmeno.base.publico.art.mvp;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.velvelix.mvpart.base.QvFragment;
import com.velvelix.mvpart.mvp.IPresenter;
import com.velvelix.mvpart.mvp.IView;
import com.taltalia.qvlib.util.LogUtil;
import com.taltalia.qvlib.util.QvToastUtil;

public abstract class BaseMvpFragment<T extends ViewBinding, P extends IPresenter> extends QvFragment<P> implements IView {

    protected T binding;

    /**
     * 初始化ViewBinding
     *
     * @return 对应T的ViewBinding
     */
    abstract protected T getViewBinding(LayoutInflater inflater, ViewGroup container);

    /**
     * 检查ViewBinding是否为空
     *
     * @return binding为空时返回true
     */
    public boolean checkBindingFail() {
        // True before onCreateView and after onDestroyView, when binding is null.
        boolean result = binding == null;
        if (result) {
            LogUtil.i("check view binding fail");
        }
        return result;
    }

    @Override
    public int getLayoutId() {
        // Returns 0; the view is supplied through rootView in onCreateView instead.
        return 0;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = getViewBinding(inflater, container);
        // Assigned before calling super, so the parent sees the binding's root when it builds the
        // view.
        rootView = binding.getRoot();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public boolean useButterKnife() {
        return false;
    }

    @CallSuper
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @CallSuper
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so no views are held past their lifetime; check checkBindingFail before touching
        // binding later.
        binding = null;
    }

    @Override
    public void showResult(int code) {

    }

    @Override
    public void showError(int code, String msg) {

    }

    public boolean isEmpty(Object obj) {
        // Null and non-TextView objects count as empty, because getText returns an empty string
        // for them.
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

    public void toast(String msg) {
        QvToastUtil.showS(msg);
    }

    public void toast(int resId) {
        QvToastUtil.showS(resId);
    }

    protected LayoutInflater getInflater() {
        // Null when the fragment has no context.
        return getContext() == null ? null : (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    protected void hideSoftInput() {
        if (getActivity() == null) return;
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Uses the decor view's token, so the keyboard is hidden for the whole window
            // whichever view has focus; flag 0 adds no options.
            imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
        }
    }
}
