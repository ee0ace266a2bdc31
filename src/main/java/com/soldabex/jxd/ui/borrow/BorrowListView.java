/*
 * Paged loan list that hands each load to a listener set by its owner: a full refresh always asks
 * for page 0, and a footer load asks for the page counter kept by PagedListView.
 * setOnRefreshListener has to be called before the list starts loading, because both load methods
 * call the listener directly.
 */
package com.soldabex.jxd.ui.borrow;

import android.content.Context;
import android.util.AttributeSet;

import com.soldabex.jxd.biz.exception.BizFailure;
import com.soldabex.jxd.biz.exception.ZYException;
import com.soldabex.jxd.model.BaseModel;
import com.soldabex.jxd.ui.base.PagedListView;

import java.util.List;

/**
 * 标的列表
 */
public class BorrowListView extends PagedListView {

    private OnRefreshListener onRefreshListener;

    public BorrowListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected List<BaseModel> doRefreshNew() throws BizFailure, ZYException {
        return onRefreshListener.onRefreshNew(0);
    }

    @Override
    protected List<BaseModel> doRefreshFooter() throws BizFailure, ZYException {
        // page is inherited from PagedListView; this class only forwards it.
        return onRefreshListener.onRefreshMore(page);
    }

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }

    public interface OnRefreshListener {
        List<BaseModel> onRefreshNew(int page) throws BizFailure, ZYException;
        List<BaseModel> onRefreshMore(int page) throws BizFailure, ZYException;
    }
}
