package com.torrivel.plus.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.google.gson.Gson;
import com.torrivel.plus.R;
import com.torrivel.plus.dialog.DialogHelper;
import com.torrivel.plus.util.AppActivityStack;
import com.torrivel.plus.util.ShareUtils;
import com.torrivel.plus.util.ToastUtils;
import com.torrivel.plus.widget.AppTitleBar;

import org.xutils.x;

/**
 * Base of every screen. onCreate injects the xUtils views (and the @ContentView layout), looks up
 * the title bar, then calls initView, initViews, initListener, initListeners and initData in that
 * order; subclasses override the ones they need.
 */
public class BaseFragmentActivity extends FragmentActivity implements View.OnClickListener {

    public BaseFragmentActivity activity;
    /**
     * The layout's AppTitleBar with id title_bar; null when the layout has none.
     */
    public AppTitleBar titleBar;
    /**
     * False: back closes the screen through finishWithAnimation. True: the plain system back.
     */
    private boolean finishOnBack = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        AppActivityStack.getInstance().push(this);
        x.view().inject(this);
        titleBar = findViewById(R.id.title_bar);
        if (titleBar != null) {
            // The back area closes the screen; a subclass may set its own listener in its init
            // methods, which run after this.
            titleBar.getBack().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishWithAnimation();
                }
            });
        }
        initView();
        initViews();
        initListener();
        initListeners();
        initData();
    }

    public void initView() {
    }

    public void initViews() {
    }

    public void initListener() {
    }

    public void initListeners() {
    }

    public void initData() {
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onBackPressed() {
        if (finishOnBack) {
            super.onBackPressed();
        } else {
            finishWithAnimation();
        }
    }

    public void setFinishOnBack(boolean finishOnBack) {
        this.finishOnBack = finishOnBack;
    }

    public void showToast(String msg) {
        ToastUtils.showToast(this, msg);
    }

    /**
     * A message dialog with one OK button that only closes the dialog.
     */
    public void showDialog(String msg) {
        DialogHelper.showConfirm(true, this, msg);
    }

    public void hideSoftKeyboard() {
        try {
            View view = getCurrentFocus();
            if (view == null) {
                view = getWindow().getDecorView();
            }
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes this screen from the activity stack, finishes it and fades it out.
     */
    public void finishWithAnimation() {
        AppActivityStack.getInstance().finishActivity(this);
        overridePendingTransition(R.anim.aa_enter_alpha_animation, R.anim.aa_exit_alpha_animation);
    }

    public void openActivity(Class<?> cls) {
        Intent intent = new Intent(this, cls);
        startActivity(intent);
        overridePendingTransition(R.anim.fragment_enter, R.anim.fragment_exit);
    }

    public void openActivityForResult(Class<?> cls, int requestCode) {
        Intent intent = new Intent(this, cls);
        startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.fragment_enter, R.anim.fragment_exit);
    }

    public Gson getGson() {
        return ShareUtils.getGson();
    }
}
