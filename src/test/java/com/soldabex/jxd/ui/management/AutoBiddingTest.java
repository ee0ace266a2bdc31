/*
 * Tests the automatic-bidding rule list and its editor against the demo user's AUTO_BIDS array on
 * the server: adding, editing and deleting rules, asking again for a page whose load failed
 * offline, and the editor's field checks. The list starts the editor for a result with request
 * code 15; editor() captures that intent and save() hands RESULT_OK back to the list, whose reload
 * is awaited before rows are read. rows() and row() skip the header and footer the adapter adds
 * around the rules.
 */
package com.soldabex.jxd.ui.management;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.soldabex.jxd.AppTestCase;
import com.soldabex.jxd.R;
import com.soldabex.jxd.model.AutoBidding;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

public class AutoBiddingTest extends AppTestCase {

    private AutoBiddingListActivity list;
    private ListView lv;
    /**
     * The intent of the last editor start, which save() passes back to the list.
     */
    private Intent started;

    private void openList() throws Exception {
        loginDemo();
        list = start(AutoBiddingListActivity.class);
        lv = (ListView) list.findViewById(R.id.lv_bidding);
        // The first load is asynchronous, so rows are read only after it ends.
        waitUntil(() -> !((AutoBiddingListView) lv).isRefreshingOrLoading());
    }

    private int rows() {
        return lv.getAdapter().getCount() - 2;
    }

    private View row(int i) {
        return lv.getAdapter().getView(i + 1, null, lv);
    }

    private JsonArray rules() {
        // This is the array the server serves, so adding to it before openList changes what the
        // list loads.
        return server.user("demo").getAsJsonArray("AUTO_BIDS");
    }

    /** follows an editor start of the list into the editor */
    private AutoBiddingActivity editor() {
        IntentForResult next = shadowOf(list).getNextStartedActivityForResult();
        // Code 15 is compared as is, since the list activity starts the editor itself.
        assertEquals(15, next.requestCode);
        started = next.intent;
        return start(AutoBiddingActivity.class, new Intent(next.intent));
    }

