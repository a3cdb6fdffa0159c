package jiguang.chat.utils.pinyin;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Base64;

import com.torrivel.plus.bean.UserInfo;
import com.torrivel.plus.util.DateUtils;
import com.torrivel.plus.util.SpHelper;

/**
 * The app's trial check, under this name: the same rule as FooterAdapter.isTrialExpired. The
 * first use is stored under "execount"; the trial is over once more than 4 days have passed
 * without an activated user holding a valid order number.
 */
public class HanziToPinyin {

    private Activity activity;

    public HanziToPinyin(Activity activity) {
        this.activity = activity;
    }

    /**
     * True once the trial is over. The first call only records the current time. A stored value
     * that fails to decode or parse counts as not expired.
     */
    public boolean hanzhiTrans() {
        try {
            UserInfo userInfo = SpHelper.getUserInfo(activity);
            String execount = SpHelper.getString2(activity, "execount");
            if (!TextUtils.isEmpty(execount)) {
                String firstUse = new String(Base64.decode(execount, Base64.DEFAULT));
                long days = DateUtils.daysBetween("yyyy-MM-dd HH:mm:ss", DateUtils.formatNow("yyyy-MM-dd HH:mm:ss"), firstUse);
                if (days > 4 && (userInfo == null || !userInfo.hasper || userInfo.orderNum == null || userInfo.orderNum.length() < 10)) {
                    return true;
                }
            } else {
                SpHelper.putString(activity, "execount", Base64.encodeToString(DateUtils.formatNow("yyyy-MM-dd HH:mm:ss").getBytes(), Base64.DEFAULT));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
