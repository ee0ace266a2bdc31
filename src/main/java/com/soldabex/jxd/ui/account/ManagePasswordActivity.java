/*
 * Changes either the login password or the trade password. Two tab-like labels choose the form,
 * and their selected state also decides which form is shown. Submit first validates the chosen
 * form, then sends one change request in which the other form's two fields are empty strings. On
 * success a toast is shown, the screen returns RESULT_OK and closes.
 */
package com.soldabex.jxd.ui.account;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zytec.android.utils.AlertUtil;
import cn.zytec.java.utils.StringUtil;

import com.soldabex.jxd.R;
import com.soldabex.jxd.biz.AccountBiz;
import com.soldabex.jxd.biz.exception.BizFailure;
import com.soldabex.jxd.biz.exception.ZYException;
import com.soldabex.jxd.biz.task.BizDataAsyncTask;
import com.soldabex.jxd.ui.base.BaseHeaderBarActivity;

/**
 * @Package: com.soldabex.jxd.ui.account
 * @Description: 修改密码
 */

public class ManagePasswordActivity extends BaseHeaderBarActivity {

    private LinearLayout loginLayout, tradeLayout;
    private EditText oldLoginPs, newLoginPs, repeadNewLoginPs;
    private EditText oldTradePs, newTradePs, repeadNewTradePs;
    private TextView updateLoginTv, updateTradeTv;
    private BizDataAsyncTask<String> managePasswordTask;
    /**
     * Kept as the context for the validation toasts.
     */
    private Activity activity = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.manage_password);
        setHeaderTitle(R.string.manage_password);
        init();
    }

    private void init() {
        oldLoginPs = (EditText) findViewById(R.id.old_account_password);
        newLoginPs = (EditText) findViewById(R.id.new_account_password);
        repeadNewLoginPs = (EditText) findViewById(R.id.repeat_new_account_password);

        oldTradePs = (EditText) findViewById(R.id.old_trade_password);
        newTradePs = (EditText) findViewById(R.id.new_trade_password);
        repeadNewTradePs = (EditText) findViewById(R.id.repeat_new_trade_password);

        updateLoginTv = (TextView) findViewById(R.id.update_login_ps);// 选修改登录密码
        updateTradeTv = (TextView) findViewById(R.id.update_trade_ps);// 选修改交易密码
        updateLoginTv.setOnClickListener(this);
        updateTradeTv.setOnClickListener(this);
        // The login form is the default. check() and submit read this selected state to know which
        // form is active.
        updateLoginTv.setSelected(true);// 默认修改登录密码
        loginLayout = (LinearLayout) findViewById(R.id.ll_login_ps);// 修改登录密码布局
        tradeLayout = (LinearLayout) findViewById(R.id.ll_trade_ps);// 修改交易密码布局

        findViewById(R.id.submit).setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.update_login_ps:
                // Only acts when the login tab is not already selected, so repeated taps change
                // nothing.
                if (!updateLoginTv.isSelected()) {
                    updateLoginTv.setSelected(true);
                    updateTradeTv.setSelected(false);
                    loginLayout.setVisibility(View.VISIBLE);
                    tradeLayout.setVisibility(View.GONE);
                }
                break;
            case R.id.update_trade_ps:
                if (!updateTradeTv.isSelected()) {
                    updateTradeTv.setSelected(true);
                    updateLoginTv.setSelected(false);
                    loginLayout.setVisibility(View.GONE);
                    tradeLayout.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.submit:
                // check() has already shown a message and focused the first bad field.
                if (!check())
                    break;
                // The selected tab decides which pair is sent; the other pair goes as "".
                if (updateLoginTv.isSelected())
                    managePassword(oldLoginPs.getText().toString(), newLoginPs.getText().toString(), "", "");
                else
                    managePassword("", "", oldTradePs.getText().toString(), newTradePs.getText().toString());
                break;
            default:
                break;
        }
    }

    private boolean check() {
        // Fields are checked in order and only the first failure is reported.
        if (updateLoginTv.isSelected()) {// 修改登录密码
            if (StringUtil.isEmpty(oldLoginPs.getText().toString())) {
                AlertUtil.t(activity, R.string.manage_hint_old_ps);
                oldLoginPs.requestFocus();
                return false;
            } else if (StringUtil.isEmpty(newLoginPs.getText().toString())) {
                AlertUtil.t(activity, R.string.manage_alert_new_login_ps);
                newLoginPs.requestFocus();
                return false;
            } else if (!(newLoginPs.getText().toString().length() <= 16 && newLoginPs.getText().toString().length() >= 6)) {
                AlertUtil.t(activity, R.string.manage_alert_not_right);
                newLoginPs.requestFocus();
                return false;
            } else if (StringUtil.isEmpty(repeadNewLoginPs.getText().toString())) {
                AlertUtil.t(activity, R.string.manage_alert_new_repead_login_ps);
                repeadNewLoginPs.requestFocus();
                return false;
            } else if (!newLoginPs.getText().toString().equals(repeadNewLoginPs.getText().toString())) {
                AlertUtil.t(activity, R.string.manage_alert_not_same);
                repeadNewLoginPs.requestFocus();
                return false;
            }
        } else {// 修改交易密码
            if (StringUtil.isEmpty(oldTradePs.getText().toString())) {
                AlertUtil.t(activity, R.string.manage_hint_old_trade_ps);
                oldTradePs.requestFocus();
                return false;
            } else if (StringUtil.isEmpty(newTradePs.getText().toString())) {
                AlertUtil.t(activity, R.string.manage_alert_new_trade_ps);
                newTradePs.requestFocus();
                return false;
            } else if (StringUtil.isEmpty(repeadNewTradePs.getText().toString())) {
                AlertUtil.t(activity, R.string.manage_alert_new_repead_trade_ps);
                repeadNewTradePs.requestFocus();
                return false;
            } else if (!newTradePs.getText().toString().equals(repeadNewTradePs.getText().toString())) {
                AlertUtil.t(activity, R.string.manage_alert_not_same);
                repeadNewTradePs.requestFocus();
                return false;
            }
        }
        // Reached only when every check for the active form has passed.
        return true;
    }

    private void managePassword(final String oldLoginPs, final String newLoginPs, final String oldTradePs,
            final String newTradePs) {

        managePasswordTask = new BizDataAsyncTask<String>(this.getWaitingView()) {
            @Override
            protected String doExecute() throws ZYException, BizFailure {
                // The returned string is not used on success.
                return AccountBiz.changePassword(oldLoginPs, newLoginPs, oldTradePs, newTradePs);
            }

            @Override
            protected void onExecuteSucceeded(String result) {
                AlertUtil.t(ManagePasswordActivity.this, R.string.manage_msg_update_password_success);
                setResult(Activity.RESULT_OK);
                finish();
            }
        };

        managePasswordTask.execute();
    }

}
