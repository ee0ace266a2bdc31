/*
 * Checks that BizDataAsyncTask shows its WaitingView while running and hides it when done. Each
 * failure type must become its own toast: a BizFailure's own text, or a fixed resource string for
 * a timeout, a missing network and any other ZYException. A real login with no active network must
 * then show the network message while LoginActivity stays open.
 */
package com.soldabex.jxd.biz;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;

import com.soldabex.jxd.AppTestCase;
import com.soldabex.jxd.AxcfApp;
import com.soldabex.jxd.R;
import com.soldabex.jxd.biz.exception.BizFailure;
import com.soldabex.jxd.biz.exception.NetWorkNotAvailableException;
import com.soldabex.jxd.biz.exception.OperationTimeOutException;
import com.soldabex.jxd.biz.exception.ZYException;
import com.soldabex.jxd.biz.task.BizDataAsyncTask;
import com.soldabex.jxd.ui.init.LoginActivity;
import com.soldabex.jxd.ui.widget.WaitingView;

import org.junit.Test;

public class BizDataAsyncTaskTest extends AppTestCase {

    @Test
    public void eachFailureShowsItsOwnMessageAndHidesTheWaitingView() {
        // Each row pairs the thrown exception with the toast text expected for it.
        Object[][] cases = {
            {new BizFailure("余额不足"), "余额不足"},
            {new OperationTimeOutException(), string(R.string.msg_opreation_timeout)},
            {new NetWorkNotAvailableException(), string(R.string.network_not_available)},
            {new ZYException(), string(R.string.opreation_failure)}};
        WaitingView waiting = new WaitingView(AxcfApp.getAppContext());
        for (Object[] c : cases) {
            new BizDataAsyncTask<String>(waiting) {
                @Override
                protected String doExecute() throws ZYException {
                    // Rows holding a ZYException are thrown as that; the rest are thrown as
                    // BizFailure.
                    if (c[0] instanceof ZYException) throw (ZYException) c[0];
                    throw (BizFailure) c[0];
                }

                @Override
                protected void onExecuteSucceeded(String result) {
                    // A success here would mean the failure was lost.
                    fail();
                }
            }.execute();
            // Checked right after execute, before any waiting, so the view must already be visible
            // when execute returns.
            assertEquals(View.VISIBLE, waiting.getVisibility());
            waitForToast((String) c[1]);
            // Checked only after the toast appears, so the view must be hidden no later than the
            // message.
            assertEquals(View.GONE, waiting.getVisibility());
        }

        // a real call without a network sends nothing and says so
        ConnectivityManager cm = (ConnectivityManager) AxcfApp.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.edt_account, "demo");
        type(login, R.id.edt_pwd, "demo123");
        click(login, R.id.btn_login);
        waitForToast(string(R.string.network_not_available));
        // The activity staying open shows the failed login did not move on.
        assertFalse(login.isFinishing());
    }
}
