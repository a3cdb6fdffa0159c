package com.torrivel.plus;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.torrivel.plus.activity.Loading_Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start: runs the app in its host, Robolectric, as a new user's first launch. Launches
 * Loading_Activity, presses 同意 in the consent dialog, opens the activity that it starts, prints the
 * texts of that screen and writes a PNG of it to target/screen.png.
 * Run: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        Loading_Activity loading = Robolectric.buildActivity(Loading_Activity.class).setup().get();
        Ui.idle(300);
        System.out.print(Ui.texts(Ui.dialog()));
        Ui.click(Ui.dialog(), "同意");
        Intent next = Shadows.shadowOf(loading).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity((Class<? extends Activity>)
                Class.forName(next.getComponent().getClassName()), next).setup().get();
        Ui.idle(1000);
        View root = screen.getWindow().getDecorView();
        System.out.println("== " + screen.getClass().getSimpleName());
        System.out.print(Ui.texts(root));
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
