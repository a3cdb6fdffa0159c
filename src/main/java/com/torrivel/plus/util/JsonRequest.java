/*
 * Wraps one xUtils GET: the URL and query parameters are gathered first, then send shows the
 * optional dialog and fires the request. The callback's onFinished closes that dialog through
 * dismissLoading.
 */
package com.torrivel.plus.util;

import android.app.Activity;

import com.torrivel.plus.dialog.LoadingDialog;

import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * GET request through xUtils. With showLoading the screen shows a loading dialog until the answer
 * (or the failure) arrives; JsonCallback closes it.
 */
public class JsonRequest {

    private Activity activity;
    private RequestParams params;
    private boolean showLoading;
    private LoadingDialog loadingDialog;

    public JsonRequest(Activity activity, String url, boolean showLoading) {
        this.activity = activity;
        this.params = new RequestParams(url);
        this.showLoading = showLoading;
    }

    public void addParam(String key, String value) {
        // For a GET these are added to the URL's query string.
        params.addQueryStringParameter(key, value);
    }

    public void send(JsonCallback<?> callback) {
        if (showLoading) {
            // A new dialog for each send.
            loadingDialog = new LoadingDialog(activity);
            loadingDialog.setMessage("正在加载...");
            loadingDialog.show();
        }
        // Returns at once; the answer reaches the callback later.
        x.http().get(params, callback);
    }

    /**
     * Package-private, so JsonCallback can call it. The null check covers requests sent without a
     * dialog. Clearing the field lets a later send start a new one.
     */
    void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        loadingDialog = null;
    }
}
