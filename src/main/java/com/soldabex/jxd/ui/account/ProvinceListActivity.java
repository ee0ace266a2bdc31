/*
 * Lists provinces fetched through AccountBiz and returns the tapped one to the calling screen.
 * onCreate sets the layout, finds the list and starts the fetch. When the fetch succeeds, the
 * result is stored in provinceList, the adapter is installed and the item listener is set. A tap
 * puts the chosen Province under "province" with RESULT_OK and finishes; onDestroy cancels the
 * task.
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
import com.soldabex.jxd.model.Province;
import com.soldabex.jxd.ui.base.BaseHeaderBarActivity;

import java.util.List;

public class ProvinceListActivity extends BaseHeaderBarActivity {

	private List<Province> provinceList;

	private ListView lvProvince;

	private BizDataAsyncTask<List<Province>> getProvinceListTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_province);
		setHeaderTitle(R.string.choose_province);

		lvProvince = (ListView) findViewById(R.id.lv_province_list);
		getProvinceList();
	}

	private void getProvinceList() {
		getProvinceListTask = new BizDataAsyncTask<List<Province>>(
				getWaitingView()) {

			@Override
			protected List<Province> doExecute() throws ZYException,
					BizFailure {
				return AccountBiz.getProvinceList();
			}

			@Override
			protected void onExecuteSucceeded(List<Province> result) {
				// The adapter and listener are installed only here, after provinceList is set, so
				// the adapter never reads a null list.
				provinceList = result;
				lvProvince.setAdapter(new ProvinceListAdapter());

				lvProvince.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The adapter shows provinceList in order, so the clicked position is the
						// list index.
						Province p = provinceList.get(position);
						Intent i = new Intent();
						// Province must be Parcelable or Serializable for this putExtra to
						// compile.
						i.putExtra("province", p);
						setResult(RESULT_OK, i);
						finish();
					}
				});
			}
		};
		getProvinceListTask.execute();
	}

	/**
	 * Reads the activity's provinceList directly, and each row's root view is a TextView.
	 */
	private class ProvinceListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return provinceList.size();
		}

		@Override
		public Object getItem(int position) {
			return provinceList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is just its position.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused as is and only its text is replaced; a new row is inflated
			// only when convertView is null.
			TextView tv = (TextView) (convertView == null ? View.inflate(
					ProvinceListActivity.this, R.layout.item_province_list,
					null) : convertView);
			Province province = provinceList.get(position);
			tv.setText(province.getName());
			return tv;
		}
	}

	@Override
	protected void onDestroy() {
		// Stays null only if onCreate did not reach getProvinceList; the task is cancelled before
		// super.onDestroy runs.
		if (getProvinceListTask != null) {
			getProvinceListTask.cancel(true);
		}
		super.onDestroy();
	}
}
