/*
 * Provides the base Activity for MVP screens, which runs a fixed startup sequence in onCreate.
 * onPreStart and isInitSuccess gate startup, then the activity registers with QvBaseApp, inflates
 * and binds the layout, and reports its root to onLayoutComplete. Last, initData registers
 * EventBus, creates the presenter and calls initView, setListener and processLogic in that order.
 * onDestroy releases the dialog, EventBus, presenter, ButterKnife binding and context, then
 * unregisters from QvBaseApp. It also shares helpers for a lazily built loading dialog, toasts,
 * navigation-bar toggling, fragment switching and activity launches that carry a Bundle under
 * BASE_INTENT.
 */
package com.velvelix.mvpart.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.CallSuper;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.gyf.immersionbar.ImmersionBar;
import com.velvelix.mvpart.R;
import com.velvelix.mvpart.mvp.IPresenter;
import com.velvelix.mvpart.mvp.IView;
import com.taltalia.qvlib.base.QvBaseApp;
import com.taltalia.qvlib.util.LogUtil;
import com.taltalia.qvlib.util.QvHandleBackUtil;
import com.taltalia.qvlib.util.QvToastUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * MvPArt框架基础Activity,
 * <p>
 * {@link QvActivity} 实现了 {@link IActivity} 的部分方法, 可以根据项目需求自行选择使用或者重写<br/>
 */

public abstract class QvActivity<P extends IPresenter> extends AppCompatActivity implements IActivity<P>, IView {
	/**
	 * Extra key for the Bundle passed to startActivity(Class, Bundle, ...); QvFragment uses the
	 * same key, so a receiver reads it the same way whichever launched it.
	 */
	public static final String BASE_INTENT = "BASE_INTENT_BUNDLE";
	/**
	 * Built on the first onResume on API 23 and up, then reused for later resumes.
	 */
	private ImmersionBar immersionBar;
	/**
	 * Set at the start of onCreate and cleared in onDestroy, so isViewAttached reports false once
	 * the activity is destroyed.
	 */
	protected Activity mContext;
	protected P mPresenter;
	private Unbinder mUnbinder;
	protected final String TAG = getClass().getSimpleName();
	protected ProgressDialog mProgressDialog;
	/**
	 * Read only when the immersion bar is first built, so a change after the first onResume does
	 * not reach the status bar.
	 */
	private boolean isDarkFont;
	private boolean isFullScreenMode;//设置是否全面屏

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// Returning false finishes before any layout, registration or presenter exists; onDestroy
		// still runs, and its null checks skip the parts never created.
		if (!onPreStart()) {
			finish();
			return;
		}
		// The activity does not finish itself here; onInitFail, called with status 1, decides what
		// happens to a screen with no content and no presenter.
		if (!isInitSuccess()) {
			LogUtil.i("init fail, close");
			onInitFail(1);
			return;
		}
		QvBaseApp.addActivity(this);

