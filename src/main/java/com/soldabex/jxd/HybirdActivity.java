/*
 * A Cordova activity that places a 48 dp header bar above the web view, with a left button that
 * closes the screen. It makes the web view transparent over the content background and finishes
 * itself when the token.expire broadcast arrives. The receiver is registered in onCreate and
 * released in onDestroy.
 */
package com.soldabex.jxd;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.zytec.android.utils.DensityUtil;

import com.soldabex.jxd.ui.widget.HeaderBar;

import org.apache.cordova.CordovaActivity;

public class HybirdActivity extends CordovaActivity {
	
	protected HeaderBar headerBar;
	protected BroadcastReceiver receiver;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// init creates root and appView, which the following lines use, so this call must come
		// before them.
		super.init();
		
		root.setBackgroundColor(getResources().getColor(R.color.content_bg));//设置内容层的背景色
		
		// 设置头部 header
		headerBar = (HeaderBar) View.inflate(this, R.layout.hybird_header_bar, null);
		headerBar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(this, 48)));
		headerBar.setRightBtnVisible(false);
		headerBar.setLeftBtnBackground(R.drawable.header_prev_selector);
		headerBar.setOnLeftButtonClickListener(new HeaderBar.LeftButtonClickListener() {

			@Override
			public void onLeftButtonClick(Button left) {
				finish();
			}
		});
		
		// 将webview设置为背景透明
		appView.setBackgroundColor(this.getResources().getColor(R.color.transparent));
		
		// Index 0 puts the header above the web view that init already added to root.
		root.addView(headerBar, 0);
		
		receiver = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				onReceiveBroadcast(intent);
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction( AxcfConfig.ACTION_BASE_PREFIX + "token.expire");
		
		registerReceiver(receiver, filter);
	}
	
	protected void onReceiveBroadcast(Intent intent){
		// Subclasses can override this method to react to the intent; here only the token.expire
		// action ends the activity.
		if(intent.getAction().equals(AxcfConfig.ACTION_BASE_PREFIX + "token.expire")){
			// 登录超时，销毁当前activity
			finish();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregistering only a non-null receiver keeps onDestroy from failing when no receiver was
		// set.
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
	}

}
