/*
 * Shows a drop-down popup for filtering the loan list by term range, amount range, loan type and
 * rate type, and reports the choice when the popup closes. show() builds a fresh popup on each
 * call. It wires two RangeBars whose callbacks keep the four index fields and the label TextViews
 * in step, and it restores the caller's last indices and types. On dismiss it turns the indices
 * into range strings with genPeriodRange and genSumRange, and calls the listener only if something
 * differs from what was passed in.
 */
package com.soldabex.jxd.ui.borrow;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.zytec.android.utils.LogUtil;

import com.soldabex.jxd.R;
import com.soldabex.jxd.ui.widget.rangebar.RangeBar;

/**
 * 标的筛选Window
 */
public class BorrowFilterWindow {

    private Context context;
    private View anchorView;
    // 期限左侧，右侧的滑块值
    int periodLIndex;
    int periodRIndex;
    // 出借额左侧，右侧的滑块值
    int sumLIndex;
    int sumRIndex;

    // 期限，出借额左侧，右侧滑块值的显示
    private TextView tvLeftPeriodIndex;
    private TextView tvRightPeriodIndex;
    private TextView tvLeftSumIndex;
    private TextView tvRightSumIndex;

    private onFilterSearchListener listener;

    public BorrowFilterWindow() {}

    public BorrowFilterWindow(Context context, View anchorView, onFilterSearchListener listener) {
        this.listener = listener;
        this.context = context;
        this.anchorView = anchorView;
    }

    /**
     * 默认区间：期限1-12个月，出借额1000-10000
     */
    public void show() {
        // Passes the full index span of both bars (0-11 for term, 0-9 for amount) and "0" for both
        // types; genPeriodRange and genSumRange turn those spans into "1-" and "1000-".
        show(0, 11, 0, 9, "0", "0");
    }

