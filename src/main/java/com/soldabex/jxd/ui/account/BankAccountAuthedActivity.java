/*
 * Shows a bound bank card read-only, filling four text views from the Account in the account
 * extra; nothing is edited or returned.
 */
package com.soldabex.jxd.ui.account;

import android.os.Bundle;
import android.widget.TextView;

import com.soldabex.jxd.R;
import com.soldabex.jxd.model.Account;
import com.soldabex.jxd.ui.base.BaseHeaderBarActivity;

/**
 * 已绑定的银行卡详情
 * 
 */
public class BankAccountAuthedActivity extends BaseHeaderBarActivity {

	private Account account;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bank_account_authed);
		setHeaderTitle(R.string.bank_account_authed);
		account = getIntent().getParcelableExtra("account");
		TextView tvBank = (TextView) findViewById(R.id.tv_bank);
		tvBank.setText(account.getBankName());
		// The tv_province view receives the whole opening bank address.
		TextView tvProvinceAndCity = (TextView) findViewById(R.id.tv_province);
		tvProvinceAndCity.setText(account.getOpeningBankAddress());
		TextView tvOpeningBank = (TextView) findViewById(R.id.tv_opening_bank);
		tvOpeningBank.setText(account.getOpeningBankName());
		TextView tvCardNumber = (TextView) findViewById(R.id.tv_card_number);
		tvCardNumber.setText(account.getOpeningBankAccount());
	}

}
