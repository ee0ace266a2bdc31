/*
 * List with a pull-down header and a tap-to-load footer, whose data comes from two abstract
 * loaders run by a task. Setting an adapter starts the first refresh; a refresh replaces the
 * adapter's rows and a load-more appends to them. Only one task runs at a time: refreshTask is set
 * when a task starts and cleared in every completion callback, and pulls, footer taps and new
 * refreshes are ignored while it is set. The header is never removed, only shrunk to zero height
 * through a negative top padding.
 */
package com.soldabex.jxd.ui.widget.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.soldabex.jxd.R;
import com.soldabex.jxd.biz.exception.BizFailure;
import com.soldabex.jxd.biz.exception.ZYException;
import com.soldabex.jxd.biz.task.BizDataAsyncTask;
import com.soldabex.jxd.model.BaseModel;

import java.util.List;

/**
 * 下拉刷新、点击底部加载更多的列表。设置adapter即开始第一次刷新。
 * 操作类型：1 刷新，2 加载更多
 */
public abstract class BaseListView extends ListView {

    protected static final int TYPE_REFRESH = 1;
    private static final int TYPE_MORE = 2;

    private TextView header;
    private TextView footer;
    /** header的自然高度，隐藏时顶部padding为负的这个高度 */
    private int headerHeight;
    private int textPadding;
    /** 松手即刷新的下拉距离 */
    private int refreshDistance;

    /** 下拉起点，-1表示没有在下拉 */
    private float startY = -1;
    private int pullHeight;

    private ZYAdapter adapter;
    private BizDataAsyncTask<List<BaseModel>> refreshTask;

    public BaseListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        textPadding = (int) (15 * density);
        refreshDistance = (int) (60 * density);

        header = new TextView(context);
        header.setId(R.id.list_header);
        header.setGravity(Gravity.CENTER);
        header.setText("下拉刷新");
        header.setPadding(0, textPadding, 0, textPadding);
        header.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        // The natural height, including both paddings, is measured before layout so
        // setHeaderHeight can compute its padding from it.
        headerHeight = header.getMeasuredHeight();
        setHeaderHeight(0);
        addHeaderView(header, null, false);

