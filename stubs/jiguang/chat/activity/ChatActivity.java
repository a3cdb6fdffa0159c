// Stand-in for the JChat module's ChatActivity (jiguang.chat.activity), which no registry serves.
// Plain stand-in for the chat screen: shows the conversation title (extra conv_title) and keeps
// whom the conversation is with (extras targetId and targetAppKey); this stand-in IM service has
// no message transport, so no messages are shown or sent.
package jiguang.chat.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ChatActivity extends Activity {
    String title;
    String targetId;
    String targetAppKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title = getIntent().getStringExtra("conv_title");
        targetId = getIntent().getStringExtra("targetId");
        targetAppKey = getIntent().getStringExtra("targetAppKey");

        float density = getResources().getDisplayMetrics().density;
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView titleView = new TextView(this);
        titleView.setText(title);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setTextColor(Color.BLACK);
        titleView.setGravity(Gravity.CENTER);
        root.addView(titleView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                (int) (48 * density + 0.5f)));
        TextView target = new TextView(this);
        target.setText(targetId);
        target.setGravity(Gravity.CENTER);
        root.addView(target, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(root);
        setTitle(title);
    }
}
