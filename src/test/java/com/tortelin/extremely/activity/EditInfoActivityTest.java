/*
 * Robolectric tests of the profile-editing screen against the local test server. The first test
 * edits each field through its dialog, uploads a gallery photo through the crop step, and reopens
 * the screen to see the new values. The second follows the camera path across a recreated activity
 * and checks that a cancelled crop sends no edit request. The third checks that the sex dialog
 * preselects the saved choice and that a failing save is logged four times. Helpers open the
 * screen from the intent another screen started, type into a row's dialog, and confirm dialogs.
 */
package com.tortelin.extremely.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.util.Log;
import android.support.design.widget.TextInputLayout;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Spinner;

import com.tortelin.extremely.Constant;
import com.tortelin.extremely.R;
import com.tortelin.extremely.ServerTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.function.LongSupplier;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EditInfoActivityTest extends ServerTestBase {

    /**
     * Builds the activity from the intent the given screen last started. The profile load counts
     * as done once either sex value appears.
     */
    private static EditInfoActivity open(Activity from) {
        EditInfoActivity edit = Robolectric.buildActivity(EditInfoActivity.class,
                shadowOf(from).getNextStartedActivity()).setup().get();
        waitFor(() -> texts(edit).contains("男") || texts(edit).contains("女"));
        return edit;
    }

    /** Types into the row's dialog and confirms it. */
    private static void type(EditInfoActivity edit, int row, String text) {
        edit.findViewById(row).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's custom view is either the EditText itself or a TextInputLayout wrapping it,
        // and both are handled.
        Object view = shadowOf(d).getView();
        ((EditText) (view instanceof TextInputLayout ? ((TextInputLayout) view).getEditText() : view)).setText(text);
        ok(d);
    }

    private static void ok(AlertDialog d) {
        d.getButton(BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the click posted before the test moves on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsAndChangesProfileAndUploadsCroppedPhoto() throws Exception {
        Constant.setUid("1");
        MyCenterActivity center = Robolectric.buildActivity(MyCenterActivity.class).setup().get();
        center.findViewById(R.id.head_iv).performClick();
        EditInfoActivity edit = open(center);
        assertEquals(Arrays.asList("个人资料", "头像", "昵称", "小明", "性别", "男", "生日", "1990-1-1", "邮箱",
                "student@example.com", "地址", "北京市 北京市 东城区", "个人描述", "每天进步一点点"), texts(edit));

        type(edit, R.id.nickname_tv, "小红");
        type(edit, R.id.email_tv, "hong@example.com");
        edit.findViewById(R.id.sex_tv).performClick();
        AlertDialog sex = ShadowAlertDialog.getLatestAlertDialog();
        // Picks list position 1, the second choice; the reopened screen later shows that value.
        sex.getListView().performItemClick(null, 1, 1);
        ok(sex);
        edit.findViewById(R.id.birthday_tv).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months here are zero-based, so month 5 appears as 6 in the screen's year-month-day text.
        date.updateDate(1995, 5, 20);
        ok(date);
        edit.findViewById(R.id.address_tv).performClick();
        AlertDialog area = (AlertDialog) ShadowDialog.getLatestDialog();
        // The looper is idled after each selection so that its listener runs before the next,
        // dependent spinner is set.
        for (int[] pick : new int[][]{{R.id.province_spinner, 1}, {R.id.city_spinner, 1}, {R.id.county_spinner, 2}}) {
            ((Spinner) area.findViewById(pick[0])).setSelection(pick[1]);
            shadowOf(Looper.getMainLooper()).idle();
        }
        ok(area);
        // This sixteen-character description is refused with a toast; the shorter text that
        // follows is accepted and shown.
        type(edit, R.id.description_tv, "一二三四五六七八九十一二三四五六");
        assertEquals("字数过多", ShadowToast.getTextOfLatestToast());
        type(edit, R.id.description_tv, "学无止境");
        waitFor(() -> texts(edit).contains("学无止境"));

        // photo: gallery, crop, upload; the image comes back from the server's new address
        edit.findViewById(R.id.head_iv).performClick();
        // The avatar tap shows a popup window rather than a dialog, so it is fetched through the
        // application's shadow.
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        pop.getContentView().findViewById(R.id.photos_btn).performClick();
        assertFalse(pop.isShowing());
        // A real 20×30 JPEG is written, so the uploaded image has a 2:3 shape that can be
        // recognised after scaling.
        File picked = new File(edit.getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(20, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        IntentForResult gallery = shadowOf(edit).getNextStartedActivityForResult();
        // Answering the gallery request with the file's URI makes the screen start a crop request
        // for that same URI.
        shadowOf(edit).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        IntentForResult crop = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(Uri.fromFile(picked), crop.intent.getData());
        // The crop's output extra names the file the screen will read, and moving the picked image
        // there does the crop app's part.
        File cropped = new File(((Uri) crop.intent.getParcelableExtra("output")).getPath());
        assertTrue(picked.renameTo(cropped));
        shadowOf(edit).receiveResult(crop.intent, Activity.RESULT_OK, null);
        ImageView head = (ImageView) edit.findViewById(R.id.head_iv);
        waitFor(() -> {
            Bitmap b = ((BitmapDrawable) head.getDrawable()).getBitmap();
            // A 2:3 image makes 3·width − 2·height zero, for example 40×60 gives 120 − 120 = 0.
            // The tolerance of 3 allows for rounding when the image is scaled.
            return Math.abs(b.getWidth() * 3 - b.getHeight() * 2) < 3; // the 20x30 upload, scaled
        });

        // Going back and tapping the centre's avatar starts a fresh edit screen, which loads from
        // the server. That shows the saves reached it.
        edit.onBackPressed();
        center.findViewById(R.id.head_iv).performClick();
        EditInfoActivity again = open(center);
        assertEquals(Arrays.asList("个人资料", "头像", "昵称", "小红", "性别", "女", "生日", "1995-6-20", "邮箱",
                "hong@example.com", "地址", "浙江省 宁波市 鄞州区", "个人描述", "学无止境"), texts(again));
    }

    /** A device's media store, which takes the file the camera is to write. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Returns a file URI for the path passed as arg under EXTRA_STREAM; the other methods
         * return null or 0.
         */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void cameraPhotoSurvivesARecreatedScreenAndACancelledCropUploadsNothing() {
        Constant.setUid("1");
        // Registers the provider under the authority "media", so that the screen's call to it
        // reaches this class.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        ActivityController<EditInfoActivity> screen = Robolectric.buildActivity(EditInfoActivity.class);
        MyCenterActivityTest.withDeviceNetworkRule(() -> {
            ImageView head = (ImageView) screen.setup().get().findViewById(R.id.head_iv);
            // The wait ends when the head drawable no longer comes from a resource (id -1),
            // meaning the loaded photo is shown.
            waitFor(() -> shadowOf(head.getDrawable()).getCreatedFromResId() == -1);
        });

        screen.get().findViewById(R.id.head_iv).performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        pop.getContentView().findViewById(R.id.camera_btn).performClick();
        IntentForResult camera = shadowOf(screen.get()).getNextStartedActivityForResult();
        screen.recreate(); // the system may drop the screen while the camera app is open
        // The result is sent by request code straight to the new instance, which never started the
        // camera intent itself.
        shadowOf(screen.get()).callOnActivityResult(camera.requestCode, Activity.RESULT_OK, null);
        IntentForResult crop = shadowOf(screen.get()).getNextStartedActivityForResult();
        // The crop request still points at the camera's file in external storage, so the recreated
        // screen kept track of it.
        assertEquals(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "image.jpg")), crop.intent.getData());

        // The count is taken before the cancel, and settle gives any request the cancel might
        // cause half a second to arrive.
        int sent = mServer.hits("user/edit");
        shadowOf(screen.get()).receiveResult(crop.intent, Activity.RESULT_CANCELED, null);
        settle();
        assertEquals(sent, mServer.hits("user/edit"));
    }

    @Test
    public void sexDialogShowsTheChoiceItSavesAndFailuresAreRetriedThreeTimes() {
        Constant.setUid("1");
        EditInfoActivity edit = Robolectric.buildActivity(EditInfoActivity.class).setup().get();
        waitFor(() -> texts(edit).contains("男"));
        edit.findViewById(R.id.sex_tv).performClick();
        AlertDialog sex = ShadowAlertDialog.getLatestAlertDialog();
        sex.getListView().performItemClick(null, 1, 1);
        ok(sex);
        waitFor(() -> texts(edit).contains("女"));
        edit.findViewById(R.id.sex_tv).performClick();
        // Reopening the dialog must preselect position 1, the value just saved.
        assertEquals(1, ShadowAlertDialog.getLatestAlertDialog().getListView().getCheckedItemPosition());

        // With the server stopped the email save fails. Four warnings mean one first attempt plus
        // three retries, and settle then confirms there is no fifth.
        mServer.stop();
        type(edit, R.id.email_tv, "hong@example.com");
        LongSupplier failures = () -> ShadowLog.getLogsForTag("EditInfoActivity").stream().filter(l -> l.type == Log.WARN).count();
        waitFor(() -> failures.getAsLong() >= 4);
        settle();
        assertEquals(4, failures.getAsLong());
    }
}
