/*
 * Watches the SMS content provider and publishes message state through the given publisher. start
 * checks three permissions, then registers an SmsObserver on the SMS URI. stop unregisters that
 * observer and releases it, so its timer stops and it publishes nothing more. stop must follow
 * start, because it uses the context and observer that start stored.
 */
package com.intel.context.provider.sms;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.intel.permission.PermissionChecker;
import com.intel.context.provider.IProviderPublisher;
import com.intel.context.provider.IStateProvider;
import com.intel.context.provider.sms.observer.SmsObserver;
import com.intel.context.exception.ContextProviderException;

public final class SmsStateProvider implements IStateProvider {
    public static Uri SMS_URI;
    private Context context;
    private IProviderPublisher publisher;
    private SmsObserver observer;
    
    static {
        // The URI object associated with the SMS content
        SMS_URI = Uri.parse("content://sms/");
    }
    
    @Override
    public final void start(final Context context, final IProviderPublisher publisher, final Bundle configuration) throws ContextProviderException {
        this.context = context;
        this.publisher = publisher;
        PermissionChecker.checkPermission(context, "android.permission.RECEIVE_SMS");
        PermissionChecker.checkPermission(context, "android.permission.READ_SMS");
        PermissionChecker.checkPermission(context, "android.permission.READ_CONTACTS");
        this.observer = new SmsObserver(this.context, this.publisher);
        this.context.getContentResolver().registerContentObserver(SMS_URI, true, this.observer);
    }
    
    @Override
    public final void stop() {
        this.context.getContentResolver().unregisterContentObserver(this.observer);
        // Releasing after unregistering shuts off both sources of onChange calls: content
        // notifications and the observer's own repeating timer.
        this.observer.release();
        this.publisher = null;
        this.observer = null;
    }
}
