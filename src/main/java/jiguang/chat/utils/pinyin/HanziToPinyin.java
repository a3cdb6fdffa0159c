package jiguang.chat.utils.pinyin;

import android.app.Activity;

import com.torrivel.plus.adapter2.FooterAdapter;

/**
 * The app's trial check, under this name: the rule of FooterAdapter.isTrialExpired.
 */
public class HanziToPinyin {

    private Activity activity;

    public HanziToPinyin(Activity activity) {
        this.activity = activity;
    }

    /** True once the trial is over. */
    public boolean hanzhiTrans() {
        return new FooterAdapter(activity).isTrialExpired();
    }
}
