/*
 * Edits one auto-bidding setting, or creates one when the launching Intent has no auto_bidding
 * extra, and saves it through ManagementBiz.autoBid. onCreate fills the form from the Intent's
 * setting, balance and credit levels. onClick opens popup menus that change the range labels and,
 * for credit levels, also change the pointStart and pointEnd fields. The OK button checks the
 * inputs and runs doAutoBid, which reads the labels back and strips their display suffixes, so the
 * label formats must match those cuts. On success the screen returns RESULT_OK and finishes, and
 * the list screen reloads when it gets that result.
 */
package com.soldabex.jxd.ui.management;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.zytec.android.utils.AlertUtil;
import cn.zytec.android.view.SwitchButton;
import cn.zytec.java.utils.StringUtil;

import com.soldabex.jxd.R;
import com.soldabex.jxd.biz.ManagementBiz;
import com.soldabex.jxd.biz.exception.BizFailure;
import com.soldabex.jxd.biz.exception.ZYException;
import com.soldabex.jxd.biz.task.BizDataAsyncTask;
import com.soldabex.jxd.model.AutoBidding;
import com.soldabex.jxd.model.Borrow;
import com.soldabex.jxd.model.CreditLevel;
import com.soldabex.jxd.ui.base.BaseHeaderBarActivity;

import java.util.ArrayList;

/**
 *
 * 自动投标设置
 */
