/*
 * Base for every screen. While alive it listens for the token-expired broadcast and closes itself
 * when that arrives, and it provides a shared waiting overlay created on first use. The receiver
 * is registered in onCreate and removed in onDestroy, so subclasses must let both super calls run.
 */
package com.soldabex.jxd.ui.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;

import com.soldabex.jxd.ui.widget.WaitingView;

/**
 * 所有界面的基类：登录过期时关闭界面，提供等待视图
 */
public class BaseActivity extends FragmentActivity {

    private BroadcastReceiver receiver;
    private WaitingView waitingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onReceiveBroadcast(intent);
            }
        };
        // This action is the only one in the filter, so it is the only one onReceiveBroadcast
        // receives.
        registerReceiver(receiver, new IntentFilter(ExtraConfig.BaseReceiverAction.ACTION_TOKEN_EXPIRE));
    }

    /**
     * Subclasses that override this should call super, or the screen will no longer close on token
     * expiry.
     */
    protected void onReceiveBroadcast(Intent intent) {
        if (ExtraConfig.BaseReceiverAction.ACTION_TOKEN_EXPIRE.equals(intent.getAction())) {
            // 登录超时，销毁当前activity
            finish();
        }
    }

    /**
     * 等待视图盖在内容之上，第一次使用时加入
     */
    public WaitingView getWaitingView() {
        if (waitingView == null) {
            waitingView = new WaitingView(this);
            ((ViewGroup) findViewById(android.R.id.content)).addView(waitingView,
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return waitingView;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }
}
