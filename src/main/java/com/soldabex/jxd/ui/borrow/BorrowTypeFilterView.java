/*
 * A row of six equally wide icon buttons, of which exactly one is tracked as selected. Its index
 * maps to a type code string. Selection changes by tapping or through setSelectedByType, and
 * callers read the current code with getSelectedType because no listener is notified.
 */
package com.soldabex.jxd.ui.borrow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.soldabex.jxd.R;

public class BorrowTypeFilterView extends LinearLayout implements View.OnClickListener {

    /**
     * Index of the selected icon, also its view tag. It starts at 0, but no icon shows as selected
     * until setSelectedByType or a tap.
     */
    private int currentTypeViewTag = 0;
    private int[] typeViewDrawables = {
            R.drawable.quan_selector,
            R.drawable.di_selector,
            R.drawable.dan_selector,
            R.drawable.liu_selector,
            R.drawable.zong_selector,
            R.drawable.zhuan_selector};
    /**
     * Parallel by index to typeViewDrawables. Index 0 maps to an empty string.
     */
    private String[] types = {"", "2", "4", "6", "7", "8"};

    public BorrowTypeFilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A single weight-1 LayoutParams is shared by all six icons, so they split the row width
        // equally.
        LayoutParams typeParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);

        for (int i = 0; i < typeViewDrawables.length; i++) {
            ImageView typeView = new ImageView(context);
            typeView.setLayoutParams(typeParams);
            typeView.setImageResource(typeViewDrawables[i]);
            typeView.setTag(i);
            typeView.setOnClickListener(this);
            typeView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            addView(typeView);
        }
    }

    /**
     * 根据指定的借款类型，设置相应的类型选择
     *
     */
    public void setSelectedByType(String type) {
        int len = types.length;
        for (int i = 0; i < len; i++) {
            if (types[i].equals(type)) {
                findViewWithTag(currentTypeViewTag).setSelected(false);
                findViewWithTag(i).setSelected(true);
                currentTypeViewTag = i;
            }
        }
    }

    public String getSelectedType() {
        return types[currentTypeViewTag];
    }

    @Override
    public void onClick(View v) {
        int tag = (Integer) v.getTag();
        // Tapping the already selected icon is a no-op. Any other tap moves the selected state and
        // records the new index.
        if (tag == currentTypeViewTag) {
            return;
        }
        findViewWithTag(currentTypeViewTag).setSelected(false);
        findViewWithTag(tag).setSelected(true);
        currentTypeViewTag = tag;
    }

}
