/*
 * Hosts the main screen as three fragment tabs and runs start-up work: an upgrade check, starting
 * PushEngine, and showing a bulletin when a notification intent launches or re-launches the
 * activity. The tab host's changing listener puts the second and third tabs behind login. It
 * records the requested index and starts LoginActivity for a result, and onActivityResult switches
 * to that tab afterwards. The upgrade path runs in a chain: detectUpgrade asks InitBiz in the
 * background, a confirmed prompt calls downloadApk, and a successful download calls installApk.
 */
package com.soldabex.jxd.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import cn.zytec.android.utils.AlertUtil;
import cn.zytec.android.utils.DeviceUtil;
import cn.zytec.android.utils.HttpUtil;
import cn.zytec.android.utils.LogUtil;

import com.soldabex.jxd.AxcfApp;
import com.soldabex.jxd.R;
import com.soldabex.jxd.biz.InitBiz;
import com.soldabex.jxd.biz.exception.ZYException;
import com.soldabex.jxd.biz.task.EasyLocalTask;
import com.soldabex.jxd.model.Bulletin;
import com.soldabex.jxd.model.VersionDescription;
import com.soldabex.jxd.service.PushEngine;
import com.soldabex.jxd.storage.PreferenceCache;
import com.soldabex.jxd.ui.account.MyAccountFragment;
import com.soldabex.jxd.ui.base.BaseActivity;
import com.soldabex.jxd.ui.base.ExtraConfig;
import com.soldabex.jxd.ui.borrow.BorrowFragment;
import com.soldabex.jxd.ui.init.LoginActivity;
import com.soldabex.jxd.ui.management.ManagementFragment;
import com.soldabex.jxd.ui.widget.FragmentTabHost;
import com.soldabex.jxd.util.PromptOkCancel;

import java.io.File;
import java.io.IOException;

public class MainActivity extends BaseActivity {

	private FragmentTabHost tabHost;

	/**
	 * These are parallel arrays, so entry i of each builds tab i. init loops over
	 * fragments.length, so the other two arrays need at least as many entries, in the same order.
	 */
	private Class[] fragments = new Class[] { BorrowFragment.class, MyAccountFragment.class, ManagementFragment.class };
	private int[] tabIndicatorDrawables = new int[] { R.drawable.tab_borrow_selector, R.drawable.tab_my_selector,
			R.drawable.tab_management_selector };
	private int[] tabIndicatorTexts = new int[] { R.string.borrow, R.string.my_account, R.string.management };

	/**
	 * Holds the tab last requested through the changing listener, so onActivityResult can open it
	 * once login succeeds.
	 */
	private int goingToTabIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		init();
		detectUpgrade();
		// 打开推送服务
		startService(new Intent(this, PushEngine.class));

		// 检查是否从推送消息启动
		processBulletinNotification(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		processBulletinNotification(intent);
	}

	private void processBulletinNotification(Intent intent) {
		String action = intent.getAction();
		// Only intents with this action carry a bulletin; launcher intents return here.
		// onNewIntent reuses the same check when the activity is already running.
		if (action == null || !action.equals("jxd.action.notification.comming")) return;
		
		// 弹窗公告
		Bulletin bulletin = intent.getParcelableExtra("bulletin_obj");
		AlertUtil.t(this, bulletin.getContent());
	}

	private void detectUpgrade() {
		new EasyLocalTask<Void, VersionDescription>() {
			@Override
			protected VersionDescription doInBackground(Void... params) {
				try {
					return InitBiz.detectNewVersion();
				}
				catch (ZYException e) {
				}
				// A ZYException from the version check is swallowed and null is returned, so a
				// failed check shows no prompt.
				return null;
			}

			@Override
			protected void onPostExecute(final VersionDescription result) {
				super.onPostExecute(result);
				// The prompt appears whenever the installed version name differs from the server's
				// as a string, not by ordering. For example, installed 1.2 against server 1.1
				// still prompts.
				if (result != null && !DeviceUtil.getVesionName(MainActivity.this).equals(result.getVersionName())) new PromptOkCancel(MainActivity.this) {
					@Override
					protected void onOk() {
						Log.i("msg", "vd.getDownloadLink()::"+result.getDownloadLink());
						downloadApk(result.getDownloadLink());
					}
				}.show(getString(R.string.new_version_detected), result.getVersionDescription(),
						R.string.download_background, R.string.remind_me_later);
			}
		}.execute();
	}