public class AutoBiddingActivity extends BaseHeaderBarActivity {
    /**
     * The setting being edited, or null when creating; null makes doAutoBid send an empty seq.
     */
    private AutoBidding autoBidding;
    private String balance;
    private ArrayList<CreditLevel> creditLevels;
    private SwitchButton swIfOn;
    private SwitchButton swIfReward;
    private EditText edtLoanCash;
    private EditText edtRetainAmount;
    private CheckBox chkGuarantee;
    private CheckBox chkMortgage;
    private CheckBox chkComprehensive;
    private TextView tvBalance;
    private TextView tvCreditLevelLeft;
    private TextView tvCreditLevelRight;
    private TextView tvPeriodLeft;
    private TextView tvPeriodRight;
    private TextView tvRateLeft;
    private TextView tvRateRight;
    /**
     * The credit-point bounds sent on save; the credit TextViews only show the names of the
     * matching levels.
     */
    private String pointStart;
    private String pointEnd;
    /**
     * Kept so onDestroy can cancel the save task once one has been started.
     */
    private BizDataAsyncTask<Void> bidTask;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auto_invest);
        setHeaderTitle(R.string.auto_invest);
        Intent intent = getIntent();
        autoBidding = intent.getParcelableExtra("auto_bidding");
        balance = intent.getStringExtra("balance");
        creditLevels = intent.getParcelableArrayListExtra("credit_level_objs");

        swIfOn = (SwitchButton) findViewById(R.id.sw_if_on);
        swIfReward = (SwitchButton) findViewById(R.id.sw_if_reward);
        edtLoanCash = (EditText) findViewById(R.id.edt_loan_cash);
        edtRetainAmount = (EditText) findViewById(R.id.edt_retain_amount);
        chkGuarantee = (CheckBox) findViewById(R.id.chk_bidding_guarantee);
        chkMortgage = (CheckBox) findViewById(R.id.chk_bidding_mortgage);
        chkComprehensive = (CheckBox) findViewById(R.id.chk_bidding_comprehensive);
        tvBalance = (TextView) findViewById(R.id.tv_account_balance);
        tvCreditLevelLeft = (TextView) findViewById(R.id.tv_credit_level_left);
        tvCreditLevelRight = (TextView) findViewById(R.id.tv_credit_level_right);
        tvPeriodLeft = (TextView) findViewById(R.id.tv_period_left);
        tvPeriodRight = (TextView) findViewById(R.id.tv_period_right);
        tvRateLeft = (TextView) findViewById(R.id.tv_rate_left);
        tvRateRight = (TextView) findViewById(R.id.tv_rate_right);
        tvCreditLevelLeft.setOnClickListener(this);
        tvCreditLevelRight.setOnClickListener(this);
        tvPeriodLeft.setOnClickListener(this);
        tvPeriodRight.setOnClickListener(this);
        tvRateLeft.setOnClickListener(this);
        tvRateRight.setOnClickListener(this);
        // Both ends default to the first credit level, so creditLevels must hold at least one
        // entry or get(0) throws; the list screen only offers the add button after a load has
        // succeeded.
        CreditLevel cl = creditLevels.get(0);
        tvCreditLevelLeft.setText(cl.getName());
        tvCreditLevelRight.setText(cl.getName());
        pointStart = cl.getPointStart();
        pointEnd = cl.getPointEnd();
        tvBalance.setText(getString(R.string.auto_bidding_loan_sum, balance));
        // Values from an existing setting replace the defaults set just above.
        if (autoBidding != null) {
            pointStart = autoBidding.getPointStart();
            pointEnd = autoBidding.getPointEnd();
            // Names are found by matching points: the left label takes the level whose start
            // equals pointStart, and the right label takes the level whose end equals pointEnd. If
            // nothing matches, a label keeps the first level's name while the stored point stays
            // the setting's own. If several levels match, the last one in the list wins.
            for(CreditLevel cd:creditLevels){
                if (pointStart.equals(cd.getPointStart())){
                    tvCreditLevelLeft.setText(cd.getName());
                }
                if (pointEnd.equals(cd.getPointEnd())){
                    tvCreditLevelRight.setText(cd.getName());
                }
            }
            // doExecute later cuts these labels back to raw values by dropping two trailing
            // characters from a period and one from a rate, so these format strings must add
            // exactly that many.
            tvPeriodLeft.setText(getString(R.string.auto_bidding_period_unit, autoBidding.getPeriodBegin()));
            tvPeriodRight.setText(getString(R.string.auto_bidding_period_unit, autoBidding.getPeriodEnd()));
            tvRateLeft.setText(getString(R.string.auto_bidding_rate_percent, autoBidding.getRateBegin()));
            tvRateRight.setText(getString(R.string.auto_bidding_rate_percent, autoBidding.getRateEnd()));
            // Only a flag of exactly 1 turns a switch on; any other value leaves it off.
            swIfOn.setChecked(autoBidding.getUsingFlag() == 1);
            swIfReward.setChecked(autoBidding.getAwardFlag() == 1);
            edtLoanCash.setText(autoBidding.getLoanSum());
            edtRetainAmount.setText(autoBidding.getRetainAmount());
            // Each character of biddingType is one digit code, in the same form doExecute writes
            // it; for "47" the digits 4 and 7 are each compared with the Borrow type constants on
            // their own. Characters that match no type are skipped, and a repeated digit just
            // checks the same box again.
            String biddingType = autoBidding.getBiddingType();
            int len = biddingType.length();
            for (int i = 0; i < len; i++) {
                int type = Character.getNumericValue(biddingType.charAt(i));
                switch (type) {
                    case Borrow.TYPE_COMPREHENSIVE: // 综合
                        chkComprehensive.setChecked(true);
                        break;
                    case Borrow.TYPE_GUARANTEE: // 保证
                        chkGuarantee.setChecked(true);
                        break;
                    case Borrow.TYPE_MORTGAGE: // 抵押
                        chkMortgage.setChecked(true);
                        break;
                    default:
                }
            }
        }
        findViewById(R.id.btn_ok).setOnClickListener(this);
    }
    // 点击下拉图片显示PopupMeun 选项
    private void showDropdownOption(final TextView anchor, int menuResId) {
        PopupMenu menu = new PopupMenu(this, anchor);
        menu.getMenuInflater().inflate(menuResId, menu.getMenu());
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                anchor.setText(item.getTitle());
                return false;
            }
        });
        menu.setOnDismissListener(new PopupMenu.OnDismissListener() {
            @Override
            public void onDismiss(PopupMenu popupMenu) {
                anchor.setSelected(false);
            }
        });
        anchor.setSelected(true);
        menu.show();
    }

    /**
     * Builds the menu from creditLevels and uses each level's list index as the item id, so the
     * click handler can look the level up again. begin picks the bound that changes: the left side
     * takes the chosen level's pointStart, the right side its pointEnd. For example, picking the
     * third item on the right sets pointEnd from creditLevels.get(2).
     */
    private void showCreditMenuOption(final TextView anchor, final boolean begin){
        PopupMenu menu = new PopupMenu(this, anchor);
        int index = 0;
        for(CreditLevel cl:creditLevels){
            menu.getMenu().add(0,index,0,cl.getName());
            index++;
        }
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int index = item.getItemId();
                CreditLevel cl = creditLevels.get(index);
                if (begin){
                    pointStart = cl.getPointStart();
                }else{
                    pointEnd = cl.getPointEnd();
                }
                anchor.setText(item.getTitle());
                return false;
            }
        });
        menu.setOnDismissListener(new PopupMenu.OnDismissListener() {
            @Override
            public void onDismiss(PopupMenu popupMenu) {
                anchor.setSelected(false);
            }
        });
        anchor.setSelected(true);
        menu.show();
    }

    @Override
    public void onClick(View v) {
        // The base class sees the click first; ids not listed below fall through to default.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_credit_level_left:
                showCreditMenuOption(tvCreditLevelLeft,true);
                break;
            case R.id.tv_credit_level_right:
                showCreditMenuOption(tvCreditLevelRight,false);
                break;
            case R.id.tv_period_left:
                showDropdownOption(tvPeriodLeft, R.menu.period);
                break;
            case R.id.tv_period_right:
                showDropdownOption(tvPeriodRight, R.menu.period);
                break;
            case R.id.tv_rate_left:
                showDropdownOption(tvRateLeft, R.menu.rate_left_option);
                break;
            case R.id.tv_rate_right:
                showDropdownOption(tvRateRight, R.menu.rate_right_option);
                break;
            case R.id.btn_ok:
                autoBid();
                break;
            default:
                break;
        }
    }

    /**
     * Checks loan sum, then retained amount, then bidding type, and stops at the first failure, so
     * only one message shows. An empty field also gets focus. Values are neither trimmed nor
     * parsed here.
     */
    private void autoBid() {
        String loanSum = edtLoanCash.getText().toString();
        if (StringUtil.isEmpty(loanSum)) {
            edtLoanCash.requestFocus();
            AlertUtil.t(this, R.string.msg_please_input_loan_sum);
            return;
        }
        String retainAmount = edtRetainAmount.getText().toString();
        if (StringUtil.isEmpty(retainAmount)) {
            edtRetainAmount.requestFocus();
            AlertUtil.t(this, R.string.msg_please_input_retain_amount);
            return;
        }
        if (!chkGuarantee.isChecked() && !chkMortgage.isChecked() && !chkComprehensive.isChecked()) {
            AlertUtil.t(this, R.string.msg_please_select_bidding_type);
            return;
        }
        doAutoBid(loanSum, retainAmount);
    }

    private void doAutoBid(final String loanSum, final String retainAmount) {
        // The task runs with the screen's waiting view. Only the success path is overridden: it
        // reports RESULT_OK so the list screen reloads, then closes this screen.
        bidTask = new BizDataAsyncTask<Void>(getWaitingView()) {

            @Override
            protected void onExecuteSucceeded(Void result) {
                setResult(RESULT_OK);
                finish();
            }

            @Override
            protected Void doExecute() throws ZYException, BizFailure {
                // An existing setting passes its own seq, so the server updates that setting
                // instead of adding a new one.
                String seq;
                if (autoBidding == null) {
                    seq = "";
                } else {
                    seq = autoBidding.getSeq();
                }
                // Codes are appended in the fixed order guarantee, mortgage, comprehensive, so
                // guarantee plus comprehensive gives "47". autoBid only calls this when at least
                // one box is checked.
                String biddingType = "";
                if (chkGuarantee.isChecked()) {
                    biddingType += "4";
                }
                if (chkMortgage.isChecked()) {
                    biddingType += "2";
                }
                if (chkComprehensive.isChecked()) {
                    biddingType += "7";
                }
                String rateBegin = tvRateLeft.getText().toString();
                String rateEnd = tvRateRight.getText().toString();
                String periodBegin = tvPeriodLeft.getText().toString();
                String periodEnd = tvPeriodRight.getText().toString();
                // Strips the display suffixes: two characters from each period label and one from
                // each rate label, so a six-character period label keeps its first four
                // characters. A label shorter than its suffix makes substring throw. Each switch
                // maps to 1 when on and 0 when off.
                ManagementBiz.autoBid(seq, swIfOn.isChecked() ? 1 : 0, loanSum, pointStart, pointEnd, periodBegin.substring(0, periodBegin.length()-2),
                        periodEnd.substring(0, periodEnd.length()-2), swIfReward.isChecked() ? 1 : 0, biddingType,
                        rateBegin.substring(0, rateBegin.length() - 1),
                        rateEnd.substring(0, rateEnd.length() - 1), retainAmount);
                return null;
            }
        };
        bidTask.execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // bidTask stays null until OK passes the checks; after that, the latest save task is
        // cancelled as the screen goes away.
        if (bidTask != null) {
            bidTask.cancel(true);
        }
    }
}
