/*
 * Loads the bank list through AccountBiz in a background task. Only when the load succeeds does it
 * store the list and attach the adapter and click listener. Tapping a row returns that Bank under
 * the bank extra with RESULT_OK, which BankAccountAuthActivity reads as its bank pick. onDestroy
 * cancels the load if it is still running.
 */
package com.soldabex.jxd.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.soldabex.jxd.R;
import com.soldabex.jxd.biz.AccountBiz;
import com.soldabex.jxd.biz.exception.BizFailure;
import com.soldabex.jxd.biz.exception.ZYException;
import com.soldabex.jxd.biz.task.BizDataAsyncTask;
import com.soldabex.jxd.model.Bank;
import com.soldabex.jxd.ui.base.BaseHeaderBarActivity;

import java.util.List;

/**
 * 银行列表
 * 
 */
public class BankListActivity extends BaseHeaderBarActivity {

	private ListView lvBank;
	private BizDataAsyncTask<List<Bank>> getBankListTask;

	private List<Bank> bankList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bank);
		setHeaderTitle(R.string.choose_bank);

		lvBank = (ListView) findViewById(R.id.lv_bank_list);
		getBankList();
	}

	private void getBankList() {
		getBankListTask = new BizDataAsyncTask<List<Bank>>(getWaitingView()) {

			@Override
			protected void onExecuteSucceeded(List<Bank> result) {
				bankList = result;
				lvBank.setAdapter(new BankListAdapter());
				lvBank.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// The position indexes bankList directly, because the adapter shows the
						// same list in the same order.
						Bank bank = bankList.get(position);
						Intent i = new Intent();
						i.putExtra("bank", bank);
						setResult(RESULT_OK, i);
						finish();
					}
				});
			}

			@Override
			protected List<Bank> doExecute() throws ZYException, BizFailure {
				return AccountBiz.getBankList();
			}

		};
		getBankListTask.execute();
	}

	@Override
	protected void onDestroy() {
		if (getBankListTask != null) getBankListTask.cancel(true);

		super.onDestroy();
	}

	private class BankListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return bankList.size();
		}

		@Override
		public Object getItem(int position) {
			return bankList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the row id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows reuse convertView when one is given; otherwise they inflate item_province_list,
			// whose root view is itself cast and filled as the TextView.
			View view = convertView == null ? View.inflate(BankListActivity.this, R.layout.item_province_list, null) : convertView;
			TextView tv = (TextView) view;
			Bank bank = bankList.get(position);
			tv.setText(bank.getBankName());
			return tv;
		}
	}
}
