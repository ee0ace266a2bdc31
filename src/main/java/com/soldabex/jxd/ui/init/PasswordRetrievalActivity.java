/*
 * A password retrieval screen that takes an email address and sends it to InitBiz.retrievePassword
 * on a background task. It shows a confirmation toast and closes on success. A blank email stops
 * with a message before any request is made.
 */
package com.soldabex.jxd.ui.init;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cn.zytec.android.utils.AlertUtil;
import cn.zytec.android.utils.SoftInputUtil;
import cn.zytec.java.utils.StringUtil;

import com.soldabex.jxd.R;
import com.soldabex.jxd.biz.InitBiz;
import com.soldabex.jxd.biz.exception.BizFailure;
import com.soldabex.jxd.biz.exception.ZYException;
import com.soldabex.jxd.biz.task.BizDataAsyncTask;
import com.soldabex.jxd.ui.base.BaseHeaderBarActivity;

public class PasswordRetrievalActivity extends BaseHeaderBarActivity {

    private EditText edtEmail;

    BizDataAsyncTask<String> retrievePasswordTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_retrieval);

        edtEmail = (EditText) findViewById(R.id.edt_email);
        // The activity itself is the listener, and onClick overrides the base activity's handler.
        findViewById(R.id.btn_ok).setOnClickListener(this);

        setTitle(R.string.password_retrieval);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.btn_ok) {
            retrievePassword();
        }
    }

    private void retrievePassword() {
        // The email is trimmed once and captured as final, so the background task uses the value
        // checked here rather than rereading the field.
        final String email = edtEmail.getText().toString().trim();
        if (StringUtil.isEmpty(email)) {
            AlertUtil.t(this, R.string.msg_email_empty);
            edtEmail.requestFocus();
            return;
        }

        SoftInputUtil.hideSoftKeyboard(edtEmail);

        retrievePasswordTask = new BizDataAsyncTask<String>(getWaitingView()) {
            @Override
            protected String doExecute() throws ZYException, BizFailure {
                return InitBiz.retrievePassword(email);
            }

            @Override
            protected void onExecuteSucceeded(String result) {
                AlertUtil.t(PasswordRetrievalActivity.this,
                        R.string.msg_email_sent_ok);
                finish();
            }
        };
        retrievePasswordTask.execute();
    }

}
