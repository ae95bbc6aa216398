/*
 * Tests the password reset screen, which holds a phone page and an email page as two fragments
 * that use the same field ids. The first test sends a code and reads it back from the test server
 * with smsCode. It then submits mismatched passwords, a wrong code and a valid pair, checking the
 * toast each time, and finally logs in with the password set through the email page. The second
 * test checks the email field's input type. It also checks that a code request and a reset request
 * sent just before the screen is destroyed still reach the server.
 */
package com.tortelin.extremely.activity;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import com.tortelin.extremely.R;
import com.tortelin.extremely.ServerTestBase;
import com.tortelin.extremely.fragment.PageFragmentTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ForgetPasswordActivityTest extends ServerTestBase {

    /**
     * submit fills all four fields of one page and returns the toast shown after tapping confirm,
     * as read by toastAfter.
     */
    private static String submit(View page, String to, String code, String pwd, String rpwd) {
        ((EditText) page.findViewById(R.id.phone_et)).setText(to);
        ((EditText) page.findViewById(R.id.code_et)).setText(code);
        ((EditText) page.findViewById(R.id.pwd_et)).setText(pwd);
        ((EditText) page.findViewById(R.id.rpwd_et)).setText(rpwd);
        return toastAfter(page.findViewById(R.id.confirm_btn));
    }

    /**
     * page returns the root view of the fragment at position in the fragment manager's list; the
     * tests use 0 for the phone page and 1 for the email page.
     */
    private static View page(ForgetPasswordActivity activity, int position) {
        Fragment f = activity.getSupportFragmentManager().getFragments().get(position);
        return f.getView();
    }

    @Test
    public void byPhoneAndByEmailCodeSentPasswordResetMismatchOrWrongCodeRefused() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.textView).performClick();
        ForgetPasswordActivity forget = Robolectric.buildActivity(ForgetPasswordActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        View phone = page(forget, 0);
        ((EditText) phone.findViewById(R.id.phone_et)).setText("13800000000");
        assertEquals("验证码已发送", toastAfter(phone.findViewById(R.id.send_code_btn)));
        // Right after a send, the button shows a countdown starting at 59.
        assertTrue(texts(forget).contains("已发送：59"));
        String code = mServer.smsCode("13800000000");
        assertEquals("两次输入的密码不一致", submit(phone, "13800000000", code, "111111", "222222"));
        // "000000" is not the code the server issued, so the reset is refused even though the
        // passwords match.
        assertEquals("验证码错误", submit(phone, "13800000000", "000000", "111111", "111111"));
        assertEquals("密码已重置", submit(phone, "13800000000", code, "111111", "111111"));
        assertTrue(forget.isFinishing());

        ForgetPasswordActivity byEmail = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
        ((TabLayout) byEmail.findViewById(R.id.tab_layout)).getTabAt(1).select();
        View email = page(byEmail, 1);
        ((EditText) email.findViewById(R.id.phone_et)).setText("student@example.com");
        assertEquals("验证码已发送", toastAfter(email.findViewById(R.id.send_code_btn)));
        assertEquals("密码已重置", submit(email, "student@example.com", mServer.smsCode("student@example.com"), "222222", "222222"));

        // The email reset set "222222", and a login by phone number with that password succeeds.
        LoginActivityTest.login(null, "13800000000", "222222");
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theEmailFieldTakesTextAndALateReplyAfterLeavingIsQuiet() throws Exception {
        ActivityController<ForgetPasswordActivity> forget = Robolectric.buildActivity(ForgetPasswordActivity.class).setup();
        EditText to = (EditText) page(forget.get(), 1).findViewById(R.id.phone_et);
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, to.getInputType());

        View phone = page(forget.get(), 0);
        ((EditText) phone.findViewById(R.id.phone_et)).setText("13800000000");
        synchronized (mServer) { // the server answers only once the screen is gone
            // The send, the confirm and the full teardown all happen inside the block, so both
            // replies arrive after destroy.
            phone.findViewById(R.id.send_code_btn).performClick();
            phone.findViewById(R.id.confirm_btn).performClick();
            forget.pause().stop().destroy();
        }
        settle();
        // A sum of 2 means both the code request and the reset request reached the server although
        // the screen was gone.
        assertEquals(2, mServer.hits("sms/fpwd_code_phone") + mServer.hits("user/forget_pwd_phone"));
    }
}
