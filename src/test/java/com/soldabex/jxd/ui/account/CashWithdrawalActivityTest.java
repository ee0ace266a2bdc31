/*
 * Tests the withdrawal screen, which loads the user's bound cards into a radio group and sends a
 * withdrawal for the checked card. `open` logs in, passes in the loaded account the way the
 * account tab does, and waits until the cards appear. The tests check the card labels and the
 * default choice, a successful withdrawal seen in the server balance, the order of the form
 * checks, and the refusal when there are no cards.
 */
package com.soldabex.jxd.ui.account;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.*;

import com.soldabex.jxd.AppTestCase;
import com.soldabex.jxd.R;
import com.soldabex.jxd.biz.AccountBiz;

import org.junit.Test;

public class CashWithdrawalActivityTest extends AppTestCase {

    /** opened as MyAccountFragment opens it, with the account just loaded */
    private CashWithdrawalActivity open() throws Exception {
        loginDemo();
        CashWithdrawalActivity a = start(CashWithdrawalActivity.class,
                new Intent().putExtra("account", AccountBiz.getAccount()));
        RadioGroup rg = a.findViewById(R.id.rg_card_number);
        // The cards arrive from an async request, so a radio button only exists after it returns.
        waitUntil(() -> rg.getChildCount() > 0);
        return a;
    }

    @Test
    public void boundCardsAsChoicesAndWithdraw() throws Exception {
        server.user("demo").getAsJsonArray("CARDS").add(com.google.gson.JsonParser.parseString(
                "{\"ID\":\"9\",\"BANK_ID\":5,\"PROVINCE\":2,\"CITY\":201,\"BRANCK\":\"杭州支行\",\"CARD_ID\":\"6225880011112222\"}"));
        CashWithdrawalActivity a = open();
        RadioGroup rg = a.findViewById(R.id.rg_card_number);
        assertEquals(2, rg.getChildCount());
        RadioButton first = (RadioButton) rg.getChildAt(0), second = (RadioButton) rg.getChildAt(1);
        assertEquals("中国工商银行 **** 5678", first.getText().toString());
        assertEquals("招商银行 **** 2222", second.getText().toString());
        // The first card is checked by default, so a user who does not pick one withdraws to it.
        assertTrue(first.isChecked());
        // The available amount shown comes from the account extra, not from the server's BALANCE,
        // which starts at 52000.00.
        assertEquals("50000.00", text(a.findViewById(android.R.id.content), R.id.tv_available_cash));

        // only the chosen card stays known to the stand-in
        server.user("demo").getAsJsonArray("CARDS").remove(0);
        second.performClick();
        type(a, R.id.edt_cash_withdraw_password, "trade123");
        type(a, R.id.edt_cash_withdraw_sum, "1000");
        click(a, R.id.btn_withdraw_cash);
        waitUntil(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // 52000.00 minus the 1000 withdrawn leaves 51000.00.
        assertEquals("51000.00", server.user("demo").get("BALANCE").getAsString());
    }

    @Test
    public void checksPasswordThenSumSendingNothing() throws Exception {
        CashWithdrawalActivity a = open();
        click(a, R.id.btn_withdraw_cash);
        assertEquals(string(R.string.msg_withdraw_pwd_empty), toast());
        type(a, R.id.edt_cash_withdraw_password, "trade123");
        click(a, R.id.btn_withdraw_cash);
        assertEquals(string(R.string.msg_withdraw_cash_empty), toast());
        // Both refusals happen before any request, so the balance keeps its starting value.
        assertEquals("52000.00", server.user("demo").get("BALANCE").getAsString());
    }

    @Test
    public void noCardToChooseIsRefused() throws Exception {
        loginDemo();
        server.user("demo").getAsJsonArray("CARDS").remove(0);
        CashWithdrawalActivity a = start(CashWithdrawalActivity.class,
                new Intent().putExtra("account", AccountBiz.getAccount()));
        // No radio button will ever appear, so the test waits for the card task itself to finish.
        waitUntil(() -> a.getWithDrawBankCardTask.getStatus() == AsyncTask.Status.FINISHED);
        type(a, R.id.edt_cash_withdraw_password, "trade123");
        type(a, R.id.edt_cash_withdraw_sum, "1000");
        click(a, R.id.btn_withdraw_cash);
        // With no card checked, the submit is refused with the bank toast and the screen stays
        // open.
        assertEquals(string(R.string.msg_please_choose_bank), toast());
        assertFalse(a.isFinishing());
    }
}
