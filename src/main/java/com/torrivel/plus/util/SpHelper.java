/*
 * Reads and writes values in the private SharedPreferences file "virtualsp". The user record, the
 * ad record and three task beans are stored there as Gson JSON strings. Each save method writes to
 * the same key that its matching getter reads, so the key strings must stay in step. Writes go
 * through commit, which writes synchronously, and its result is ignored.
 */
package com.torrivel.plus.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.torrivel.plus.bean.AdsInfo;
import com.torrivel.plus.bean.UserInfo;
import com.torrivel.plus.db.IncomingTaskBean;
import com.torrivel.plus.db.SmsTaskBean;
import com.torrivel.plus.db.ThjlTaskBean;

public class SpHelper {
    public static void putString(Context context, String key, String value) {
        SharedPreferences sp = context.getSharedPreferences("virtualsp", Context.MODE_PRIVATE); // 创建
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * A missing key reads as an empty string here, as 0 from getInt2 and as false from
     * getBoolean2.
     */
    public static String getString2(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences("virtualsp", Context.MODE_PRIVATE);
        return sp.getString(key, "");
    }

    public static int getInt2(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences("virtualsp", Context.MODE_PRIVATE);
        return sp.getInt(key, 0);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        SharedPreferences sp = context.getSharedPreferences("virtualsp", Context.MODE_PRIVATE); // 创建
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static boolean getBoolean2(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences("virtualsp", Context.MODE_PRIVATE);
        return sp.getBoolean(key, false);
    }

    /**
     * Only checks that the stored UserInfo string is non-empty; the JSON is not parsed.
     */
    public static boolean hasUserInfo(Context context) {
        String loginInfo = getString2(context, "UserInfo");
        if (TextUtils.isEmpty(loginInfo)) {
            return false;
        }
        return true;
    }

    /**
     * Gson's fromJson throws JsonSyntaxException on malformed stored JSON, here and in the other
     * getters, and nothing catches it.
     */
    public static String getOrderNum(Context context) {
        UserInfo userInfo = null;
        String loginInfo = SpHelper.getString2(context, "UserInfo");
        if (!TextUtils.isEmpty(loginInfo)) {
            userInfo = new Gson().fromJson(loginInfo, UserInfo.class);
        }

        // Concatenating "" yields the string form of orderNum, "null" when there is none.
        return (userInfo == null ? null : userInfo.orderNum) + "";
    }



    /**
     * With no stored JSON a fresh IncomingTaskBean is returned, so a missing key never yields
     * null. Otherwise the stored value is read a second time and parsed.
     */
    public static IncomingTaskBean getTaskBean(Context context) {
        IncomingTaskBean taskBean = new IncomingTaskBean();
        String taskJson = getString2(context, "Task_Bean");
        if (!TextUtils.isEmpty(taskJson)) {
            taskBean = new Gson().fromJson(getString2(context, "Task_Bean"), IncomingTaskBean.class);
        }
        return taskBean;
    }

    /**
     * Returns null when nothing is stored under UserInfo, unlike the task getters.
     */
    public static UserInfo getUserInfo(Context context) {
        UserInfo userInfo = null;
        String loginInfo = getString2(context, "UserInfo");
        if (!TextUtils.isEmpty(loginInfo)) {
            userInfo = new Gson().fromJson(loginInfo, UserInfo.class);
        }
        return userInfo;
    }



    /**
     * Like getUserInfo, returns null when the AdsInfo key is empty.
     */
    public static AdsInfo getAdsInfo(Context context) {
        AdsInfo adsInfo = null;
        String adsJson = getString2(context, "AdsInfo");
        if (!TextUtils.isEmpty(adsJson)) {
            adsInfo = new Gson().fromJson(adsJson, AdsInfo.class);
        }
        return adsInfo;
    }

    /**
     * Replaces the whole stored bean; getTaskBean reads it back from the same Task_Bean key.
     */
    public static void saveTaskBean(Context context, IncomingTaskBean taskBean) {
        putString(context, "Task_Bean", new Gson().toJson(taskBean));
    }


    /**
     * Falls back to a new SmsTaskBean when Sms_Task_Bean is empty.
     */
    public static SmsTaskBean getSmsTaskBean(Context context) {
        SmsTaskBean taskBean = new SmsTaskBean();
        String taskJson = getString2(context, "Sms_Task_Bean");
        if (!TextUtils.isEmpty(taskJson)) {
            taskBean = new Gson().fromJson(getString2(context, "Sms_Task_Bean"), SmsTaskBean.class);
        }
        return taskBean;
    }

    public static void saveSmsTaskBean(Context context, SmsTaskBean taskBean) {
        putString(context, "Sms_Task_Bean", new Gson().toJson(taskBean));
    }


    /**
     * Follows the same pattern for ThjlTaskBean under Thjl_Task_Bean, returning a fresh bean when
     * nothing is stored.
     */
    public static ThjlTaskBean getThjlTaskBean(Context context) {
        ThjlTaskBean taskBean = new ThjlTaskBean();
        String taskJson = getString2(context, "Thjl_Task_Bean");
        if (!TextUtils.isEmpty(taskJson)) {
            taskBean = new Gson().fromJson(getString2(context, "Thjl_Task_Bean"), ThjlTaskBean.class);
        }
        return taskBean;
    }

    public static void saveThjlTaskBean(Context context, ThjlTaskBean taskBean) {
        putString(context, "Thjl_Task_Bean", new Gson().toJson(taskBean));
    }


}
