/*
 * Covers the bank card screens: the bind-or-edit form with its bank, province and city pickers,
 * the SMS countdown and validation order, the paged list of bound cards, and the read-only details
 * screen. Each test logs in as demo, opens one screen, and drives pickers and forms through small
 * helpers. The results are checked against the server's JSON for that user. The helpers must run
 * in order: `pick` on the bank comes before the province and the city, and `askCode` must come
 * before a code from `server.lastCode` is valid.
 */
package com.soldabex.jxd.ui.account;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.*;

import com.google.gson.*;
import com.soldabex.jxd.AppTestCase;
import com.soldabex.jxd.R;
import com.soldabex.jxd.biz.AccountBiz;
import com.soldabex.jxd.model.AccountInfo;

import org.junit.Test;
import org.robolectric.shadows.*;

import java.time.Duration;

public class BankCardTest extends AppTestCase {

    /**
     * The form gets this number as its "phone" extra, and `server.lastCode` looks up the SMS code
     * sent to it.
     */
    private static final String PHONE = "13800138000";

    /** opens the list screen from its row, clicks its row pos and hands the result back */
    private static void pick(Activity a, int row, Class<? extends Activity> cls, int list, int pos) {
        click(a, row);
        ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        // The picker must be opened for a result, so the form can read the chosen row from its
        // reply.
        assertEquals(cls.getName(), r.intent.getComponent().getClassName());
        Activity p = start(cls, r.intent);
        ListView lv = p.findViewById(list);
        // Rows come from an async load, so the helper waits until the list has more than `pos`
        // children before clicking one.
        waitUntil(() -> lv.getChildCount() > pos);
        lv.performItemClick(lv.getChildAt(pos), pos, pos);
        assertTrue(p.isFinishing());
        // The picker's result code and intent are passed back to the form by hand, just as
        // `onActivityResult` would receive them.
        shadowOf(a).receiveResult(r.intent, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
    }

    private static BankAccountAuthActivity form(Intent i) {
        return start(BankAccountAuthActivity.class, i.putExtra("phone", PHONE));
    }

    private void askCode(Activity a) {
        click(a, R.id.getCodeBtn);
        // The button changes to the 120-second countdown only after the server accepts the
        // request, so "120s" shows that a code was sent.
        waitUntil(() -> text(a, R.id.getCodeBtn).equals("120s"));
    }

    /** SMS code and trade password, then OK */
    private void confirm(Activity a) {
        askCode(a);
        type(a, R.id.edt_code, server.lastCode(PHONE));
        type(a, R.id.edt_trade_password, "trade123");
        click(a, R.id.btn_ok);
        waitUntil(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
    }

    private static void check(Activity a, int field, String value, int msg) {
        // A field of 0 means nothing is typed, so only the click and the toast are checked.
        if (field != 0) {
            type(a, field, value);
        }
        click(a, R.id.btn_ok);
        assertEquals(string(msg), toast());
    }

    @Test
    public void bindsCardPickedFromListsWithCodeAndTradePassword() throws Exception {
        loginDemo();
        BankAccountAuthActivity a = form(new Intent().putExtra("accountauth", 1));
        // The chosen list positions are saved as bank 5, province 2 and city 201, as the server
        // JSON at the end shows.
        pick(a, R.id.ll_bank, BankListActivity.class, R.id.lv_bank_list, 4);
        pick(a, R.id.ll_province, ProvinceListActivity.class, R.id.lv_province_list, 1);
        pick(a, R.id.ll_city, CityListActivity.class, R.id.lv_city_list, 0);
        assertEquals("招商银行浙江省杭州市",
                text(a, R.id.tv_bank) + text(a, R.id.tv_province) + text(a, R.id.tv_city));
        type(a, R.id.edt_opening_bank, "杭州西湖支行");
        type(a, R.id.edt_card_number, "6225880011112222");
        type(a, R.id.edt_card_number_repeat, "6225880011112222");
        askCode(a);
        // One second of main-looper time moves the countdown from 120s to 119s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("119s", text(a, R.id.getCodeBtn));
        confirm(a);
        // Index 1 is read because demo already has one bound card at index 0.
        assertEquals("{\"ID\":\"2\",\"BANK_ID\":5,\"PROVINCE\":2,\"CITY\":201,\"BRANCK\":\"杭州西湖支行\",\"CARD_ID\":\"6225880011112222\"}",
                server.user("demo").getAsJsonArray("CARDS").get(1).toString());
    }

    @Test
    public void formChecksStopAtFirstFailingField() throws Exception {
        loginDemo();
        BankAccountAuthActivity a = form(new Intent().putExtra("accountauth", 1));
        check(a, 0, null, R.string.msg_please_choose_bank);
        pick(a, R.id.ll_bank, BankListActivity.class, R.id.lv_bank_list, 0);
        check(a, 0, null, R.string.msg_please_choose_province);
        // Opening the city list before a province is chosen only shows a toast and starts no
        // picker.
        click(a, R.id.ll_city);
        assertEquals(string(R.string.msg_please_choose_province_first), toast());
        pick(a, R.id.ll_province, ProvinceListActivity.class, R.id.lv_province_list, 0);
        check(a, 0, null, R.string.msg_please_choose_city);
        pick(a, R.id.ll_city, CityListActivity.class, R.id.lv_city_list, 0);
        check(a, 0, null, R.string.msg_please_input_opening_bank_name);
        check(a, R.id.edt_opening_bank, "广州支行", R.string.msg_please_input_bank_card_number);
        check(a, R.id.edt_card_number, "6222000011112222", R.string.msg_please_input_bank_card_number_repeat);
        check(a, R.id.edt_card_number_repeat, "6222000011113333", R.string.msg_bank_card_number_not_same);
        // A matching repeat moves the check past the card numbers and on to the empty SMS code.
        check(a, R.id.edt_card_number_repeat, "6222000011112222", R.string.msg_v_code_empty);
        askCode(a);
        check(a, R.id.edt_code, "x", R.string.manage_code_wrong);
        // A correct code moves the check on to the trade password, which must have a length of at
        // least 8.
        check(a, R.id.edt_code, server.lastCode(PHONE), R.string.hint_pwd_length_8);
        // Three minutes run the 120s countdown down to the end; the button text resets, and the
        // earlier code is then refused as out of date.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        assertEquals(string(R.string.apply_verification_code), text(a, R.id.getCodeBtn));
        check(a, R.id.edt_trade_password, "trade123", R.string.manage_code_out_of_date);
        // None of the failed submits added a card; the list holds only demo's original one.
        assertEquals(1, server.user("demo").getAsJsonArray("CARDS").size());
    }

    @Test
    public void boundCardsPagedAddEditDelete() throws Exception {
        loginDemo();
        JsonArray cards = server.user("demo").getAsJsonArray("CARDS");
        // Adds cards with IDs 10 to 29, giving 21 with the existing one, which is more than one
        // page of 20.
        for (int i = 10; i < 30; i++) {
            cards.add(JsonParser.parseString("{\"ID\":\"" + i + "\",\"BANK_ID\":2,\"PROVINCE\":1,\"CITY\":101,"
                    + "\"BRANCK\":\"广州支行\",\"CARD_ID\":\"62284800000000" + i + "\"}"));
        }
        BundedBankCardListActivity a = start(BundedBankCardListActivity.class, new Intent().putExtra("phone", PHONE));
        ListView lv = a.findViewById(R.id.lv_bank_cards);
        ListAdapter ad = lv.getAdapter();
        // The first page of 20 cards, plus the header and the footer, gives 22 rows.
        waitUntil(() -> ad.getCount() == 22); // header, a page of 20, footer
        click(a, R.id.list_footer);
        // The footer loads the second page with the one remaining card: 21 cards plus 2 gives 23.
        waitUntil(() -> ad.getCount() == 23);
        // the row of the first card, adapter position 1, wherever the list has laid out its header
        View row = lv.getChildAt(1 - lv.getFirstVisiblePosition());
        assertEquals("中国工商银行**** 5678深圳南山支行", text(row, R.id.tv_belong_bank)
                + text(row, R.id.tv_tail_number) + text(row, R.id.tv_deposit_bank));

        click(a, R.id.tv_header_right);
        Intent add = nextStarted(a);
        assertEquals(BankAccountAuthActivity.class.getName(), add.getComponent().getClassName());
        assertEquals(1, add.getIntExtra("accountauth", 0));

        // A long press opens an item menu: item 0 edits the card and item 1 deletes it.
        row.performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent edit = nextStarted(a);
        // The edit opens the same form as adding, with accountauth 0 and the card passed as a
        // parcelable.
        assertEquals(0, edit.getIntExtra("accountauth", 1));
        assertEquals("1", edit.<AccountInfo>getParcelableExtra("bundedbankcard_obj").getId());
        BankAccountAuthActivity e = form(edit);
        assertEquals("中国工商银行", text(e, R.id.tv_bank));
        type(e, R.id.edt_card_number, "6222020200119999999");
        type(e, R.id.edt_card_number_repeat, "6222020200119999999");
        confirm(e);
        assertEquals("6222020200119999999", cards.get(0).getAsJsonObject().get("CARD_ID").getAsString());

        lv.getChildAt(1 - lv.getFirstVisiblePosition()).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // After the delete the list reloads with 20 cards, one fewer than before, so the count is
        // 22 again.
        waitUntil(() -> ad.getCount() == 22);
        // Card "1" has been removed, so the card at index 0 is now the first one added above.
        assertEquals("10", cards.get(0).getAsJsonObject().get("ID").getAsString());
        a.onBackPressed();
        assertTrue(a.isFinishing());
        // Going back returns RESULT_OK, so the screen that opened the list can refresh.
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
    }

    @Test
    public void boundAccountDetailsShowAccountBankFields() throws Exception {
        loginDemo();
        // The details come from the account loaded at login and are passed in as an extra; no list
        // or form is involved.
        Activity a = start(BankAccountAuthedActivity.class, new Intent().putExtra("account", AccountBiz.getAccount()));
        assertEquals("中国工商银行", text(a, R.id.tv_bank));
        assertEquals("广东省深圳市", text(a, R.id.tv_province));
        assertEquals("深圳南山支行", text(a, R.id.tv_opening_bank));
        assertEquals("6222020200112345678", text(a, R.id.tv_card_number));
    }
}
