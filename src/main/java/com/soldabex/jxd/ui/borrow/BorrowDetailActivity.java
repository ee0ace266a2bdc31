/*
 * Loan detail screen. A hybrid web view shows a local HTML page for the borrow passed in the
 * intent, and a sliding panel takes a bid. BorrowBiz.getBiddingInfo fetches the bidding info,
 * which is stored in the bidding field and drawn by setPanelView. bidding() reads that same field
 * to validate the amount before calling BorrowBiz.bidding. The canBidding flag, set by the info
 * task, gates the panel's drag and its buttons, and a successful login or recharge triggers a
 * fresh fetch.
 */
package com.soldabex.jxd.ui.borrow;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zytec.android.utils.AlertUtil;
import cn.zytec.android.utils.LogUtil;
import cn.zytec.android.utils.SoftInputUtil;
import cn.zytec.java.utils.StringUtil;

import com.soldabex.jxd.HybirdActivity;
import com.soldabex.jxd.R;
import com.soldabex.jxd.biz.BorrowBiz;
import com.soldabex.jxd.biz.exception.BizFailure;
import com.soldabex.jxd.biz.exception.ZYException;
import com.soldabex.jxd.biz.task.BizDataAsyncTask;
import com.soldabex.jxd.model.Bidding;
import com.soldabex.jxd.model.Borrow;
import com.soldabex.jxd.storage.PreferenceCache;
import com.soldabex.jxd.ui.account.RechargeActivity;
import com.soldabex.jxd.ui.base.ExtraConfig;
import com.soldabex.jxd.ui.init.LoginActivity;
import com.soldabex.jxd.ui.widget.WaitingView;
import com.soldabex.jxd.ui.widget.slidinguppanel.SlidingUpPanelLayout;
import com.soldabex.jxd.util.WeiboContentUtil;

public class BorrowDetailActivity extends HybirdActivity implements View.OnClickListener {

    /**
     * Read from the intent in onCreate and never reassigned. Its id, user id, scale, status and
     * type drive the page URL, whether the panel is shown and the amount units.
     */
    private Borrow borrow;

    /**
     * Null until getBiddingInfo succeeds. It is read by setPanelView, by bidding() and by the
     * all-bid button.
     */
    private Bidding bidding;

    private SlidingUpPanelLayout panel;

    private TextView tvAccountBalance;
    private Button btnBorrowToggle;
    private Button btnRecharge;
    private Button allBidBtn;

    private TextView tvPaymentSum;
    private TextView tvMinBidSum;
    private TextView tvMaxBidSum;
    private TextView tvStillNeed;
    private EditText edtBidSum;
    private TextView tvBidSumUnit;
    private TextView tvBidSumLable;
    private EditText edtTradePwd;
    private EditText edtDirectionalPwd;
    private LinearLayout llDirectionalPwd;

    private WaitingView waitingView;

    private BizDataAsyncTask<Void> biddingTask;
    private BizDataAsyncTask<Bidding> getBiddingInfoTask;

    /**
     * Starts true. A failed info fetch sets it to false and a successful one sets it back. While
     * it is false, the drag check, the toggle and the bid button refuse to open the panel or
     * submit.
     */
    private boolean canBidding = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The caller must put a Borrow under IntentExtraKey.BORROW, because it is dereferenced on
        // the next line.
        borrow = getIntent().getParcelableExtra(ExtraConfig.IntentExtraKey.BORROW);

        LogUtil.e(borrow.getId());

        // Moves the inherited web view out of root into webViewContainer of the inflated detail
        // layout, then inserts that layout into root at index 1.
        root.removeView(appView);
        FrameLayout layout = (FrameLayout) View.inflate(this, R.layout.activity_borrow_detail, null);
        layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
        LinearLayout ll = (LinearLayout) layout.findViewById(R.id.webViewContainer);
        ll.addView(appView);
        root.addView(layout, 1);
        headerBar.setCenterTextText(getString(R.string.detail));

        initViews();

