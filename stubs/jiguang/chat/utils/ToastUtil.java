// Stand-in for the JChat module's ToastUtil (jiguang.chat.utils), which no registry serves.
package jiguang.chat.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
    public static void shortToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
