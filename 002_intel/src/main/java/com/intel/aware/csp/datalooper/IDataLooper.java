/*
 * Declares the looper contract: start with an Android Context, a Callback and an option string,
 * stop, and hold an arbitrary tag. The Callback receives the lifecycle, data and error strings.
 */
package com.intel.aware.csp.datalooper;

import android.content.Context;

public interface IDataLooper {

    public interface Callback {
        void onStarted(IDataLooper looper) throws Exception;

        void onStopped(IDataLooper looper) throws Exception;

        void onData(IDataLooper looper, String data) throws Exception;

        void onError(IDataLooper looper, String errorMessage) throws Exception;
    }

    void start(Context context, Callback callback, String option) throws Exception;

    void stop();

    Object getTag();

    void setTag(Object obj);
}
