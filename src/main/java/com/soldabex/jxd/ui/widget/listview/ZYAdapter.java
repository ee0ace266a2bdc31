/*
 * Base list adapter that serves rows straight from the list it was given, so changes the caller
 * makes to that list show on the next getCount or getItem. Subclasses still supply getView.
 */
package com.soldabex.jxd.ui.widget.listview;

import android.content.Context;
import android.widget.BaseAdapter;

import com.soldabex.jxd.model.BaseModel;
import com.soldabex.jxd.ui.base.BaseFragment;

import java.util.List;

/**
 * 列表adapter基类，数据为BaseModel列表；BaseListView刷新时直接修改这个列表
 */
public abstract class ZYAdapter extends BaseAdapter {

    /**
     * Held by reference, so the count and items always reflect the list's current contents.
     */
    protected List<BaseModel> baseModelList;
    protected Context context;
    protected BaseFragment baseFragment;

    public ZYAdapter(List<BaseModel> baseModelList, Context context) {
        this.baseModelList = baseModelList;
        this.context = context;
    }

    public ZYAdapter(List<BaseModel> baseModelList, BaseFragment baseFragment) {
        this.baseModelList = baseModelList;
        this.baseFragment = baseFragment;
        // The context is read from the fragment's activity once, at construction, so the fragment
        // should already be attached.
        this.context = baseFragment.getActivity();
    }

    @Override
    public int getCount() {
        return baseModelList.size();
    }

    @Override
    public Object getItem(int position) {
        return baseModelList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position is used as its id, so ids shift when rows are inserted or removed.
        return position;
    }
}
