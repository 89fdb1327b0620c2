/*
 * Runs a context provider implemented in a native library. The constructor keeps the library name,
 * the publisher class name and a SubscriptionTuplet built from the provider tag and options. start
 * instantiates the named publisher class around the given IProviderPublisher, then activates the
 * native context from the library path under the app files directory. The DataSetIdent returned by
 * activation is kept and is what stop later deactivates, so stop relies on an earlier successful
 * start. Native failures come back as a null or false result plus an exception in a
 * CFExceptionContainer, and are rethrown as ContextProviderException.
 */
package com.intel.context.provider.cxx.cdf;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.intel.context.exception.ContextProviderException;
import com.intel.context.provider.IProviderPublisher;
import com.intel.context.provider.IStateProvider;
import com.intel.context.service.CFExceptionContainer;
import com.intel.context.service.DataSetIdent;
import com.intel.context.service.ISourcePublisher;
import com.intel.context.service.SubscriptionTuplet;

import java.io.File;
import java.lang.reflect.Constructor;

public class ProviderNativeContextSource implements IStateProvider {
    private static final String TAG = ProviderNativeContextSource.class.getName();

    private ISourcePublisher mSourcePublisher;
    private String mLibraryName;
    private DataSetIdent mDataSetIdent;
    /**
     * Carries providerTag as identifier and the options string to the native activation call.
     */
    private SubscriptionTuplet mTuple;
    private INativeLayerAccess mNativeAccessLayer = null;
    private String mPublisherClassName;

    /**
     * @param libraryName name of the native library inside the application files directory
     * @param providerTag identifier of the provider
     * @param options options passed to the native provider
     * @param publisherClassName String associated with the ProviderPublisherClass
     * @param nativeAccess native layer access; when null the default wrapper is used.
     */
    public ProviderNativeContextSource(final String libraryName, final String providerTag,
            final String options, final String publisherClassName,
            final INativeLayerAccess nativeAccess) {
        mTuple = new SubscriptionTuplet();
        mTuple.identifier = providerTag;
        mTuple.options = options;
        mLibraryName = libraryName;
        mPublisherClassName = publisherClassName;
        mNativeAccessLayer = nativeAccess;

        // A null argument, which the four-argument constructor always passes, selects the default
        // NativeLayerAccessWrapper.
        if (mNativeAccessLayer == null) {
            mNativeAccessLayer = new NativeLayerAccessWrapper();
        }
    }

    public ProviderNativeContextSource(final String libraryName, final String providerTag,
            final String options, final String publisherClassName) {
        this(libraryName, providerTag, options, publisherClassName, null);
    }

    @Override
    /**
     * @param context - Android Context, used to get the location of local filesystem.
     *  See getFilesDir() on Android Context Class.
     * @param publisher - The provider publisher to be used
     * @param options - not used by this provider.
     */
    public void start(final Context context, final IProviderPublisher publisher, final Bundle options)
            throws ContextProviderException {

        Class publisherClass = null;
        try {
            // The class must be loadable by name; a missing class is reported with a fixed
            // message, not the requested name.
            publisherClass = Class.forName(mPublisherClassName);
        } catch (ClassNotFoundException e1) {
            throw new ContextProviderException("java.lang.ClassNotFoundException: inexistentclass");
        }
        Constructor<?> constructor = null;
        try {
            // The class needs a declared constructor taking exactly an IProviderPublisher and must
            // implement ISourcePublisher. Lookup, access, construction and cast failures all land
            // in the catch below and are rethrown with their message.
            constructor = publisherClass.getDeclaredConstructor(IProviderPublisher.class);
            mSourcePublisher = (ISourcePublisher) constructor.newInstance(publisher);
        } catch (Exception e) {
            throw new ContextProviderException(e.getMessage());
        }

        // Runs only after the publisher wrapper exists, since that wrapper is what the native
        // layer receives.
        activateContext(context, mSourcePublisher);
    }

    @Override
    public void stop() {
        // Exceptions from deactivation are logged and not rethrown.
        try {
            deactivateContext();
        } catch (ContextProviderException e) {
            Log.e(TAG, "Error Stopping native provider");
        } catch (Exception e) {
            Log.e(TAG, "Error Stopping native provider");
        }
    }

    private void activateContext(final Context context, final ISourcePublisher sourcePublisher)
            throws ContextProviderException {

        CFExceptionContainer exceptionContainer = new CFExceptionContainer();
        File androidFilesDirectory = context.getFilesDir();
        String directory = androidFilesDirectory.getAbsolutePath();
        // Example: a files directory of /files and a library name of lib.so give /files/lib.so.
        directory += File.separator + mLibraryName;

        mDataSetIdent = mNativeAccessLayer.activateContext(
                directory, mTuple, sourcePublisher, exceptionContainer);
        // A null data set means activation failed; the container then holds the exception whose
        // message is rethrown.
        if (mDataSetIdent == null) {
            throw new ContextProviderException(exceptionContainer.getE().getMessage());
        }
    }

    private void deactivateContext() throws ContextProviderException {
        CFExceptionContainer exceptionContainer = new CFExceptionContainer();
        // Uses the data set saved by the last activateContext.
        if (!mNativeAccessLayer.deactivateContext(mDataSetIdent, exceptionContainer)) {
            throw new ContextProviderException(exceptionContainer.getE().getMessage());
        }

    }
}
