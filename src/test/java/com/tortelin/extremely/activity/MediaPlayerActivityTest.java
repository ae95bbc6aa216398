/*
 * Tests the course player. Opening by course id loads a class page into a WebView, plus the video
 * path, the like count and the neighbouring classes. The player then plays or waits depending on
 * the network type and the two settings toggles. Page links are followed by calling the
 * WebViewClient directly with hrefs taken from the HTML the test server serves, covering class
 * switch, purchase, recharge and comment. Constant.sNetState is a shared static, so netOff resets
 * it after every test.
 */
package com.tortelin.extremely.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.tortelin.extremely.Constant;
import com.tortelin.extremely.R;
import com.tortelin.extremely.ServerTestBase;
import com.tortelin.extremely.enums.ENetState;
import com.tortelin.extremely.util.NetUtils;

import io.vov.vitamio.widget.VideoView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MediaPlayerActivityTest extends ServerTestBase {

    /**
     * APP is the prefix of every class, buy, recharge, comment and share address these tests
     * check.
     */
    static final String APP = Constant.BASE_URL + "/app/index.php/";

    @After
    public void netOff() {
        Constant.sNetState = ENetState.NET_NO;
    }

    /** Sets the play toggles in the settings screen as a user does. */
    static void setting(boolean auto, boolean flow) {
        // Each toggle is clicked only when its state differs, because performClick flips it; an
        // unconditional click would invert a setting already in place.
        SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ToggleButton autoTb = (ToggleButton) s.findViewById(R.id.auto_play_tb);
        ToggleButton flowTb = (ToggleButton) s.findViewById(R.id.flow_play_tb);
        if (autoTb.isChecked() != auto) autoTb.performClick();
        if (flowTb.isChecked() != flow) flowTb.performClick();
    }

    /** Opens a course as a course tap does and waits until its class and bottom bar are loaded. */
    static ActivityController<MediaPlayerActivity> open(String proId) {
        // clearPlayState runs before every build, so each open, including those in a loop, starts
        // alike.
        MediaPlayerActivity.clearPlayState(RuntimeEnvironment.getApplication());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MediaPlayerActivity.class).putExtra("pro_id", proId);
        ActivityController<MediaPlayerActivity> c = Robolectric.buildActivity(MediaPlayerActivity.class, intent).setup();
        MediaPlayerActivity a = c.get();
        // The wait needs both a like count other than "0" and a non-empty private mVideoPath read
        // by reflection.
        waitFor(() -> !"0".equals(like(a).getText().toString()) && !field(a, "mVideoPath").isEmpty());
        return c;
    }

    /**
     * field reads a private String field by reflection and turns a missing field into an
     * AssertionError that carries the cause.
     */
    static String field(MediaPlayerActivity a, String name) {
        try {
            java.lang.reflect.Field f = MediaPlayerActivity.class.getDeclaredField(name);
            f.setAccessible(true);
            return (String) f.get(a);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static TextView like(MediaPlayerActivity a) {
        return (TextView) a.findViewById(R.id.like_tv);
    }

    static VideoView video(MediaPlayerActivity a) {
        return (VideoView) a.findViewById(R.id.surface);
    }

    static WebView web(MediaPlayerActivity a) {
        return (WebView) a.findViewById(R.id.web_view);
    }

    /** The round play button the player adds over the video when it does not play by itself. */
    static View playButton(MediaPlayerActivity a) {
        // The play button is taken to be the last child of center_layout's parent.
        ViewGroup frame = (ViewGroup) a.findViewById(R.id.center_layout).getParent();
        return frame.getChildAt(frame.getChildCount() - 1);
    }

    /** The first link starting with prefix on the page the server serves at url. */
    static String link(String url, String prefix) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            // The "\\A" delimiter makes next() return the whole page as one token.
            String html = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            // Pattern.quote makes the dots and slashes in APP and prefix match literally; the
            // group runs up to the closing quote of the href.
            Matcher m = Pattern.compile("href=\"(" + Pattern.quote(APP + prefix) + "[^\"]*)\"").matcher(html);
            assertTrue(prefix + " on " + url, m.find());
            return m.group(1);
        }
    }

    @Test
    public void courseTapPlaysTheDefaultClassWithItsPageAndLikes() {
        Constant.setUid("1");
        setting(true, false);
        Constant.sNetState = ENetState.NET_WIFI;
        ActivityController<MediaPlayerActivity> c = open("1");
        MediaPlayerActivity a = c.get();
        assertEquals(APP + "course/11/1", shadowOf(web(a)).getLastLoadedUrl());
        assertEquals("[4]", texts(a).toString());
        // 0xFF888888 grey means not yet liked, unlike the red checked after a like.
        assertEquals(0xFF888888, like(a).getCurrentTextColor());
        waitFor(() -> video(a).getVideoPath() != null);
        // Class 11 is course 1's default class, and its video is served from 127.0.0.1.
        assertEquals("http://127.0.0.1/video/11.mp4", video(a).getVideoPath());
        assertTrue(video(a).isPlaying());
        assertEquals(View.GONE, playButton(a).getVisibility());

        // turned to landscape, the full-screen player shows the class title and keeps playing
        Configuration land = new Configuration(a.getResources().getConfiguration());
        land.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // The "+land" qualifier makes resources resolve landscape; configurationChange recreates
        // the activity, and visible attaches it so its texts can be read.
        RuntimeEnvironment.setQualifiers("+land");
        MediaPlayerActivity full = c.configurationChange(land).visible().get();
        assertTrue(texts(full).contains("初级电商运营课程1 第1课时"));
        assertTrue(video(full).isPlaying());
    }

    @Test
    public void playsByNetworkAndSettings() {
        Constant.setUid("1");
        // Each row is network, auto play, flow play, expected playing: auto alone plays on wifi,
        // 4G needs flow too, 3G plays with both, and no network or unknown never plays.
        Object[][] cases = {
                {ENetState.NET_WIFI, true, false, true},
                {ENetState.NET_WIFI, false, true, false},
                {ENetState.NET_4G, true, false, false},
                {ENetState.NET_3G, true, true, true},
                {ENetState.NET_NO, true, true, false},
                {ENetState.NET_UNKNOWN, true, true, false}};
        for (Object[] k : cases) {
            setting((Boolean) k[1], (Boolean) k[2]);
            Constant.sNetState = (ENetState) k[0];
            MediaPlayerActivity a = open("3").get();
            String at = k[0] + " auto " + k[1] + " flow " + k[2];
            assertEquals(at, k[3], video(a).isPlaying());
            assertEquals(at, k[3], playButton(a).getVisibility() == View.GONE);
        }

        // without auto play the play button plays on wifi; on mobile data it needs the setting
        setting(false, false);
        Constant.sNetState = ENetState.NET_WIFI;
        MediaPlayerActivity a = open("3").get();
        // On wifi, a tap on the play button starts playback.
        playButton(a).performClick();
        waitFor(() -> video(a).isPlaying());
        Constant.sNetState = ENetState.NET_4G;
        MediaPlayerActivity b = open("3").get();
        playButton(b).performClick();
        // On 4G without the flow setting, the tap shows this toast and sets no video path.
        assertEquals("无法在移动网络下播放视频，请到设置中修改", ShadowToast.getTextOfLatestToast());
        assertEquals(null, video(b).getVideoPath());
    }

    @Test
    public void coursePageLinksBuyRechargeSwitchClassAndComment() throws Exception {
        Constant.setUid("1");
        setting(true, false);
        Constant.sNetState = ENetState.NET_WIFI;
        // getPoints loads the user's points into Constant.sPoints; 100 covers the 20-point class
        // bought below.
        NetUtils.getPoints();
        waitFor(() -> Constant.sPoints == 100);
        MediaPlayerActivity a = open("1").get();
        WebView w = web(a);
        WebViewClient client = shadowOf(w).getWebViewClient();

        // another class: its page, and its video asks for a purchase
        client.shouldOverrideUrlLoading(w, link(shadowOf(w).getLastLoadedUrl(), "course/"));
        // Following the first course/ link loads class 12, whose video asks for a purchase.
        assertEquals(APP + "course/12", shadowOf(w).getLastLoadedUrl());
        waitFor(() -> "请先购买本课时".equals(ShadowToast.getTextOfLatestToast()));

        // buy with enough points: points taken, a consume record added
        client.shouldOverrideUrlLoading(w, link(shadowOf(w).getLastLoadedUrl(), "buy/"));
        AlertDialog buy = ShadowAlertDialog.getLatestAlertDialog();
        // The buy dialog shows 20 points; after confirming, the center shows 80, which is 100
        // minus 20, and the record lists the course with -20.
        assertEquals("20", ((TextView) buy.findViewById(R.id.points_tv)).getText().toString());
        buy.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "购买成功".equals(ShadowToast.getTextOfLatestToast()));
        MyCenterActivity center = Robolectric.buildActivity(MyCenterActivity.class).setup().get();
        waitFor(() -> texts(center).contains("积分：80"));
        // consumeRecordOnClick is called directly with a null view, and RecordActivity is built
        // from the intent it started.
        center.consumeRecordOnClick(null);
        RecordActivity record = Robolectric.buildActivity(RecordActivity.class,
                shadowOf(center).getNextStartedActivity()).setup().get();
        waitFor(() -> texts(record).contains("初级电商运营课程1"));
        assertTrue(texts(record).contains("-20"));

        // too few points: the recharge prompt opens the recharge screen
        MediaPlayerActivity b = open("2").get();
        WebView w2 = web(b);
        WebViewClient client2 = shadowOf(w2).getWebViewClient();
        client2.shouldOverrideUrlLoading(w2, link(shadowOf(w2).getLastLoadedUrl(), "course/"));
        client2.shouldOverrideUrlLoading(w2, link(shadowOf(w2).getLastLoadedUrl(), "buy/"));
        // With 80 points left, the buy link on course 2 brings up the recharge prompt instead of
        // the buy dialog.
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("积分不足，是否去充值？", ((TextView) shadowOf(prompt).getView()).getText().toString());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the click's posted work before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PayActivity.class.getName(), shadowOf(b).getNextStartedActivity().getComponent().getClassName());

        // the recharge and comment links
        String page = APP + "course/21/1";
        // These links are taken from class 21's page, yet the comment intent must carry class_id
        // 22.
        client2.shouldOverrideUrlLoading(w2, link(page, "recharge"));
        assertEquals(PayActivity.class.getName(), shadowOf(b).getNextStartedActivity().getComponent().getClassName());
        client2.shouldOverrideUrlLoading(w2, link(page, "comment/add"));
        Intent comment = shadowOf(b).getNextStartedActivity();
        assertEquals(CommentActivity.class.getName(), comment.getComponent().getClassName());
        assertEquals("22", comment.getStringExtra("class_id"));
    }

    @Test
    public void likeAddsOneAndTurnsRed() {
        Constant.setUid("1");
        MediaPlayerActivity a = open("3").get();
        // The count starts at 6; a tap on the label's parent must raise it to 7 and turn it red.
        assertEquals("6", like(a).getText().toString());
        ((View) like(a).getParent()).performClick();
        waitFor(() -> "7".equals(like(a).getText().toString()));
        assertEquals(0xFFFF0000, like(a).getCurrentTextColor());
    }

    @Test
    public void backAndForwardSwitchClassesWithinTheCourse() {
        Constant.setUid("1");
        setting(true, false);
        Constant.sNetState = ENetState.NET_WIFI;
        MediaPlayerActivity a = open("3").get();
        a.findViewById(R.id.video_back_ibtn).performClick();
        // Course 3 opens on its first class, so back only shows a toast.
        assertEquals("已经在第一课时了", ShadowToast.getTextOfLatestToast());

        a.findViewById(R.id.video_forward_ibtn).performClick();
        assertEquals(APP + "course/32/1", shadowOf(web(a)).getLastLoadedUrl());
        // An mNextClassId of "0" means there is no next class, so the second forward only shows a
        // toast.
        waitFor(() -> video(a).getVideoPath().endsWith("/32.mp4") && "0".equals(field(a, "mNextClassId")));
        a.findViewById(R.id.video_forward_ibtn).performClick();
        assertEquals("已经在最后一个课时了", ShadowToast.getTextOfLatestToast());

        a.findViewById(R.id.video_back_ibtn).performClick();
        assertEquals(APP + "course/31/1", shadowOf(web(a)).getLastLoadedUrl());
        waitFor(() -> video(a).getVideoPath().endsWith("/31.mp4"));
    }

    @Test
    public void anotherClassOnMobileDataWithoutTheSettingPlaysNothingUntilItIsLoaded() throws Exception {
        Constant.setUid("1");
        setting(true, false);
        Constant.sNetState = ENetState.NET_4G;
        MediaPlayerActivity a = open("3").get();
        a.findViewById(R.id.video_forward_ibtn).performClick();
        // On 4G without the flow setting, forward loads class 32's path into mVideoPath but leaves
        // the VideoView without a path and not playing.
        assertFalse(video(a).isPlaying());
        waitFor(() -> field(a, "mVideoPath").endsWith("/32.mp4") && "0".equals(field(a, "mNextClassId")));
        assertNull(video(a).getVideoPath());

        MediaPlayerActivity b = open("1").get();
        WebView w = web(b);
        // A class switch through a page link also does not play, and the purchase toast still
        // appears.
        shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, link(shadowOf(w).getLastLoadedUrl(), "course/"));
        assertFalse(video(b).isPlaying());
        waitFor(() -> "请先购买本课时".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(video(b).getVideoPath());
    }

    @Test
    public void backAndForwardWaitForTheNeighbourClasses() {
        Constant.setUid("1");
        mServer.busy("product/product_bottom");
        MediaPlayerActivity.clearPlayState(RuntimeEnvironment.getApplication());
        MediaPlayerActivity a = Robolectric.buildActivity(MediaPlayerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MediaPlayerActivity.class).putExtra("pro_id", "3")).setup().get();
        // A non-empty mVideoPath shows the class loaded although the bottom bar request was
        // refused once.
        waitFor(() -> mServer.hits("product/product_bottom") == 1 && !field(a, "mVideoPath").isEmpty());
        a.findViewById(R.id.video_back_ibtn).performClick();
        a.findViewById(R.id.video_forward_ibtn).performClick();
        // Without the neighbour classes, both taps leave the page on class 31 and send no second
        // bottom-bar request.
        assertEquals(APP + "course/31/1", shadowOf(web(a)).getLastLoadedUrl());
        assertEquals(1, mServer.hits("product/product_bottom"));
    }

    @Test
    public void shareGivesTheClassTitleAndItsShareAddress() throws Exception {
        Constant.setUid("1");
        MediaPlayerActivity a = open("3").get();
        a.findViewById(R.id.video_share_ibtn).performClick();
        // The share sheet's title is the class title and its message ends with a newline and the
        // share URL; fetching that URL checks the served page names the same class.
        ShadowAlertDialog sheet = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("初级电商运营课程3 第1课时", sheet.getTitle().toString());
        String url = APP + "share/31/1";
        assertTrue(sheet.getMessage().toString().endsWith("\n" + url));
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("初级电商运营课程3 第1课时"));
        }
    }
}