    /**
     * 供外部调用的show
     * 
     * @param lastPeriodLIndex 上一次设置的period左Index
     * @param lastPeriodRIndex
     * @param lastSumLIndex 上一次设置的sum左Index
     * @param lastSumRIndex
     * @param lastBorrowType 最后选择的类型
     */
    public void show(int lastPeriodLIndex, int lastPeriodRIndex, int lastSumLIndex, int lastSumRIndex, String lastBorrowType,
            final String lastRateType) {

        // A new PopupWindow and new views are made on every call, so thumb and label state lives
        // only as long as this popup; the caller must pass the previous indices and types back in
        // to restore them.
        final PopupWindow window = new PopupWindow(context);
        View windowView = View.inflate(context, R.layout.borrow_filter_popup, null);
        window.setContentView(windowView);

        // 期限，出借额左侧，右侧的滑块值显示
        tvLeftPeriodIndex = (TextView) windowView.findViewById(R.id.tv_left_period_index);
        tvRightPeriodIndex = (TextView) windowView.findViewById(R.id.tv_right_period_index);
        tvLeftSumIndex = (TextView) windowView.findViewById(R.id.tv_left_sum_index);
        tvRightSumIndex = (TextView) windowView.findViewById(R.id.tv_right_sum_index);
        // 期限，出借额度滑动选择器
        final RangeBar rangePeriod = (RangeBar) windowView.findViewById(R.id.range_period);
        final RangeBar rangeSum = (RangeBar) windowView.findViewById(R.id.range_sum);
        final BorrowTypeFilterView borrowTypeFilter = (BorrowTypeFilterView) windowView.findViewById(R.id.borrow_type_filter);
        final BorrowRateTypeFilterView borrowRateFilter = (BorrowRateTypeFilterView) windowView.findViewById(R.id.borrow_rate_filter);

        // Preselects the previous loan and rate types so that an untouched selection compares
        // equal on dismiss.
        borrowTypeFilter.setSelectedByType(lastBorrowType);
        borrowRateFilter.setSelectedByType(lastRateType);

        rangePeriod.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
            @Override
            public void onIndexChangeListener(RangeBar rangeBar, int leftThumbIndex, int rightThumbIndex) {
                // 最大值显示为12个月+
                if (leftThumbIndex == 11) {
                    tvLeftPeriodIndex.setText(String.format("%d个月+", leftThumbIndex + 1));
                } else {
                    tvLeftPeriodIndex.setText(String.format("%d个月", leftThumbIndex + 1));
                }
                if (rightThumbIndex == 11) {
                    tvRightPeriodIndex.setText(String.format("%d个月+", rightThumbIndex + 1));
                } else {
                    tvRightPeriodIndex.setText(String.format("%d个月", rightThumbIndex + 1));
                }
                // onDismiss reads these fields, not the RangeBars, so they must be updated on
                // every callback; labels show index+1 months, e.g. left index 4 reads 5个月.
                periodLIndex = leftThumbIndex;
                periodRIndex = rightThumbIndex;
            }
        });
        rangeSum.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
            @Override
            public void onIndexChangeListener(RangeBar rangeBar, int leftThumbIndex, int rightThumbIndex) {
                // Amount stops are 1000 apart starting at 1000: index 0 reads 1000, index 4 reads
                // 5000, and the last stop, index 9, reads 10000+.
                if (leftThumbIndex == 9) {
                    tvLeftSumIndex.setText(String.format("%d+", (leftThumbIndex + 1) * 1000));
                } else {
                    tvLeftSumIndex.setText(String.format("%d", (leftThumbIndex + 1) * 1000));
                }
                if (rightThumbIndex == 9) {
                    tvRightSumIndex.setText(String.format("%d+", (rightThumbIndex + 1) * 1000));
                } else {
                    tvRightSumIndex.setText(String.format("%d", (rightThumbIndex + 1) * 1000));
                }
                sumLIndex = leftThumbIndex;
                sumRIndex = rightThumbIndex;
            }
        });
        // The change listeners are registered before the thumbs are placed, so if placing them
        // fires a callback, the labels and index fields pick up these starting values.
        rangePeriod.setThumbIndices(lastPeriodLIndex, lastPeriodRIndex);
        rangeSum.setThumbIndices(lastSumLIndex, lastSumRIndex);

        window.setFocusable(true);
        window.setBackgroundDrawable(context.getResources().getDrawable(android.R.color.transparent));
        // The popup is as wide as the anchor, fills the height below it, and drops straight down
        // from the anchor's bottom edge with no offset.
        window.setWidth(anchorView.getWidth());
        window.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // 1. 记录原来的区间
                String lastPeriodRange = genPeriodRange(lastPeriodLIndex, lastPeriodRIndex);
                String lastSumRange = genSumRange(lastSumLIndex, lastSumRIndex);
                // 2. 对比当前滑动的区间值
                String sumRange = genSumRange(sumLIndex, sumRIndex);
                String periodRange = genPeriodRange(periodLIndex, periodRIndex);
                // 3. 获取选择的借款类型
                String selectedType = borrowTypeFilter.getSelectedType();
                String selectedRate = borrowRateFilter.getSelectedType();
                // 4. 当选择的区间值与上次不同时，进行调用回调接口进行请求网络
                if (lastPeriodRange.equals(periodRange) && lastSumRange.equals(sumRange) && selectedType.equals(lastBorrowType)
                        && selectedRate.equals(lastRateType)) {
                    LogUtil.e(periodRange + "&" + sumRange);
                } else {
                    if (listener != null) {
                        // onFilter runs before onIndex, so the listener gets the new range strings
                        // before it learns the thumb positions that produced them.
                        listener.onFilter(periodRange, sumRange, selectedType, selectedRate);
                        listener.onIndex(periodLIndex, periodRIndex, sumLIndex, sumRIndex);
                    }
                }
            }
        });

        // Tapping the layout area outside the filter controls closes the popup, which runs the
        // dismiss listener above.
        windowView.findViewById(R.id.outside_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
            }
        });
        window.showAsDropDown(anchorView, 0, 0);
    }

    /**
     * Builds "left-right" in months from 0-based indices; with the right thumb on the last stop
     * (11) the upper bound is dropped, so 2 and 5 give "3-6" while 2 and 11 give "3-".
     */
    private String genPeriodRange(int leftThumbIndex, int rightThumbIndex) {
        String range;
        if (rightThumbIndex == 11) {
            range = new StringBuilder().append(leftThumbIndex + 1).append("-").toString();
        } else {
            range = new StringBuilder().append(leftThumbIndex + 1).append("-")
                    .append(rightThumbIndex + 1).toString();
        }
        return range;
    }

    /**
     * Uses the same scheme in steps of 1000: indices 0 and 4 give "1000-5000", and a right index
     * of 9 gives an open "1000-".
     */
    private String genSumRange(int leftThumbIndex, int rightThumbIndex) {
        String range;
        if (rightThumbIndex == 9) {
            range = new StringBuilder().append((leftThumbIndex + 1) * 1000).append("-").toString();
        } else {
            range = new StringBuilder().append((leftThumbIndex + 1) * 1000).append("-")
                    .append((rightThumbIndex + 1) * 1000).toString();
        }
        return range;
    }

    /** 筛选变化监听 */
    public interface onFilterSearchListener {
        /**
         * onIndex hands back the raw thumb indices so the caller can pass them into show() next
         * time; onFilter carries the range strings and type codes for the query.
         */
        void onIndex(int periodLIndex, int periodRIndex, int sumLIndex, int sumRIndex);
         void onFilter(String periodRange, String sumRange, String selectedType,String selectedRate);
    }
}
