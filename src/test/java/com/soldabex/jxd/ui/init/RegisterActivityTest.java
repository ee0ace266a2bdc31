/*
 * Tests RegisterActivity opened from a LoginActivity that was itself started for a result: the
 * countdown on the code button, matching the code to the mobile number, the company registration
 * type, and the result passed back through login. open() keeps the login screen and the intent it
 * started, so the registration result can be delivered to login. The second test walks the form
 * checks in order for both the register and get-code buttons and proves nothing reached the
 * server.
 */
package com.soldabex.jxd.ui.init;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import com.soldabex.jxd.AppTestCase;
import com.soldabex.jxd.R;
import com.soldabex.jxd.biz.AccountBiz;
import com.soldabex.jxd.storage.PreferenceCache;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class RegisterActivityTest extends AppTestCase {

    private LoginActivity login;
    private Intent request;

    /** opened from the login screen that MainActivity's tab gate opens */
    private RegisterActivity open() {
        // With this extra, a finished registration returns through login as RESULT_OK instead of
        // starting another screen.
        login = start(LoginActivity.class, new Intent().putExtra("login_for_result", true));
        click(login, R.id.btn_register);
        request = nextStarted(login);
        return start(RegisterActivity.class, request);
    }

    private static void fill(Activity a, String... values) {
        // Field ids in form order; only the first values.length fields are typed, and the rest
        // keep their text.
        int[] ids = {R.id.edt_account, R.id.edt_pwd, R.id.edt_pwd_repeat, R.id.edt_mobile, R.id.edt_v_code};
        for (int i = 0; i < values.length; i++) {
            type(a, ids[i], values[i]);
        }
    }

    @Test
    public void codeCountsDownThenCompanyUserRegistersAndIsLoggedIn() throws Exception {
        RegisterActivity reg = open();
        assertEquals(string(R.string.register), text(reg.getWindow().getDecorView(), R.id.tv_header_title));
        fill(reg, "carol", "carol123", "carol123", "13900000001");
        click(reg, R.id.btn_get_v_code);
        Button code = (Button) reg.findViewById(R.id.btn_get_v_code);
        // The countdown starts at 60s, and the button cannot be tapped while it runs.
        waitUntil(() -> code.getText().toString().equals("60s"));
        assertFalse(code.isClickable());
        // Advancing the main looper one second ticks to 59s; 59 more seconds end the countdown,
        // restoring the caption and clickability.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("59s", code.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertEquals(string(R.string.apply_verification_code), code.getText().toString());
        assertTrue(code.isClickable());

        type(reg, R.id.edt_v_code, server.lastCode("13900000001"));
        // The code was sent to 13900000001, so changing the mobile makes the code check fail at
        // once.
        type(reg, R.id.edt_mobile, "13900000009"); // the code was sent to another number
        click(reg, R.id.btn_register);
        assertEquals(string(R.string.msg_v_code_error), toast());
        type(reg, R.id.edt_mobile, "13900000001");
        // Choosing company is stored by the server as REGIST_TYPE 2.
        click(reg, R.id.company);
        click(reg, R.id.btn_register);
        waitUntil(reg::isFinishing);
        assertEquals("2", server.user("carol").get("REGIST_TYPE").getAsString());
        assertEquals("carol", AccountBiz.getAccount().getUserName());
        assertTrue(PreferenceCache.ifSkipLogin());
        // Registration finishes with RESULT_OK and starts nothing further.
        assertNull(nextStarted(reg));
        assertEquals(Activity.RESULT_OK, shadowOf(reg).getResultCode());
        // Delivering that result to login makes login finish with RESULT_OK as well.
        shadowOf(login).receiveResult(request, Activity.RESULT_OK, null);
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
    }

    @Test
    public void formChecksStopAtFirstFailingFieldAndSendNothing() {
        RegisterActivity reg = open();
        // Each step adds one field or corrects the last failure: passwords of 4 and 17 letters are
        // wrong while 5 and 16 pass, and the 16-letter pair fails only because the repeat differs.
        String[][] steps = {
            {}, {"dave"}, {"dave", "abcd"}, {"dave", "abcdefghijklmnopq"}, {"dave", "abcde"},
            {"dave", "abcdefghijklmnop", "abcdefghijklmnoq"}, {"dave", "abcde", "abcde"},
            {"dave", "abcde", "abcde", "13900000002"}, {"dave", "abcde", "abcde", "13900000002", "123456"}};
        int[] toasts = {R.string.msg_account_empty, R.string.msg_password_empty, R.string.msg_password_wrong,
            R.string.msg_password_wrong, R.string.msg_password_repeat_empty, R.string.msg_pwd_not_same,
            R.string.msg_mobile_empty, R.string.msg_v_code_empty, R.string.msg_v_code_error};
        for (int i = 0; i < steps.length; i++) {
            // Clears all five fields first, because fill only types the given ones.
            fill(reg, "", "", "", "", "");
            fill(reg, steps[i]);
            click(reg, R.id.btn_register);
            assertEquals(string(toasts[i]), toast());
            // Steps 0 to 6 fail on a field the get-code button also checks, so it must show the
            // same toast; later steps leave get-code untapped.
            if (i < 7) {
                click(reg, R.id.btn_get_v_code);
                assertEquals(string(toasts[i]), toast());
            }
        }
        // Runs pending main-thread work so that any late toast would be counted.
        idle();
        // 9 register toasts plus 7 get-code toasts make 16.
        assertEquals(16, ShadowToast.shownToastCount());
        // No code was sent and no user was created.
        assertNull(server.lastCode("13900000002"));
        assertNull(server.user("dave"));
    }
}
