/*
 * Tests a password change end to end. A wrong old password is refused and leaves the screen open,
 * while the right one finishes it; after that, login works only with the new password.
 */
package com.tortelin.extremely.activity;

import android.widget.EditText;

import com.tortelin.extremely.Constant;
import com.tortelin.extremely.R;
import com.tortelin.extremely.ServerTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ModifyPasswordActivityTest extends ServerTestBase {

    /**
     * Puts the same new value in both the password and repeat fields so that only the old-password
     * check can fail. It then clicks confirm and returns the toast text that toastAfter captures,
     * so callers can compare messages directly.
     */
    private static String submit(ModifyPasswordActivity modify, String old, String pwd) {
        ((EditText) modify.findViewById(R.id.old_pwd_et)).setText(old);
        ((EditText) modify.findViewById(R.id.pwd_et)).setText(pwd);
        ((EditText) modify.findViewById(R.id.rpwd_et)).setText(pwd);
        return toastAfter(modify.findViewById(R.id.confirm_btn));
    }

    @Test
    public void oldPasswordCheckedNewOneWorks() {
        Constant.setUid("1");
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        SettingActivityTest.click(setting, "修改密码");
        ModifyPasswordActivity modify = Robolectric.buildActivity(ModifyPasswordActivity.class,
                shadowOf(setting).getNextStartedActivity()).setup().get();
        // 123456 is the test account's password, as the later login shows, so 000000 has to be
        // refused.
        assertEquals("原密码错误", submit(modify, "000000", "654321"));
        assertFalse(modify.isFinishing());
        assertEquals("密码修改成功", submit(modify, "123456", "654321"));
        assertTrue(modify.isFinishing());

        // An empty uid logs the user out, so the login helper runs as a fresh session; the old
        // password must now fail.
        Constant.setUid("");
        LoginActivityTest.login(null, "13800000000", "123456");
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        LoginActivityTest.login(null, "13800000000", "654321");
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
    }
}
