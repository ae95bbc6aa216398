/*
 * Tests the personal center: the profile, the watched-course records, the comments tab, refresh
 * and scroll paging, and the head photo download. Extra watch records are added with raw HTTP
 * posts to the test server. Then the swipe listener and the scroll observer are fired by
 * reflection, as the gestures would fire them. withDeviceNetworkRule swaps the image loader's
 * downloader for one that throws on the main thread, and puts the real one back in a finally
 * block.
 */
package com.tortelin.extremely.activity;

import android.graphics.Bitmap;
import android.os.Looper;
import android.os.NetworkOnMainThreadException;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.tortelin.extremely.Constant;
import com.tortelin.extremely.R;
import com.tortelin.extremely.ServerTestBase;
import com.ta.util.http.AsyncHttpClient;
import com.ta.util.http.AsyncHttpResponseHandler;
import com.ta.util.http.RequestParams;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MyCenterActivityTest extends ServerTestBase {

    @Test
    public void showsProfileRecordsAndCommentsRefreshesAndLoads() throws Exception {
        Constant.setUid("1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.user_iv).performClick();
        MyCenterActivity center = Robolectric.buildActivity(MyCenterActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // The unread count and the course records arrive from separate requests, so the test waits
        // for both.
        waitFor(() -> texts(center).contains("23") && texts(center).contains("初级电商运营课程5"));
        List<String> texts = texts(center);
        // Positions 2 to 4 in the screen's text order hold the name, the signature and the points.
        assertEquals(Arrays.asList("小明", "每天进步一点点", "积分：100"), texts.subList(2, 5));
        // the photo from the server replaced the default head
        assertEquals(-1, shadowOf(((ImageView) center.findViewById(R.id.head_iv)).getDrawable()).getCreatedFromResId());

        // 11 more courses watched: a pull shows the 10 newest, scrolling to the bottom loads the rest
        for (int p = 1; p <= 12; p++) {
            // Course 5 is already among the records, so skipping it leaves 11 new posts; the class
            // hour id is p*10+1, for example 11 for p=1 and 121 for p=12.
            if (p == 5) continue;
            HttpURLConnection c = (HttpURLConnection) new URL(Constant.BASE_URL + "/app/index.php/product").openConnection();
            c.setDoOutput(true);
            // A form-encoded body that records user 1 watching that class hour.
            c.getOutputStream().write(("uid=1&classhour_id=" + (p * 10 + 1)).getBytes());
            // Reading the response makes the request complete before the next one;
            // HttpURLConnection throws here on an error status, which fails the test.
            c.getInputStream().close();
        }
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) center.findViewById(R.id.swipe_container);
        // Calls the private refresh listener directly, as a swipe gesture would.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        waitFor(() -> texts(center).contains("初级设计师课程6"));
        // A refresh shows only the 10 newest of the 12 records, so course 5, now the oldest, drops
        // off the first page.
        assertFalse(texts(center).contains("初级电商运营课程5"));
        ScrollView scroll = (ScrollView) center.findViewById(R.id.scroll);
        scroll.scrollTo(0, 100000);
        // Dispatching the scroll-changed event by reflection lets the center's listener see that
        // the view sits at the bottom, which loads the second page.
        ReflectionHelpers.callInstanceMethod(scroll.getViewTreeObserver(), "dispatchOnScrollChanged");
        waitFor(() -> texts(center).contains("初级电商运营课程5"));

        center.findViewById(R.id.comment_btn).performClick();
        waitFor(() -> texts(center).contains("讲得很清楚，受益匪浅"));
        // The comments replace the course records in the same area, so a record text is gone.
        assertFalse(texts(center).contains("初级设计师课程6"));
        center.findViewById(R.id.learn_btn).performClick();
        // Idling the main looper is enough here: switching back shows the already loaded records
        // without waiting for the network.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(texts(center).contains("初级设计师课程6"));
        assertFalse(texts(center).contains("讲得很清楚，受益匪浅"));
    }

    /** Runs the body with no image cached and image downloads refused on the main thread, as on a device. */
    static void withDeviceNetworkRule(Runnable body) {
        // Both caches are cleared so the photo must really be downloaded, which sends it through
        // the wrapped downloader below.
        ImageLoader loader = ImageLoader.getInstance();
        loader.clearMemoryCache();
        loader.clearDiskCache();
        // configuration and downloader are private fields of the loader's singleton, read by
        // reflection; the lambda wraps the real downloader and refuses only calls made on the main
        // looper.
        ImageLoaderConfiguration conf = ReflectionHelpers.getField(loader, "configuration");
        ImageDownloader real = ReflectionHelpers.getField(conf, "downloader");
        ReflectionHelpers.setField(conf, "downloader", (ImageDownloader) (uri, extra) -> {
            if (Looper.myLooper() == Looper.getMainLooper()) throw new NetworkOnMainThreadException();
            return real.getStream(uri, extra);
        });
        try {
            body.run();
        } finally {
            // Restoring in finally keeps the singleton's real downloader for later tests, even if
            // the body throws.
            ReflectionHelpers.setField(conf, "downloader", real);
        }
    }


    @Test
    public void photoLoadsOffTheMainThreadAndARefusalLeavesTheScreenUsable() {
        Constant.setUid("1");
        withDeviceNetworkRule(() -> { // a photo not seen before (the course rows show the first one)
            // A one-element array gives the anonymous handler a flag it can set and the lambda can
            // read.
            boolean[] put = {false};
            RequestParams params = new RequestParams();
            params.put("uid", "1");
            File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "new.jpg");
            try (FileOutputStream out = new FileOutputStream(photo)) {
                // A 20x30 JPEG written to the cache directory gives a new file to upload as the
                // user's photo.
                Bitmap.createBitmap(20, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
                params.put("photo", photo);
            } catch (IOException e) {
                throw new AssertionError(e);
            }
            new AsyncHttpClient().post(Constant.BASE_URL + "/jizhong/index.php/user/edit", params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(String content) {
                    put[0] = true;
                }
            });
            // The upload has to succeed before the center is built so that the profile it fetches
            // points at the new photo.
            waitFor(() -> put[0]);
            MyCenterActivity center = Robolectric.buildActivity(MyCenterActivity.class).setup().get();
            ImageView head = (ImageView) center.findViewById(R.id.head_iv);
            // The head leaves its resource drawable only if the photo was fetched off the main
            // thread; a fetch on the main thread would throw in the wrapper.
            waitFor(() -> shadowOf(head.getDrawable()).getCreatedFromResId() == -1);
        });

        // With both the profile and the unread count refused, the screen still has to load its
        // course records.
        mServer.busy("user/p_center");
        mServer.busy("recruit/read_state");
        MyCenterActivity refused = Robolectric.buildActivity(MyCenterActivity.class).setup().get();
        // Waits until the unread count has been requested twice and the records have loaded, then
        // lets pending work settle.
        waitFor(() -> mServer.hits("recruit/read_state") == 2 && texts(refused).contains("初级电商运营课程5"));
        settle();
        // A refused profile leaves the name unset while the rest of the screen stays usable.
        assertFalse(texts(refused).contains("小明"));
    }
}
