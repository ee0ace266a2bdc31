package com.soldabex.jxd.ui.management;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.soldabex.jxd.AppTestCase;
import com.soldabex.jxd.R;
import com.soldabex.jxd.storage.PreferenceCache;
import com.soldabex.jxd.ui.MainActivity;
import com.soldabex.jxd.ui.widget.FragmentTabHost;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class ManagementFragmentTest extends AppTestCase {

    private static List<View> all(View v) {
        List<View> out = new ArrayList<>();
        out.add(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            out.addAll(all(((ViewGroup) v).getChildAt(i)));
        }
        return out;
    }

    @Test
    public void tilesOpenTheirPagesWithTokenAndAutoInvestOpensRules() throws Exception {
        loginDemo();
        MainActivity main = start(MainActivity.class);
        ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        idle();
        int[] tiles = {R.id.rl_invest_statistic, R.id.rl_my_invest, R.id.rl_creditor_rights_transfer,
                R.id.rl_payment_plan, R.id.rl_payback_plan};
        String[] pages = {"invest_statistics", "my_invest", "right_transfer", "return_funds_plan", "repay_plan"};
        int[] titles = {R.string.invest_statistic, R.string.my_invest, R.string.creditor_rights_transfer,
                R.string.payment_plan, R.string.payback_plan};
        Intent page = null;
        for (int i = 0; i < tiles.length; i++) {
            click(main, tiles[i]);
            page = nextStarted(main);
            assertEquals(ManagementDetailActivity.class.getName(), page.getComponent().getClassName());
            assertEquals("file:///android_asset/www/" + pages[i] + ".html?token=" + PreferenceCache.getToken(),
                    page.getStringExtra("hybird_target_url"));
            assertEquals(string(titles[i]), page.getStringExtra("hybird_target"));
        }
        ManagementDetailActivity detail = start(ManagementDetailActivity.class, page);
        List<View> views = all(detail.getWindow().getDecorView());
        assertTrue(views.stream().anyMatch(v -> v instanceof TextView
                && string(R.string.payback_plan).equals(((TextView) v).getText().toString())));
        assertEquals(page.getStringExtra("hybird_target_url"), views.stream().filter(v -> v instanceof WebView)
                .map(v -> shadowOf((WebView) v).getLastLoadedUrl()).findFirst().get());
        click(main, R.id.rl_auto_invest);
        assertEquals(AutoBiddingListActivity.class.getName(), nextStarted(main).getComponent().getClassName());
    }
}
