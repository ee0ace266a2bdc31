/*
 * Tests the account tab of the main screen: its summary rows, which row opens which screen with
 * what request code, the header's refresh, and logout. Tests change the demo user's JSON on the
 * server, reload through the header, and then check how each row's text and click answer the new
 * verification flags. `open` must run first, because it logs in, switches to tab 1 and waits until
 * the account has loaded.
 */
package com.soldabex.jxd.ui.account;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.view.ViewGroup;

import com.google.gson.JsonObject;
import com.soldabex.jxd.AppTestCase;
import com.soldabex.jxd.R;
import com.soldabex.jxd.storage.PreferenceCache;
import com.soldabex.jxd.ui.MainActivity;
import com.soldabex.jxd.ui.init.LoginActivity;

import org.junit.Test;
import org.robolectric.shadows.*;

public class MyAccountFragmentTest extends AppTestCase {

    private MainActivity open() throws Exception {
        loginDemo();
        MainActivity a = start(MainActivity.class);
        a.setCurrentTab(1);
        // The tab's views are only inflated after the switch, so the id may be missing at first;
        // the name then arrives from the account request.
        waitUntil(() -> a.findViewById(R.id.tv_name) != null && text(a, R.id.tv_name).equals("demo"));
        return a;
    }

    /** taps the header's refresh button and waits until the row text shows the reloaded account */
    private void reload(Activity a, int tv, String shown) {
        ((ViewGroup) a.findViewById(R.id.header_bar)).getChildAt(1).performClick();
        // The server JSON is changed before the call, so the awaited text only appears after the
        // refresh has read it.
        waitUntil(() -> text(a, tv).equals(shown));
    }

    private Intent started(Activity a, int row, Class<?> cls, int request) {
        click(a, row);
        ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        // Only the low 16 bits are compared, because a request started from a fragment gets its
        // fragment index added above them by the host activity.
        assertEquals(request, r.requestCode & 0xffff);
        assertEquals(cls.getName(), r.intent.getComponent().getClassName());
        return r.intent;
    }

    private void toastOn(Activity a, int row, int msg) {
        // Clears earlier toasts, so `toast()` returns the one from this click rather than one left
        // over from before.
        ShadowToast.reset();
        click(a, row);
        assertEquals(string(msg), toast());
    }

    @Test
    public void showsAccountRoutesRowsRefreshesAndLogsOut() throws Exception {
        MainActivity a = open();
        JsonObject u = server.user("demo");
        // The total is formatted into a string resource, while available cash is shown as a bare
        // amount.
        assertEquals(string(R.string.account_sum, "73500.00"), text(a, R.id.tv_account_sum));
        assertEquals("52000.00", text(a, R.id.tv_available_cash));
        assertEquals("张伟110101198001010011", text(a, R.id.tv_real_name_auth));
        assertEquals("6222020200112345678", text(a, R.id.tv_bank_account_auth));
        assertEquals(string(R.string.vip_flag_none), text(a, R.id.tv_vip_auth));

        started(a, R.id.tv_recharge, RechargeActivity.class, 7);
        Intent w = started(a, R.id.tv_withdraw, CashWithdrawalActivity.class, 6);
        // The withdrawal screen gets the loaded account as an extra, as
        // `CashWithdrawalActivityTest` does.
        assertEquals("demo", w.<com.soldabex.jxd.model.Account>getParcelableExtra("account").getUserName());
        started(a, R.id.ll_bank_account_auth, BundedBankCardListActivity.class, 18);

        // the newbie's state (nothing verified) after a refresh
        u.addProperty("REAL_FLG", 0);
        u.addProperty("REAL_NAME", "");
        u.addProperty("CARD_ID", "");
        reload(a, R.id.tv_real_name_auth, string(R.string.mobile_and_real_name_flag_none));
        started(a, R.id.ll_real_name_auth, RealNameAuthActivity.class, 10);
        toastOn(a, R.id.tv_recharge, R.string.msg_need_real_name_auth);

        click(a, R.id.btn_logout);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Logout clears the token and the skip-login flag, so the next launch shows the login
        // screen.
        assertEquals("", PreferenceCache.getToken());
        assertFalse(PreferenceCache.ifSkipLogin());
        assertEquals(LoginActivity.class.getName(), nextStarted(a).getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void rowsAnswerByVerificationState() throws Exception {
        MainActivity a = open();
        JsonObject u = server.user("demo");
        toastOn(a, R.id.ll_real_name_auth, R.string.msg_realname_has_approved);
        u.addProperty("REAL_FLG", 2);
        // Flag 2 means rejected: the row shows the failure text, and clicks tell the user so.
        reload(a, R.id.tv_real_name_auth, string(R.string.mobile_and_real_name_flag_ng));
        toastOn(a, R.id.ll_real_name_auth, R.string.msg_realname_approve_failed);
        toastOn(a, R.id.ll_bank_account_auth, R.string.msg_need_real_name_auth);
        u.addProperty("REAL_FLG", 0);
        // Flag 0 with a name still on file reads as under review, not as "none" as it did with an
        // empty name above.
        reload(a, R.id.tv_real_name_auth, string(R.string.vip_flag_approving));
        toastOn(a, R.id.ll_real_name_auth, R.string.msg_realname_is_approving);

        u.addProperty("REAL_FLG", 1);
        u.addProperty("TRADE_PWD_FLG", false);
        // With verification passed but no trade password and no card, the card row asks for a
        // trade password and withdrawal asks for a card.
        u.getAsJsonArray("CARDS").remove(0);
        reload(a, R.id.tv_bank_account_auth, string(R.string.bank_flag_none));
        toastOn(a, R.id.ll_bank_account_auth, R.string.msg_need_update_trade_ps);
        toastOn(a, R.id.tv_withdraw, R.string.msg_need_bank_auth);

        // Index 0 is padding, so both arrays can be read with the flag values 1 to 3.
        int[] shown = {0, R.string.vip_flag_ok, R.string.vip_flag_approving, R.string.vip_flag_ng};
        int[] msg = {0, R.string.msg_you_are_vip_already, R.string.msg_vip_is_approving, R.string.vip_flag_ng};
        for (int flag = 1; flag <= 3; flag++) {
            u.addProperty("VIP_FLG", flag);
            reload(a, R.id.tv_vip_auth, string(shown[flag]));
            toastOn(a, R.id.ll_vip_auth, msg[flag]);
        }
    }
}
