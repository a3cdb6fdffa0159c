// Stand-in for the JChat module's database.UserEntry (jiguang.chat.database), which no registry
// serves: an IM user the chat has met on this device, kept in SharedPreferences
// ("jchat_user_entries", key "appKey/userName").
package jiguang.chat.database;

import android.content.Context;
import android.content.SharedPreferences;

import jiguang.chat.application.JGApplication;

public class UserEntry {
    public final String username;
    public final String appKey;

    public UserEntry(String username, String appKey) {
        this.username = username;
        this.appKey = appKey;
    }

    /** The saved entry of that user, null when none was saved. */
    public static UserEntry getUser(String username, String appKey) {
        return entries().getBoolean(appKey + "/" + username, false) ? new UserEntry(username, appKey) : null;
    }

    public void save() {
        entries().edit().putBoolean(appKey + "/" + username, true).apply();
    }

    private static SharedPreferences entries() {
        return JGApplication.getContext().getSharedPreferences("jchat_user_entries", Context.MODE_PRIVATE);
    }
}
