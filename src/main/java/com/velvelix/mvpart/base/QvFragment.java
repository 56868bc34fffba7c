/*
 * Provides the base Fragment for MVP screens, which inflates its root view once and keeps it
 * across view recreations. Each onCreateView detaches the cached view from any old parent, rebinds
 * ButterKnife if needed and calls onLayoutComplete. Each onActivityCreated registers EventBus,
 * creates the presenter and calls initView, setListener and processLogic. onDestroyView undoes
 * that, so the presenter, binding and dialog last one view lifecycle while rootView outlives it.
 * It also has loading, toast, activity-launch and child-fragment helpers like QvActivity's.
 */
package com.velvelix.mvpart.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.velvelix.mvpart.R;
import com.velvelix.mvpart.mvp.IPresenter;
import com.velvelix.mvpart.mvp.IView;
import com.taltalia.qvlib.util.QvHandleBackUtil;
import com.taltalia.qvlib.util.QvToastUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * MvPArt框架基础Fragment,
 * <p>
 * {@link QvFragment} 实现了 {@link IFragment} 的部分方法, 可以根据项目需求自行选择使用或者重写<br/>
 */
public abstract class QvFragment<P extends IPresenter> extends Fragment implements IFragment<P>, IView, QvHandleBackUtil.HandleBackInterface {
  /**
   * Set in onAttach and cleared in onDetach; the dialog and createIntent both read it.
   */
  protected Context mContext;
	private P mPresenter;
	private ProgressDialog mProgressDialog;
	private Unbinder mUnbinder;
	protected final String TAG = getClass().getSimpleName();
	protected LayoutInflater mInflater;
	/**
	 * Not cleared in onDestroyView, so the next onCreateView returns the same view.
	 */
	protected View rootView;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.mContext = context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		mInflater = inflater;
		// rootView is cached across view recreation and is inflated only the first time; it is bound on each view creation.
		// It is inflated with a null parent, so the container's layout params are not applied.
		if (rootView == null && getLayoutId() > 0) {
			rootView = inflater.inflate(getLayoutId(), null);
			if (useButterKnife()) {
				//绑定到butterknife
				mUnbinder = ButterKnife.bind(this, rootView);
			}
		} else if (rootView != null) {
			//缓存的rootView需要判断是否已经被加过parent，如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
			// onDestroyView unbinds and nulls mUnbinder, so a reused view is bound again here.
			if (useButterKnife() && null == mUnbinder) {
				mUnbinder = ButterKnife.bind(this, rootView);
			}
		}
		// Called on every view creation, including reuse; rootView is null when getLayoutId is
		// zero or less.
		onLayoutComplete(rootView);
		return rootView;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after each onCreateView, so a fragment whose view is recreated gets a new presenter
		// and registers EventBus again.
		initData(savedInstanceState);
	}

	private void initData(Bundle savedInstanceState) {
		if (useEventBus()) {
			EventBus.getDefault().register(this);
		}
		this.mPresenter = createPresenter();
		initView(savedInstanceState);
		setListener();
		processLogic();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Balances the per-view registration made in initData.
		if (useEventBus()) {
			EventBus.getDefault().unregister(this);
		}
		if (null != mPresenter) {
			mPresenter.onDestroy();
			mPresenter = null;
		}
		if (null != mUnbinder && mUnbinder != Unbinder.EMPTY) {
			mUnbinder.unbind();
			mUnbinder = null;
		}
		if (null != mProgressDialog) {
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			// Nulled so the next view builds a new dialog with the context current at that time.
			mProgressDialog = null;
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		this.mContext = null;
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
		initProgressDialog();
		if (null != mProgressDialog && !mProgressDialog.isShowing()) {
			mProgressDialog.setCancelable(cancelable);
			mProgressDialog.show();
			mProgressDialog.setContentView(R.layout.publico_custom_progress_dlg);
		}
	}

	@Override
	public boolean onBackPressed() {
		// Lets the host activity's QvHandleBackUtil call reach this fragment; true means back was
		// consumed.
		return QvHandleBackUtil.handleBackPress(this);
	}

	@Override
	public void hideLoading() {
		// Unlike QvActivity, only dismisses and leaves system UI flags unchanged.
		if (null != mProgressDialog && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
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
	private void initProgressDialog() {
		if (null == mProgressDialog) {
			// mContext comes from onAttach. The dialog is created once per view and reused.
			mProgressDialog = new ProgressDialog(mContext, R.style.CustomDialog);
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		}
	}

	public void startActivity(Class<? extends Activity> c, Bundle bundle) {
		startActivity(c, bundle, false);
	}

	public void startActivity(Class<? extends Activity> c, Bundle bundle, boolean needFinishSelf) {
		// Does nothing when detached; with needFinishSelf, it finishes the host activity, not just
		// this fragment.
		if (null == getActivity()) {
			return;
		}
		Intent intent = createIntent(c);
		if (null != bundle) {
			intent.putExtra(QvActivity.BASE_INTENT, bundle);
		}

		startActivity(intent);
		if (needFinishSelf) {
			this.getActivity().finish();
		}
	}

	protected Intent createIntent(Class c) {
		// mContext is null before onAttach and after onDetach, and only the Bundle overloads check
		// attachment first.
		return new Intent(mContext, c);
	}

	public void startActivity(Class c) {
		startActivity(createIntent(c));
	}

	public void startActivityForResult(Class c, int requestCode) {
		startActivityForResult(createIntent(c), requestCode);
	}

	/**
	 * Takes QvActivity.IntentCallBack, not the IntentCallBack nested in this class.
	 */
	public void startActivityForResult(Class c, int requestCode, final QvActivity.IntentCallBack intentCallBack) {
		Intent intent = createIntent(c);
		intentCallBack.onStart(intent);
		startActivityForResult(intent, requestCode);
	}

	public void startActivity(Class c, final QvActivity.IntentCallBack intentCallBack) {
		Intent intent = createIntent(c);
		intentCallBack.onStart(intent);
		startActivity(intent);
	}

	protected void startTargetActivity(Class<?> classActivity) {
		Intent intent = new Intent(mContext, classActivity);
		startActivity(intent);
	}


	protected void showFragment(int resId, Fragment targetFragment) {
		if (null == targetFragment) {
			return;
		}
		// Uses the child fragment manager, so resId must be a container inside this fragment's own
		// view.
		FragmentManager fm = getChildFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		if (targetFragment.isAdded()) {
			ft.show(targetFragment);
		} else {
			ft.add(resId, targetFragment, targetFragment.getClass().getSimpleName());
		}
		ft.commitAllowingStateLoss();
	}

	public interface IntentCallBack {
		void onStart(Intent intent);
	}

	@Override
	public void onLayoutComplete(View rootView) {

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
