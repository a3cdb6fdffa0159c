// Stand-in for the JChat module's HandleResponseCode (jiguang.chat.utils), which no registry
// serves: tells the user, in a toast, what a failed JMessageClient call answered.
package jiguang.chat.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import cn.jpush.im.android.api.JMessageClient;

public class HandleResponseCode {
    /** isCenter puts the toast in the middle of the screen. */
    public static void onHandle(Context context, int status, boolean isCenter) {
        String text;
        switch (status) {
            case JMessageClient.NOT_INITIALIZED:
                text = "聊天服务未初始化";
                break;
            case JMessageClient.INVALID_NAME_OR_PASSWORD:
                text = "用户名或密码不合法";
                break;
            case JMessageClient.USER_NOT_EXIST:
                text = "用户不存在";
                break;
            case JMessageClient.WRONG_PASSWORD:
                text = "密码错误";
                break;
            case JMessageClient.USER_EXIST:
                text = "用户已存在";
                break;
            default:
                text = "操作失败，错误码：" + status;
                break;
        }
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        if (isCenter) {
            toast.setGravity(Gravity.CENTER, 0, 0);
        }
        toast.show();
    }
}
