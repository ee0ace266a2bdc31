/*
 * ZYException subtype that BizDataAsyncTask checks for separately, so it can show a
 * network-unavailable toast instead of the generic failure toast.
 */
package com.soldabex.jxd.biz.exception;

public class NetWorkNotAvailableException extends ZYException {
    public NetWorkNotAvailableException() {
    }

    public NetWorkNotAvailableException(String detailMessage) {
        super(detailMessage);
    }

    public NetWorkNotAvailableException(Throwable throwable) {
        super(throwable);
    }
}
