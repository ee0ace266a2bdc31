/*
 * Shows the user's bound bank cards in a paged list and lets them add, edit or delete one. The
 * list view pulls pages through its refresh listener, which calls getBankCards, and pageIndex
 * tracks the last page loaded. Adding (the header-right button) and editing (long-press menu item
 * 0) both open BankAccountAuthActivity for a result. A RESULT_OK from that screen, or a successful
 * delete (menu item 1), sets bundBankCardChange; after an add or edit the list also reloads from
 * page 0. Leaving through btn_prev or the back key returns RESULT_OK to the caller only when that
 * flag is set.
 */
package com.soldabex.jxd.ui.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.zytec.android.utils.LogUtil;

import com.soldabex.jxd.R;
import com.soldabex.jxd.biz.AccountBiz;
import com.soldabex.jxd.biz.exception.BizFailure;
import com.soldabex.jxd.biz.exception.ZYException;
import com.soldabex.jxd.biz.task.BizDataAsyncTask;
import com.soldabex.jxd.model.AccountInfo;
import com.soldabex.jxd.model.BaseModel;
import com.soldabex.jxd.ui.base.BaseHeaderBarActivity;
import com.soldabex.jxd.ui.base.ExtraConfig;
import com.soldabex.jxd.ui.management.AutoBiddingListView;
import com.soldabex.jxd.ui.widget.listview.ZYAdapter;

import java.util.ArrayList;
import java.util.List;

public class BundedBankCardListActivity extends BaseHeaderBarActivity {
    private AutoBiddingListView lvBankCards;

    private TextView tvHeaderRight;

    /**
     * Zero-based index of the last page loaded. A full refresh resets it to 0, and a "load more"
     * advances it only after its page arrives.
     */
    private int pageIndex = 0;

    /**
     * The same list object is handed to the adapter, so removing a card here and then calling
     * notifyDataSetChanged updates the rows.
     */
    private List<BaseModel> bankcards;

    private BundedBankCardsListAdapter adapter;

    private String phone;