		// With a layout id of zero or less, no content view, binding or onLayoutComplete call
		// happens, but initData still runs.
		if (getLayoutId() > 0) {
			setContentView(getLayoutId());
			if (useButterKnife()) {
				mUnbinder = ButterKnife.bind(this);
			}
			// The first child of android.R.id.content is the root of the layout just set, or null
			// if the layout added none.
			View contentView = findViewById(android.R.id.content);
			if (null != contentView) {
				ViewGroup viewGroup = (ViewGroup) contentView;
				View customView = viewGroup.getChildAt(0);
				onLayoutComplete(customView);
			} else {
				onLayoutComplete(null);
			}
		}
		initData(savedInstanceState);
	}

	private void initData(Bundle savedInstanceState) {
		if (useEventBus()) {
			EventBus.getDefault().register(this);
		}
		// The presenter is assigned before initView, setListener and processLogic, so all three
		// can reach it through getP().
		mPresenter = createPresenter();
		initView(savedInstanceState);
		setListener();
		processLogic();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, but initImmersionBar builds the bar only while it is still null.
		initImmersionBar();
	}

	private void initImmersionBar() {
		//在BaseActivity里初始化
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			//设置共同沉浸式样式
			if (immersionBar == null) {
				immersionBar = ImmersionBar.with(this)
						.statusBarDarkFont(isDarkFont, 0.2f)
						.navigationBarColor(android.R.color.black)
						.keyboardMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
				immersionBar.init();
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * 设置顶部状态栏是否使用深色字体。
	 */
	public void setDarkFont(boolean isDarkFont) {
		this.isDarkFont = isDarkFont;
	}

	public void setFullScreenMode(boolean isFullScreenMode) {
		this.isFullScreenMode = isFullScreenMode;
	}

	protected abstract boolean isDarkFont();

	protected abstract int getStatusBarColor();

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Teardown releases resources in reverse of setup: the dialog first, then EventBus,
		// presenter and binding, and finally the context and the QvBaseApp entry.
		if (null != mProgressDialog && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		if (useEventBus()) {
			EventBus.getDefault().unregister(this);
		}
		if (null != mPresenter) {
			mPresenter.onDestroy();
			mPresenter = null;
		}
		// Unbinder.EMPTY is ButterKnife's no-op unbinder, so there is nothing to unbind when it is
		// returned.
		if (null != mUnbinder && mUnbinder != Unbinder.EMPTY) {
			mUnbinder.unbind();
			mUnbinder = null;
		}
		this.mContext = null;
		QvBaseApp.removeActivity(this);
	}

	public P getP() {
		return mPresenter;
	}

	@Override
	public void showLoading() {
		showLoading(false);
	}

	@Override
	public void showLoading(boolean cancelable) {
		// The dialog is created once and reused; a call while it is already visible does nothing,
		// not even changing cancelable.
		initProgressDialog();
		if (null != mProgressDialog && !mProgressDialog.isShowing()) {
			mProgressDialog.setCancelable(cancelable);
			mProgressDialog.show();
			// The custom layout is set after show(), so it replaces the content the ProgressDialog
			// puts in place when first shown.
			mProgressDialog.setContentView(R.layout.publico_custom_progress_dlg);
		}
	}

	/**
	 * 显示加载中
	 */
	protected void showFullScreenLoading() {
		initProgressDialog();
		Window window = mProgressDialog.getWindow();
		if (null == window) {
			LogUtil.e("window is null!");
			showLoading();
			return;
		}
		// The dialog window is non-focusable while it is shown and switched to immersive mode, and
		// focus is restored only after the flags are applied.
		window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		// Unlike showLoading, the cancelable setting is left as it already was.
		if (null != mProgressDialog && !mProgressDialog.isShowing()) {
			mProgressDialog.show();
			mProgressDialog.setContentView(R.layout.publico_custom_progress_dlg);
		}
		View decorView = window.getDecorView();
		setFullScreenViewState(decorView, true);
		window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
	}

	/**
	 * 隐藏加载中
	 */
	@Override
	public void hideLoading() {
		// Besides dismissing, this clears the immersive flags set by showFullScreenLoading, so a
		// later plain showLoading does not start in full-screen mode.
		if (null != mProgressDialog && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}

		if (mProgressDialog != null) {
			Window window = mProgressDialog.getWindow();
			if (null == window) {
				LogUtil.e("window is null!");
				return;
			}
			View decorView = window.getDecorView();
			setFullScreenViewState(decorView, false);
		}
	}

	@Override
	public void showMessage(String message) {
		QvToastUtil.showS(message);
	}

	@Override
	public void showMessage(@StringRes int message) {
		QvToastUtil.showS(getString(message));
	}

	@Override
	public void showError(int event, @StringRes int resId) {
		showError(event, getString(resId));
	}

	/**
	 * 初始化 ProgressDialog
	 */
	protected void initProgressDialog() {
		if (null == mProgressDialog) {
			// Built with mContext, so this works only between onCreate and onDestroy.
			mProgressDialog = new ProgressDialog(mContext, R.style.CustomDialog);
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		}
	}

	/**
	 * Hides the navigation bar of the activity window, then runs callBack on the main thread after
	 * a fixed 300 ms delay, not on any notice that the bar has changed.
	 */
	protected void hideNavigationBar(final CallBack callBack) {
		LogUtil.i("hideNavigationBar");

		View decorView = getWindow().getDecorView();
		setFullScreenViewState(decorView, true);

		if (callBack != null) {
			decorView.postDelayed(new Runnable() {
				@Override
				public void run() {
					callBack.onComplete();
				}
			}, 300);
		}
	}

	/**
	 * Read-modify-write keeps every other visibility flag. For example, options 0 become
	 * HIDE_NAVIGATION | IMMERSIVE_STICKY, and clearing removes just those two bits.
	 */
	private void setFullScreenViewState(View decorView, boolean isFullScreen) {
		int uiOptions = decorView.getSystemUiVisibility();
		if (isFullScreen) {
			uiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		} else {
			uiOptions = uiOptions & ~View.SYSTEM_UI_FLAG_HIDE_NAVIGATION & ~View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		}
		decorView.setSystemUiVisibility(uiOptions);
	}

	protected void showNavigationBar(final CallBack callBack) {
		LogUtil.i("showNavigationBar");

		View decorView = getWindow().getDecorView();
		setFullScreenViewState(decorView, false);

		if (callBack != null) {
			decorView.postDelayed(new Runnable() {
				@Override
				public void run() {
					callBack.onComplete();
				}
			}, 300);
		}
	}

	/**
	 * 隐藏软键盘
	 */
	protected void hideSoftInput() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		if (null != imm) {
			// The decor view's window token hides the keyboard whichever view in the window has
			// focus.
			View view = getWindow().getDecorView();
			IBinder ibinder = view.getWindowToken();
			imm.hideSoftInputFromWindow(ibinder, 0);
		}
	}

	@CallSuper
	@Override
	public void onBackPressed() {
		// QvHandleBackUtil gets the first chance to consume back; only when it returns false does
		// the default behaviour run.
		if (QvHandleBackUtil.handleBackPress(this)) {
			return;
		}
		super.onBackPressed();
	}

	/**
	 * Shows the fragment if it is already added, or else adds it tagged with its simple class
	 * name, so two fragments of one class share a tag.
	 */
	protected void showFragment(int resId, Fragment targetFragment) {
		if (null != targetFragment) {
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			if (targetFragment.isAdded()) {
				ft.show(targetFragment);
			} else {
				ft.add(resId, targetFragment, targetFragment.getClass().getSimpleName());
			}
			// Commits even after state is saved; such a change can be lost if the activity is
			// restored.
			ft.commitAllowingStateLoss();
		}
	}

	protected void hideFragment(Fragment targetFragment) {
		if (null != targetFragment && targetFragment.isAdded()) {
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.hide(targetFragment);
			ft.commitAllowingStateLoss();
		}
	}

	protected void replaceFragment(int resId, Fragment targetFragment) {
		if (null != targetFragment) {
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.replace(resId, targetFragment, targetFragment.getClass().getSimpleName());
			ft.commitAllowingStateLoss();
		}
	}

	@Deprecated
	protected void removeFragment() {
		// Pops only when more than one entry exists; with one or none, the activity finishes.
		if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
			getSupportFragmentManager().popBackStack();
		} else {
			finish();
		}
	}

	public void startActivity(Class<? extends Activity> c, Bundle bundle) {
		startActivity(c, bundle, false);
	}

	/**
	 * The bundle is nested under BASE_INTENT, not merged into the intent's extras, and the
	 * activity finishes only after the new one is started.
	 */
	public void startActivity(Class<? extends Activity> c, Bundle bundle, boolean needFinishSelf) {
		Intent intent = createIntent(c);
		if (null != bundle) {
			intent.putExtra(BASE_INTENT, bundle);
		}

		startActivity(intent);
		if (needFinishSelf) {
			this.finish();
		}
	}

	public Intent createIntent(Class c) {
		return new Intent(this, c);
	}

	public void startActivity(Class c) {
		startActivity(createIntent(c));
	}

	public void startActivityForResult(Class c, int requestCode) {
		startActivityForResult(createIntent(c), requestCode);
	}

	public void startActivityForResult(Class c, int requestCode, final IntentCallBack intentCallBack) {
		Intent intent = createIntent(c);
		// The callback fills in the intent before launch; intentCallBack must not be null.
		intentCallBack.onStart(intent);
		startActivityForResult(intent, requestCode);
	}

	public void startActivity(Class c, final IntentCallBack intentCallBack) {
		Intent intent = createIntent(c);
		intentCallBack.onStart(intent);
		startActivity(intent);
	}

	public boolean isViewAttached() {
		return null != mContext;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back with exactly one back-stack entry finishes at once, bypassing onBackPressed and
		// QvHandleBackUtil.
		if (KeyEvent.KEYCODE_BACK == keyCode && getSupportFragmentManager().getBackStackEntryCount() == 1) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	protected boolean onPreStart() {
		return true;
	}

	@Override
	public Activity getActivity() {
		return this;
	}

	@Override
	public void onLayoutComplete(View customView) {
	}

	protected boolean isInitSuccess() {
		return true;
	}

	/**
	 * onCreate calls this with status 1 when isInitSuccess returns false.
	 */
	protected void onInitFail(int status) {

	}

	/**
	 * Completion hook for hideNavigationBar and showNavigationBar, called 300 ms after the flags
	 * change.
	 */
	public interface CallBack {
		void onComplete();
	}

	public interface IntentCallBack {
		void onStart(Intent intent);
	}

	@Override
	public boolean useButterKnife() {
		return true;
	}

	@Override
	public boolean useEventBus() {
		return false;
	}
}
