/*
 * Collects bank, province, city, branch, card number, an SMS code and a trade password, then binds
 * a bank card in one of two modes chosen by the accountauth extra. A value of 1 adds a binding
 * from the Bank, Province and City objects picked in the list activities. Any other value
 * re-binds: it prefills the form and the id fields from the bundedbankcard_obj AccountInfo and
 * sends those ids, which the pickers update. getCode saves the fetched code in PreferenceCache and
 * starts a 120-step countdown, which bindBank checks before comparing codes. onDestroy cancels
 * both tasks and any pending countdown messages.
 */
package com.soldabex.jxd.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.zytec.android.utils.AlertUtil;
import cn.zytec.android.utils.LogUtil;
import cn.zytec.java.utils.StringUtil;

import com.soldabex.jxd.R;
import com.soldabex.jxd.biz.AccountBiz;
import com.soldabex.jxd.biz.exception.BizFailure;
import com.soldabex.jxd.biz.exception.ZYException;
import com.soldabex.jxd.biz.task.BizDataAsyncTask;
import com.soldabex.jxd.model.AccountInfo;
import com.soldabex.jxd.model.Bank;
import com.soldabex.jxd.model.City;
import com.soldabex.jxd.model.Province;
import com.soldabex.jxd.storage.PreferenceCache;
import com.soldabex.jxd.ui.base.BaseHeaderBarActivity;
import com.soldabex.jxd.ui.base.ExtraConfig;

/**
 * 
 * 绑定银行卡Activity
 * 
 */
public class BankAccountAuthActivity extends BaseHeaderBarActivity {

	private TextView tvProvince;
	private TextView tvCity;
	//bankname
	private TextView tvBank;
	private EditText edtCardNumber;
	private EditText edtCardNumberRepeat;
	private EditText edtOpeningBankName;

	private Bank bank;
	private Province province;
	private City city;
	private Button btnGetVerCode;
	
	/**
	 * These are the numeric ids the re-bind call sends. They are prefilled from AccountInfo and
	 * overwritten in onActivityResult whenever the user picks a different item.
	 */
	private int cityNumber;
	private int provinceNumber;
	private int bankId;//银行id
	private boolean cityFlag;
	 
	/**
	 * The old card number and binding id come from AccountInfo. Only the re-bind call sends them,
	 * so in add mode they stay null.
	 */
	private String oldCardNumber;
	private String id;
	//1为新增绑定,其他为重新绑定
	private int callBankAuth; 
	 
	private AccountInfo ai;
	
