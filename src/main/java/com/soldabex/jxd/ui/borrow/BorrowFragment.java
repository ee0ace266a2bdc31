/*
 * Hosts the loan list with a header filter button and a sort bar, and holds the filter state that
 * every list request is built from. The filter popup writes back through onFilter and onIndex:
 * onFilter updates the query strings and reloads page one, while onIndex stores thumb positions
 * for the next popup. A sort change or a successful return from the detail screen also reloads
 * from the first page. Filter and sort changes are refused while the list is loading.
 */
package com.soldabex.jxd.ui.borrow;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.soldabex.jxd.R;
import com.soldabex.jxd.biz.BorrowBiz;
import com.soldabex.jxd.biz.exception.BizFailure;
import com.soldabex.jxd.biz.exception.ZYException;
import com.soldabex.jxd.model.BaseModel;
import com.soldabex.jxd.ui.base.BaseFragment;
import com.soldabex.jxd.ui.base.ExtraConfig;
import com.soldabex.jxd.ui.widget.HeaderBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 标的列表
 */
@SuppressLint("InflateParams")
public class BorrowFragment extends BaseFragment implements BorrowFilterWindow.onFilterSearchListener {

    private BorrowListView lvBorrow;
    private BorrowSortFilterView sortView;
    
    // 上次筛选选定的滑块位置，默认为全部区间
    private int lastPeriodLIndex = 0;
    private int lastPeriodRIndex = 11;
    private int lastSumLIndex = 0;
    private int lastSumRIndex = 9;

    /**
     * Empty range strings are sent in list queries until the popup reports a change;
     * lastBorrowType and lastRateType serve both as query parameters and as the popup's
     * preselection.
     */
    private String periodRange = "";
    private String sumRange = "";
    private String lastBorrowType = "";
    private String lastRateType="";
    private String sort = "0";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_borrow, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // 设置筛选按钮
        final HeaderBar headerBar = (HeaderBar) findViewById(R.id.header_bar);
        headerBar.setOnRightButtonClickListener(new HeaderBar.RightButtonClickListener() {
            @Override
            public void onRightButtonClick(Button right) {
                // 在列表刷新的时候不让点击筛选
                if (!lvBorrow.isRefreshingOrLoading()) {
                    // Each click creates a new popup anchored to the header bar, so it takes the
                    // bar's width, and seeds it with the last saved indices and types.
                    BorrowFilterWindow filterWindow = new BorrowFilterWindow(getActivity(), headerBar, BorrowFragment.this);
                    filterWindow.show(lastPeriodLIndex, lastPeriodRIndex, lastSumLIndex, lastSumRIndex, lastBorrowType,lastRateType);
                }
            }
        });
        headerBar.setRightBtnBackground(R.drawable.borrow_filter_selector);
        // 设置排序筛选
        sortView = (BorrowSortFilterView) findViewById(R.id.borrow_sort_filter);
        sortView.setSelectedByValue("");
        // This listener reads lvBorrow, which is assigned further down in this method, before any
        // user input can reach it.
        sortView.setOnSortChangeListener(new BorrowSortFilterView.OnSortChangeListener() {
            @Override
            public void onSortChanged(String type, String sortType) {
                sort = sortType;
                lvBorrow.refreshNew();
            }

            @Override
            public boolean whetherChange() {
                // Returning false while a load runs blocks the sort change, matching the check on
                // the filter button.
                return !lvBorrow.isRefreshingOrLoading();
            }
        });

        // 设置标的列表刷新
        lvBorrow = (BorrowListView) findViewById(R.id.lv_borrow);
        lvBorrow.setOnRefreshListener(new BorrowListView.OnRefreshListener() {
            @Override
            public List<BaseModel> onRefreshNew(int page) throws BizFailure, ZYException {
                // Both callbacks build the same query from the current filter and sort fields and
                // differ only in the page requested; the sixth argument is always 0.
                return BorrowBiz.getBorrowList(periodRange, sumRange, lastBorrowType, sort, sortView.getSelectedSortValue(), 0, lastRateType, page,
                        ExtraConfig.DEFAULT_PAGE_COUNT);
            }

            @Override
            public List<BaseModel> onRefreshMore(int page) throws BizFailure, ZYException {
                return BorrowBiz.getBorrowList(periodRange, sumRange, lastBorrowType, sort, sortView.getSelectedSortValue(), 0,lastRateType, page,
                        ExtraConfig.DEFAULT_PAGE_COUNT);
            }

        });

        // The adapter starts with an empty list and receives this fragment so row clicks can start
        // the detail screen for a result.
        lvBorrow.setAdapter(new BorrowListAdapter(new ArrayList<BaseModel>(), this));
    }

    @Override
    public void onFilter(String periodRange, String sumRange, String selectedType,String selectedRate) {
        this.periodRange = periodRange;
        this.sumRange = sumRange;
        this.lastBorrowType = selectedType;
        this.lastRateType=selectedRate;
        // The range strings and types are stored before refreshNew, so the reload's query uses the
        // new filter.
        lvBorrow.refreshNew();
    }

    @Override
    public void onIndex(int periodLeftIndex, int periodRightIndex, int sumLeftIndex, int sumRightIndex) {
        this.lastPeriodLIndex = periodLeftIndex;
        this.lastPeriodRIndex = periodRightIndex;
        this.lastSumLIndex = sumLeftIndex;
        this.lastSumRIndex = sumRightIndex;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the list's pending load when the fragment is destroyed.
        lvBorrow.cancelRefreshTask();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This is the request code BorrowListAdapter uses to open BorrowDetailActivity. The list
        // reloads only on RESULT_OK.
        if (requestCode == ExtraConfig.RequestCode.REQUEST_CODE_FOR_BIDDING) {
            if (resultCode == Activity.RESULT_OK) {
                lvBorrow.refreshNew();
            }
        }
    }

}
