/*
 * A login screen that checks that account and password are non-blank and then signs in on a
 * background task. On success it stores the returned token and the skip-login flag. The
 * "login_for_result" extra decides whether success opens MainActivity or just returns RESULT_OK to
 * the caller. Registration is started for a result with the same flag, and a successful
 * registration closes this screen as a successful login too.
 */
package com.soldabex.jxd.ui.init;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cn.zytec.android.utils.AlertUtil;
import cn.zytec.android.utils.LogUtil;
import cn.zytec.android.utils.SoftInputUtil;
import cn.zytec.java.utils.StringUtil;

import com.soldabex.jxd.R;
import com.soldabex.jxd.biz.InitBiz;
import com.soldabex.jxd.biz.exception.BizFailure;
import com.soldabex.jxd.biz.exception.ZYException;
import com.soldabex.jxd.biz.task.BizDataAsyncTask;
import com.soldabex.jxd.storage.PreferenceCache;
import com.soldabex.jxd.ui.MainActivity;
import com.soldabex.jxd.ui.base.BaseHeaderBarActivity;
import com.soldabex.jxd.ui.base.ExtraConfig;

/**
 * 问题： 登陆密码明文, token的存储 ，是否使用md5等加密算法
 */
public class LoginActivity extends BaseHeaderBarActivity implements
        View.OnClickListener {

    /**
     * Set from the "login_for_result" extra (default false). When true, the caller expects
     * RESULT_OK instead of this screen opening MainActivity.
     */
    private boolean requestLoginForResult;

    private EditText edtAccount;
    private EditText edtPwd;

    BizDataAsyncTask<String> loginTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);


        requestLoginForResult = getIntent().getBooleanExtra("login_for_result", false);

        findViewById(R.id.btn_login).setOnClickListener(this);
        findViewById(R.id.tv_forget_pwd).setOnClickListener(this);
        findViewById(R.id.btn_register).setOnClickListener(this);

        edtAccount = (EditText) findViewById(R.id.edt_account);
        edtPwd = (EditText) findViewById(R.id.edt_pwd);

        setHeaderTitle(R.string.login);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_login:
                login();
                break;
            case R.id.btn_register:
                Intent intent = new Intent(this, RegisterActivity.class);
                // The parameter sent to RegisterActivity.requestLoginForResult
                intent.putExtra("login_for_result", requestLoginForResult);
                startActivityForResult(intent, ExtraConfig.RequestCode.REQUEST_CODE_FOR_REGISTER);
                break;
            case R.id.tv_forget_pwd:
                startActivity(new Intent(this, PasswordRetrievalActivity.class));
                break;
        }

    }

    private void login() {
        // Both fields are checked after trimming, account first. A blank account shows its message
        // and takes focus even when the password is blank too.
        if (StringUtil.isEmpty(edtAccount.getText().toString().trim())) {
            AlertUtil.t(this, R.string.msg_account_empty);
            edtAccount.requestFocus();
        } else if (StringUtil.isEmpty(edtPwd.getText().toString().trim())) {
            AlertUtil.t(this, R.string.msg_password_empty);
            edtPwd.requestFocus();
        } else {
            SoftInputUtil.hideSoftKeyboard(edtAccount);
            doLogin();
        }
    }

    private void doLogin() {

        // The waiting view is handed to the task. onExecuteSucceeded receives the string returned
        // by doExecute, which is stored as the token.
        loginTask = new BizDataAsyncTask<String>(getWaitingView()) {
            @Override
            protected void onExecuteSucceeded(String result) {

                PreferenceCache.putToken(result);
                PreferenceCache.putIfSkipLogin(true);

                // Without the for-result flag the caller gets RESULT_CANCELED and MainActivity is
                // opened. With it, only RESULT_OK is set. Either way this screen finishes.
                if (!requestLoginForResult) {
                    setResult(Activity.RESULT_CANCELED);
                    startActivity(new Intent(LoginActivity.this , MainActivity.class));
                }else{
                    setResult(Activity.RESULT_OK);
                }
                finish();
            }

            // Record 登录请求的网络连接操作放在 后台线程中
            @Override
            protected String doExecute() throws ZYException, BizFailure {
                // Account and password are both sent trimmed, matching the checks in login.
                return InitBiz.login(edtAccount.getText().toString().trim(),
                        edtPwd.getText().toString().trim());
            }
        };
        loginTask.execute();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // loginTask stays null until a login has been attempted, hence the check before
        // cancelling.
        if (loginTask != null) {
            loginTask.cancel(true);
        }
    }

    // A successful registration also completes this login
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.e("requestCode:"+requestCode+"  resultCode:"+resultCode);
        // RegisterActivity sets RESULT_OK after every successful registration, so this path also
        // runs when it has already opened MainActivity itself.
        if (requestCode == ExtraConfig.RequestCode.REQUEST_CODE_FOR_REGISTER
                && resultCode == Activity.RESULT_OK)
        {
            setResult(Activity.RESULT_OK);
            finish();
        }

    }
}
