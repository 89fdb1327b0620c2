package com.intel.context.provider.cxx.cdf;

import android.content.Context;

import com.intel.context.service.CFExceptionContainer;
import com.intel.context.service.CFSubscriptionState;
import com.intel.context.service.DataSetIdent;
import com.intel.context.service.ISourcePublisher;
import com.intel.context.service.Item;
import com.intel.context.service.SubscriptionTuplet;

import java.io.File;

/**
 * Native methods here throw UnsatisfiedLinkError unless init has loaded the wrapper library first.
 */
public class NativeLayerAccess {
	
	/**
	 * A method to provide access to the CDF native Library (native call from the native Wrapper library).
	 * 
	 * @param lib A string with the name of the lib to open.
	 * @param tuplet A tuplet (String identifier + string options) that describes de datasource.
	 * @param sourcePublisher The object that implements the ISourcePublisher interface. It will be passed to the native layer to use.
	 * @param outException An exception container provided by CDF.
	 * @return A DataSetIdent unique to the native CDF client-lib.
	 */
	public static final native DataSetIdent activateContext(String lib, SubscriptionTuplet tuplet, ISourcePublisher sourcePublisher,CFExceptionContainer outException);
	
	/**
	 * A method to provide access to the CDF native Library (native call from the native Wrapper library).
	 * 
	 * @param dataSetIdent DataSetIdent has to be obtained by the activateContext method.
	 * @param outException An exception container provided by CDF.
	 * @return True if the ContextSource was deactivated, false otherwise.
	 */
	public static final native boolean deactivateContext(DataSetIdent dataSetIdent,CFExceptionContainer outException);
	
	/**
	 * This native method forwards the Item to CDF by calling the signalNewItem method of the native Observer with the provided native Item.
	 * 
	 * @param observer A pointer to the native CDF observer provided by the native wrapper.
	 * @param item The CDF value sent by the CDF ContextSource.
	 */
	public static final native void itemReceived(int observer,Item item);
	
	/**
	 * This native method forwards the subscriptionStatus to CDF by calling the signalSubscriptionStatus method of the native Observer with the provided native ReturnCode.
	 * 
	 * @param observer A pointer to the native CDF observer provided by the native wrapper.
	 * @param ds DataSetIdent sometimes provided by the native layer, depending on the action performed on the ContextSource (activation, deactivation, etc).
	 * @param result CF Return code representing the result outcome of the native layer.
	 */
	public static final native void subscriptionStatus(int observer,DataSetIdent ds,CFSubscriptionState result);
	
	/**
	 * System.load needs absolute paths, so the three libraries are read from the app's private
	 * files directory rather than the APK's library directory. They load in the listed order, and
	 * a missing or unloadable file throws UnsatisfiedLinkError here. ProviderNativeContextSource
	 * builds its source library paths from the same directory.
	 */
	public static void init(Context context) {
		File fdir = context.getFilesDir();
		String filepath = fdir.getAbsolutePath();
		System.load(filepath + File.separator + "libcu.so");
		System.load(filepath + File.separator + "libcfcommon.so");
		System.load(filepath + File.separator + "libnativewrapper.so");
	}
}
