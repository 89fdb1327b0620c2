/*
 * Starts and stops a native activity-recognition source on behalf of a caller. start first loads a
 * native library from the app files directory. It then turns the Bundle settings into Options and
 * builds a JSON option string and an identifier into a SubscriptionTuplet. The publisher is
 * wrapped in an ActivityLegacyPublisher, and the native library that matches the identifier is
 * activated. The DataSetIdent returned by activation is kept and later passed to deactivation in
 * stop, so stop depends on a prior successful start. Native failures come back through a
 * CFExceptionContainer and are rethrown as ContextProviderException.
 */
package com.intel.context.provider.device.activity;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.intel.context.error.ContextProviderException;
import com.intel.context.provider.IProviderPublisher;
import com.intel.context.provider.IStateProvider;
import com.intel.context.provider.cxx.cdf.INativeLayerAccess;
import com.intel.context.provider.cxx.cdf.ISystem;
import com.intel.context.service.CFExceptionContainer;
import com.intel.context.service.DataSetIdent;
import com.intel.context.service.ISourcePublisher;
import com.intel.context.service.SubscriptionTuplet;

import java.io.File;

/**
 * This class provide a normalized access to the activity recognition provider.
 *
 */
public class ActivityProvider implements IStateProvider {
	private INativeLayerAccess mNativeAccess;
	private ISystem mSystem;
	/**
	 * Set by start; native updates for the subscription are delivered to it.
	 */
	private ISourcePublisher mLegacyPublisher;
	/**
	 * Stays null until activateContext gets a non-null result from the native layer.
	 */
	private DataSetIdent mDataSetIdent;
	

	/**
	 * buildOptions picks one of these two identifiers, and start uses it to choose the source
	 * library.
	 */
	private static final String ACT_INSTANT_ID = "com.intel.aware.activityinstant";
	private static final String ACT_COMMON_ID = "com.intel.aware.activity";

    /**
     * Accepted values of the "facmode" setting; any other value makes buildOptions throw.
     */
    private static final int FAS_MODE_INSTANT = 0;
    private static final int FAS_MODE_QUICK = 1;
    private static final int FAS_MODE_NORMAL = 2;
    private static final int FAS_MODE_STAT = 3;

    private static final int DEF_FACMODE = FAS_MODE_INSTANT;
    /**
     * -1 marks "dutypow not given", so the mode defaults below can apply.
     */
    private static final int DEF_SWIP = -1;

    /**
     * Fixed pow/swip values for normal mode; NORMAL_DUTYPOW is used only when the caller gives no
     * dutypow.
     */
    private static final int NORMAL_POW = 0x03;
    private static final int NORMAL_SWIP = 0x02;
    private static final int NORMAL_DUTYPOW = 0x00;

    /**
     * Same roles as the normal-mode values, for stat mode.
     */
    private static final int STAT_POW = 0x05;
    private static final int STAT_SWIP = -1;
    private static final int STAT_DUTYPOW = 0x01;


	private static final String TAG = ActivityProvider.class.getName();
	
	public ActivityProvider(INativeLayerAccess nativeaccess, ISystem system) {
		mNativeAccess = nativeaccess;
		mSystem = system;
	}


	@Override
	public final void start(Context context, IProviderPublisher publiser, Bundle settings)
			throws ContextProviderException {
		
		//Initialize Native Library
		init(context);
		
		//Parse Subscription Information
		Options option = parseOptions(settings);
		
		//Build Subscription Information
		SubscriptionTuplet tuplet = buildOptions(option);
		
		// Map the publisher
		mLegacyPublisher = new ActivityLegacyPublisher(publiser);
		
		//Pick the native source library matching the identifier
		if (tuplet.identifier.equals(ACT_INSTANT_ID)) {
			activateContext(context, mLegacyPublisher, 
					"libActivitySourceInstant.so", tuplet);
		} else if (tuplet.identifier.equals(ACT_COMMON_ID)) {
			activateContext(context, mLegacyPublisher, 
				"libActivitySource.so", tuplet);
		} else {
			String err= "Inexistent legacy identifier";
			Log.e(TAG, err);
			throw new ContextProviderException(err);
		}
	}


	@Override
	public final void stop() {
		// Failures during deactivation are only logged, so stop does not pass exceptions on to its
		// caller.
		try {
			deactivateContext();
		} catch (ContextProviderException e) {
			Log.e(TAG, "Error Stopping native provider: "+e.getMessage());
		} catch (Exception e) {
			Log.e(TAG, "General Exception Stopping native provider: "+e.getMessage());
		} 
	}

	/**
	 * Pre-Initialization of the activity library.
	 * @param context
	 */
	private void init(Context context) {
		// Loading Library
        File filepath = context.getFilesDir();
        String path = filepath.getAbsolutePath();
        // The same library is loaded on every start, before the mode-specific source library is
        // activated.
        mSystem.load(path+File.separator+"libActivityInstant.so");
	}
	
	/**
	 * Parses the legacy Activity parameters.
	 * @param settings
	 * @return
	 */
	private Options parseOptions(Bundle settings) {
		// Defaults are instant mode, onchange 1, clsmask -1, no dutypow and continuous 0. Missing
		// keys keep their default, and a null Bundle yields all defaults.
		int facmode = DEF_FACMODE;
        int onchange = 1;
        int clsmask = -1;
        int dutypow = DEF_SWIP;
        int continuous = 0;

        if(settings != null) {
        	if (settings.containsKey("facmode")) {
	        	facmode = settings.getInt("facmode");
	        }
	        if(settings.containsKey("onchange")){
	        	onchange = settings.getInt("onchange");
	        }
	        if(settings.containsKey("clsmask")){
	        	clsmask = settings.getInt("clsmask");
	        }
	        if(settings.containsKey("dutypow")){
	        	dutypow = settings.getInt("dutypow");
	        }
	        if(settings.containsKey("continuous")){
	        	continuous = settings.getInt("continuous");
	        }
		}
        return new Options(facmode, onchange, clsmask, dutypow, continuous);
	}