        footer = new TextView(context);
        footer.setId(R.id.list_footer);
        footer.setGravity(Gravity.CENTER);
        footer.setText("加载更多");
        footer.setPadding(0, textPadding, 0, textPadding);
        footer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMore();
            }
        });
        addFooterView(footer, null, false);

        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    /**
     * Called through the task's doExecute. Its result replaces the current rows, and a thrown
     * exception ends in onRefreshFailed.
     */
    protected abstract List<BaseModel> doRefreshNew() throws BizFailure, ZYException;

    /**
     * Same path, but the result is appended. An empty list switches the footer to its no-more
     * text.
     */
    protected abstract List<BaseModel> doRefreshFooter() throws BizFailure, ZYException;

    /**
     * 设置adapter后立即开始刷新；adapter须为ZYAdapter，刷新结果写入它自己的列表
     */
    @Override
    public void setAdapter(ListAdapter adapter) {
        // The cast throws ClassCastException for any adapter that is not a ZYAdapter.
        this.adapter = (ZYAdapter) adapter;
        super.setAdapter(adapter);
        refreshNew();
    }

    /**
     * 重新加载，已有任务在运行时忽略
     */
    public void refreshNew() {
        // A running load-more blocks a refresh too, since both share refreshTask.
        if (refreshTask != null) return;
        setHeaderHeight(headerHeight);
        header.setText("正在刷新…");
        startTask(TYPE_REFRESH);
    }

    private void loadMore() {
        if (refreshTask != null) return;
        footer.setText("正在加载…");
        startTask(TYPE_MORE);
    }

    public boolean isRefreshingOrLoading() {
        return refreshTask != null;
    }

    public void cancelRefreshTask() {
        if (refreshTask != null) {
            refreshTask.cancel(true);
            refreshTask = null;
        }
    }

    private void startTask(final int operateType) {
        refreshTask = new BizDataAsyncTask<List<BaseModel>>() {
            @Override
            protected List<BaseModel> doExecute() throws ZYException, BizFailure {
                // operateType is captured per task, so each completion knows whether to replace or
                // append.
                return operateType == TYPE_REFRESH ? doRefreshNew() : doRefreshFooter();
            }

            @Override
            protected void onExecuteSucceeded(List<BaseModel> result) {
                // Cleared before the handlers run, so a refresh started from them is not ignored.
                refreshTask = null;
                onRefreshSucceed(result, operateType);
            }

            @Override
            protected void onExecuteFailure(BizFailure failure) {
                super.onExecuteFailure(failure);
                refreshTask = null;
                onRefreshFailed(operateType);
            }

            @Override
            protected void onExecuteException(ZYException exception) {
                super.onExecuteException(exception);
                refreshTask = null;
                onRefreshFailed(operateType);
            }

            @Override
            protected void onNetworkNotAvailable() {
                super.onNetworkNotAvailable();
                refreshTask = null;
                onRefreshFailed(operateType);
            }

            @Override
            protected void onOperationTimeout() {
                super.onOperationTimeout();
                refreshTask = null;
                onRefreshFailed(operateType);
            }
        };
        refreshTask.execute();
    }

    /**
     * 刷新时替换adapter列表的内容，加载更多时追加；列表对象本身不换，页面持有它
     */
    protected void onRefreshSucceed(List<BaseModel> data, int operateType) {
        if (operateType == TYPE_REFRESH) {
            adapter.baseModelList.clear();
        }
        adapter.baseModelList.addAll(data);
        adapter.notifyDataSetChanged();
        // Only the latest batch is checked. An empty page shows the no-more text, but the footer
        // stays tappable and a later tap tries again.
        footer.setText(data.isEmpty() ? "没有更多了" : "加载更多");
        resetHeader();
    }

    protected void onRefreshFailed(int operateType) {
        resetHeader();
        footer.setText("加载更多");
    }

    private void resetHeader() {
        setHeaderHeight(0);
        header.setText("下拉刷新");
    }

    /**
     * 通过顶部padding控制header露出的高度，0为完全隐藏
     */
    private void setHeaderHeight(int visibleHeight) {
        // Total height is the top padding plus the text plus the bottom padding. With textPadding
        // 30 px and 40 px of text, headerHeight is 100. Passing 0 gives a top padding of -70 and a
        // height of 0; 50 gives -20 and a height of 50; 100 gives the natural padding of 30.
        header.setPadding(0, textPadding + visibleHeight - headerHeight, 0, textPadding);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // No pulling while a task runs; the move goes to the list as usual.
                if (refreshTask != null) break;
                if (startY < 0) {
                    // a pull starts only while the list shows its very top
                    if (getFirstVisiblePosition() == 0 && getChildCount() > 0 && getChildAt(0).getTop() >= getListPaddingTop()) {
                        startY = ev.getY();
                    }
                    // The move that records the start is not counted as a pull and goes to the
                    // list.
                    break;
                }
                // Halved, so the header grows at half the finger's speed. At density 2, the 120 px
                // refresh distance needs 240 px of finger travel.
                pullHeight = (int) ((ev.getY() - startY) / 2);
                if (pullHeight > 0) {
                    setHeaderHeight(pullHeight);
                    header.setText(pullHeight >= refreshDistance ? "松开刷新" : "下拉刷新");
                    // Consumed, so the list does not scroll while the header is being pulled.
                    return true;
                }
                // moved back up: the list scrolls normally again
                startY = -1;
                pullHeight = 0;
                setHeaderHeight(0);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pullHeight > 0) {
                    // Only a lift past the refresh distance starts a refresh; a cancel or a short
                    // pull snaps the header back.
                    if (ev.getAction() == MotionEvent.ACTION_UP && pullHeight >= refreshDistance) {
                        refreshNew();
                    } else {
                        resetHeader();
                    }
                    // the list must not take the end of a pull for a click or a fling
                    ev.setAction(MotionEvent.ACTION_CANCEL);
                }
                // Reset on every lift or cancel, so the next gesture has to find the top of the
                // list again.
                startY = -1;
                pullHeight = 0;
                break;
        }
        return super.onTouchEvent(ev);
    }
}
