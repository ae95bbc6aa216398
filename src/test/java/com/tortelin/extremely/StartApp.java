package com.tortelin.extremely;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.tortelin.extremely.activity.GuideActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;

import static org.robolectric.Shadows.shadowOf;

/**
 * Not a test: the app as it runs here (README). Starts the launcher against the stand-in server,
 * prints what each screen shows and saves a PNG of it: the first guide page, then, once the guide is
 * passed, the home screen, which a later start opens directly.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends ServerTestBase {

    @Test
    public void start() throws IOException {
        Activity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        show("first start", guide, "target/screen-guide.png");

        guide.findViewById(R.id.jump_btn).performClick();
        Intent next = shadowOf(guide).getNextStartedActivity();
        Activity home = Robolectric.buildActivity(classOf(next), next).setup().get();
        waitFor(() -> texts(home).size() > 8);
        show("guide passed", home, "target/screen-home.png");

        Activity again = Robolectric.buildActivity(GuideActivity.class).setup().get();
        System.out.println("== later start opens " + classOf(shadowOf(again).getNextStartedActivity()).getSimpleName());
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static void show(String title, Activity activity, String png) throws IOException {
        System.out.println("== " + title + ": " + activity.getClass().getSimpleName());
        for (String text : texts(activity)) {
            System.out.println("   " + text);
        }
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   screenshot: " + png);
    }
}
