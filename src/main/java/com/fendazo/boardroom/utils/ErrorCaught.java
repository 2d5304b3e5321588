/*
 * Makes itself the process-wide default uncaught-exception handler and passes every crash to an
 * ErrorHandle, which wraps the handler it replaced.
 */
package com.fendazo.boardroom.utils;

import android.app.Application;
import android.content.Context;

public class ErrorCaught implements Thread.UncaughtExceptionHandler {
    ErrorHandle errHandle;
    Context context;

    public ErrorCaught(Application c){
        this.context=c;
        // Read before the replacement, so ErrorHandle can still fall back to the previous handler.
        Thread.UncaughtExceptionHandler defaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        errHandle =new ErrorHandle(c,defaultUncaughtExceptionHandler);
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        errHandle.excute(t,e);
    }
}
