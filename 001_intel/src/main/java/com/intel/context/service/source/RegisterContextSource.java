package com.intel.context.service.source;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.util.Log;

import com.intel.context.service.Accessor;
import com.intel.context.service.CFException;
import com.intel.context.service.Publisher;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class RegisterContextSource extends IntentService {

	/**
	 * Instance of the accessor.
	 */
	private Accessor myAccessor;
	/**
	 * Instance of the context.
	 */
	private Context mContext;
	/**
	 * The TAG.
	 */
	private static final String TAG = "RegisterContextSource";
	
	private String mPackageName;
	/**
	 * String contains the actual data read from the Manifest file in order to
	 * register the new Context Source into CAC.
	 */
	private String mXmlContent;
	
	public RegisterContextSource() {
		super("RegisterContextSource");
		mPackageName = "";
		mXmlContent = "";
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		this.mContext = getApplicationContext();
		
		Bundle mAction = intent.getExtras();
		String action = mAction.getString("packageName");
		mPackageName = action;
		
		//Read the manifest file.
		getManifestContent();
		
		//And finally we register the new context source into CFFramework.
		//Obtain an accessor to register our new context source.
		connectToCAC();

		if (myAccessor != null) {
			try {
				Publisher myPublisher = myAccessor.getPublisherInterface();
				
				if (myPublisher != null) {
					Log.d(TAG, "Registering the new context source");
					String xmlPath = "";
					boolean result = myPublisher.RegisterNewContextSource(mPackageName, mXmlContent, xmlPath);
					if (result == true) {
						Log.d(TAG, "The context source was registered successfully");
					}
					else {
						Log.e(TAG, "The context source could not be registered");
					}
				}
				else {
					Log.e(TAG, "The publisher interface could not be obtained");
				}
			} catch (CFException ex) {
				Log.e(TAG, "There was an exception trying to register the new context source. " + ex.getMessage());
			}
			myAccessor.disconnect();
		}
		
	}
	
	/**
	 * Start the Accessor.
	 */
	private void connectToCAC() {
		try {
			myAccessor = new Accessor(mContext);
		} catch (CFException ex) {
			Log.e(mPackageName, "Unable to get the Accessor. " + ex.getMessage());
		}
	}
	
	/**
	 * Read the xml content from the Manifest file.
	 */
	
	private String getManifestContent() {
		mXmlContent = "";

		try {
			AssetManager manager = mContext.getAssets();
			InputStream fileIS = null;
			BufferedReader fileReader = null;
			if (manager != null) {
				fileIS = manager.open("ContextSourceManifest.xml");
				fileReader = new BufferedReader(new InputStreamReader(fileIS));
				String line;
				while ((line = fileReader.readLine()) != null) {
					mXmlContent += line + "\n";
				}
				fileIS.close();
				Log.d(mPackageName, "ContextSourceManifest content: " + mXmlContent);
			}
		} catch (IOException ex) {
			Log.e(mPackageName, "There was an exception trying to read files from assets " + ex.toString());
			return "";
		}
		return mXmlContent;
	}

}
