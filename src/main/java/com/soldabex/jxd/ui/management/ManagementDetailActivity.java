/*
 * Shows a HybirdActivity page, titling its header with the Intent's hybird_target extra and
 * loading the URL given in hybird_target_url.
 */
package com.soldabex.jxd.ui.management;

import android.content.Intent;
import android.os.Bundle;

import com.soldabex.jxd.HybirdActivity;

public class ManagementDetailActivity extends HybirdActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        headerBar.setCenterTextText(intent.getStringExtra("hybird_target"));
        super.loadUrl(intent.getStringExtra("hybird_target_url"));
    }
}