	private void downloadApk(final String url) {
		new EasyLocalTask<Void, File>() {

			@Override
			protected File doInBackground(Void... params) {
				// The download always targets install.apk under AxcfApp.CACHE_ROOT_CACHE_DIR. An
				// IOException turns the result into null, which onPostExecute reports with a
				// failure toast instead of installing.
				File file = new File(AxcfApp.CACHE_ROOT_CACHE_DIR + File.separator + "install.apk");

				try {
					HttpUtil.downloadFile(url, file);
				}
				catch (IOException e) {
					file = null;
				}
				return file;
			}

			@Override
			protected void onPostExecute(final File result) {
				super.onPostExecute(result);
				if (result != null) {
					installApk(result);
				} else {
					AlertUtil.t(MainActivity.this, R.string.opreation_failure);
				}
			}
		}.execute();
	}

	public void installApk(final File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);

		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		// Pairing the file Uri with the package-archive MIME type is what routes this view intent
		// to the package installer.
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");

		startActivity(intent);
	}

	private void init() {
		tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		tabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		TabHost.TabSpec tabSpec = null;
		final int size = fragments.length;
		for (int i = 0; i < size; i++) {
			tabSpec = tabHost.newTabSpec(getString(tabIndicatorTexts[i])).setIndicator(genTabItemView(i));
			tabHost.addTab(tabSpec, fragments[i], null);
		}

		tabHost.getTabWidget().setBackgroundColor(getResources().getColor(R.color.tab_bg));

		tabHost.setOnTabChangingListener(new FragmentTabHost.OnTabChangingListener() {
			@Override
			public boolean onTabChanging(int tabIndex) {
				goingToTabIndex = tabIndex;
				boolean toIntercept = false;

				// Indices 1 and 2 are the MyAccountFragment and ManagementFragment tabs. Without
				// the skip-login flag, the listener launches LoginActivity for a result and
				// returns false. Tab 0 always returns true.
				if (tabIndex == 1 || tabIndex == 2 ) {
					if (!PreferenceCache.ifSkipLogin()) {
						Intent intent = new Intent(MainActivity.this, LoginActivity.class);
						intent.putExtra("login_for_result", true);
						startActivityForResult(intent, ExtraConfig.RequestCode.REQUEST_CODE_FOR_LOGIN);
						toIntercept = true;
					}
				}
				return !toIntercept;
			}
		});
	}

	private View genTabItemView(int index) {
		View tabIndicator = View.inflate(this, R.layout.tab_item, null);
		ImageView ivTabIcon = (ImageView) tabIndicator.findViewById(R.id.iv_tab_icon);
		ivTabIcon.setImageResource(tabIndicatorDrawables[index]);
		TextView tvTabText = (TextView) tabIndicator.findViewById(R.id.tv_tab_text);
		tvTabText.setText(tabIndicatorTexts[index]);
		return tabIndicator;
	}

	@Override
	protected void onReceiveBroadcast(Intent intent) {
		super.onReceiveBroadcast(intent);
		// A token-expire broadcast opens LoginActivity without a request code, so no tab switch
		// follows it.
		if (intent.getAction().equals("jxd.action.token.expire")) {
			startActivity(new Intent(this, LoginActivity.class));
		}
	}

	public void setCurrentTab(int i) {
		tabHost.setCurrentTab(i);
	}

	// 双击退出
	long lastBackKeyDownTime = 0;

	/**
	 * A second press within 2000 ms exits. Any press more than 2000 ms after the last recorded
	 * time only shows the toast and records the new time. Because the field starts at 0, the first
	 * press always takes that branch. Example: presses at t and t+1500 exit, while presses at t
	 * and t+2500 only toast again.
	 */
	@Override
	public void onBackPressed() {
		if (System.currentTimeMillis() - lastBackKeyDownTime > 2000) {
			Toast.makeText(this, R.string.double_tap_to_exit, Toast.LENGTH_SHORT).show();
			lastBackKeyDownTime = System.currentTimeMillis();
		}
		else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogUtil.e("requestCode:"+requestCode+"  resultCode:"+resultCode);
		
		if (requestCode == ExtraConfig.RequestCode.REQUEST_CODE_FOR_LOGIN) {
			// The switch needs both RESULT_OK and the skip-login flag now being set. After a
			// cancelled login the previous tab stays, because the listener already refused the
			// change.
			if (resultCode == RESULT_OK && PreferenceCache.ifSkipLogin()) tabHost.setCurrentTab(goingToTabIndex);
		}
	}
}
