/*
 * Runs a context source from a native library as an IStateProvider. start creates the publisher
 * class named at construction, passing it the IProviderPublisher, then activates the library
 * through NativeLayerAccess with the identifier and options tuple. The returned DataSetIdent is
 * kept and handed to deactivation in stop, so start must come before stop for it to be set.
 */
package com.intel.context.provider.cxx.cdf;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.intel.context.error.ContextProviderException;
import com.intel.context.provider.IProviderPublisher;
import com.intel.context.provider.IStateProvider;
import com.intel.context.service.CFExceptionContainer;
import com.intel.context.service.DataSetIdent;
import com.intel.context.service.ISourcePublisher;
import com.intel.context.service.SubscriptionTuplet;

import java.io.File;

public class ProviderNativeContextSource implements IStateProvider {

    private static final String TAG = ProviderNativeContextSource.class.getName();

    private String mLibraryName;

    private SubscriptionTuplet mTuple = new SubscriptionTuplet();

    private ISourcePublisher mSourcePublisher;

    private DataSetIdent mDataSetIdent;

    private String mPublisherClassName;

    public ProviderNativeContextSource(String libraryName, String identifier, String options,
            String publisherClassName) {
        mTuple.identifier = identifier;
        mTuple.options = options;
        mLibraryName = libraryName;
        mPublisherClassName = publisherClassName;
    }

    @Override
    public void start(Context context, IProviderPublisher publisher, Bundle options)
            throws ContextProviderException {
        Class<?> clazz;
        try {
            // The named class must be an ISourcePublisher with a declared constructor taking a
            // single IProviderPublisher. Any lookup, reflection or cast failure surfaces as a
            // ContextProviderException that carries the underlying message.
            clazz = Class.forName(mPublisherClassName);
        } catch (ClassNotFoundException e1) {
            throw new ContextProviderException(e1.getMessage());
        }

        try {
            mSourcePublisher = (ISourcePublisher) clazz.getDeclaredConstructor(
                    IProviderPublisher.class).newInstance(publisher);
        } catch (Exception e) {
            throw new ContextProviderException(e.getMessage());
        }

        activateContext(context, mSourcePublisher);
    }

    @Override
    public void stop() {
        // Failures are only logged, so callers such as ProviderInfo.stop see a normal return and
        // clear their started flag.
        try {
            deactivateContext();
        } catch (ContextProviderException contextProviderException) {
            Log.e(TAG, "Error Stopping native provider: " + contextProviderException.getMessage());
        } catch (Exception exception) {
            Log.e(TAG,
                  "General Exception Stopping native provider: " + exception.getMessage());
        }
    }

    private void activateContext(Context context, ISourcePublisher sourcePublisher)
            throws ContextProviderException {
        CFExceptionContainer container = new CFExceptionContainer();
        File fdir = context.getFilesDir();
        String filepath = fdir.getAbsolutePath();
        // The library is opened by absolute path inside the app's files directory, so the name
        // given at construction must be a bare file name located there.
        String libWithPath = filepath + File.separator + mLibraryName;
        Log.d(TAG, "Native Library directory: " + libWithPath);
        mDataSetIdent = NativeLayerAccess.activateContext(libWithPath, mTuple, sourcePublisher, container);
        // A null DataSetIdent marks a native failure, and the container's exception then supplies
        // the message.
        if(mDataSetIdent == null) {
            throw new ContextProviderException(container.getE().getMessage());
        }
    }

    private void deactivateContext() throws ContextProviderException {
        CFExceptionContainer container = new CFExceptionContainer();
        boolean result = NativeLayerAccess.deactivateContext(mDataSetIdent, container);
        // A false result means deactivation failed, and the container again holds the reason.
        if (result == false) {
            throw new ContextProviderException(container.getE().getMessage());
        }
    }
}
