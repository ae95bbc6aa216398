/*
 * Follows a comment from start to finish. A logged-in user opens the comment screen from a player
 * page and is refused an empty comment. A real comment then closes the screen, and the user finds
 * it under their comments in the personal centre. The default time zone is changed only for that
 * last step so the shown time is predictable, and finally restores it for other tests.
 */
package com.tortelin.extremely.activity;

import android.widget.EditText;

import com.tortelin.extremely.Constant;
import com.tortelin.extremely.R;
import com.tortelin.extremely.ServerTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CommentActivityTest extends ServerTestBase {

    @Test
    public void commentFromThePlayerIsListedUnderMyComments() {
        Constant.setUid("1");
        MediaPlayerActivity player = MediaPlayerActivityTest.open("3").get();
        player.findViewById(R.id.comment_fab).performClick();
        // The comment screen is built from the intent the player's button started, so it gets
        // whatever extras the player passed.
        CommentActivity comment = Robolectric.buildActivity(CommentActivity.class,
                shadowOf(player).getNextStartedActivity()).setup().get();

        comment.findViewById(R.id.send_tv).performClick();
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(comment.isFinishing());

        ((EditText) comment.findViewById(R.id.content_et)).setText("案例很实用");
        comment.findViewById(R.id.send_tv).performClick();
        // Sending is asynchronous, so the test runs the looper until the screen finishes, then
        // checks the success toast.
        waitFor(comment::isFinishing);
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());

        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+14:00")); // the seeded comment's time is 16:00 here
        try {
            MyCenterActivity center = Robolectric.buildActivity(MyCenterActivity.class).setup().get();
            center.findViewById(R.id.comment_btn).performClick();
            waitFor(() -> texts(center).contains("案例很实用"));
            assertTrue(texts(center).contains("2024-05-01 16:00"));
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
