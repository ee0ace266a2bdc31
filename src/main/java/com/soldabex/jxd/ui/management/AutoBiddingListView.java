/*
 * A paged list view that hands loading and result handling to an OnRefreshListener. Full refreshes
 * call onRefreshNew and footer loads call onRefreshMore. After the base class handles a result,
 * the listener is told of the success or failure. The listener is used without a null check, so
 * setOnRefreshListener must be called before the first refresh.
 */
package com.soldabex.jxd.ui.management;

import android.content.Context;
import android.util.AttributeSet;

import com.soldabex.jxd.biz.exception.BizFailure;
import com.soldabex.jxd.biz.exception.ZYException;
import com.soldabex.jxd.model.BaseModel;
import com.soldabex.jxd.ui.widget.listview.BaseListView;

import java.util.List;

/**
 * 自动投标列表
 * 
 */
public class AutoBiddingListView extends BaseListView {
    private OnRefreshListener onRefreshListener;

    public AutoBiddingListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected List<BaseModel> doRefreshNew() throws BizFailure, ZYException {
        return onRefreshListener.onRefreshNew();
    }

    @Override
    protected List<BaseModel> doRefreshFooter() throws BizFailure, ZYException {
        return onRefreshListener.onRefreshMore();
    }

    @Override
    protected void onRefreshFailed(int operateType) {
        // The base class handles the outcome first, and only then is the listener told.
        super.onRefreshFailed(operateType);
        onRefreshListener.onRefreshFailed();
    }

    @Override
    protected void onRefreshSucceed(List<BaseModel> baseModels, int operateType) {
        super.onRefreshSucceed(baseModels, operateType);
        onRefreshListener.onRefreshSucceed();
    }

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }

    public interface OnRefreshListener {
        List<BaseModel> onRefreshNew() throws BizFailure, ZYException;

        List<BaseModel> onRefreshMore() throws BizFailure, ZYException;

        void onRefreshFailed();

        void onRefreshSucceed();
    }
}
