/*
 * Registers a new phone number with an SMS code from the test server, then logs in with it and
 * expects the main screen to open.
 */
package com.tortelin.extremely.activity;

import android.widget.EditText;

import com.tortelin.extremely.R;
import com.tortelin.extremely.ServerTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RegisterActivityTest extends ServerTestBase {

    @Test
    public void codeSentAccountMadeThenItLogsIn() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // This view on the login screen starts the register screen.
        login.findViewById(R.id.textView2).performClick();
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();

        ((EditText) reg.findViewById(R.id.phone_et)).setText("13900000001");
        assertEquals("验证码已发送", toastAfter(reg.findViewById(R.id.send_code_btn)));

        ((EditText) reg.findViewById(R.id.code_et)).setText(mServer.smsCode("13900000001"));
        ((EditText) reg.findViewById(R.id.pwd_et)).setText("abc123");
        ((EditText) reg.findViewById(R.id.rpwd_et)).setText("abc123");
        reg.findViewById(R.id.confirm_btn).performClick();
        // Confirm sends its request asynchronously, and the screen finishes only after the account
        // is made.
        waitFor(reg::isFinishing);
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());

        LoginActivity again = LoginActivityTest.login(null, "13900000001", "abc123");
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        // A successful login starts MainActivity.
        assertTrue(shadowOf(again).getNextStartedActivity().getComponent().getClassName().endsWith("MainActivity"));
    }
}
