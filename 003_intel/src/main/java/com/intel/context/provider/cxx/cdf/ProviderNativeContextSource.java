/*
 * Runs a native context provider as an IStateProvider. The constructor packs the identifier and
 * option into a SubscriptionTuplet and keeps the library file name, the publisher class name and
 * the native access layer. start builds the publisher reflectively, wraps the framework publisher
 * in it and activates the native library from the app's files directory. The returned DataSetIdent
 * is kept so that stop deactivates the same data set. Failures in start surface as
 * ContextProviderException, while stop only logs them.
 */
package com.intel.context.provider.cxx.cdf;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.intel.context.provider.IProviderPublisher;
import com.intel.context.provider.IStateProvider;
import com.intel.context.service.CFExceptionContainer;
import com.intel.context.service.DataSetIdent;
import com.intel.context.service.ISourcePublisher;
import com.intel.context.service.SubscriptionTuplet;
import com.intel.context.exception.ContextProviderException;

import java.io.File;
import java.lang.reflect.Constructor;

public class ProviderNativeContextSource implements IStateProvider {
    private static final String TAG = ProviderNativeContextSource.class.getName();
    private String mLibraryName;
    private SubscriptionTuplet mTuple;
    private DataSetIdent mDataSetIdent;
    private ISourcePublisher mSourcePublisher;
    private String mPublisherClassName;
    private INativeLayerAccess mNativeAccessLayer = null;

    public ProviderNativeContextSource(String libraryName, String providerIdentifier, String providerOption,
                                       String publisher, INativeLayerAccess nativeAccess) {

        mTuple = new SubscriptionTuplet();
        mTuple.identifier = providerIdentifier;
        mTuple.options = providerOption;
        mLibraryName = libraryName;
        mPublisherClassName = publisher;
        mNativeAccessLayer = nativeAccess;

        // A null argument, as the four-argument constructor passes, selects
        // NativeLayerAccessWrapper so that the real JNI methods are used.
        if (mNativeAccessLayer == null) {
            mNativeAccessLayer = new NativeLayerAccessWrapper();
        }
    }

    /**
     * Constructor using the default native layer access.
     *
     * @param libraryName        name of the native library
     * @param providerIdentifier identifier of the provider
     * @param providerOption     option passed to the native library
     * @param publisher          class name of the publisher to use.
     */
    public ProviderNativeContextSource(String libraryName, String providerIdentifier, String providerOption, String publisher) {
        this(libraryName, providerIdentifier, providerOption, publisher, null);
    }

    @Override
    public void start(Context context, IProviderPublisher publisher, Bundle options) throws ContextProviderException {
        Class<?> dataPublisherClass;

        try {
            // The named class must be loadable and declare a constructor taking one
            // IProviderPublisher. Its instance must also implement ISourcePublisher, or the cast
            // below fails.
            dataPublisherClass = Class.forName(mPublisherClassName);
        } catch (ClassNotFoundException cnfe) {
            throw new ContextProviderException(cnfe.toString());
        }

        try {
            Constructor<?> constructor = dataPublisherClass.getDeclaredConstructor(IProviderPublisher.class);
            mSourcePublisher = (ISourcePublisher) constructor.newInstance(publisher);
        } catch (Exception e) {
            // Any failure here, including a failed cast or an exception thrown by the constructor,
            // is rethrown as ContextProviderException carrying only the message.
            throw new ContextProviderException(e.getMessage());
        }

        activateContext(context, mSourcePublisher);
    }

    @Override
    public void stop() {
        try {
            // stop never throws: the wrapped native failure and any other exception are both
            // logged and swallowed.
            deactivateContext();
        } catch (ContextProviderException e) {
            Log.e(TAG, "Error Stopping native provider: " + e.getMessage());
        } catch (Exception e) {
            Log.e(TAG, "General Exception Stopping native provider: " + e.getMessage());
        }
    }

    private void activateContext(Context ctx, ISourcePublisher pDataPublisher) throws ContextProviderException {
        CFExceptionContainer exep = new CFExceptionContainer();
        File fDir = ctx.getFilesDir();
        String nativeLibraryPath = fDir.getAbsolutePath();
        // For example, a files directory F and library name "libfoo.so" become "F/libfoo.so",
        // which is passed to the native side as the provider path.
        nativeLibraryPath += File.separator + mLibraryName;
        Log.d(TAG, "Native Library directory: " + nativeLibraryPath);
        mDataSetIdent = mNativeAccessLayer.activateContext(nativeLibraryPath, mTuple, pDataPublisher, exep);

        // A null ident means activation failed; mDataSetIdent stays null, and the message is taken
        // from the exception held in the container.
        if (mDataSetIdent == null) {
            throw new ContextProviderException(exep.getE().getMessage());
        }
    }

    private void deactivateContext() throws ContextProviderException {
        CFExceptionContainer exep = new CFExceptionContainer();
        // Passes the ident saved by the last activation, so it is null if start never succeeded. A
        // false status becomes an exception with the container's message, which stop then logs.
        boolean status = mNativeAccessLayer.deactivateContext(mDataSetIdent, exep);

        if (!status) {
            throw new ContextProviderException(exep.getE().getMessage());
        }
    }
}