        // Info is fetched at start only when ifSkipLogin() is true and the scale, truncated to
        // int, is below 100. For example, 99.6 becomes 99 and fetches, while 100.0 does not.
        // Otherwise the fetch waits for a successful login or recharge.
        if (PreferenceCache.ifSkipLogin() && ((int) borrow.getScale()) < 100) {
            getBiddingInfo();
        }
        // The page receives the borrow id and the borrow's user id as query parameters, for
        // example borrowId=12&userId=34.
        String url = String.format("file:///android_asset/www/finance_detail.html?borrowId=%s&userId=%s", borrow.getId(), borrow.getUserId());
        super.loadUrl(url);
    }

    private void initViews() {

        panel = (SlidingUpPanelLayout) findViewById(R.id.panel);

        // The drag view is shown only when the truncated scale is under 100 and the status equals
        // the literal status string. Any other status hides it, whatever the scale.
        if ((((int) borrow.getScale()) < 100) && "投标中".equals(borrow.getBorrowStatus())) {
            findViewById(R.id.dragView).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.dragView).setVisibility(View.GONE);
        }

        waitingView = (WaitingView) findViewById(R.id.waiting_view);

        tvAccountBalance = (TextView) findViewById(R.id.tv_account_balance);
        btnBorrowToggle = (Button) findViewById(R.id.btn_toggle);
        btnRecharge = (Button) findViewById(R.id.btn_recharge);

        tvPaymentSum = (TextView) findViewById(R.id.tv_payment_sum);
        tvMinBidSum = (TextView) findViewById(R.id.tv_min_bid_sum);
        tvMaxBidSum = (TextView) findViewById(R.id.tv_max_bid_sum);
        tvStillNeed = (TextView) findViewById(R.id.tv_still_need);
        edtBidSum = (EditText) findViewById(R.id.edt_bid_sum);
        tvBidSumLable = (TextView) findViewById(R.id.tv_bid_sum_lable);
        tvBidSumUnit = (TextView) findViewById(R.id.tv_bid_sum_unit);

        edtTradePwd = (EditText) findViewById(R.id.edt_trade_pwd);
        edtDirectionalPwd = (EditText) findViewById(R.id.edt_directional_pwd);
        llDirectionalPwd = (LinearLayout) findViewById(R.id.ll_directional_pwd);

        btnBorrowToggle.setOnClickListener(this);
        findViewById(R.id.btn_borrow).setOnClickListener(this);
        btnRecharge.setOnClickListener(this);
        allBidBtn = (Button) findViewById(R.id.allBidBtn);
        allBidBtn.setOnClickListener(this);

        // Dragging is allowed only when canBidding and ifSkipLogin() are both true. If only the
        // login check fails, the login screen is opened and the drag is refused.
        panel.setOnDragViewClickListener(new SlidingUpPanelLayout.OnDragViewClickListener() {
            @Override
            public boolean canDrag() {
                if (canBidding) {
                    if (PreferenceCache.ifSkipLogin()) {
                        return true;
                    } else {
                        requestLogin();
                        return false;
                    }
                } else {
                    return false;
                }
            }
        });
        panel.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {

            }

            @Override
            public void onPanelHidden(View panel) {

            }

            // Expanded and anchored both show the close text padded with ideographic spaces, so
            // the toggle reads as close whenever the panel is open.
            @Override
            public void onPanelExpanded(View panel) {
                btnBorrowToggle.setText(String.format("　%s　", getString(R.string.close)));
            }

            @Override
            public void onPanelCollapsed(View panel) {
                btnBorrowToggle.setText(R.string.borrow1);
                SoftInputUtil.hideSoftKeyboard(edtBidSum);
            }

            @Override
            public void onPanelAnchored(View panel) {
                btnBorrowToggle.setText(String.format("　%s　", getString(R.string.close)));
            }
        });
    }

    private void requestLogin() {
        Intent intent = new Intent(BorrowDetailActivity.this, LoginActivity.class);
        intent.putExtra(ExtraConfig.IntentExtraKey.REQUEST_LOGIN_FOR_RESULT, true);
        // The result comes back in onActivityResult under REQUEST_CODE_FOR_LOGIN, where RESULT_OK
        // triggers an info fetch.
        startActivityForResult(intent, ExtraConfig.RequestCode.REQUEST_CODE_FOR_LOGIN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful login and a successful recharge both refetch bidding info, so the balance
        // and limits in the panel are redrawn. Other codes and results do nothing here.
        if (requestCode == ExtraConfig.RequestCode.REQUEST_CODE_FOR_LOGIN) {
            if (resultCode == RESULT_OK) {
                getBiddingInfo();
            }
        } else if (requestCode == ExtraConfig.RequestCode.REQUEST_CODE_FOR_RECHARGE) {
            if (resultCode == RESULT_OK) {
                getBiddingInfo();
            }
        }
    }

    private void getBiddingInfo() {
        getBiddingInfoTask = new BizDataAsyncTask<Bidding>(waitingView) {
            @Override
            protected void onExecuteFailure(BizFailure failure) {
                super.onExecuteFailure(failure);
                canBidding = false;
            }

            @Override
            protected void onExecuteSucceeded(Bidding result) {
                // Stores the info before setPanelView runs, because setPanelView reads the bidding
                // field.
                canBidding = true;
                bidding = result;
                setPanelView();
            }

            @Override
            protected Bidding doExecute() throws ZYException, BizFailure {
                return BorrowBiz.getBiddingInfo(borrow.getId());
            }
        };
        getBiddingInfoTask.execute();
    }

    private void bidding() {
        // The checks run in a fixed order: empty amount, below the minimum, above the remaining
        // need, missing directional password, then missing trade password. The first failure shows
        // a toast, focuses its field and stops, so the request is sent only when every check
        // passes.
        final String bidSum = edtBidSum.getText().toString().trim();
        if (StringUtil.isEmpty(bidSum)) {
            if (borrow.getBorrowType() == Borrow.TYPE_CIRCULATION) {
                AlertUtil.t(BorrowDetailActivity.this, R.string.msg_please_input_bid_sum_fen);
            } else {
                AlertUtil.t(BorrowDetailActivity.this, R.string.msg_please_input_bid_sum_yuan);
            }
            edtBidSum.requestFocus();
        } else {
            // strip the currency sign and thousands separators from the captions before comparing
            String minBidSum;
            // Everything after the first fullwidth yen sign is kept, or after the plain yen sign
            // if there is no fullwidth one. For example, "Min ￥1,000" yields "1,000"; the comma
            // removal below turns it into "1000", which parses as 1000.0.
            if (bidding.getMinBidCaption().contains("￥") || bidding.getMinBidCaption().contains("¥")){
                int index = bidding.getMinBidCaption().indexOf("￥");
                if (index < 0) {
                    index = bidding.getMinBidCaption().indexOf("¥");
                }
                minBidSum = bidding.getMinBidCaption().substring(index+1);
            }else{
                minBidSum = bidding.getMinBidCaption();
            }
            minBidSum = minBidSum.replaceAll(",","");
            minBidSum = minBidSum.replaceAll("，","");
            // The amount and the cleaned caption are both parsed with Float.valueOf. An entry of
            // 500 against a minimum of 1000 shows the minimum toast.
            if (((minBidSum != null) && (Float.valueOf(bidSum) < Float.valueOf(minBidSum)))) {
                AlertUtil.t(BorrowDetailActivity.this, R.string.msg_min_caption);
                edtBidSum.requestFocus();
            } else {
                String maxBidSum;
                // The upper bound comes from the remaining-need caption, not from the max-bid
                // caption shown in tvMaxBidSum, and it is cleaned the same way. An amount equal to
                // either bound passes.
                if (bidding.getBorrowNeed().contains("￥") || bidding.getBorrowNeed().contains("¥")){
                    int index = bidding.getBorrowNeed().indexOf("￥");
                    if (index < 0) {
                        index = bidding.getBorrowNeed().indexOf("¥");
                    }
                    maxBidSum = bidding.getBorrowNeed().substring(index+1);
                }else{
                    maxBidSum = bidding.getBorrowNeed();
                }
                maxBidSum = maxBidSum.replaceAll(",","");
                maxBidSum = maxBidSum.replaceAll("，","");
                if (((maxBidSum != null) && (Float.valueOf(bidSum) > Float.valueOf(maxBidSum)))) {
                    AlertUtil.t(BorrowDetailActivity.this, R.string.msg_need_caption);
                    edtBidSum.requestFocus();
                } else {
                    final String directionalPwd = edtDirectionalPwd.getText().toString().trim();
                    // The directional password is required only when the info says one is set.
                    // Otherwise the field's value, possibly empty, is still passed to
                    // BorrowBiz.bidding.
                    if (bidding.isSettedDirectedPwd() && StringUtil.isEmpty(directionalPwd)) {
                        AlertUtil.t(BorrowDetailActivity.this, R.string.msg_please_input_directional_pwd);
                        edtDirectionalPwd.requestFocus();
                    } else {
                        final String tradePwd = edtTradePwd.getText().toString().trim();
                        if (StringUtil.isEmpty(tradePwd)) {
                            AlertUtil.t(BorrowDetailActivity.this, R.string.msg_please_input_trade_pwd);
                            edtTradePwd.requestFocus();
                        } else {
                            biddingTask = new BizDataAsyncTask<Void>(waitingView) {
                                // On success the screen shows a toast, returns RESULT_OK to its
                                // caller and closes.
                                @Override
                                protected void onExecuteSucceeded(Void result) {
                                    AlertUtil.t(BorrowDetailActivity.this, "投资成功");
                                    setResult(RESULT_OK);
                                    finish();
                                }

                                @Override
                                protected Void doExecute() throws ZYException, BizFailure {
                                    BorrowBiz.bidding(borrow.getId(), bidSum, directionalPwd, tradePwd);
                                    return null;
                                }
                            };
                            biddingTask.execute();
                        }
                    }
                }
            }
        }
    }

    private void setPanelView() {
        tvAccountBalance.setText("￥" + bidding.getBalance());

        // The continual-total line is only ever made visible here, filled from the
        // bid_continual_total string with the continue total.
        if (bidding.isSupportContinue()) {
            tvPaymentSum.setVisibility(View.VISIBLE);
            WeiboContentUtil.setWeiboContent(getString(R.string.bid_continual_total, bidding.getContinueTotal()), tvPaymentSum);
        }

        WeiboContentUtil.setWeiboContent(bidding.getMinBidCaption(), tvMinBidSum);
        WeiboContentUtil.setWeiboContent(bidding.getMaxBidCaption(), tvMaxBidSum);
        WeiboContentUtil.setWeiboContent("　　" +bidding.getBorrowNeed(), tvStillNeed);

        // With a directional password, the row is shown and the panel's anchor point is set to
        // 0.8. Without one, the row is hidden and the anchor point is left unchanged.
        if (bidding.isSettedDirectedPwd()) {
            llDirectionalPwd.setVisibility(View.VISIBLE);
            panel.setAnchorPoint(0.8f);
        } else {
            llDirectionalPwd.setVisibility(View.GONE);
        }

        // The circulation type switches the label, unit and hint to the fen strings. The
        // empty-amount toast in bidding() makes the same split.
        if (borrow.getBorrowType() == Borrow.TYPE_CIRCULATION) {
            tvBidSumLable.setText(R.string.bid_sum_fen);
            tvBidSumUnit.setText(R.string.fen);
            edtBidSum.setHint(R.string.msg_please_input_bid_sum_fen);
        } else {
            tvBidSumLable.setText(R.string.bid_sum_yuan);
            tvBidSumUnit.setText(R.string.yuan);
            edtBidSum.setHint(R.string.msg_please_input_bid_sum_yuan);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_toggle:
                // The toggle and the bid button both send a user for whom ifSkipLogin() is false
                // to login instead of acting.
                if (!PreferenceCache.ifSkipLogin()) {
                    requestLogin();
                    break;
                }
                if (canBidding) {
                    if (panel.isPanelCollapsed()) {
                        panel.anchorPanel();
                    } else {
                        panel.collapsePanel();
                    }
                }
                break;
            case R.id.btn_recharge:
                startActivityForResult(new Intent(this, RechargeActivity.class), ExtraConfig.RequestCode.REQUEST_CODE_FOR_RECHARGE);
                break;
            case R.id.allBidBtn:
                // Fills the amount with the all-tender value from the info and moves the cursor to
                // its end.
                edtBidSum.setText(bidding.getAllTenderAccount());
                edtBidSum.setSelection(edtBidSum.getText().length());
                break;
            case R.id.btn_borrow:
                if (!PreferenceCache.ifSkipLogin()) {
                    requestLogin();
                    break;
                }
                if (canBidding) {
                    // The first tap on the bid button opens the panel to its anchor. Only a tap
                    // while the panel is anchored or expanded submits through bidding().
                    if (panel.isPanelAnchored() || panel.isPanelExpanded()) {
                        bidding();
                    } else {
                        panel.anchorPanel();
                    }
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Cancels whichever tasks were started; either field is still null if its request never
        // ran.
        super.onDestroy();
        if (null != biddingTask) {
            biddingTask.cancel(true);
        }
        if (null != getBiddingInfoTask) {
            getBiddingInfoTask.cancel(true);
        }
    }
}
