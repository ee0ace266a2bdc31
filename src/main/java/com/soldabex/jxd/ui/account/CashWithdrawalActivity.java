/*
 * Withdraws cash to one of the user's bound bank cards. On create it starts loading the first page
 * of cards; on success it fills four parallel arrays and adds one radio button per card. It then
 * shows the account passed in the "account" extra. If that account's withdraw-password flag is
 * false, the inputs and the button are disabled and a toast is shown. The button validates the
 * input, maps the checked radio id back to an array index and sends the withdrawal; on success the
 * screen returns RESULT_OK and closes.
 */
package com.soldabex.jxd.ui.account;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.zytec.android.utils.AlertUtil;
import cn.zytec.android.utils.LogUtil;
import cn.zytec.java.utils.StringUtil;

import com.soldabex.jxd.R;
import com.soldabex.jxd.biz.AccountBiz;
import com.soldabex.jxd.biz.exception.BizFailure;
import com.soldabex.jxd.biz.exception.ZYException;
import com.soldabex.jxd.biz.task.BizDataAsyncTask;
import com.soldabex.jxd.model.Account;
import com.soldabex.jxd.model.AccountInfo;
import com.soldabex.jxd.ui.base.BaseHeaderBarActivity;
import com.soldabex.jxd.ui.base.ExtraConfig;

import java.util.List;

/**
 * @Package: com.soldabex.jxd.ui.account
 * @Description: Cash Withdrawal
 */

public class CashWithdrawalActivity extends BaseHeaderBarActivity {
    private EditText edtPassword;
    private EditText edtCashWithdrawSum;
    private RadioGroup rgCardNumber;

    /**
     * Parallel arrays indexed by card position, so entry i of each describes the same card. They
     * stay null until the card load succeeds.
     */
    private String[] bankRealNameArray;
    private String[] cardIdArray;
    private String[] cardHiddenIdArray;
    private int[] bankIdArray;

    BizDataAsyncTask<List<AccountInfo>> getWithDrawBankCardTask;
    BizDataAsyncTask<Void> withdrawTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash_withdrawal);

        getBankCards();

        setHeaderTitle(R.string.withdraw_cash);
        Button btnOk = (Button) findViewById(R.id.btn_withdraw_cash);
        btnOk.setOnClickListener(this);

        // Must be present in the intent. Its fields are read straight away below.
        Account account = getIntent().getParcelableExtra("account");
        TextView tvUserName = (TextView) findViewById(R.id.tv_user_name);
        TextView tvAccountName = (TextView) findViewById(R.id.tv_owner);
        TextView tvAvailableCash = (TextView) findViewById(R.id.tv_available_cash);
        rgCardNumber = (RadioGroup) findViewById(R.id.rg_card_number);
        edtPassword = (EditText) findViewById(R.id.edt_cash_withdraw_password);
        edtCashWithdrawSum = (EditText) findViewById(R.id.edt_cash_withdraw_sum);

        tvUserName.setText(account.getUserName());
        tvAccountName.setText(account.getAccountHolder());
        tvAvailableCash.setText(account.getAvailableWithdrawalCash());
        // With the flag false the user cannot enter anything or submit. Only the toast explains
        // why.
        if (!account.isWithdrawPwdFlag()) {
            edtPassword.setFocusable(false);
            edtPassword.setEnabled(false);

            edtCashWithdrawSum.setFocusable(false);
            edtCashWithdrawSum.setEnabled(false);
            btnOk.setEnabled(false);
            AlertUtil.t(this, R.string.msg_withdraw_pwd_same_to_login_pwd, Toast.LENGTH_LONG);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.btn_withdraw_cash) {
            withdraw();
        }
    }

    private void getBankCards() {

        getWithDrawBankCardTask = new BizDataAsyncTask<List<AccountInfo>>(getWaitingView()) {
            @Override
            protected void onExecuteSucceeded(List<AccountInfo> result) {
                // Sized to the result. Only page 0 is requested, so at most DEFAULT_PAGE_COUNT
                // cards are offered.
                bankRealNameArray = new String[result.size()];
                cardIdArray = new String[result.size()];
                bankIdArray = new int[result.size()];
                cardHiddenIdArray = new String[result.size()];
                for (int i = 0; i < result.size(); i++) {
                    bankRealNameArray[i] = result.get(i).getBankRealName();
                    cardIdArray[i] = result.get(i).getCardId();
                    bankIdArray[i] = result.get(i).getBankId();
                    cardHiddenIdArray[i] = result.get(i).getCardHiddenId();

                    // radio id is the card's index + 1, used to look up the card when withdrawing
                    RadioButton radio = new RadioButton(CashWithdrawalActivity.this);
                    radio.setId(i + 1);
                    radio.setText(bankRealNameArray[i] + " "+ cardHiddenIdArray[i]);
                    radio.setTextSize(12);
                    rgCardNumber.addView(radio);
                    // The first card is checked by default, so a non-empty list always has a
                    // selection.
                    if (i == 0) {
                        radio.setChecked(true);
                    }
                }

            }

            @Override
            protected List<AccountInfo> doExecute() throws ZYException, BizFailure {
                // Always the first page only; there is no paging on this screen.
                return AccountBiz.getBundedBankCardList(0, ExtraConfig.DEFAULT_PAGE_COUNT);
            }
        };

        getWithDrawBankCardTask.execute();

    }

    private void withdraw() {
        // Both inputs are trimmed. Password is checked before amount, then the card, and only the
        // first failing check is reported.
        final String pwd = edtPassword.getText().toString().trim();
        final String cash = edtCashWithdrawSum.getText().toString().trim();
        if (StringUtil.isEmpty(pwd)) {
            AlertUtil.t(this, R.string.msg_withdraw_pwd_empty);
        } else if (StringUtil.isEmpty(cash)) {
            AlertUtil.t(this, R.string.msg_withdraw_cash_empty);
        } else if (rgCardNumber.getCheckedRadioButtonId() == -1) {
            // no card loaded, so none is checked
            AlertUtil.t(this, R.string.msg_please_choose_bank);
        } else {
            // The radio id minus one is the array index. For example, id 2 selects index 1, the
            // second card.
            final int chooseCard = rgCardNumber.getCheckedRadioButtonId();
            LogUtil.e("withdraw  chooseCard:"+chooseCard);
            // The button's text is read only for logging.
            RadioButton tempButton = (RadioButton)findViewById(chooseCard);
            String rbContent=(String)tempButton.getText();
            LogUtil.e("withdraw  chooseCard:"+rbContent);

            doWithdraw( pwd,cash,chooseCard);

        }
    }

    private void doWithdraw(final String pwd, final String cash,final int chooseCard) {

        withdrawTask = new BizDataAsyncTask<Void>(getWaitingView()) {

            @Override
            protected void onExecuteSucceeded(Void result) {
                // The caller learns of the withdrawal through RESULT_OK, and this screen closes.
                setResult(Activity.RESULT_OK);
                finish();
            }

            @Override
            protected Void doExecute() throws ZYException, BizFailure {
                // Sends the card id and bank id from the arrays at the chosen index. The amount
                // and password go as the trimmed strings.
                AccountBiz.withdrawCash(pwd, cash,
                        cardIdArray[chooseCard - 1], bankIdArray[chooseCard - 1]);
                return null;
            }
        };
        withdrawTask.execute();
    }
}
