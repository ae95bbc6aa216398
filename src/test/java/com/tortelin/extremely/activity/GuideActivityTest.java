/*
 * Checks the first-run guide: its pager has four pages, and the jump button opens MainActivity and
 * finishes the guide. A second launch then goes straight to MainActivity and finishes, so the
 * first run is remembered across activity instances.
 */
package com.tortelin.extremely.activity;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.tortelin.extremely.R;
import com.tortelin.extremely.ServerTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GuideActivityTest extends ServerTestBase {

    @Test
    public void firstStartShowsTheGuideThenLaterStartsGoHome() {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        ViewPager pager = (ViewPager) guide.findViewById(R.id.view_pager);
        assertEquals(4, pager.getAdapter().getCount());

        guide.findViewById(R.id.jump_btn).performClick();
        Intent home = shadowOf(guide).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(guide.isFinishing());

        // Nothing is clicked here; the redirect comes from setup alone.
        GuideActivity again = Robolectric.buildActivity(GuideActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }
}
