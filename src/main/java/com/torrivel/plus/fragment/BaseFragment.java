/*
 * Base for the app's fragments: it keeps a reference to the host activity, runs xUtils view
 * injection once per view, and offers helpers that open activities with one shared slide animation
 * and show dialogs. Injection normally happens in onCreateView. A subclass that overrides
 * onCreateView with its own inflation leaves viewInjected false, so onViewCreated injects into the
 * finished view instead. The host must be a BaseFragmentActivity, or the cast on attach throws
 * ClassCastException.
 */
package com.torrivel.plus.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.torrivel.plus.R;
import com.torrivel.plus.activity.BaseFragmentActivity;
import com.torrivel.plus.dialog.DialogHelper;
import com.torrivel.plus.util.ShareUtils;

import org.xutils.x;

public abstract class BaseFragment extends Fragment {

    public BaseFragmentActivity activity;
    private boolean viewInjected = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (BaseFragmentActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Sets the field again from getActivity() before the super call, so it holds the current
        // host.
        this.activity = (BaseFragmentActivity) getActivity();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewInjected = true;
        return x.view().inject(this, inflater, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!viewInjected) {
            x.view().inject(this, getView());
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public void openPage(Class<?> cls) {
        Intent intent = new Intent(activity, cls);
        startActivity(intent);
        // The transition override comes right after the launch so it applies to that launch.
        activity.overridePendingTransition(R.anim.fragment_enter, R.anim.fragment_exit);
    }

    public void openPageForResult(Class<?> cls, int requestCode) {
        Intent intent = new Intent(activity, cls);
        startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.fragment_enter, R.anim.fragment_exit);
    }

    public void openIntentForResult(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.fragment_enter, R.anim.fragment_exit);
    }

    public Gson getGson() {
        return ShareUtils.getGson();
    }

    public void showDialog(boolean keepActivity, String btnStr, String title, String message) {
        DialogHelper.showConfirmDialog(keepActivity, activity, btnStr, title, message);
    }

    public void showToast(String msg) {
        // Shows msg in a confirm dialog with null button text and null title, passing true for
        // keepActivity. It is not an Android Toast.
        DialogHelper.showConfirmDialog(true, activity, null, null, msg);
    }

}