    /**
     * Set after any successful add, edit or delete. It decides whether leaving this screen reports
     * RESULT_OK.
     */
    private boolean bundBankCardChange = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_cards_list);
        setHeaderTitle(R.string.my_bank_cards);
        // Not used here except to pass it on to the card screen for both add and edit.
        phone = getIntent().getStringExtra("phone");
        tvHeaderRight = (TextView) findViewById(R.id.tv_header_right);
        tvHeaderRight.setText(R.string.add);
        tvHeaderRight.setVisibility(View.VISIBLE);

        lvBankCards = (AutoBiddingListView) findViewById(R.id.lv_bank_cards);
        lvBankCards.setOnRefreshListener(new AutoBiddingListView.OnRefreshListener() {
            @Override
            public List<BaseModel> onRefreshNew() throws BizFailure, ZYException {
                // A new refresh restarts at page 0, so the next "load more" asks for page 1.
                pageIndex = 0;
                return getBankCards(pageIndex);
            }

            @Override
            public List<BaseModel> onRefreshMore() throws BizFailure, ZYException {
                // Incremented once the page has loaded, so the first "load more" asks for page 1 and
                // a failed one is asked for again.
                List<BaseModel> more = getBankCards(pageIndex + 1);
                pageIndex++;
                return more;
            }

            @Override
            public void onRefreshSucceed() {
            }

            @Override
            public void onRefreshFailed() {
            }
        });

        // Created empty and bound before any page is loaded.
        bankcards = new ArrayList<BaseModel>();
        adapter = new BundedBankCardsListAdapter(bankcards, this);
        lvBankCards.setAdapter(adapter);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_prev:
                LogUtil.e("Bundedbankcard onClick btn_prev");
                // Only report a result when the card list really changed. onBackPressed keeps the
                // same rule.
                if (bundBankCardChange) {
                    LogUtil.e("BundedbankcardonClick bundBankCardChange = true");
                    setResult(Activity.RESULT_OK);
                }
                finish();
                break;
            case R.id.tv_header_right:
                // A null card with attr 1 opens the card screen in add mode.
                bankCardInfo(phone, null,1);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Does not call super; finish() closes the screen directly after the result is set.
        if (bundBankCardChange) {
            setResult(Activity.RESULT_OK);
        }
        finish();
    }

    /**
     * attr 1 adds a new card, with ai null. attr 0 edits the given card. The request code must
     * match the case in onActivityResult.
     */
    private void bankCardInfo(String phone, AccountInfo ai, int attr) {
        Intent intent = new Intent(this, BankAccountAuthActivity.class);
        intent.putExtra("bundedbankcard_obj", ai);
        /*新增attr=1，修改attr=0*/
        intent.putExtra("accountauth", attr);
        intent.putExtra("phone", phone);
        startActivityForResult(intent, ExtraConfig.RequestCode.REQUEST_CODE_FOR_BUNDEDBANKCARD);

    }

    /**
     * 获取银行卡列表
     *
     * @param pageIndex
     */

    private List<BaseModel> getBankCards(int pageIndex) throws BizFailure, ZYException {
        // Fetches one page of DEFAULT_PAGE_COUNT cards and copies them into a List<BaseModel>, the
        // type the refresh listener returns. Failures are thrown as BizFailure or ZYException to
        // the list view's caller.
        List<AccountInfo> result = AccountBiz.getBundedBankCardList(pageIndex, ExtraConfig.DEFAULT_PAGE_COUNT);
        List<BaseModel> bms = new ArrayList<BaseModel>();
        bms.addAll(result);

        return bms;
    }

    /**
     * 删除绑定银行卡
     */

    private void deleteBundedBankCard(final AccountInfo bundedBankCard) {

        // The delete runs as a task behind the waiting view. The local list changes only after the
        // server call succeeds, so a failed delete leaves the rows as they were.
        new BizDataAsyncTask<Void>(getWaitingView()) {

            @Override
            protected Void doExecute() throws ZYException, BizFailure {
                AccountBiz.deleteBundedBankCard(bundedBankCard.getId());
                return null;
            }

            @Override
            protected void onExecuteSucceeded(Void result) {
                // Removes the exact object taken from the row's tag, which is the instance held in
                // bankcards.
                bankcards.remove(bundedBankCard);
                adapter.notifyDataSetChanged();
                bundBankCardChange = true;
            }

        }.execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.e("BundedBankCard requestCode:" + requestCode + "  resultCode:" + resultCode);
        switch(requestCode){
            case ExtraConfig.RequestCode.REQUEST_CODE_FOR_BUNDEDBANKCARD:
                if(resultCode == Activity.RESULT_OK){
                    // Set the flag before reloading so the caller is told even if the reload
                    // fails.
                    bundBankCardChange = true;
                    lvBankCards.refreshNew();
                }
                break;
        }
    }

    /**
     * Binds each AccountInfo in the shared list to a row and attaches the long-press menu.
     */
    public class BundedBankCardsListAdapter extends ZYAdapter {

        public BundedBankCardsListAdapter(List<BaseModel> bankcardList, Context context) {
            super(bankcardList, context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(context, R.layout.activity_bunded_bank_card_info, null);
                holder.tvBelongBank = (TextView) convertView.findViewById(R.id.tv_belong_bank);
                holder.tvTailNumber = (TextView) convertView.findViewById(R.id.tv_tail_number);
                holder.tv_account_name = (TextView) convertView.findViewById(R.id.tv_account_name);
                holder.tv_deposit_bank = (TextView) convertView.findViewById(R.id.tv_deposit_bank);
                // The holder and the card are kept under two different resource-id keys
                // (R.string.male and R.string.female), so they never overwrite each other on the
                // same view.
                convertView.setTag(R.string.male, holder);
            } else {
                holder = (ViewHolder) convertView.getTag(R.string.male);
            }

            AccountInfo ab = (AccountInfo) baseModelList.get(position);

            holder.tvBelongBank.setText(ab.getBankRealName());
            holder.tvTailNumber.setText(ab.getCardHiddenId());
            holder.tv_account_name.setText(ab.getNickHiddenName());
            holder.tv_deposit_bank.setText(ab.getBranck());

            // Rewritten on every bind, so a recycled row's long-press acts on the card it shows
            // now.
            convertView.setTag(R.string.female, ab);
            convertView.setOnLongClickListener(longClickListener);
            return convertView;
        }

        /**
         * Shared by all rows. It reads the card from the pressed view's tag. Menu index 0 edits
         * and 1 deletes, following the order of the bank_cards_operation array.
         */
        private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(final View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setItems(R.array.bank_cards_operation, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                BundedBankCardListActivity.this.bankCardInfo(
                                        BundedBankCardListActivity.this.phone, (AccountInfo) v.getTag(R.string.female),0);
                                break;
                            case 1:
                                BundedBankCardListActivity.this.deleteBundedBankCard((AccountInfo) v.getTag(R.string.female));
                                break;
                        }
                    }
                });
                builder.create().show();
                // Returns false, so the long-click is reported as not consumed.
                return false;
            }
        };

    }

    /**
     * Caches the four text views of a row so a recycled row skips the findViewById calls.
     */
    private class ViewHolder {
        TextView tvBelongBank;
        TextView tvTailNumber;
        TextView tv_account_name;
        TextView tv_deposit_bank;
    }

}