	private EditText edtPhone;
	private EditText edtCode;
	private String phone;
	//交易密码
	private EditText edtTradePs;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_bank_account_auth);
		setHeaderTitle(R.string.bank_account_auth);
		
		Intent intent = getIntent();
		ai = intent.getParcelableExtra("bundedbankcard_obj");
		callBankAuth = intent.getIntExtra("accountauth", 0);
		phone = getIntent().getStringExtra("phone");
		findViewById(R.id.ll_bank).setOnClickListener(this);
		findViewById(R.id.ll_province).setOnClickListener(this);
		findViewById(R.id.ll_city).setOnClickListener(this);
		findViewById(R.id.btn_ok).setOnClickListener(this);
		btnGetVerCode = (Button) findViewById(R.id.getCodeBtn);
		btnGetVerCode.setOnClickListener(this);
		
		tvProvince = (TextView) findViewById(R.id.tv_province);
		tvCity = (TextView) findViewById(R.id.tv_city);
		tvBank = (TextView) findViewById(R.id.tv_bank);
		edtOpeningBankName = (EditText) findViewById(R.id.edt_opening_bank);
		edtCardNumber = (EditText) findViewById(R.id.edt_card_number);
		edtCardNumberRepeat = (EditText) findViewById(R.id.edt_card_number_repeat);
		
		edtPhone=(EditText) findViewById(R.id.phone);
		edtCode=(EditText) findViewById(R.id.edt_code);
		
		edtTradePs = (EditText) findViewById(R.id.edt_trade_password);
		
		edtPhone.setText(phone);
		//如果传过来的数据不为空就显示,等于重新绑定
		if (ai != null) {
			tvProvince.setText(ai.getProvinceName());
			tvCity.setText(ai.getCityName());
			tvBank.setText(ai.getBankRealName());
			edtOpeningBankName.setText(ai.getBranck());
			oldCardNumber = ai.getCardId();
			id = ai.getId();
			cityNumber = ai.getCity();
			provinceNumber = ai.getProvince();
			bankId = ai.getBankId();
			edtCardNumber.setText(oldCardNumber);
			edtCardNumberRepeat.setText(oldCardNumber);
			cityFlag = false;
		}
	}

	private void bindBank() {
		// Checks run top to bottom and stop at the first failure, showing its message and focusing
		// that field. The picker checks read the displayed text, which in re-bind mode is already
		// filled from AccountInfo.
		if (StringUtil.isEmpty(tvBank.getText().toString())) {
			AlertUtil.t(this, R.string.msg_please_choose_bank);
			return;
		}
		if (StringUtil.isEmpty(tvProvince.getText().toString())) {
			AlertUtil.t(this, R.string.msg_please_choose_province);
			return;
		}
		if (StringUtil.isEmpty(tvCity.getText().toString())) {
			AlertUtil.t(this, R.string.msg_please_choose_city);
			return;
		}
		final String openingBankName = edtOpeningBankName.getText().toString().trim();
		if (StringUtil.isEmpty(openingBankName)) {
			AlertUtil.t(this, R.string.msg_please_input_opening_bank_name);
			edtOpeningBankName.requestFocus();
			return;
		}
		final String cardNumber = edtCardNumber.getText().toString().trim();
		if (StringUtil.isEmpty(cardNumber)) {
			AlertUtil.t(this, R.string.msg_please_input_bank_card_number);
			edtCardNumber.requestFocus();
			return;
		}
		final String cardNumberRepeat = edtCardNumberRepeat.getText().toString().trim();
		if (StringUtil.isEmpty(cardNumberRepeat)) {
			AlertUtil.t(this, R.string.msg_please_input_bank_card_number_repeat);
			edtCardNumberRepeat.requestFocus();
			return;
		}
		// Both entries are trimmed before comparing, so surrounding spaces cause no mismatch.
		if (!cardNumber.equals(cardNumberRepeat)) {
			AlertUtil.t(this, R.string.msg_bank_card_number_not_same);
			edtCardNumberRepeat.requestFocus();
			return;
		}
		
		if (StringUtil.isEmpty(edtCode.getText().toString())) {
			AlertUtil.t(this, R.string.msg_v_code_empty);
			edtCode.requestFocus();
			return;
		}
		
		// A countdown of 0 means no code is live. If getCodeTask is still null, no code was ever
		// requested; otherwise the 120-second window has run out.
		if(countdown==0){
			AlertUtil.t(this, getCodeTask == null ? R.string.msg_please_apply_v_code : R.string.manage_code_out_of_date);
			edtCode.requestFocus();
			return;
		}
		
		// The entry must equal the code saved by getCode exactly; it is not trimmed.
		if(!edtCode.getText().toString().equals(PreferenceCache.getVerificationCode())){
			AlertUtil.t(this, R.string.manage_code_wrong);
			edtCode.requestFocus();
			return;
		}
		//交易密码
		if (StringUtil.isEmpty(edtTradePs.getText().toString())) {
			AlertUtil.t(this, R.string.hint_pwd_length_8);
			edtTradePs.requestFocus();
			return;
		}
		// Add mode takes ids from the Bank, Province and City objects set in onActivityResult.
		// Re-bind mode sends the numeric id fields plus the old card number and binding id.
		if (callBankAuth == 1) {
			// 添加
			bindBankTask = new BizDataAsyncTask<Void>(getWaitingView()) {

				@Override
				protected void onExecuteSucceeded(Void result) {
					setResult(RESULT_OK);
					finish();
				}

				@Override
				protected Void doExecute() throws ZYException, BizFailure {
					// 新增
					AccountBiz.bindBank(bank.getId(), province.getId(), city.getId(), openingBankName, cardNumber,edtTradePs.getText().toString());
					return null;
				}
			};
			bindBankTask.execute();
		}
		else{
			// 修改
			bindBankTask = new BizDataAsyncTask<Void>(getWaitingView()) {

				@Override
				protected void onExecuteSucceeded(Void result) {
					setResult(RESULT_OK);
					finish();
				}

				@Override
				protected Void doExecute() throws ZYException, BizFailure {
					// 重绑
					AccountBiz.updateBundedBankCard(bankId, provinceNumber, cityNumber, openingBankName, id, oldCardNumber, cardNumber,edtTradePs.getText().toString());
					return null;
				}
			};
			bindBankTask.execute();
		}
		
	}

	private BizDataAsyncTask<Void> bindBankTask;
	
	
	private int countdown;
	/**
	 * Each message shows the current count, then decrements it. At 0 it restores the button;
	 * otherwise it posts itself again after 1000 ms. Starting at 120, the button reads 120s down
	 * to 1s. About 120 seconds after the code arrives, the button is clickable again and bindBank
	 * treats the code as expired.
	 */
	private Handler countdownHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			btnGetVerCode.setText(countdown + "s");
			countdown--;
			if (countdown == 0) {
				btnGetVerCode.setClickable(true);
				btnGetVerCode.setBackgroundResource(R.drawable.light_to_dark_orange_round_rect_bg_selector);
				btnGetVerCode.setText(R.string.apply_verification_code);
			} else {
				sendEmptyMessageDelayed(0, 1000);
			}
		}
	};

	private BizDataAsyncTask<String> getCodeTask = null;
	
	
	private void getCode() {
		// The phone comes from the phone intent extra; without it no code can be requested.
		if (StringUtil.isEmpty(phone)) {
			// 当手机号码为空
			AlertUtil.t(this, "没有用户手机号码");
			return;
		}
		getCodeTask = new BizDataAsyncTask<String>(getWaitingView()) {

			@Override
			protected String doExecute() throws ZYException, BizFailure {
				return AccountBiz.getVertifyCodeForForgetPassword(phone);
			}

			@Override
			protected void onExecuteSucceeded(String result) {
				// The returned code is kept for bindBank to compare. The button is disabled while
				// the countdown runs, so a second request cannot start mid-window.
				PreferenceCache.putVerificationCode(result);
				countdown = 120;
				btnGetVerCode.setClickable(false);
				btnGetVerCode.setBackgroundResource(R.drawable.register_btn_selector);
				countdownHandler.sendEmptyMessage(0);
			}
		};
		getCodeTask.execute();
	}
	@Override
	protected void onDestroy() {
		if (bindBankTask != null) bindBankTask.cancel(true);
		if (getCodeTask != null) getCodeTask.cancel(true);
		// Clearing all messages stops the countdown from touching the button after the activity is
		// gone.
		countdownHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		//选择银行
		case R.id.ll_bank:
			Intent i = new Intent(this, BankListActivity.class);
			startActivityForResult(i, ExtraConfig.RequestCode.REQUEST_CODE_CHOOSE_BANK);
			break;
		case R.id.ll_province:
			i = new Intent(this, ProvinceListActivity.class);
			startActivityForResult(i, ExtraConfig.RequestCode.REQUEST_CODE_CHOOSE_PROVINCE);
			break;
		case R.id.ll_city:
			// The city list needs a Province object picked in this session. A province shown from
			// AccountInfo in re-bind mode does not set it.
			if (province == null) {
				AlertUtil.t(this, R.string.msg_please_choose_province_first);
				return;
			}
			i = new Intent(this, CityListActivity.class);
			i.putExtra("province", province);
			startActivityForResult(i, ExtraConfig.RequestCode.REQUEST_CODE_CHOOSE_CITY);
			break;
		case R.id.btn_ok:
			bindBank();
			break;
		case R.id.getCodeBtn:
			getCode();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick changes nothing. Any other result is read as a selection from the
		// matching list activity.
		if (resultCode == RESULT_CANCELED) return;
		switch (requestCode) {
			case ExtraConfig.RequestCode.REQUEST_CODE_CHOOSE_PROVINCE:
				LogUtil.e("REQUEST_CODE_CHOOSE_PROVINCE");
				//将选好的省份填上
				Province p = data.getParcelableExtra("province");
				// Picking a province different from the previous pick drops the picked city and
				// its text, so a city from the old province cannot be submitted.
				if (province != null && province.getId()!=p.getId()) {
					LogUtil.e("province change");
					if (city != null) {
						LogUtil.e("province change city != null");
						city = null;
						tvCity.setText("");
					}
				}
				province = p;
				
				// This also compares against provinceNumber, which in re-bind mode starts at the
				// AccountInfo province. Example: prefilled province 5, user picks 7.
				// provinceNumber becomes 7 and the city text clears, so a new city must be picked
				// before bindBank passes its city check.
				if (provinceNumber != p.getId()) {
					provinceNumber = p.getId();
					tvCity.setText("");
					cityFlag = true;
				}
				tvProvince.setText(province.getName());
				break;
			case ExtraConfig.RequestCode.REQUEST_CODE_CHOOSE_CITY:
				city = data.getParcelableExtra("city");
				// The numeric ids follow the latest pick, so re-bind mode sends the new choice.
				if (cityNumber != city.getId()) {
					cityNumber = city.getId();
				}
				tvCity.setText(city.getName());
				break;
			case ExtraConfig.RequestCode.REQUEST_CODE_CHOOSE_BANK:
				bank = data.getParcelableExtra("bank");
				if (bankId!=bank.getId()) {
					bankId = bank.getId();
				}
				tvBank.setText(bank.getBankName());
				break;
		}
	}
}
