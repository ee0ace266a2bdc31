/*
 * Screen that loads the membership fee when it is created and, when OK is pressed, sends the
 * trimmed password to AccountBiz.authVip. The fee request starts from onCreate, but the auth
 * request starts only from the button handler. A successful auth sets RESULT_OK and finishes, so
 * the caller sees the outcome in onActivityResult. Both tasks are kept in fields so that onDestroy
 * can cancel any that were started.
 */
package com.soldabex.jxd.ui.account;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.zytec.android.utils.AlertUtil;
import cn.zytec.java.utils.StringUtil;

import com.soldabex.jxd.R;
import com.soldabex.jxd.biz.AccountBiz;
import com.soldabex.jxd.biz.exception.BizFailure;
import com.soldabex.jxd.biz.exception.ZYException;
import com.soldabex.jxd.biz.task.BizDataAsyncTask;
import com.soldabex.jxd.ui.base.BaseHeaderBarActivity;

public class VipAuthActivity extends BaseHeaderBarActivity {

    private TextView tvMemberFee;
    private EditText edtPwd;

    private BizDataAsyncTask<String> getVipInfoTask;
    /**
     * Stays null until OK is pressed with a non-empty password, which is why onDestroy checks it
     * for null before cancelling.
     */
    private BizDataAsyncTask<Void> authVipTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_auth);
        setHeaderTitle(R.string.vip_auth);

        tvMemberFee = (TextView) findViewById(R.id.tv_member_fee);
        edtPwd = (EditText) findViewById(R.id.edt_pwd);
        findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                authVip();
            }
        });

        getVipInfo();
    }

    private void authVip() {
        final String pwd = edtPwd.getText().toString().trim();
        // An entry made only of spaces is empty after trim, so it shows a toast and sends no
        // request.
        if (StringUtil.isEmpty(pwd)) {
            AlertUtil.t(this, R.string.msg_please_input_pwd_length_8);
        } else {
            authVipTask = new BizDataAsyncTask<Void>(getWaitingView()) {
                @Override
                protected void onExecuteSucceeded(Void result) {
                    setResult(RESULT_OK);
                    finish();
                }

                @Override
                protected Void doExecute() throws ZYException, BizFailure {
                    AccountBiz.authVip(pwd);
                    return null;
                }
            };
            authVipTask.execute();
        }
    }

    private void getVipInfo() {
        getVipInfoTask = new BizDataAsyncTask<String>(getWaitingView()) {
            @Override
            protected void onExecuteSucceeded(String result) {
                // The fee string from AccountBiz.getVipInfo is shown unchanged after a fullwidth
                // yen sign, so "200" is shown as "￥200".
                tvMemberFee.setText("￥" + result);
            }

            @Override
            protected String doExecute() throws ZYException, BizFailure {
                return AccountBiz.getVipInfo();
            }
        };
        getVipInfoTask.execute();
    }

    @Override
    protected void onDestroy() {
        if (null != getVipInfoTask) {
            getVipInfoTask.cancel(true);
        }
        if (null != authVipTask) {
            authVipTask.cancel(true);
        }
        super.onDestroy();
    }
}
