/*
 * Tests the password screen, which has one form for the login password and one for the trade
 * password; the update_trade_ps view switches between them. The first test changes both passwords
 * and proves the new login password works; the second walks through each form's checks in order
 * and then confirms that the server kept both old passwords.
 */
package com.soldabex.jxd.ui.account;

import static org.junit.Assert.*;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.soldabex.jxd.AppTestCase;
import com.soldabex.jxd.R;
import com.soldabex.jxd.biz.InitBiz;

import org.junit.Test;

public class ManagePasswordActivityTest extends AppTestCase {

    private static void check(Activity a, int field, String value, int msg) {
        if (field != 0) {
            type(a, field, value);
        }
        // Each submit shows only the first failing check's toast, so tests move on by fixing one
        // field at a time.
        click(a, R.id.submit);
        assertEquals(string(msg), toast());
    }

    @Test
    public void changesLoginThenTradePassword() throws Exception {
        loginDemo();
        ManagePasswordActivity a = start(ManagePasswordActivity.class);
        type(a, R.id.old_account_password, "demo123");
        type(a, R.id.new_account_password, "login456");
        type(a, R.id.repeat_new_account_password, "login456");
        click(a, R.id.submit);
        waitUntil(a::isFinishing);
        assertEquals(string(R.string.manage_msg_update_password_success), toast());
        // A login with the new password returns a non-empty result only if the server accepted the
        // change.
        assertFalse(InitBiz.login("demo", "login456").isEmpty());

        // A new instance is needed because the first one finished after its success.
        ManagePasswordActivity t = start(ManagePasswordActivity.class);
        click(t, R.id.update_trade_ps);
        type(t, R.id.old_trade_password, "trade123");
        type(t, R.id.new_trade_password, "trade456");
        type(t, R.id.repeat_new_trade_password, "trade456");
        click(t, R.id.submit);
        waitUntil(t::isFinishing);
        JsonObject u = server.user("demo");
        assertEquals("login456", u.get("PASSWORD").getAsString());
        assertEquals("trade456", u.get("TRADE_PWD").getAsString());
    }

    @Test
    public void eachModeChecksItsOwnFieldsInTurn() throws Exception {
        loginDemo();
        ManagePasswordActivity a = start(ManagePasswordActivity.class);
        // Text typed into the trade form does not satisfy the login form, whose old-password check
        // still fails first.
        type(a, R.id.old_trade_password, "trade123"); // the hidden form is not read
        check(a, 0, null, R.string.manage_hint_old_ps);
        check(a, R.id.old_account_password, "demo123", R.string.manage_alert_new_login_ps);
        // 5 characters and 17 characters are both refused, and 6 is accepted on the next line.
        check(a, R.id.new_account_password, "12345", R.string.manage_alert_not_right);
        check(a, R.id.new_account_password, "12345678901234567", R.string.manage_alert_not_right);
        check(a, R.id.new_account_password, "123456", R.string.manage_alert_new_repead_login_ps);
        check(a, R.id.repeat_new_account_password, "654321", R.string.manage_alert_not_same);

        click(a, R.id.update_trade_ps);
        // The trade field filled earlier is cleared, so the trade form's first check fails on an
        // empty old password.
        type(a, R.id.old_trade_password, "");
        check(a, 0, null, R.string.manage_hint_old_trade_ps);
        check(a, R.id.old_trade_password, "trade123", R.string.manage_alert_new_trade_ps);
        // The trade form is not refused for a length of 1; the check goes straight on to the
        // repeat field.
        check(a, R.id.new_trade_password, "t", R.string.manage_alert_new_repead_trade_ps);
        check(a, R.id.repeat_new_trade_password, "x", R.string.manage_alert_not_same);
        assertFalse(a.isFinishing());
        JsonObject u = server.user("demo");
        assertEquals("demo123", u.get("PASSWORD").getAsString());
        assertEquals("trade123", u.get("TRADE_PWD").getAsString());
    }
}
