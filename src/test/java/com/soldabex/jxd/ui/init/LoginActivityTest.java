/*
 * Walks LoginActivity through its empty-field checks and a login with padded input, then checks
 * the logged-in account, the skip-login flag, and that MainActivity is started instead of a result
 * being returned.
 */
package com.soldabex.jxd.ui.init;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.soldabex.jxd.AppTestCase;
import com.soldabex.jxd.R;
import com.soldabex.jxd.biz.AccountBiz;
import com.soldabex.jxd.storage.PreferenceCache;
import com.soldabex.jxd.ui.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends AppTestCase {

    @Test
    public void checksFieldsThenLogsInKeepsTokenAndOpensMain() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.btn_login);
        assertEquals(string(R.string.msg_account_empty), toast());
        // The spaces around demo are trimmed, as the account name asserted later shows; the blank
        // password still fails.
        type(login, R.id.edt_account, " demo ");
        type(login, R.id.edt_pwd, "  ");
        click(login, R.id.btn_login);
        assertEquals(string(R.string.msg_password_empty), toast());

        // The trailing space still logs in with the password demo123, so the password is trimmed
        // too.
        type(login, R.id.edt_pwd, "demo123 ");
        click(login, R.id.btn_login);
        waitUntil(login::isFinishing);
        assertEquals("demo", AccountBiz.getAccount().getUserName());
        assertTrue(PreferenceCache.ifSkipLogin());
        // The screen was not opened for a result, so the code stays RESULT_CANCELED and
        // MainActivity is started instead.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(login).getResultCode());
        assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        // Only the two check toasts were shown; the login itself added none.
        assertEquals(2, ShadowToast.shownToastCount()); // the checks sent nothing
    }
}
