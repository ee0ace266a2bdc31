/*
 * Row of equally wide image buttons for choosing a rate type, with exactly one index current at a
 * time. Each button's tag is its Integer position, which indexes both the drawable array and the
 * rateTypes codes, so getSelectedType returns the code at the current position. onClick and
 * setSelectedByType both move the selection by clearing the old button's selected state and
 * setting the new one.
 */
package com.soldabex.jxd.ui.borrow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.soldabex.jxd.R;

/**
 * 筛选--利率类型
 */
public class BorrowRateTypeFilterView extends LinearLayout implements View.OnClickListener {

    /**
     * Index into rateTypes of the current choice; starts at 0, whose code is the empty string.
     */
    private int currentTypeViewTag = 0;
    private int[] typeViewDrawables = new int[] { R.drawable.rate_all_selector, R.drawable.rate1_selector,
            R.drawable.rate2_selector, R.drawable.rate3_selector, R.drawable.rate4_selector };
    /**
     * Must stay the same length as typeViewDrawables, since the constructor indexes both with the
     * same loop counter.
     */
    private String[] rateTypes = new String[] { "", "1", "2","3","4"};

    public BorrowRateTypeFilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 各类型按钮等宽排列
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
        for (int i = 0; i < rateTypes.length; i++) {
            ImageView typeView = new ImageView(context);
            typeView.setLayoutParams(layoutParams);
            typeView.setImageResource(typeViewDrawables[i]);
            // findViewWithTag matches tags with equals, so a later lookup by int index autoboxes
            // to an Integer that finds this button.
            typeView.setTag(Integer.valueOf(i));
            typeView.setOnClickListener(this);
            typeView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            addView(typeView);
        }
    }

    /**
     * 根据最后选择类型设置
     */
    public void setSelectedByType(String type) {
        // A type not in rateTypes leaves the current selection unchanged; e.g. "3" selects index
        // 3, while "0" matches nothing.
        for (int i = 0; i < rateTypes.length; i++) {
            if (rateTypes[i].equals(type)) {
                findViewWithTag(currentTypeViewTag).setSelected(false);
                findViewWithTag(i).setSelected(true);
                currentTypeViewTag = i;
            }
        }
    }

    /**
     * 获取选择的利率类型
     */
    public String getSelectedType() {
        return rateTypes[currentTypeViewTag];
    }

    @Override
    public void onClick(View v) {
        int tag = (Integer) v.getTag();
        // Tapping the current button does nothing, so it cannot be deselected and one choice
        // always stays current.
        if (tag != currentTypeViewTag) {
            findViewWithTag(currentTypeViewTag).setSelected(false);
            findViewWithTag(tag).setSelected(true);
            currentTypeViewTag = tag;
        }
    }
}
