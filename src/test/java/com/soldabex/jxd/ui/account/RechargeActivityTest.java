/*
 * Tests the recharge screen's two tabs. The online tab lists payment types with icons and a single
 * selection, and its submit opens a payment web page with the choice in the URL. The offline tab
 * lists receiving accounts as rows with dividers, and its submit sends an order with a trade code.
 * The helpers read a row's selected mark, open the offline tab and wait for its rows, and submit
 * while checking the toast of the first missing field.
 */
package com.soldabex.jxd.ui.account;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.*;
import android.widget.*;

import com.soldabex.jxd.AppTestCase;
import com.soldabex.jxd.R;
import com.soldabex.jxd.storage.PreferenceCache;

import org.junit.Test;

public class RechargeActivityTest extends AppTestCase {

    private static boolean marked(ListView lv, int pos) {
        // Builds a fresh row from the adapter, so the mark shows what the adapter holds now,
        // whatever the list has drawn.
        return lv.getAdapter().getView(pos, null, lv).findViewById(R.id.tv_mark).isSelected();
    }

    /** the offline tab's account rows, top first */
    private static ViewGroup offline(RechargeActivity r) {
        click(r, R.id.tv_offline);
        ViewGroup ll = r.findViewById(R.id.ll_container_offline);
        // The rows are added after an async load, so the helper waits until the first child is an
        // account row and not a placeholder.
        waitUntil(() -> ll.getChildAt(0).getId() == R.id.bank_item);
        return ll;
    }

    @Test
    public void onlineTypesWithIconsSelectionAndPaymentPage() throws Exception {
        loginDemo();
        RechargeActivity r = start(RechargeActivity.class);
        ListView lv = r.findViewById(R.id.lv_type);
        waitUntil(() -> lv.getChildCount() == 3);
        assertEquals("网银支付", text(lv.getChildAt(0), R.id.tv_name));
        assertEquals("第三方支付", text(lv.getChildAt(2), R.id.tv_name));
        ImageView icon = lv.getChildAt(2).findViewById(R.id.iv_icon);
        // Icons load on their own after the rows appear, so the test waits for the drawable.
        waitUntil(() -> icon.getDrawable() != null);

        assertTrue(marked(lv, 0));
        lv.performItemClick(lv.getChildAt(2), 2, 2);
        // Selection is single: picking row 2 clears the mark on row 0.
        assertFalse(marked(lv, 0));
        assertTrue(marked(lv, 2));

        type(r, R.id.edt_recharge_sum_online, "100");
        click(r, R.id.btn_submit_online);
        Intent[] i = {null};
        waitUntil(() -> (i[0] = nextStarted(r)) != null);
        assertEquals(RechargeOnlineWebActivity.class.getName(), i[0].getComponent().getClassName());
        assertTrue(i[0].getStringExtra("recharge_url").startsWith("https://"));
        // The URL carries the token, the chosen type's bank and type IDs, and the amount typed.
        assertTrue(i[0].getStringExtra("recharge_url").endsWith("?token=" + PreferenceCache.getToken()
                + "&recharge_bank_id=31&recharge_Type_id=3&recharge_amount=100"));
    }

    @Test
    public void offlineAccountsSelectionAndSubmit() throws Exception {
        loginDemo();
        RechargeActivity r = start(RechargeActivity.class);
        ViewGroup ll = offline(r);
        // two accounts, each with a divider below it; the last one is on top and preselected
        View last = ll.getChildAt(0), first = ll.getChildAt(2);
        assertEquals("7559 0123 4510 001", text(last, R.id.tv_card_number));
        assertEquals("6222 0240 0001 2345 678", text(first, R.id.tv_card_number));
        // Only one account is checked at a time, so clicking the other row moves the check.
        assertTrue(last.findViewById(R.id.tv_check).isSelected());
        first.performClick();
        assertFalse(last.findViewById(R.id.tv_check).isSelected());
        assertTrue(first.findViewById(R.id.tv_check).isSelected());

        type(r, R.id.edt_recharge_sum_offline, "500");
        type(r, R.id.edt_trade_code, "T20240501");
        click(r, R.id.btn_submit_offline);
        waitUntil(r::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(r).getResultCode());
        // The amount is stored with two decimals, and the new order waits for review.
        assertEquals("{\"ORDER_NO\":\"T20240501\",\"AMOUNT\":\"500.00\",\"BANK_ID\":1,\"STATUS\":\"待审核\"}",
                server.user("demo").getAsJsonArray("ORDERS").get(0).toString());
    }

    @Test
    public void offlineChecksStopAtFirstMissingField() throws Exception {
        loginDemo();
        RechargeActivity r = start(RechargeActivity.class);
        ViewGroup ll = offline(r);
        // A second tap on the checked row clears it, leaving no account chosen.
        ll.getChildAt(0).performClick(); // tapping the selected account clears the choice
        assertFalse(ll.getChildAt(0).findViewById(R.id.tv_check).isSelected());
        check(r, 0, null, R.string.msg_please_selected_recharge_bank_account);
        ll.getChildAt(2).performClick();
        // A trade code alone does not pass; the amount is checked before it.
        check(r, R.id.edt_trade_code, "T1", R.string.msg_please_input_recharge_sum);
        // The code is cleared, so the next submit fails on it after the amount passes.
        type(r, R.id.edt_trade_code, "");
        check(r, R.id.edt_recharge_sum_offline, "500", R.string.msg_please_input_trade_code_or_bank_account);
        assertFalse(r.isFinishing());
        assertEquals(0, server.user("demo").getAsJsonArray("ORDERS").size());
    }

    /** fills one field (if any), submits, and expects the toast of the next missing field */
    private static void check(Activity r, int field, String value, int msg) {
        // Unlike the other forms' helpers, this one skips typing when the value is null, not when
        // the field is 0.
        if (value != null) {
            type(r, field, value);
        }
        click(r, R.id.btn_submit_offline);
        // The toast is shown after the main looper runs, so the helper idles before reading it.
        idle();
        assertEquals(string(msg), toast());
    }
}
