/*
 * Tests BorrowDetailActivity as opened from the loan list of MainActivity: the page it loads into
 * its WebView, the balance and bid panel it fills, the order of its bid checks, and the login
 * round trip for a logged-out user. open() keeps main, the list and the start request, so a test
 * can later hand the detail's result back to main and see the list reload. A bid changes BALANCE
 * and TENDERED in the server records, which the tests read to prove a bid was or was not sent.
 */
package com.soldabex.jxd.ui.borrow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.soldabex.jxd.AppTestCase;
import com.soldabex.jxd.R;
import com.soldabex.jxd.ui.MainActivity;
import com.soldabex.jxd.ui.account.RechargeActivity;
import com.soldabex.jxd.ui.init.LoginActivity;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

public class BorrowDetailActivityTest extends AppTestCase {

    private MainActivity main;
    private BorrowListView lv;
    /**
     * The list's start request for the detail, kept so its intent can be passed back through
     * receiveResult on main.
     */
    private IntentForResult opened;

    /** opens the loan list and clicks the row of the loan, as a user opens its detail */
    private BorrowDetailActivity open(int row) {
        main = start(MainActivity.class);
        lv = (BorrowListView) main.findViewById(R.id.lv_borrow);
        waitUntil(() -> !lv.isRefreshingOrLoading());
        // The adapter has one leading view before the loans, so loan row 0 is adapter position 1.
        lv.getAdapter().getView(row + 1, null, lv).performClick();
        opened = shadowOf(main).getNextStartedActivityForResult();
        // Masking with 0xffff keeps only the low 16 bits, so bits the framework may add above them
        // do not break the check against 16.
        assertEquals(16, opened.requestCode & 0xffff);
        // Started with a copy, so the intent kept in opened is not shared with the running detail.
        return start(BorrowDetailActivity.class, new Intent(opened.intent));
    }

    /**
     * Depth-first search of the view tree; returns the first WebView met, or null when there is
     * none, and the loop stops at the first hit.
     */
    private static WebView web(View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        WebView found = null;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount() && found == null; i++) {
            found = web(((ViewGroup) v).getChildAt(i));
        }
        return found;
    }

    /**
     * The panel fills asynchronously; the balance only starts with the currency sign once account
     * data has arrived, and it does not while logged out.
     */
    private static void waitForPanel(Activity a) {
        waitUntil(() -> text(a, R.id.tv_account_balance).startsWith("￥"));
    }

    @Test
    public void detailShowsLoanFillsPanelAndBids() throws Exception {
        loginDemo();
        BorrowDetailActivity a = open(0);
        // The URL carries the first row's loan B1001 and the logged-in demo user's id.
        assertEquals("file:///android_asset/www/finance_detail.html?borrowId=B1001&userId=2001",
                shadowOf(web(a.getWindow().getDecorView())).getLastLoadedUrl());
        waitForPanel(a);
        assertEquals("￥52000.00", text(a, R.id.tv_account_balance));
        assertEquals("￥50", text(a, R.id.tv_min_bid_sum));
        assertEquals("￥20,000", text(a, R.id.tv_max_bid_sum));
        assertEquals("　　￥114,000", text(a, R.id.tv_still_need));
        assertEquals(string(R.string.bid_sum_yuan), text(a, R.id.tv_bid_sum_lable));
        click(a, R.id.allBidBtn);
        // All-bid puts the maximum bid, shown as ￥20,000, into the field as plain 20000.
        assertEquals("20000", text(a, R.id.edt_bid_sum));
        click(a, R.id.btn_recharge);
        IntentForResult recharge = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(RechargeActivity.class.getName(), recharge.intent.getComponent().getClassName());
        assertEquals(7, recharge.requestCode);
        // With the panel open, this second tap on the same button submits the bid.
        click(a, R.id.btn_borrow); // opens the panel
        type(a, R.id.edt_trade_pwd, "trade123");
        click(a, R.id.btn_borrow);
        waitUntil(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // The 20000 bid takes the balance from 52000.00 to 32000.00 and raises the loan's TENDERED
        // by the same amount to 106000.
        assertEquals("32000.00", server.user("demo").get("BALANCE").getAsString());
        assertEquals(106000, server.loan("B1001").get("TENDERED").getAsInt());
        // Handing RESULT_OK back to main must start a reload of the list.
        shadowOf(main).receiveResult(opened.intent, Activity.RESULT_OK, null);
        assertTrue(lv.isRefreshingOrLoading());
    }

    @Test
    public void loggedOutBidOpensLoginAndLoginFillsPanel() throws Exception {
        BorrowDetailActivity a = open(0);
        click(a, R.id.btn_borrow);
        IntentForResult login = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        // The extra marks the login as started for a result, so the detail stays open to receive
        // it.
        assertTrue(login.intent.getBooleanExtra("login_for_result", false));
        // No balance is shown yet, since no account was logged in.
        assertFalse(text(a, R.id.tv_account_balance).startsWith("￥"));
        loginDemo();
        // After loginDemo, the RESULT_OK from login makes the detail fill the panel without being
        // reopened.
        shadowOf(a).receiveResult(login.intent, Activity.RESULT_OK, null);
        waitForPanel(a);
        assertEquals("￥52000.00", text(a, R.id.tv_account_balance));
    }

    /** taps bid and expects the toast and focus of the first failing field, with no request started */
    private static void refused(BorrowDetailActivity a, int msg, int field) {
        // The toast is read right after the tap and the waiting view stays GONE, so each check
        // fails locally with no request started.
        click(a, R.id.btn_borrow);
        assertEquals(string(msg), toast());
        assertTrue(a.findViewById(field).isFocused());
        assertEquals(View.GONE, a.findViewById(R.id.waiting_view).getVisibility());
    }

    @Test
    public void bidChecksStopAtFirstFailingFieldAndSendNothing() throws Exception {
        loginDemo();
        // MIN_BID is raised before opening, so that the amount 999 fails the minimum check.
        server.loan("B1002").addProperty("MIN_BID", 1000);
        BorrowDetailActivity a = open(1); // need ￥12,000, directional password set
        waitForPanel(a);
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_directional_pwd).getVisibility());
        click(a, R.id.btn_borrow); // opens the panel
        refused(a, R.string.msg_please_input_bid_sum_yuan, R.id.edt_bid_sum);
        type(a, R.id.edt_bid_sum, "999");
        // 999 is below the minimum of 1000.
        refused(a, R.string.msg_min_caption, R.id.edt_bid_sum);
        type(a, R.id.edt_bid_sum, "12001");
        // 12001 is above the remaining need of 12,000.
        refused(a, R.string.msg_need_caption, R.id.edt_bid_sum);
        // a minimum caption without the sign beside a remaining need with it
        ReflectionHelpers.setField(ReflectionHelpers.getField(a, "bidding"), "minBidCaption", "1,000");
        // 12000 equals the remaining need, so both amount checks pass and the directional password
        // is next to fail.
        type(a, R.id.edt_bid_sum, "12000");
        refused(a, R.string.msg_please_input_directional_pwd, R.id.edt_directional_pwd);
        type(a, R.id.edt_directional_pwd, "dx2024");
        refused(a, R.string.msg_please_input_trade_pwd, R.id.edt_trade_pwd);
        // TENDERED still holds 38000, so none of the refused taps sent a bid.
        assertEquals(38000, server.loan("B1002").get("TENDERED").getAsInt());
    }
}
