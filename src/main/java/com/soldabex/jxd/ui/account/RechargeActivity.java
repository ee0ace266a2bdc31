/*
 * Recharge screen with an online tab and an offline tab. At start it loads the top-level online
 * recharge types into a single-select list. Online submission looks up the child types of the
 * selected type, builds a payment URL from the first child's id, the login token, the type id and
 * the encoded amount, and opens it in RechargeOnlineWebActivity. The offline tab loads the bank
 * accounts the first time it is shown and draws them as tappable rows, of which at most one is
 * selected. Offline submission sends the trade code, the amount and the chosen bank's id, then
 * finishes with RESULT_OK.
 */
package com.soldabex.jxd.ui.account;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.zytec.android.utils.AlertUtil;
import cn.zytec.android.utils.SoftInputUtil;
import cn.zytec.java.utils.StringUtil;

import com.soldabex.jxd.R;
import com.soldabex.jxd.biz.AccountBiz;
import com.soldabex.jxd.biz.exception.BizFailure;
import com.soldabex.jxd.biz.exception.ZYException;
import com.soldabex.jxd.biz.task.BizDataAsyncTask;
import com.soldabex.jxd.model.Bank;
import com.soldabex.jxd.model.RechargeType;
import com.soldabex.jxd.storage.PreferenceCache;
import com.soldabex.jxd.ui.base.BaseHeaderBarActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class RechargeActivity extends BaseHeaderBarActivity {
	/**
	 * Query string prefix; submintOnline appends the parameters to it.
	 */
	private static final String RECHARGE_ROOT_URL = "https://www.paydemo.example/rechar/rechargepost.page?";
	private LinearLayout llOnline;
	private LinearLayout llOffline;
	private TextView tvTabOnline;
	private TextView tvTabOffline;

	/**
	 * Exactly one element is marked through setSelected, and it is mirrored in curSelectedType;
	 * the adapter draws the mark from that flag.
	 */
	private List<RechargeType> types;
	private RechargeType curSelectedType;
	private TypeAdapter typeAdapter;
	private ListView lvType;
	private BizDataAsyncTask<List<RechargeType>> typeTask;
	/**
	 * Icons are cached on disk, so a reloaded list does not download them again.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder().cacheOnDisc(true).build();

	private BizDataAsyncTask<List<Bank>> bankTask;
	private List<Bank> banks;
	private Bank curSelectedBank;
	/**
	 * Check-mark view in the row of curSelectedBank. onClick sets or clears it together with
	 * curSelectedBank.
	 */
	private View curCheckedView;

	private EditText edtRechargeSumOnline;
	private EditText edtRechargeSumOffline;

	private EditText edtTradeCode;
	BizDataAsyncTask<Void> submitOfflineTask;
	private BizDataAsyncTask<List<RechargeType>> submitOnlineTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recharge);
		setHeaderTitle(R.string.recharge);

		init();

		// Parent id 0 requests the top-level types.
		getOnlineRechargeTypes(0);
	}

	private void init() {
		llOnline = (LinearLayout) findViewById(R.id.ll_container_online);
		llOffline = (LinearLayout) findViewById(R.id.ll_container_offline);
		tvTabOnline = (TextView) findViewById(R.id.tv_online);
		tvTabOffline = (TextView) findViewById(R.id.tv_offline);
		lvType = (ListView) findViewById(R.id.lv_type);
		tvTabOnline.setOnClickListener(this);
		tvTabOffline.setOnClickListener(this);
		edtRechargeSumOnline = (EditText) findViewById(R.id.edt_recharge_sum_online);
		edtRechargeSumOffline = (EditText) findViewById(R.id.edt_recharge_sum_offline);
		edtTradeCode = (EditText) findViewById(R.id.edt_trade_code);
		// The online tab is the initial one.
		tvTabOnline.setSelected(true);
		findViewById(R.id.btn_submit_online).setOnClickListener(this);
		findViewById(R.id.btn_submit_offline).setOnClickListener(this);
		lvType.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Items are compared by id, so tapping the selected item does nothing. Otherwise
				// the old flag is cleared, the new one is set and the list is redrawn.
				RechargeType type = types.get(position);
				if (curSelectedType.getId() != type.getId()) {
					curSelectedType.setSelected(false);
					curSelectedType = type;
					curSelectedType.setSelected(true);
					typeAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * Reads the activity's types field directly. A new instance is attached each time types are
	 * loaded.
	 */
	private class TypeAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return types.size();
		}

		@Override
		public Object getItem(int position) {
			return types.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup container) {
			ViewHolder vh;
			// Inflates a row only when no recycled view is given, and caches its subviews in the
			// tag for reuse.
			if (convertView == null) {
				convertView = View.inflate(RechargeActivity.this, R.layout.item_recharge_type, null);
				vh = new ViewHolder();
				vh.tvSelectedMark = (TextView) convertView.findViewById(R.id.tv_mark);
				vh.tvName = (TextView) convertView.findViewById(R.id.tv_name);
				vh.ivIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}

			RechargeType type = types.get(position);
			// The mark follows the type's flag, so notifyDataSetChanged is enough to move the
			// selection on screen.
			vh.tvSelectedMark.setSelected(type.isSelected());
			vh.tvName.setText(type.getName());
			ImageLoader.getInstance().displayImage(type.getIconUrl(), vh.ivIcon, options);
			return convertView;
		}

		class ViewHolder {
			TextView tvSelectedMark;
			TextView tvName;
			ImageView ivIcon;
		}
	}
	/**
	 * Called from the offline tab only while banks is null. A failed load leaves banks null, so
	 * the next switch to that tab tries again.
	 */
	private void getOfflineBanks(){
		bankTask = new BizDataAsyncTask<List<Bank>>(getWaitingView()) {
			
			@Override
			protected void onExecuteSucceeded(List<Bank> result) {
				banks = result;
				genBankAccountViews();
			}
			
			@Override
			protected List<Bank> doExecute() throws ZYException,BizFailure {
				return AccountBiz.getOfflineBanks();
			}
		};
		bankTask.execute();
	}
	
	private void getOnlineRechargeTypes(final int parentId) {
		typeTask = new BizDataAsyncTask<List<RechargeType>>(getWaitingView()) {

			@Override
			protected List<RechargeType> doExecute() throws ZYException, BizFailure {
				return AccountBiz.getOnlineRechargeTypes(parentId);
			}

			@Override
			protected void onExecuteSucceeded(List<RechargeType> result) {
				types = result;
				// When the list is not empty, the first type starts out selected.
				if (result != null && result.size() > 0) {
					curSelectedType = types.get(0);
					curSelectedType.setSelected(true);
				}

				typeAdapter = new TypeAdapter();
				lvType.setAdapter(typeAdapter);
			}
		};
		typeTask.execute();
	}
	/**
	 * Every bank row and its divider are inserted at index 0, which reverses the order and puts
	 * them above any existing content. Banks A, B, C become C, divider, B, divider, A, divider.
	 * The last bank in the list therefore ends up on top and is preselected.
	 */
	private void genBankAccountViews(){
		LinearLayout llContainer = (LinearLayout)findViewById(R.id.ll_container_offline);
		
		int dividerHeight = getResources().getDimensionPixelOffset(R.dimen.common_margin);
		int size = banks.size();
		for(int i = 0; i < size; i++){
			LinearLayout child = (LinearLayout) View.inflate(this,R.layout.item_bank_account_for_recharge, null);
			Bank bank =banks.get(i);
			TextView tvbank = (TextView)child.findViewById(R.id.tv_card_number);
			tvbank.setText(bank.getBankCard());
			((TextView)child.findViewById(R.id.tv_opening_bank)).setText(
					bank.getProvince()+bank.getCity()+bank.getBankName()+bank.getBranchName());
			((TextView)child.findViewById(R.id.tv_owner)).setText(bank.getAccountName());
			View divider = new View(this);
			divider.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dividerHeight));
			child.setTag(bank);
			// The Bank in the tag is read back by the bank_item case of onClick.
			child.setOnClickListener(this);
			// 插入到顶部，最后一个账户默认选中
			llContainer.addView(divider,0);
			llContainer.addView(child,0);
			if(i == size -1){
				curSelectedBank = bank;
				curCheckedView = child.findViewById(R.id.tv_check);
				curCheckedView.setSelected(true);
			}
		}
	}
	@Override
	protected void onDestroy(){
		super.onDestroy();
		if(bankTask != null){
			bankTask.cancel(true);
		}
		if(submitOfflineTask != null){
			submitOfflineTask.cancel(true);
		}
		if(typeTask != null){
			typeTask.cancel(true);
		}
		if(submitOnlineTask != null){
			submitOnlineTask.cancel(true);
		}
	}
	/**
	 * Checks, in order, the selected bank, the amount and the trade code. The text is sent
	 * untrimmed.
	 */
	private void submitOffline(){
		if(curSelectedBank == null){
			AlertUtil.t(this, R.string.msg_please_selected_recharge_bank_account);
			return;
		}
		final String rechargeSum = edtRechargeSumOffline.getText().toString();
		if(StringUtil.isEmpty(rechargeSum)){
			AlertUtil.t(this, R.string.msg_please_input_recharge_sum);
			edtRechargeSumOffline.requestFocus();
			return;
		}
		final String tradeCode = edtTradeCode.getText().toString();
		if(StringUtil.isEmpty(tradeCode)){
			AlertUtil.t(this, R.string.msg_please_input_trade_code_or_bank_account);
			edtTradeCode.requestFocus();
			return;
		}
		submitOfflineTask = new BizDataAsyncTask<Void>(getWaitingView()) {
			
			@Override
			protected void onExecuteSucceeded(Void result) {
				setResult(RESULT_OK);
				finish();
			}
			
			@Override
			protected Void doExecute() throws ZYException, BizFailure {
				AccountBiz.rechargeOffline(tradeCode, rechargeSum, curSelectedBank.getId());
				return null;
			}
		};
		submitOfflineTask.execute();
	}
	
	/**
	 * Only the amount is checked here. With no selected type, doExecute returns null and the
	 * success callback does nothing.
	 */
	private void submintOnline(){
		final String rechargeSum = edtRechargeSumOnline.getText().toString();
		if(StringUtil.isEmpty(rechargeSum)){
			AlertUtil.t(this, R.string.msg_please_input_recharge_sum);
			edtRechargeSumOnline.requestFocus();
			return;
		}
		submitOnlineTask = new BizDataAsyncTask<List<RechargeType>>(getWaitingView()) {
			
			@Override
			protected void onExecuteSucceeded(List<RechargeType> result) {
				if(result != null && result.size() > 0){
					// Only the first child type is used, and its id is sent as recharge_bank_id.
					int rechargeBankId = result.get(0).getId();
					// Only the amount is Uri-encoded; the token and the ids are appended as they
					// are. For type 3, first child 12 and amount 100, the query ends
					// recharge_bank_id=12&recharge_Type_id=3&recharge_amount=100.
					String url = RECHARGE_ROOT_URL+"token="+PreferenceCache.getToken()+"&recharge_bank_id="
							+rechargeBankId+"&recharge_Type_id="+curSelectedType.getId()
							+"&recharge_amount="+Uri.encode(rechargeSum);
					Intent i = new Intent(RechargeActivity.this,RechargeOnlineWebActivity.class);
					i.putExtra("recharge_url", url);
					startActivity(i);
				}
			}
			
			@Override
			protected List<RechargeType> doExecute() throws ZYException, BizFailure {
				return curSelectedType != null ? AccountBiz.getOnlineRechargeTypes(curSelectedType.getId()) : null;
			}
		};
		submitOnlineTask.execute();
		
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// Switching tabs swaps visibility. INVISIBLE keeps the hidden panel's layout space.
		case R.id.tv_online:
			if (!tvTabOnline.isSelected()) {
				SoftInputUtil.hideSoftKeyboard(edtRechargeSumOnline);
				tvTabOnline.setSelected(true);
				tvTabOffline.setSelected(false);
				llOnline.setVisibility(View.VISIBLE);
				llOffline.setVisibility(View.INVISIBLE);
			}
			break;
		case R.id.tv_offline:
			if(!tvTabOffline.isSelected()){
				SoftInputUtil.hideSoftKeyboard(edtRechargeSumOnline);
				// Banks are fetched lazily, on the first switch to the offline tab.
				if(banks == null){
					getOfflineBanks();
				}
				tvTabOffline.setSelected(true);
				tvTabOnline.setSelected(false);
				llOffline.setVisibility(View.VISIBLE);
				llOnline.setVisibility(View.INVISIBLE);
			}
			break;
		case R.id.btn_submit_online:
			submintOnline();
			break;
		case R.id.btn_submit_offline:
			submitOffline();
			break;
		case R.id.bank_item:
			Bank bank = (Bank) v.getTag();
			// Tapping the selected account clears the selection. Tapping another account moves the
			// check mark to it.
			if (curSelectedBank == null) {
				curSelectedBank = bank;
				curCheckedView = v.findViewById(R.id.tv_check);
				curCheckedView.setSelected(true);
			} else {
				curCheckedView.setSelected(false);
				// 再次点击已选中的账户则取消选中
				if (bank.equals(curSelectedBank)) {
					curSelectedBank = null;
					curCheckedView = null;
				} else {
					curSelectedBank = bank;
					curCheckedView = v.findViewById(R.id.tv_check);
					curCheckedView.setSelected(true);
				}
			}
			break;
		default:
			break;
		}
	}
}
