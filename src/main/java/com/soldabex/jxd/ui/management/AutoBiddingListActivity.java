/*
 * Lists the user's auto-bidding settings page by page and opens AutoBiddingActivity to add or edit
 * them. AutoBiddingListView calls the listener set in onCreate, and that listener loads pages
 * through getAutoBorrowList. getAutoBorrowList also keeps the latest balance and credit levels for
 * the editor. The header add button, a row tap and the first long-press choice all go through
 * autoBidding. When the editor returns RESULT_OK the list does a full refresh from the first page,
 * and the second long-press choice deletes a setting on the server before dropping its row here.
 */
package com.soldabex.jxd.ui.management;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soldabex.jxd.R;
import com.soldabex.jxd.biz.ManagementBiz;
import com.soldabex.jxd.biz.exception.BizFailure;
import com.soldabex.jxd.biz.exception.ZYException;
import com.soldabex.jxd.biz.task.BizDataAsyncTask;
import com.soldabex.jxd.model.AutoBidding;
import com.soldabex.jxd.model.BaseModel;
import com.soldabex.jxd.model.CreditLevel;
import com.soldabex.jxd.ui.base.BaseHeaderBarActivity;
import com.soldabex.jxd.ui.base.ExtraConfig;
import com.soldabex.jxd.ui.widget.listview.ZYAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 自动投标列表
 * 
 */
