/*
 * A sort bar of five clickable titles (default order, loan quota, period, annual rate, progress),
 * each mapped by index to a sort field string. Clicks are passed to OnSortChangeListener only
 * while its whetherChange returns true. Tapping a new column selects it and reports its stored
 * direction. Tapping the selected non-default column again flips the direction and its arrow. Each
 * title's index is its plain tag, and its direction string is kept under a second, keyed tag.
 */
package com.soldabex.jxd.ui.borrow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zytec.android.utils.DensityUtil;

import com.soldabex.jxd.R;

public class BorrowSortFilterView extends LinearLayout implements
        View.OnClickListener {

    /**
     * Index of the selected column, which is also the Integer tag used to find its TextView
     * through findViewWithTag. It starts at 0, the default-order column.
     */
    private int prevSortViewTag = 0;

    private int[] sortTitles = {R.string.default_order, R.string.loan_quota,
            R.string.period, R.string.annual_rate, R.string.progress};
    /**
     * Parallel by index to sortTitles. The default column maps to an empty field name.
     */
    private String[] sortValues = {"", "account", "period", "rate", "scale"};

    /**
     * Resource id used as the key for each title's second tag, which holds its direction string.
     * Keyed setTag requires an id from resources, and the key keeps this value apart from the
     * plain Integer index tag.
     */
    private int TAG_SORT = R.string.app_name;

    private OnSortChangeListener onSortChangeListener;

    public BorrowSortFilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.MATCH_PARENT);
        LayoutParams titleContainerParams = new LayoutParams(0,
                LayoutParams.MATCH_PARENT, 1f);
        LayoutParams dividerParams = new LayoutParams(
                DensityUtil.dip2px(context, 0.5f), LayoutParams.MATCH_PARENT);
        // Each column gets its own weight-1 container, so the five columns share the width
        // equally. A divider is added only between columns, giving four dividers.
        for (int i = 0; i < sortValues.length; i++) {
            LinearLayout titleContainer = new LinearLayout(context);
            titleContainer.setOrientation(LinearLayout.HORIZONTAL);
            titleContainer.setGravity(Gravity.CENTER);

            TextView tvTitle = new TextView(context);
            tvTitle.setGravity(Gravity.CENTER);
            tvTitle.setText(sortTitles[i]);
            tvTitle.setCompoundDrawablePadding(3);
            tvTitle.setOnClickListener(this);
            // findViewWithTag later matches this Integer tag. Containers and dividers carry no
            // tag, so lookups only ever hit titles.
            tvTitle.setTag(i);
            tvTitle.setTextColor(context.getResources().getColorStateList(
                    R.color.sort_title_text_color_selector));
            titleContainer.addView(tvTitle, titleParams);

            addView(titleContainer, titleContainerParams);
            // Every column starts with direction "0" and no arrow drawable.
            tvTitle.setTag(TAG_SORT, "0");
            tvTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
                    null);

            if (i < sortValues.length - 1) {
                View divider = new View(context);
                divider.setBackgroundResource(R.drawable.vertical_divider_in_borrow);
                addView(divider, dividerParams);
            }
        }

    }

    /**
     * 根据指定的排序字段类型，设置相应的排序过滤顺序
     *
     * @param sortValue 排序字段类型
     */
    public void setSelectedByValue(String sortValue) {
        int len = sortValues.length;
        for (int i = 0; i < len; i++) {
            // This only moves the selected state. Arrows and stored directions are left as they
            // are, and the listener is not called. A value with no match changes nothing.
            if (sortValues[i].equals(sortValue)) {
                findViewWithTag(prevSortViewTag).setSelected(false);
                findViewWithTag(i).setSelected(true);
                prevSortViewTag = i;
            }
        }
    }

    public String getSelectedSortValue() {
        // Returns only the field name. The direction is only delivered through onSortChanged.
        return sortValues[prevSortViewTag];
    }

    @Override
    public void onClick(View v) {
		// While the listener reports false, clicks are ignored entirely and no selection or arrow
		// changes.
		if(onSortChangeListener.whetherChange()){
			int tag = (Integer) v.getTag();
			TextView tvTitle = (TextView) v;
			String sort;
			// For a repeat tap, the default column (index 0) does nothing. Any other column flips
			// its direction: "" becomes "0" with the descending arrow, anything else becomes ""
			// with the ascending arrow, and the new pair is reported. Example: a second tap on
			// period with stored "0" stores "" and reports ("period", "").
			if (tag == prevSortViewTag) {// 连续点击某个排序按钮

				if(tag!=0){
					if(((String) tvTitle.getTag(TAG_SORT)).equals("")){
						tvTitle.setTag(TAG_SORT, "0");
						tvTitle.setCompoundDrawablesWithIntrinsicBounds(null, null,
								v.getContext().getResources().getDrawable(R.drawable.sort_des_blue), null);
						onSortChangeListener.onSortChanged(sortValues[prevSortViewTag],
								"0");
					}else{
						tvTitle.setTag(TAG_SORT, "");
						tvTitle.setCompoundDrawablesWithIntrinsicBounds(null, null,
								v.getContext().getResources().getDrawable(R.drawable.sort_asc_blue), null);
						onSortChangeListener.onSortChanged(sortValues[prevSortViewTag],
								"");
					}
				}
				return;
			}
			// 前一个选中的
			TextView tvPrevTitle = (TextView) findViewWithTag(prevSortViewTag);

			// Leaving a non-default column resets it to "0" and clears its arrow. Returning to
			// that column therefore starts from the descending direction again.
			if (prevSortViewTag != 0) {
				tvPrevTitle.setTag(TAG_SORT, "0");
				tvPrevTitle.setCompoundDrawablesWithIntrinsicBounds(null, null,
						null, null);
			}
			tvPrevTitle.setSelected(false);

			// 当前选中的
			TextView tvCurrentTitle = (TextView) findViewWithTag(tag);
			tvCurrentTitle.setSelected(true);


			prevSortViewTag = tag;
			// The direction comes from the title's stored tag. Example: moving from default to
			// annual rate reads "0", shows the descending arrow and reports ("rate", "0").
			// Selecting default reports ("", "0") with no arrow.
			sort = (String) tvCurrentTitle.getTag(TAG_SORT);
			if(tag!=0){
				if (sort.equals("")) {
					tvCurrentTitle
					.setCompoundDrawablesWithIntrinsicBounds(
							null,
							null,
							v.getContext()
							.getResources()
							.getDrawable(
									R.drawable.sort_asc_blue),
									null);
				}else{
					tvCurrentTitle
					.setCompoundDrawablesWithIntrinsicBounds(
							null,
							null,
							v.getContext()
							.getResources()
							.getDrawable(
									R.drawable.sort_des_blue),
									null);
				}
			}
			onSortChangeListener.onSortChanged(sortValues[prevSortViewTag], sort);
		}
    }

    public void setOnSortChangeListener(OnSortChangeListener listener) {
        onSortChangeListener = listener;
    }

    public interface OnSortChangeListener {
        /**
         * 排序变更监听。
         *
         * @param sortField 待排序字段名
         * @param sort      排序顺序，"" 升序 ，"0" 降序
         */
        public void onSortChanged(String sortField, String sort);

        // 判断标题栏（即本类对象包含的view）是否能点击进行排序处理
        public boolean whetherChange();
    }
}
