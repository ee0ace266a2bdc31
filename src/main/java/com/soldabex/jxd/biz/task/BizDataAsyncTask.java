/*
 * Runs a subclass's doExecute off the UI thread and hands the outcome to callbacks on the UI
 * thread. Errors are not rethrown. They are stored in fields, and onPostExecute reads those fields
 * to choose a handler. An optional WaitingView is shown before the work starts and hidden on
 * completion or cancellation. Default handlers show toasts, and subclasses supply
 * onExecuteSucceeded.
 */
package com.soldabex.jxd.biz.task;

import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.soldabex.jxd.AxcfApp;
import com.soldabex.jxd.R;
import com.soldabex.jxd.biz.exception.BizFailure;
import com.soldabex.jxd.biz.exception.NetWorkNotAvailableException;
import com.soldabex.jxd.biz.exception.OperationTimeOutException;
import com.soldabex.jxd.biz.exception.ZYException;
import com.soldabex.jxd.ui.widget.WaitingView;

public abstract class BizDataAsyncTask<Result> extends AsyncTask<Void, Void, Boolean> {
    private WaitingView mWaitingView;
    private ZYException mException;
    private BizFailure mFailure;
    private Result mResult;

    public BizDataAsyncTask(WaitingView waitingView) {
        this.mWaitingView = waitingView;
    }

    public BizDataAsyncTask() {
    }

    /**
     * Declared final so every subclass goes through this capture. Only ZYException and BizFailure
     * are caught, and any other exception is not caught here. Each run catches at most one error,
     * so only mException or mFailure gets set.
     */
    @Override
    final protected Boolean doInBackground(Void... voids) {
        try {
            mResult = doExecute();
            return true;
        } catch (ZYException e) {
            mException = e;
            return false;
        } catch (BizFailure e) {
            mFailure = e;
            return false;
        }
    }

    abstract protected Result doExecute() throws ZYException, BizFailure;

    @Override
    protected void onCancelled() {
        super.onCancelled();
        if (mWaitingView != null) {
            mWaitingView.hide();
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (mWaitingView != null) {
            mWaitingView.show();
        }
    }

    @Override
    protected void onPostExecute(Boolean success) {
        super.onPostExecute(success);
        if (mWaitingView != null) {
            mWaitingView.hide();
        }
        // The view is hidden before this check, so a cancelled task never leaves the spinner
        // showing while it skips every callback.
        if (isCancelled()) return;

        if (success) {
            onExecuteSucceeded(mResult);
        } else {
            // The subtype checks come first, so network and timeout errors get their own handlers
            // instead of onExecuteException.
            if (mException instanceof NetWorkNotAvailableException) {
                onNetworkNotAvailable();
            } else if (mException instanceof OperationTimeOutException) {
                onOperationTimeout();
            } else if (mException != null) {
                onExecuteException(mException);
            }

            if (mFailure != null) {
                onExecuteFailure(mFailure);
            }
        }
    }

    protected void onNetworkNotAvailable() {
        Toast.makeText(AxcfApp.getAppContext(), R.string.network_not_available, Toast.LENGTH_SHORT).show();
    }

    protected void onExecuteException(ZYException exception) {
        Toast.makeText(AxcfApp.getAppContext(), R.string.opreation_failure, Toast.LENGTH_SHORT).show();
    }

    protected void onExecuteFailure(BizFailure failure) {

        // A message containing this fixed phrase is treated as an expired login. It shows the
        // auth_expire toast and broadcasts "jxd.action.token.expire" so other components can
        // react. Any other message is shown as is.
        if (mFailure.getMessage().contains("用户名密码过期")) {
            Toast.makeText(AxcfApp.getAppContext(), R.string.auth_expire, Toast.LENGTH_LONG).show();
            Intent intent = new Intent("jxd.action.token.expire");
            AxcfApp.getAppContext().sendBroadcast(intent);
        } else {
            Toast.makeText(AxcfApp.getAppContext(), failure.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    protected void onOperationTimeout() {
        Toast.makeText(AxcfApp.getAppContext(), R.string.msg_opreation_timeout, Toast.LENGTH_SHORT).show();
    }

    abstract protected void onExecuteSucceeded(Result result);

}
