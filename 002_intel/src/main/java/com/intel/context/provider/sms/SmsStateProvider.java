/*
 * Publishes SMS message state by keeping an SmsContentObserver registered on the SMS content URI
 * while started. start checks the receive-SMS, read-SMS and read-contacts permissions before
 * creating and registering the observer. stop unregisters and releases that observer, so it
 * expects a prior start.
 */
package com.intel.context.provider.sms;

import android.Manifest;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.intel.context.exception.ContextProviderException;
import com.intel.context.provider.IProviderPublisher;
import com.intel.context.provider.IStateProvider;
import com.intel.context.provider.sms.observer.SmsContentObserver;
import com.intel.util.Utils;

/**
 * Provide SMS message notifications
 */
public final class SmsStateProvider implements
        IStateProvider {

    private Context context;
    private IProviderPublisher publisher;
    private SmsContentObserver observer;
    /**
     * Shared with SmsContentObserver, which queries this same URI.
     */
    public static Uri SMS_URI = Uri.parse("content://sms/");

    @Override
    public void start(final Context context, final IProviderPublisher publisher, final Bundle options)
            throws ContextProviderException {
        this.context = context;
        this.publisher = publisher;

        Utils.checkPermission(this.context, Manifest.permission.RECEIVE_SMS);
        Utils.checkPermission(this.context, Manifest.permission.READ_SMS);
        Utils.checkPermission(this.context, Manifest.permission.READ_CONTACTS);

        observer = new SmsContentObserver(this.context, this.publisher);
        this.context.getContentResolver().registerContentObserver(SmsStateProvider.SMS_URI, true, observer);
    }

    @Override
    public void stop() {
        context.getContentResolver().unregisterContentObserver(observer);
        // Unregistering first stops new content callbacks; release then cancels the observer's
        // timer and clears its publisher.
        observer.release();
        publisher = null;
        observer = null;
    }
}
