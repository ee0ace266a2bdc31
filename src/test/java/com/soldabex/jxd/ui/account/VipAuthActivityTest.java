/*
 * Drives VipAuthActivity against the server records: a correct trade password finishes the screen
 * with RESULT_OK and sets the demo user's VIP_FLG to 2, while a blank or wrong password leaves the
 * screen open and the flag at 0.
 */
package com.soldabex.jxd.ui.account;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.soldabex.jxd.AppTestCase;
import com.soldabex.jxd.R;

import org.junit.Test;

public class VipAuthActivityTest extends AppTestCase {

    /**
     * Reads VIP_FLG from the server's stored record for demo, so the checks see what was saved
     * rather than what the screen shows.
     */
    private int vipFlag() {
        return server.user("demo").get("VIP_FLG").getAsInt();
    }

    @Test
    public void showsFeeAndAppliesWithTradePassword() throws Exception {
        loginDemo();
        VipAuthActivity a = start(VipAuthActivity.class);
        // The fee text is filled after start, so the test waits for the formatted amount before
        // typing.
        waitUntil(() -> text(a.findViewById(android.R.id.content), R.id.tv_member_fee).equals("￥120.00"));
        type(a, R.id.edt_pwd, "trade123");
        click(a, R.id.btn_ok);
        waitUntil(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(2, vipFlag());
    }

    @Test
    public void emptyOrWrongTradePasswordIsRefused() throws Exception {
        loginDemo();
        VipAuthActivity a = start(VipAuthActivity.class);
        // Two spaces count as empty: the refusal toast is there at once, with no wait.
        type(a, R.id.edt_pwd, "  ");
        click(a, R.id.btn_ok);
        assertEquals(string(R.string.msg_please_input_pwd_length_8), toast());
        type(a, R.id.edt_pwd, "wrong");
        click(a, R.id.btn_ok);
        // A wrong password is refused by the server, whose message arrives later, hence
        // waitForToast instead of toast().
        waitForToast("交易密码错误");
        assertFalse(a.isFinishing());
        assertEquals(0, vipFlag());
    }
}