    /** saves the editor and hands its result back to the list, which reloads */
    private void save(AutoBiddingActivity a) {
        // Saving must finish the editor with RESULT_OK before the list is told to reload.
        click(a, R.id.btn_ok);
        waitUntil(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        shadowOf(list).receiveResult(started, Activity.RESULT_OK, null);
        waitUntil(() -> !((AutoBiddingListView) lv).isRefreshingOrLoading());
    }

    @Test
    public void rulesListAddEditDelete() throws Exception {
        openList();
        // Demo starts with one rule.
        assertEquals(1, rows());
        assertEquals(string(R.string.auto_bidding_loan_sum, "5000"), text(row(0), R.id.tv_loan_sum));
        // One rule fits on page 0, so page 1 is empty and the count stays 1.
        lv.findViewById(R.id.list_footer).performClick(); // page 1 is empty
        waitUntil(() -> !((AutoBiddingListView) lv).isRefreshingOrLoading());
        assertEquals(1, rows());
        // add
        click(list, R.id.tv_header_right);
        AutoBiddingActivity add = editor();
        // A new rule's editor shows the demo balance 52000.00 and credit level A.
        assertEquals(string(R.string.auto_bidding_loan_sum, "52000.00"), text(add, R.id.tv_account_balance));
        assertEquals("A", text(add, R.id.tv_credit_level_left));
        type(add, R.id.edt_loan_cash, "3000");
        type(add, R.id.edt_retain_amount, "500");
        ((CheckBox) add.findViewById(R.id.chk_bidding_comprehensive)).setChecked(true);
        save(add);
        assertEquals(2, rules().size());
        JsonObject added = rules().get(1).getAsJsonObject();
        // Amount 3000 and retain 500 are as typed, the comprehensive box alone gives BORROW_TYPE
        // 7, and the other fields were left at 300-9999, 1-12 and 10-24.
        assertEquals("3000|500|7|300|9999|1|12|10|24", String.join("|", added.get("LOAN_AMOUNT").getAsString(),
                added.get("RETAIN_AMOUNT").getAsString(), added.get("BORROW_TYPE").getAsString(),
                added.get("CREDIT_BEGIN").getAsString(), added.get("CREDIT_END").getAsString(),
                added.get("PERIOD_BEGIN").getAsString(), added.get("PERIOD_END").getAsString(),
                added.get("RATE_BEGIN").getAsString(), added.get("RATE_END").getAsString()));
        assertEquals(2, rows());
        // edit the first rule
        row(0).performClick();
        AutoBiddingActivity edit = editor();
        // The tapped rule is handed to the editor as the auto_bidding extra, here with SEQ 1.
        assertEquals("1", ((AutoBidding) edit.getIntent().getParcelableExtra("auto_bidding")).getSeq());
        assertEquals("5000", text(edit, R.id.edt_loan_cash));
        // The first rule's stored type makes the mortgage box start checked.
        assertTrue(((CheckBox) edit.findViewById(R.id.chk_bidding_mortgage)).isChecked());
        type(edit, R.id.edt_loan_cash, "6000");
        save(edit);
        assertEquals(2, rules().size());
        // The edited amount is both stored and shown in the reloaded row.
        assertEquals("6000", rules().get(0).getAsJsonObject().get("LOAN_AMOUNT").getAsString());
        assertEquals(string(R.string.auto_bidding_loan_sum, "6000"), text(row(0), R.id.tv_loan_sum));
        // delete the added rule
        String seq = added.get("SEQ").getAsString();
        // A long press opens a dialog whose item 1 deletes the rule; the row count drops once the
        // reload ends.
        row(1).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        waitUntil(() -> rows() == 1);
        assertEquals(1, rules().size());
        // The rule left over is not the one deleted, so delete removed the right rule.
        assertFalse(seq.equals(rules().get(0).getAsJsonObject().get("SEQ").getAsString()));
    }

    @Test
    public void failedLoadMoreIsAskedForAgain() throws Exception {
        // Twenty copies make 21 rules: page 0 holds 20 and the last one is on page 1.
        for (int i = 0; i < 20; i++) {
            rules().add(rules().get(0).deepCopy());
        }
        openList();
        assertEquals(20, rows());
        ConnectivityManager cm = (ConnectivityManager) list.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network the footer's load of page 1 fails.
        shadowOf(cm).setActiveNetworkInfo(null);
        for (int i = 0; i < 2; i++) { // offline, then back online: page 1 is asked for again
            lv.findViewById(R.id.list_footer).performClick();
            waitUntil(() -> !((AutoBiddingListView) lv).isRefreshingOrLoading());
            // The network is back before the second pass, so the repeated click loads page 1.
            shadowOf(cm).setActiveNetworkInfo(network);
        }
        // 21 rows shows page 1 was asked for again after the failure rather than skipped.
        assertEquals(21, rows());
    }

    private void refused(AutoBiddingActivity a, int msg) {
        click(a, R.id.btn_ok);
        assertEquals(string(msg), toast());
        // The waiting view stays GONE, so the refusal came before any request.
        assertEquals(View.GONE, a.getWaitingView().getVisibility());
        assertFalse(a.isFinishing());
    }

    @Test
    public void ruleFormChecksLoanSumRetainAmountAndType() throws Exception {
        openList();
        click(list, R.id.tv_header_right);
        AutoBiddingActivity a = editor();
        ((CheckBox) a.findViewById(R.id.chk_bidding_guarantee)).setChecked(true);
        // The retain amount is filled, so the loan sum is the first field to fail.
        type(a, R.id.edt_retain_amount, "500");
        refused(a, R.string.msg_please_input_loan_sum);
        assertTrue(a.findViewById(R.id.edt_loan_cash).isFocused());
        type(a, R.id.edt_loan_cash, "3000");
        // Clearing the retain amount makes it the first failing field.
        type(a, R.id.edt_retain_amount, "");
        refused(a, R.string.msg_please_input_retain_amount);
        assertTrue(a.findViewById(R.id.edt_retain_amount).isFocused());
        type(a, R.id.edt_retain_amount, "500");
        ((CheckBox) a.findViewById(R.id.chk_bidding_guarantee)).setChecked(false);
        refused(a, R.string.msg_please_select_bidding_type);
        // The server still has only the original rule.
        assertEquals(1, rules().size());
    }
}
