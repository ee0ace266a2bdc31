/*
 * Base list view that counts which page has been loaded and draws no selection highlight.
 */
package com.soldabex.jxd.ui.base;

import android.content.Context;
import android.util.AttributeSet;

import com.soldabex.jxd.R;
import com.soldabex.jxd.model.BaseModel;
import com.soldabex.jxd.ui.widget.listview.BaseListView;

import java.util.List;

public abstract class PagedListView extends BaseListView {

    protected int page = 0;

    public PagedListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.setSelector(R.drawable.transparent);
    }

    @Override
    protected void onRefreshSucceed(List<BaseModel> data, int operateType) {
        super.onRefreshSucceed(data, operateType);
        // A refresh reloads the first page, so page becomes 1. Any other operation adds one, so
        // loading more after page 2 makes it 3.
        if (operateType == TYPE_REFRESH) {
            page = 1;
        } else {
            page++;
        }
    }
}
