/*
 * Tests the settings screen opened from the center's toolbar menu. It checks that the two playback
 * toggles persist across new instances built from the same intent, that clearing the cache empties
 * the image disk cache, that the about screen shows, and that logout empties the stored uid and
 * returns to the main screen. The click helper finds an entry by its visible text.
 */
package com.tortelin.extremely.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ToggleButton;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tortelin.extremely.Constant;
import com.tortelin.extremely.R;
import com.tortelin.extremely.ServerTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingActivityTest extends ServerTestBase {

    /** Clicks the view that shows this text. */
    static void click(Activity activity, String text) {
        ArrayList<View> views = new ArrayList<>();
        // findViewsWithText collects views whose text contains the given string; the first match
        // is clicked, and a missing text throws on get(0).
        activity.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        views.get(0).performClick();
    }

    @Test
    public void togglesKeptCacheClearedAboutShownLogoutClearsLogin() {
        Constant.setUid("1");
        MyCenterActivity center = Robolectric.buildActivity(MyCenterActivity.class).setup().get();
        File cache = ImageLoader.getInstance().getDiskCache().getDirectory();
        // Waits for the head photo to reach the disk cache, so the later clear has something to
        // remove.
        waitFor(() -> images(cache) > 0); // the head photo
        ((Toolbar) center.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_settings, 0);
        Intent intent = shadowOf(center).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), intent.getComponent().getClassName());
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
        setting.findViewById(R.id.auto_play_tb).performClick();
        // A new instance built from the same intent reads the stored toggles, so auto play now
        // shows checked and flow play does not.
        SettingActivity again = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
        assertTrue(((ToggleButton) again.findViewById(R.id.auto_play_tb)).isChecked());
        assertFalse(((ToggleButton) again.findViewById(R.id.flow_play_tb)).isChecked());
        again.findViewById(R.id.flow_play_tb).performClick();
        again = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
        assertTrue(((ToggleButton) again.findViewById(R.id.auto_play_tb)).isChecked());
        assertTrue(((ToggleButton) again.findViewById(R.id.flow_play_tb)).isChecked());

        click(again, "清除缓存");
        assertEquals("缓存已清理", ShadowToast.getTextOfLatestToast());
        // Clearing the cache leaves no image files, with only journal files allowed to remain.
        assertEquals(0, images(cache));

        click(again, "关于我们");
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class,
                shadowOf(again).getNextStartedActivity()).setup().get();
        assertTrue(texts(about).contains("版本：1.0"));

        click(again, "退出登录");
        assertEquals("退出登录", ShadowToast.getTextOfLatestToast());
        assertEquals("", Constant.getUid());
        // Logout stores an empty uid rather than removing the key, so the default of null is not
        // returned.
        assertEquals("", again.getSharedPreferences(Constant.AUTH_NAME, Context.MODE_PRIVATE).getString("uid", null));
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    /** The cached images, beside the disk cache's journal. */
    private static int images(File cache) {
        // Files whose names start with journal belong to the cache's bookkeeping and are not
        // counted.
        return cache.list((dir, name) -> !name.startsWith("journal")).length;
    }
}
