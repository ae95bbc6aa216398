/*
 * Tests login. The home user icon opens LoginActivity, and a wrong password gives one error toast
 * and starts nothing. The right password stores uid "1" and opens MainActivity. A later
 * LoginActivity, with the login stored, starts MainActivity without the form being used.
 */
package com.tortelin.extremely.activity;

import android.content.Intent;
import android.widget.EditText;

import com.tortelin.extremely.Constant;
import com.tortelin.extremely.R;
import com.tortelin.extremely.ServerTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class LoginActivityTest extends ServerTestBase {

    /** Types phone and password into the login form, taps login and waits for the server's toast. */
    static LoginActivity login(Intent intent, String phone, String pwd) {
        // ForgetPasswordActivityTest calls this with a null intent.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        ((EditText) login.findViewById(R.id.phone_et)).setText(phone);
        ((EditText) login.findViewById(R.id.pwd_et)).setText(pwd);
        toastAfter(login.findViewById(R.id.btn_login));
        return login;
    }

    @Test
    public void rightPasswordOpensHomeWrongShowsMessageStoredLoginSkipsForm() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.user_iv).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());

        LoginActivity wrong = login(intent, "13800000000", "654321");
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        // A count of 1 shows the wrong password produced exactly one toast.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(null, shadowOf(wrong).getNextStartedActivity());

        LoginActivity right = login(intent, "13800000000", "123456");
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertEquals("1", Constant.getUid());
        assertEquals(MainActivity.class.getName(), shadowOf(right).getNextStartedActivity().getComponent().getClassName());

        // No credentials are typed; the login stored by the previous step is enough.
        LoginActivity stored = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(stored).getNextStartedActivity().getComponent().getClassName());
    }
}