	/**
	 * Build Subscription information to the legacy Activity provider.
	 * @return
	 * @throws ContextProviderException 
	 */
	private SubscriptionTuplet buildOptions(Options option) throws ContextProviderException {
		// The JSON is built by string concatenation of "key":value fragments, which the switch
		// below joins.
		String clsmaskStr = "\"clsmask\":" + option.getmClsmask();
		String continuousStr = "\"continuous\":" + option.getmContinuous();
		String modeStr = "";
		String dutypowStr = "";
		String powStr = "";
		String sumStr = "";
		String swipStr = "";

		// Any onchange value other than 1 becomes mode 0.
		if (option.getmOnchange() == 1) {
			modeStr = "\"mode\":1";
		} else {
			modeStr = "\"mode\":0";
		}

		if (option.getmDutypow() != DEF_SWIP) {
			dutypowStr = "\"dutypow\":" + option.getmDutypow();
		}

		// Trace for facmode 2 with no other settings:
		// {"clsmask":-1,"continuous":0,"pow":3,"mode":1,"sum":1,"dutypow":0,"swip":2}.
		if (option.getmFacmode() == FAS_MODE_NORMAL) {
			powStr = "\"pow\":" + NORMAL_POW;
			sumStr = "\"sum\":1";
			swipStr = "\"swip\":" + NORMAL_SWIP;
			if (option.getmDutypow() == DEF_SWIP) {
				dutypowStr = "\"dutypow\":" + NORMAL_DUTYPOW;
			}
		} else if (option.getmFacmode() == FAS_MODE_STAT) {
			powStr = "\"pow\":" + STAT_POW;
			sumStr = "\"sum\":1";
			swipStr = "\"swip\":" + STAT_SWIP;
			if (option.getmDutypow() == DEF_SWIP) {
				dutypowStr = "\"dutypow\":" + STAT_DUTYPOW;
			}
		}
		String identifier="";
		String options ="";

		switch (option.getmFacmode()) {
		// Instant mode sends only clsmask, for example {"clsmask":-1}. Quick mode adds continuous
		// and mode. pow, sum, dutypow and swip reach the native side only in normal and stat
		// modes.
		case FAS_MODE_INSTANT:
			identifier = ACT_INSTANT_ID;
			options = "{" + clsmaskStr + "}";
			break;
		case FAS_MODE_QUICK:
			identifier = ACT_COMMON_ID;
			options = "{" + clsmaskStr + "," + continuousStr
					+ "," + modeStr + "}";
			break;
		case FAS_MODE_NORMAL:
		case FAS_MODE_STAT:
			identifier = ACT_COMMON_ID;
			options = "{" + clsmaskStr + "," + continuousStr
					+ "," + powStr + "," + modeStr + "," + sumStr + "," + dutypowStr
					+ "," + swipStr + "}";
			break;
		// For example, facmode 4 ends here, before any publisher or native source is created.
		default:
			String error = "Invalid Mode: "+option.getmFacmode();
			Log.e(TAG, error);
			throw new ContextProviderException(error);
		}

		return new SubscriptionTuplet(identifier,true,options);
	}
	
	/**
	 * Activate the Legacy Native Provider.
	 * @param context
	 * @param sourcePublisher
	 * @param libraryName
	 * @param tuple
	 * @throws ContextProviderException
	 */
	private void activateContext(Context context, ISourcePublisher sourcePublisher, String libraryName, SubscriptionTuplet tuple) throws ContextProviderException {
		// The native layer fills this container when activation fails, and its exception supplies
		// the message.
		CFExceptionContainer container = new CFExceptionContainer();
		File filepath = context.getFilesDir();
        String fileDir = filepath.getAbsolutePath();
		String libWithPath= fileDir+File.separator+libraryName;
		
		Log.d(TAG, "Native Library directory: "+libWithPath);
		mDataSetIdent = mNativeAccess.activateContext
				(libWithPath, tuple, sourcePublisher, container);
		// A null DataSetIdent means activation failed.
		if (mDataSetIdent == null) {
			throw new ContextProviderException(container.getE().getMessage());
		}
	}
	
	/**
	 * Deactivate legacy Native Provider.
	 */
	private void deactivateContext() throws ContextProviderException {
		CFExceptionContainer container = new CFExceptionContainer();
		// A false return signals failure, with details placed in the container.
		if (!mNativeAccess.deactivateContext(mDataSetIdent, container)) {
			throw new ContextProviderException(container.getE().getMessage());
		}
	}


	/**
	 * Keep mapped the options provided by the legacy application.
	 *
	 */
	private class Options {
		/**
		 * These fields hold the raw setting values without checks; buildOptions is what validates
		 * facmode.
		 */
		private int mFacmode;
		private int mOnchange;
		private int mClsmask;
		private int mDutypow;
		private int mContinuous;
		
		public Options(int facmode, int onchange, int clsmask, int dutypow,int continuous){
			mFacmode = facmode;
			mOnchange = onchange;
			mClsmask = clsmask;
			mDutypow = dutypow;
			mContinuous = continuous;
		}

		public int getmFacmode() {
			return mFacmode;
		}

		public int getmOnchange() {
			return mOnchange;
		}

		public int getmClsmask() {
			return mClsmask;
		}

		public int getmDutypow() {
			return mDutypow;
		}

		public int getmContinuous() {
			return mContinuous;
		}
		
		
	}
}
