package com.torrivel.plus.util;

import android.app.Activity;

import org.xutils.common.Callback;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Answer of a JsonRequest. The text that comes back is handed to onMySuccess as it is when T is
 * String, otherwise as the T that Gson reads from it. A failure shows a toast. Either way the
 * request's loading dialog is closed at the end.
 */
public abstract class JsonCallback<T> implements Callback.CommonCallback<String> {

    private Activity activity;
    private JsonRequest request;

    public JsonCallback(Activity activity, JsonRequest request) {
        this.activity = activity;
        this.request = request;
    }

    public abstract void onMySuccess(T result);

    @Override
    @SuppressWarnings("unchecked")
    public void onSuccess(String result) {
        // T as written by the anonymous subclass, e.g. new JsonCallback<String>(...) { }.
        Type type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        if (type == String.class) {
            onMySuccess((T) result);
        } else {
            onMySuccess((T) ShareUtils.getGson().fromJson(result, type));
        }
    }

    @Override
    public void onError(Throwable throwable, boolean isOnCallback) {
        throwable.printStackTrace();
        ToastUtils.show(activity, "网络不给力，请稍后重试");
    }

    @Override
    public void onCancelled(CancelledException e) {

    }

    @Override
    public void onFinished() {
        request.dismissLoading();
    }
}
