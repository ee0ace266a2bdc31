/*
 * Shows six tiles and turns each tap into a screen launch. onCreateView inflates the layout.
 * onActivityCreated then looks up the tiles, posts a task that makes each tile at least as tall as
 * it is wide once layout has given it a width, and registers the fragment as their shared click
 * listener. onClick maps the tapped tile's id to an Intent. One tile opens
 * AutoBiddingListActivity. The other five open ManagementDetailActivity with a local asset page
 * URL that carries the stored token, plus a title string.
 */
package com.soldabex.jxd.ui.management;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import cn.zytec.android.utils.LogUtil;

import com.soldabex.jxd.R;
import com.soldabex.jxd.storage.PreferenceCache;
import com.soldabex.jxd.ui.base.BaseFragment;

public class ManagementFragment extends BaseFragment implements View.OnClickListener {

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null root the inflated view comes back unattached, and the fragment framework
        // attaches the returned view to the container itself.
        return inflater.inflate(R.layout.fragment_management, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Each lookup casts to RelativeLayout, so a tile id bound to any other view type in
        // fragment_management would throw ClassCastException here.
        final RelativeLayout rlAutoInvest = (RelativeLayout) findViewById(R.id.rl_auto_invest);
        final RelativeLayout rlInvestStatistic = (RelativeLayout) findViewById(R.id.rl_invest_statistic);
        final RelativeLayout rlMyInvest = (RelativeLayout) findViewById(R.id.rl_my_invest);
        final RelativeLayout rlCreditorRightsTransfer = (RelativeLayout) findViewById(R.id.rl_creditor_rights_transfer);
        final RelativeLayout rlPaymentPlan = (RelativeLayout) findViewById(R.id.rl_payment_plan);
        final RelativeLayout rlPaybackPlan = (RelativeLayout) findViewById(R.id.rl_payback_plan);
        // Widths are still zero while this method runs, before layout. The sizing is posted to the
        // view's queue so it runs after this call returns, when layout has normally assigned
        // widths. Reading getWidth() directly here would set every minimum height to 0.
        getView().post(new Runnable() {
            @Override
            public void run() {
                // A tile laid out 300 px wide gets a minimum height of 300 px, so it becomes at
                // least square. A tile already taller than it is wide keeps its height.
                rlAutoInvest.setMinimumHeight(rlAutoInvest.getWidth());
                rlInvestStatistic.setMinimumHeight(rlInvestStatistic.getWidth());
                rlMyInvest.setMinimumHeight(rlMyInvest.getWidth());
                rlCreditorRightsTransfer.setMinimumHeight(rlCreditorRightsTransfer.getWidth());
                rlPaymentPlan.setMinimumHeight(rlPaymentPlan.getWidth());
                rlPaybackPlan.setMinimumHeight(rlPaybackPlan.getWidth());
                // These log calls only report sizes and do not change layout.
                LogUtil.e("tvAutoInvest.getWidth():" + rlAutoInvest.getMeasuredWidth()
                        + " tvAutoInvest.getHeight():" + rlAutoInvest.getMeasuredHeight());
                LogUtil.e("tvMyInvest.getWidth():" + rlMyInvest.getWidth()
                        + " tvMyInvest.getHeight():" + rlMyInvest.getHeight());
            }
        });
        // All six tiles share this fragment as their listener, and onClick tells them apart by
        // view id.
        rlAutoInvest.setOnClickListener(this);
        rlInvestStatistic.setOnClickListener(this);
        rlMyInvest.setOnClickListener(this);
        rlCreditorRightsTransfer.setOnClickListener(this);
        rlPaymentPlan.setOnClickListener(this);
        rlPaybackPlan.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Ids with no case fall to default and do nothing. Using resource ids as case labels
        // requires them to be compile-time constants.
        switch (v.getId()) {
            case R.id.rl_auto_invest:
                Intent autoBidIntent = new Intent( getActivity(), AutoBiddingListActivity.class );
                startActivity(autoBidIntent);

                break;
            case R.id.rl_invest_statistic:
                Intent statisticIntent = new Intent( getActivity(), ManagementDetailActivity.class );
                // The token is read at click time, so the page gets the current stored value. For
                // example, token abc yields ...invest_statistics.html?token=abc. The "hybird_"
                // extra keys must be spelled exactly the same wherever they are read.
                statisticIntent.putExtra( "hybird_target_url", "file:///android_asset/www/invest_statistics.html?token=" + PreferenceCache.getToken() );
                statisticIntent.putExtra( "hybird_target", getString( R.string.invest_statistic ) );
                startActivity( statisticIntent );
                break;
            case R.id.rl_my_invest:
                Intent myInvestIntent = new Intent( getActivity(), ManagementDetailActivity.class );
                myInvestIntent.putExtra( "hybird_target_url", "file:///android_asset/www/my_invest.html?token=" + PreferenceCache.getToken() );
                myInvestIntent.putExtra( "hybird_target", getString( R.string.my_invest ) );
                startActivity( myInvestIntent );
                break;
            // The payback tile opens repay_plan.html, while the payment tile below opens
            // return_funds_plan.html.
            case R.id.rl_payback_plan:
                Intent paybackIntent = new Intent( getActivity(), ManagementDetailActivity.class );
                paybackIntent.putExtra( "hybird_target_url", "file:///android_asset/www/repay_plan.html?token=" + PreferenceCache.getToken() );
                paybackIntent.putExtra( "hybird_target", getString( R.string.payback_plan ) );
                startActivity( paybackIntent );
                break;
            case R.id.rl_payment_plan:
                Intent paymentIntent = new Intent( getActivity(), ManagementDetailActivity.class );
                paymentIntent.putExtra( "hybird_target_url", "file:///android_asset/www/return_funds_plan.html?token=" + PreferenceCache.getToken() );
                paymentIntent.putExtra( "hybird_target", getString( R.string.payment_plan ) );
                startActivity( paymentIntent );
                
                break;
            case R.id.rl_creditor_rights_transfer:
            	Intent transferIntent = new Intent( getActivity(), ManagementDetailActivity.class );
            	transferIntent.putExtra( "hybird_target_url", "file:///android_asset/www/right_transfer.html?token=" + PreferenceCache.getToken() );
            	transferIntent.putExtra( "hybird_target", getString( R.string.creditor_rights_transfer ) );
            	startActivity( transferIntent );
            	
            	break;
            default:
                break;
        }
    }
}
