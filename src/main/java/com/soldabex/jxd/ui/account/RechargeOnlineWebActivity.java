/*
 * Shows the recharge payment page: it sets the header title and loads the address passed in the
 * recharge_url extra.
 */
package com.soldabex.jxd.ui.account;

import android.os.Bundle;

import com.soldabex.jxd.HybirdActivity;
import com.soldabex.jxd.R;

/**
 * 在线充值的支付页面
 */
public class RechargeOnlineWebActivity extends HybirdActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        headerBar.setCenterTextText(getString(R.string.recharge));
        super.loadUrl(getIntent().getStringExtra("recharge_url"));
    }
}
