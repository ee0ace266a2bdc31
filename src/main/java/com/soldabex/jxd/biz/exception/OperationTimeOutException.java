/*
 * ZYException subtype that BizDataAsyncTask routes to onOperationTimeout instead of the generic
 * exception handler.
 */
package com.soldabex.jxd.biz.exception;

public class OperationTimeOutException extends ZYException {
    public OperationTimeOutException() {
    }

    public OperationTimeOutException(String detailMessage) {
        super(detailMessage);
    }

    public OperationTimeOutException(Throwable throwable) {
        super(throwable);
    }
}
