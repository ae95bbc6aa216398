/*
 * Changes the logged-in user's phone number through an SMS code, then checks that the old number
 * no longer logs in and the new one does for the same uid.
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
import static org.robolectric.Shadows.shadowOf;

public class ModifyPhoneActivityTest extends ServerTestBase {

    @Test
    public void codeToNewPhoneChangesItAndLoginWithItWorks() {
        Constant.setUid("1");
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        SettingActivityTest.click(setting, "修改手机号");
        ModifyPhoneActivity modify = Robolectric.buildActivity(ModifyPhoneActivity.class,
                shadowOf(setting).getNextStartedActivity()).setup().get();
        ((EditText) modify.findViewById(R.id.phone_et)).setText("13900000002");
        assertEquals("验证码已发送", toastAfter(modify.findViewById(R.id.send_code_btn)));
        ((EditText) modify.findViewById(R.id.code_et)).setText(mServer.smsCode("13900000002"));
        modify.findViewById(R.id.confirm_btn).performClick();
        // Confirm sends its request asynchronously, and the activity finishes only once the change
        // succeeds.
        waitFor(modify::isFinishing);
        assertEquals("手机号修改成功", ShadowToast.getTextOfLatestToast());

        Constant.setUid("");
        LoginActivityTest.login(null, "13800000000", "123456");
        assertEquals("该手机号未注册", ShadowToast.getTextOfLatestToast());
        LoginActivityTest.login(null, "13900000002", "123456");
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        // A uid of 1 shows that the new number belongs to the same account and not to a new one.
        assertEquals("1", Constant.getUid());
    }
}
