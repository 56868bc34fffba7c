/*
 * View contract for loading indicators, messages, errors and result codes; messages and errors
 * take text or a string resource id.
 */
package com.velvelix.mvpart.mvp;

import androidx.annotation.StringRes;

public interface IView {
    void showLoading();

    void showLoading(boolean cancelable);

    void hideLoading();

    void showMessage(String message);

    void showMessage(@StringRes int message);

    void showError(int event, @StringRes int resId);

    void showError(int event, String message);

    void showResult(int code);
}
