/*
 * Lets the user pick a city within the province passed in the "province" extra. The city list is
 * loaded once in a background task. The adapter and click listener are set only after the data
 * arrives, so the adapter never reads a missing list. Tapping a row returns that City under "city"
 * with RESULT_OK and closes the screen. The pending load is cancelled in onDestroy.
 */
package com.soldabex.jxd.ui.account;

import android.app.Activity;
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
import com.soldabex.jxd.model.City;
import com.soldabex.jxd.model.Province;
import com.soldabex.jxd.ui.base.BaseHeaderBarActivity;

import java.util.List;

/**
 * @Package: com.soldabex.jxd.ui.account
 * @Description: 城市列表
 */

public class CityListActivity extends BaseHeaderBarActivity {

    private ListView lvCity;
    private BizDataAsyncTask<List<City>> getCityListTask;
    /**
     * Set only by the load's success callback. Both the adapter and the click handler read it.
     */
    private List<City> cityList;
    private Province province;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city);
        setHeaderTitle(R.string.choose_city);
        // Must be present; its id is used when the load runs.
        province = getIntent().getParcelableExtra("province");

        lvCity = (ListView) findViewById(R.id.lv_city_list);
        getCityList();
    }

    private void getCityList() {
        getCityListTask = new BizDataAsyncTask<List<City>>(getWaitingView()) {

            @Override
            protected void onExecuteSucceeded(List<City> result) {
                // Assigned before the adapter is created because getCount reads it.
                cityList = result;
                lvCity.setAdapter(new CityListAdapter());

                lvCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The row position indexes cityList directly, matching the adapter's
                        // order.
                        City city = cityList.get(position);
                        Intent intent = new Intent();
                        intent.putExtra("city", city);

                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }
                });
            }

            @Override
            protected List<City> doExecute() throws ZYException, BizFailure {
                return AccountBiz.getCityList(province.getId());
            }
        };
        getCityListTask.execute();
    }

    @Override
    protected void onDestroy() {
        // Cancels the load when the screen is destroyed.
        if (getCityListTask != null)
            getCityListTask.cancel(true);
        super.onDestroy();
    }

    private class CityListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return cityList.size();
        }

        @Override
        public Object getItem(int position) {
            return cityList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the row id; no other id is used.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row. The cast expects the item_province_list root to be a
            // TextView.
            TextView tv = (TextView) convertView;
            if (tv == null) {
                tv = (TextView) View.inflate(CityListActivity.this, R.layout.item_province_list, null);
            }

            City city = cityList.get(position);
            tv.setText(city.getName());

            return tv;
        }
    }
}