public class AutoBiddingListActivity extends BaseHeaderBarActivity {
    private TextView tvHeaderRight;
    private AutoBiddingListView lvBidding;
    /**
     * The list given to the adapter; deleteAutoBidding removes entries from it directly.
     */
    private List<BaseModel> autoBiddings;
    private AutoBiddingListAdapter adapter;
    /**
     * The latest balance from a page load, passed on as the editor's balance extra; it stays null
     * until a load succeeds.
     */
    private String balance;
    /**
     * Zero-based page number. A full refresh resets it to 0, and each successful load-more moves
     * it forward by one.
     */
    private int pageIndex = 0;
    private ArrayList<CreditLevel> creditLevels;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auto_invest_list);
        setHeaderTitle(R.string.auto_invest);
        tvHeaderRight = (TextView) findViewById(R.id.tv_header_right);
        tvHeaderRight.setText(R.string.add);
        tvHeaderRight.setTextColor(getResources().getColorStateList(R.color.header_rigth_text_color_selector));
        lvBidding = (AutoBiddingListView) findViewById(R.id.lv_bidding);
        lvBidding.setOnRefreshListener(new AutoBiddingListView.OnRefreshListener() {

            @Override
            public List<BaseModel> onRefreshNew() throws BizFailure, ZYException {
                // A full reload always starts again from the first page.
                pageIndex = 0;
                return getAutoBorrowList(pageIndex);
            }

            @Override
            public List<BaseModel> onRefreshMore() throws BizFailure, ZYException {
                // moved forward only once the page has loaded, so a failed load is asked for again
                List<BaseModel> more = getAutoBorrowList(pageIndex + 1);
                pageIndex++;
                return more;
            }

            @Override
            public void onRefreshFailed() {
                // The add button needs balance and creditLevels from a successful load. The editor
                // reads the first credit level, so the button is hidden until a load succeeds.
                tvHeaderRight.setVisibility(View.GONE);
            }

            @Override
            public void onRefreshSucceed() {
                // Shown after any successful load, full or more, because every load refreshes
                // balance and creditLevels.
                tvHeaderRight.setVisibility(View.VISIBLE);
            }
        });
        autoBiddings = new ArrayList<BaseModel>();
        adapter = new AutoBiddingListAdapter(autoBiddings, this);
        lvBidding.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // The header add action opens the editor with no setting, so the editor creates a new
            // one.
            case R.id.tv_header_right:
                autoBidding(null);
                break;
            default:
                break;
        }
    }

    private List<BaseModel> getAutoBorrowList(int pageIndex) throws BizFailure, ZYException {
        // Pages hold 20 rows. balance and creditLevels are replaced by every page load, so the
        // latest response is what the editor receives.
        AutoBidding.AutoBiddingResult abr = ManagementBiz.getAutoBorrowList(pageIndex, ExtraConfig.DEFAULT_PAGE_COUNT);
        balance = abr.getBalance();
        creditLevels = abr.getCreditLevels();
        // Copied into a List<BaseModel>, the element type that the list view and adapter work
        // with.
        List<BaseModel> bms = new ArrayList<BaseModel>();
        bms.addAll(abr.getAutoBiddings());
        return bms;
    }

    /**
     * ab is null for a new setting. The request code must match the check in onActivityResult.
     */
    private void autoBidding(AutoBidding ab) {
        // These three extra keys must match the ones AutoBiddingActivity reads in onCreate.
        Intent intent = new Intent(this, AutoBiddingActivity.class);
        intent.putExtra("auto_bidding", ab);
        intent.putExtra("balance", balance);
        intent.putParcelableArrayListExtra("credit_level_objs",creditLevels);
        startActivityForResult(intent, ExtraConfig.RequestCode.REQUEST_CODE_FOR_AUTO_BIDDING);
    }

    /**
     * Deletes on the server by seq first; the local row is only removed in onExecuteSucceeded.
     */
    private void deleteAutoBidding(final AutoBidding bidding) {
        new BizDataAsyncTask<Void>(getWaitingView()) {

            @Override
            protected Void doExecute() throws ZYException, BizFailure {
                ManagementBiz.deleteAutoBidding(bidding.getSeq());
                return null;
            }

            @Override
            protected void onExecuteSucceeded(Void result) {
                // Removal is by object, so it takes out the first entry equal to bidding even if
                // positions have shifted since the dialog opened.
                autoBiddings.remove(bidding);
                adapter.notifyDataSetChanged();
            }
        }.execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes are ignored here. An editor closed without saving returns no
        // RESULT_OK, so the list stays as it is.
        if (requestCode == ExtraConfig.RequestCode.REQUEST_CODE_FOR_AUTO_BIDDING) {
            if (resultCode == RESULT_OK) {
                lvBidding.refreshNew();
            }
        }
    }

    @SuppressLint("ViewTag")
    public class AutoBiddingListAdapter extends ZYAdapter {
        private class ViewHolder {
            TextView tvLoanSum;
            TextView tvPeriod;
            TextView tvOnOff;
            TextView tvRateScope;
            TextView tvSetRanking;
        }

        public AutoBiddingListAdapter(List<BaseModel> baseModels, Context context) {
            super(baseModels, context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // View-holder pattern: a new row inflates the layout once and stores its text views
            // under the R.string.male tag key. A recycled row reads them back, so inflating and
            // lookups run only for new rows.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(context, R.layout.item_auto_invest_list, null);
                holder.tvLoanSum = (TextView) convertView.findViewById(R.id.tv_loan_sum);
                holder.tvPeriod = (TextView) convertView.findViewById(R.id.tv_period);
                holder.tvRateScope = (TextView) convertView.findViewById(R.id.tv_rate);
                holder.tvOnOff = (TextView) convertView.findViewById(R.id.tv_if_on);
                holder.tvSetRanking = (TextView) convertView.findViewById(R.id.tv_set_ranking);
                convertView.setTag(R.string.male, holder);
            } else {
                holder = (ViewHolder) convertView.getTag(R.string.male);
            }
            // Every entry must be an AutoBidding, or this cast throws.
            AutoBidding ab = (AutoBidding) baseModelList.get(position);
            holder.tvLoanSum.setText(context.getString(R.string.auto_bidding_loan_sum, ab.getLoanSum()));
            holder.tvPeriod.setText(context.getString(R.string.auto_bidding_period, ab.getPeriodBegin(), ab.getPeriodEnd()));
            holder.tvOnOff.setText(ab.getUsingFlag() == 1 ? R.string.auto_bidding_on : R.string.auto_bidding_off);
            holder.tvSetRanking.setText(ab.getRankIndex());
            // A usage flag of 1 shows the on text in blue_dark; any other value shows the off text
            // in red.
            if (ab.getUsingFlag() == 1){
                holder.tvOnOff.setText(R.string.auto_bidding_on);
                holder.tvOnOff.setTextColor(context.getResources().getColor(R.color.blue_dark));
            }else{
                holder.tvOnOff.setText(R.string.auto_bidding_off);
                holder.tvOnOff.setTextColor(context.getResources().getColor(R.color.red));
            }
            holder.tvRateScope.setText(context.getString(R.string.auto_bidding_rate, ab.getRateBegin(),ab.getRateEnd()));
            // The row's current setting is stored under the R.string.female key on every bind, so
            // a recycled view's listeners always read the setting now shown in it.
            convertView.setTag(R.string.female, ab);
            convertView.setOnClickListener(clickListener);
            convertView.setOnLongClickListener(longClickListener);
            return convertView;
        }

        /**
         * One listener serves every row; it finds the setting from the tapped view's tag, not from
         * a position.
         */
        private View.OnClickListener clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AutoBidding ab = (AutoBidding) v.getTag(R.string.female);
                autoBidding(ab);
            }
        };

        private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(final View view) {
                // The item order comes from R.array.auto_bidding_operation: index 0 opens the
                // editor and index 1 deletes, so reordering that array changes which action each
                // item runs.
                new AlertDialog.Builder(context).setItems(R.array.auto_bidding_operation, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                autoBidding((AutoBidding) view.getTag(R.string.female));
                                break;
                            case 1:
                                deleteAutoBidding((AutoBidding) view.getTag(R.string.female));
                                break;
                            default:
                        }
                    }
                }).create().show();
                // consume the long press so the item click does not fire as well
                return true;
            }
        };
    }
}
