/*
 * A registration screen built on a two-step flow. First it requests a verification code for the
 * mobile number, stores the returned code and number in PreferenceCache, and locks the request
 * button for a 60-second countdown driven by a Handler. Then it registers only if the typed code
 * and mobile match those cached values. A successful registration clears the cached code, stores
 * the token and skip-login flag, optionally opens MainActivity, and returns RESULT_OK. The
 * "login_for_result" extra from LoginActivity decides whether MainActivity is opened.
 */
package com.soldabex.jxd.ui.init;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;

import cn.zytec.android.utils.AlertUtil;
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

public class RegisterActivity extends BaseHeaderBarActivity {

    private BizDataAsyncTask<String> verificationTask;
    private BizDataAsyncTask<String> registerTask;

    private EditText edtAccount;
    private EditText edtPwd;
    private EditText edtPwdRepeat;
    private EditText edtVeryCode;
    private EditText edtMobile;
    private Button btnGetVerCode;
    private RadioButton personalRb;

    /**
     * Seconds left before the code button is re-enabled. It is set in the code task's success
     * callback and counted down by countdownHandler.
     */
    private int countdown;

    private boolean requestLoginForResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        setHeaderTitle(R.string.register);
        init();
    }

    private void init() {
//        from  LoginActivity
        requestLoginForResult = getIntent().getBooleanExtra(
                "login_for_result", false);
        edtAccount = (EditText) findViewById(R.id.edt_account);
        edtPwd = (EditText) findViewById(R.id.edt_pwd);
        edtPwdRepeat = (EditText) findViewById(R.id.edt_pwd_repeat);
        edtMobile = (EditText) findViewById(R.id.edt_mobile);
        edtVeryCode = (EditText) findViewById(R.id.edt_v_code);
        btnGetVerCode = (Button) findViewById(R.id.btn_get_v_code);
        btnGetVerCode.setOnClickListener(this);
        findViewById(R.id.btn_register).setOnClickListener(this);
        personalRb = (RadioButton) findViewById(R.id.personal);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_register:
                register();
                break;
            case R.id.btn_get_v_code:
                applyVerificationCode();
                break;

            default:
                break;
        }
    }

    /**
     * Checks the fields in a fixed order and stops at the first failure, which shows a toast,
     * focuses the field and returns false. With checkForGetVeryCode true, only account, password,
     * repeat and mobile are checked. Otherwise the code must also match the cached code and
     * mobile.
     */
    private boolean checkForm(boolean checkForGetVeryCode) {
        if (StringUtil.isEmpty(edtAccount.getText().toString())) {
            AlertUtil.t(this, R.string.msg_account_empty);
            edtAccount.requestFocus();
        } else {
            String psStr = edtPwd.getText().toString();
            if (StringUtil.isEmpty(psStr)) {
                AlertUtil.t(this, R.string.msg_password_empty);
                edtPwd.requestFocus();
            } else if (psStr.length() > 16 || psStr.length() < 5) {
                AlertUtil.t(this, R.string.msg_password_wrong);
                edtPwd.requestFocus();
            } else if (StringUtil.isEmpty(edtPwdRepeat.getText().toString())) {
                AlertUtil.t(this, R.string.msg_password_repeat_empty);
                edtPwdRepeat.requestFocus();
            } else if (!edtPwd.getText().toString().trim()
                    .equals(edtPwdRepeat.getText().toString().trim())) {
                AlertUtil.t(this, R.string.msg_pwd_not_same);
                edtPwdRepeat.requestFocus();
            } else if (StringUtil.isEmpty(edtMobile.getText().toString())) {
                AlertUtil.t(this, R.string.msg_mobile_empty);
                edtMobile.requestFocus();
            } else if (checkForGetVeryCode) {
                return true;
            } else if (StringUtil.isEmpty(edtVeryCode.getText().toString())) {
                AlertUtil.t(this, R.string.msg_v_code_empty);
                edtVeryCode.requestFocus();
            } else if (!edtVeryCode.getText().toString().trim()
                    .equals(PreferenceCache.getVerificationCode())
                    || !edtMobile.getText().toString().trim()
                    .equals(PreferenceCache.getVerificationMobile())) {
                AlertUtil.t(this, R.string.msg_v_code_error);
                edtVeryCode.requestFocus();
            } else {
                return true;
            }

        }
        return false;
    }

    private void applyVerificationCode() {
        if (!checkForm(true)) {

            return;
        }

        SoftInputUtil.hideSoftKeyboard(edtAccount);

        // The trimmed mobile is captured once. The same value is sent in the request and cached
        // with the returned code.
        final String mobile = edtMobile.getText().toString().trim();
        verificationTask = new BizDataAsyncTask<String>(getWaitingView()) {
            @Override
            protected String doExecute() throws ZYException, BizFailure {
                return InitBiz.applyVerificationCode(mobile);
            }

            @Override
            protected void onExecuteSucceeded(String result) {
                // The returned string is cached as the expected code, and checkForm compares
                // against it later.
                PreferenceCache.putVerificationCode(result);// for verification
                PreferenceCache.putVerificationMobile(mobile);
                countdown = 60;
                btnGetVerCode.setClickable(false);
                btnGetVerCode.setBackgroundResource(R.drawable.register_btn_selector);
                // The first tick runs at once, and each later one runs 1000 ms after the previous.
                countdownHandler.sendEmptyMessage(0);
            }
        };
        verificationTask.execute();
    }

    @SuppressLint("HandlerLeak")
    private Handler countdownHandler = new Handler() {
        public void handleMessage(Message msg) {

            // The label is shown before decrementing, so it reads "60s" down to "1s". On the tick
            // that shows "1s", countdown reaches 0 and the button is restored instead of
            // scheduling again.
            btnGetVerCode.setText(countdown + "s");
            countdown--;

            if (countdown == 0) {
                btnGetVerCode.setClickable(true);
                btnGetVerCode
                        .setBackgroundResource(R.drawable.light_to_dark_orange_round_rect_bg_selector);
                btnGetVerCode.setText(R.string.apply_verification_code);
            } else {
                // Only one delayed message is queued at a time, because each tick schedules the
                // next.
                countdownHandler.sendEmptyMessageDelayed(0, 1000l);
            }
        }
    };

    private void register() {
        if (!checkForm(false)) {
            return;
        }

        doRegister();
    }

    private void doRegister() {
        registerTask = new BizDataAsyncTask<String>(getWaitingView()) {
            @Override
            protected void onExecuteSucceeded(String result) {

                // The cached code is cleared so it cannot be matched again.
                PreferenceCache.clearVerificationCode();

                PreferenceCache.putToken(result);
                PreferenceCache.putIfSkipLogin(true);
                // Without the for-result flag MainActivity is opened here. RESULT_OK is set in
                // both cases, so LoginActivity also finishes.
                if (!requestLoginForResult) {

                    startActivity(new Intent(RegisterActivity.this,
                            MainActivity.class));
                }
                setResult(RESULT_OK);
                finish();
            }

            @Override
            protected String doExecute() throws ZYException, BizFailure {
                String userType;
                if(personalRb.isChecked()){
                    // "1" when the personal radio button is checked, "2" otherwise.
                    userType = "1";
                }else{
                    userType="2";
                }
                Log.i("msg", "rb::"+userType);
                // Account and mobile are sent as typed, and the password is trimmed. The second
                // argument is always an empty string.
                return InitBiz.register(edtAccount.getText().toString(),
                        "", edtMobile.getText().toString(), edtPwd.getText()
                                .toString().trim(), userType);
            }
        };
        registerTask.execute();
    }

    @Override
    protected void onDestroy() {
        // Pending countdown messages are removed, so no tick touches the button after the activity
        // is destroyed.
        countdownHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Each task is cancelled only if it was ever created.
        if (verificationTask != null) {
            verificationTask.cancel(true);
        }
        if (registerTask != null) {
            registerTask.cancel(true);
        }
    }
}
