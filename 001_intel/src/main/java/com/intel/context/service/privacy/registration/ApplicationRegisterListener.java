package com.intel.context.service.privacy.registration;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.util.Xml;

import com.intel.context.service.servicesmanager.ServiceUntils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The Class ApplicationRegisterListener is the BroadcastReceiver in the service
 * in charge of gathering and sending the application/source information to the
 * privacy service for registration.
 * 
 */
public class ApplicationRegisterListener extends BroadcastReceiver {

	/** The TAG for the ApplicationRegisterListener class in logcat. */
	private final String TAG = "APPLICATION_REGISTER_BROADCAST_RECEIVER";

	/** The KEY used for 'DisplayName'. */
	private final String DISPLAY_NAME_KEY = "DisplayName";

	/** The KEY used for 'Description'. */
	private final String DESCRIPTION_KEY = "Description";

	/** The KEY used for 'Store'. */
	private final String STORE_KEY = "Store";
	
	/** The KEY used for 'Privacy'. */
	private final String PRIVACY_KEY = "Privacy";

	/** The Context of the service that has the Broadcast Receiver. */
	private Context mcontext = null;

	/** The package manager. */
	private PackageManager pm = null;

	/** The Application information of the service that has the Broadcast Receiver.*/
	private ApplicationInfo ai;
	
	public static final String IDENTIFIERS_KEY = "identifiers";
	
	public static final String LIBRARY_KEY = "library";

	public static final String CERTIFICATE_KEY = "certificate";
	
	public static final String SERVICES_KEY = "services";

	public static final String APP_CS_KEY = "contextsource";
	
	public static final String APPNAME_KEY = "appName";

	public static final String APPPACKAGE_KEY = "appPackage";
	
	
	public void onReceive(Context context, Intent intent) {
		mcontext = context;
		pm = mcontext.getPackageManager();
		getApplicationInfo();

		if (intent.getStringExtra("privacyPackageName") != null) {
			String privacyPackageName = intent.getStringExtra("privacyPackageName");

			if (intent.getStringExtra("packageName") != null) {
				String applicationPackageName = intent.getStringExtra("packageName");
				Log.d(TAG, intent.getAction());
				if (intent.getAction().contentEquals(applicationPackageName + ".GET_APP_INFO")) {

					String action = privacyPackageName + ".REGISTER";
					Log.d(TAG, action);
					Intent myIntent = new Intent(action);

					Log.d(TAG, "append Services information if exists");
					ServiceUntils.addServices(context, myIntent);

					if (!isContextSource()) {
						myIntent.putExtra("appinfo", getAppInfo());
					} else {
						myIntent.putExtra("appinfo", getSourceInfo());
					}

					context.sendBroadcast(myIntent);
				} else {
					Log.d(TAG, "ApplicationRegisterListener not registered.");
				}

			} else {
				Log.e(TAG, "There was an error trying to get the Application package name.");

			}
		} else {
			Log.e(TAG, "There was an error trying to get the Privacy package name.");

		}
	}

	/**
	 * Gets the services configuration from the contextsources.xml file of the service.
	 *
	 * @param required Is it a application or context source?. If it is an application, that value is
	 * used for log purposes
	 * @return the services map
	 */
	public Map<String, ConfigurationSettings> getServices(boolean required) {
		Map<String, ConfigurationSettings> services = new HashMap<String, ConfigurationSettings>();
		InputStream is = null;
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			is = mcontext.getAssets().open("contextsources.xml");
			parser.setInput(is, null);
			parser.nextTag();

			parser.require(XmlPullParser.START_TAG, null, "Identifiers");
			while (parser.next() != XmlPullParser.END_TAG) {
				if (parser.getEventType() != XmlPullParser.START_TAG) {
					continue;
				}
				String name = parser.getName();
				// Starts by looking for the Identifier tag
				Map<String, ConfigurationSettings> uri = null;
				if (name.equals("Identifier")) {
					uri = readItem(parser);
				} else {
					return null;
				}
				if (uri != null) {
					services.putAll(uri);
				}
			}
		} catch (XmlPullParserException e) {
			Log.e(TAG, "There was an error parsing contextsources.xml file from assets");
			return null;
		} catch (IOException ioe) {
			String message = "There was an error trying to open contextsources.xml file from assets";
			if(required) {
				Log.e(TAG, message);
			} else {
				Log.d(TAG, message);
			}
			return null;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					Log.w(TAG, "Could not close contextsources.xml: " + e.toString());
				}
			}
		}

		return services;
	}
	
	/**
	 * Parses the every Identifier attribute inside the Identifiers attribute 
	 * searching for the display_name, description and store URL.
	 *
	 * @param parser the parser file has to be sent to read the values in it
	 * @return the map with the values
	 * @throws XmlPullParserException the xml pull parser exception
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	private Map<String, ConfigurationSettings> readItem(XmlPullParser parser) throws XmlPullParserException, IOException {
		parser.require(XmlPullParser.START_TAG, null, "Identifier");
		HashMap<String, ConfigurationSettings> map = new HashMap<String, ConfigurationSettings>();
		String uri = parser.getAttributeValue(null, "name");
		String displayName = "";
		String description = "";
		String store = "";
		boolean privacyApp = false;
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();
			if (name.equals(DISPLAY_NAME_KEY)) {
				displayName = readString(parser, DISPLAY_NAME_KEY);
				continue;
			} else if (name.equals(DESCRIPTION_KEY)) {
				description = readString(parser, DESCRIPTION_KEY);
				continue;
			} else if (name.equals(STORE_KEY)) {
				store = readString(parser, STORE_KEY);
				continue;
			}else if (name.equals(PRIVACY_KEY)) {
				privacyApp = readPrivacy(parser);
				continue;
			}
			else {
				return null;
			}
		}
		map.put(uri, new ConfigurationSettings(displayName, description, store, privacyApp));
		return map;
	}

	/**
	 * Parses the attribute.
	 *
	 * @param parser the parser file has to be sent to read the values in it
	 * @param key the key of the attribute
	 * @return the string contained in that attribute
	 * @throws IOException Signals that an I/O exception has occurred.
	 * @throws XmlPullParserException the xml pull parser exception
	 */
	private String readString(XmlPullParser parser, String key) throws IOException, XmlPullParserException {
		parser.require(XmlPullParser.START_TAG, null, key);
		String resource = readText(parser);
		parser.require(XmlPullParser.END_TAG, null, key);
		return resource;
	}

	/**
	 * Parses the Privacy attribute.
	 *
	 * @param parser the parser file
	 * @return true, if true is found in privacy to display the service data if false otherwise
	 * @throws IOException Signals that an I/O exception has occurred.
	 * @throws XmlPullParserException the xml pull parser exception
	 */
	private boolean readPrivacy(XmlPullParser parser) throws IOException, XmlPullParserException {
		parser.require(XmlPullParser.START_TAG, null, PRIVACY_KEY);
		String resource = readText(parser);
		
		boolean retVal = false;
		if(resource.toLowerCase().equals("true")) {
			retVal = true; 
		}
		
		parser.require(XmlPullParser.END_TAG, null, PRIVACY_KEY);
		return retVal;
	}

	/**
	 * Gets the content of a attribute.
	 *
	 * @param parser the parser file
	 * @return the text of that attribute
	 * @throws IOException Signals that an I/O exception has occurred.
	 * @throws XmlPullParserException the xml pull parser exception
	 */
	private String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
		String result = "";
		if (parser.next() == XmlPullParser.TEXT) {
			result = parser.getText();
			parser.nextTag();
		}
		return result;
	}

	/**
	 * Loads the application information of this package into ai, or null if it is not found.
	 */
	private void getApplicationInfo() {
		try {
			ai = pm.getApplicationInfo(mcontext.getPackageName(), 0);
		} catch (final PackageManager.NameNotFoundException e) {
			ai = null;
		}
	}

	/**
	 * Gets the application UID.
	 *
	 * @return the application UID stored in the ApplicationInfo
	 */
	private int getApplicationUid() {
		return ai.uid;
	}

	/**
	 * Gets the application name.
	 *
	 * @return the application name getApplicationLabel from the packageManager
	 */
	private String getApplicationName() {
		final String applicationName = (String) (ai != null ? pm.getApplicationLabel(ai) : "(unknown)");
		return applicationName;
	}

	/**
	 * Gets the source information.
	 *
	 * @return the source information as a String
	 */
	public String getSourceInfo() {
		final SourceIdentification serviceIdent = new SourceIdentification(mcontext.getApplicationContext());
		final String packageName = mcontext.getPackageName();
		Log.d(TAG, "Package: " + packageName);

		final String libraryName = serviceIdent.getLibraryName();
		Log.d(TAG, "Library Name: " + libraryName);

		final String certificate = serviceIdent.getApplicationSignature(getApplicationUid());
		Log.d(TAG, "Certificate: " + certificate);

		final JSONObject info = new JSONObject();
		try {
			info.put(APPPACKAGE_KEY, packageName);
			info.put(LIBRARY_KEY, libraryName);
			info.put(CERTIFICATE_KEY, certificate);
			JSONArray identifiers = null;
			final List<String> identifierList = serviceIdent.getIdentifiers();
			if (identifierList != null && !identifierList.isEmpty()) {
				Log.i(TAG, "Identifiers supported: " + identifierList.toString());
				identifiers = new JSONArray(identifierList);
				info.put(IDENTIFIERS_KEY, identifiers);
			}

			final JSONArray servicesJson = getIdentifiers(false);
			if (servicesJson != null) {
				Log.d(TAG, "ContextSources to subscribe: " + servicesJson.toString());
				info.put(SERVICES_KEY, servicesJson);
			}
			info.put(APP_CS_KEY, true);
		} catch (final JSONException e) {
			Log.e(TAG, "Invalid JSON creation: " + e.getMessage());
		}

		Log.d(TAG, "info: " + info.toString());
		return info.toString();
	}

	/**
	 * Gets the application information.
	 *
	 * @return the application information
	 */
	private String getAppInfo() {
		final ClientIdentification clientIdent = new ClientIdentification(mcontext.getApplicationContext());
		final String packageName = mcontext.getPackageName();
		Log.d(TAG, "Package: " + packageName);

		final String appName = getApplicationName();
		Log.d(TAG, "AppName: " + appName);

		final String certificate = clientIdent.getApplicationSignature(getApplicationUid());
		Log.d(TAG, "Certificate: " + certificate);

		final JSONObject info = new JSONObject();
		final JSONArray servicesJson = getIdentifiers(true);
		try {

			info.put(APPNAME_KEY, appName);
			info.put(APPPACKAGE_KEY, packageName);
			info.put(CERTIFICATE_KEY, certificate);

			if (servicesJson != null) {
				info.put(SERVICES_KEY, servicesJson);
			}

			info.put(APP_CS_KEY, false);
		} catch (final JSONException e) {
			Log.e(TAG, e.getMessage());
		}

		Log.d(TAG, "info: " + info.toString());

		return info.toString();
	}

	/**
	 * Gets the identifiers.
	 *
	 * @param required the required
	 * @return the identifiers
	 */
	private JSONArray getIdentifiers(boolean required) {
		try {
			final Map<String, ConfigurationSettings> serviceMap = getServices(required);
			JSONArray servicesJson = null;
			if (serviceMap != null) {
				servicesJson = new JSONArray();
				for (final String service : serviceMap.keySet()) {
					final JSONObject servicesInfo = new JSONObject();
					servicesInfo.put("resourceUri", service);

					if (!serviceMap.get(service).getDisplayName().equals("")) {
						servicesInfo.put("resourceDisplayName", serviceMap.get(service).getDisplayName());
					}

					if (!serviceMap.get(service).getDescription().equals("")) {
						servicesInfo.put("resourceDescription", serviceMap.get(service).getDescription());
						if (!serviceMap.get(service).getStore().equals("")) {
							servicesInfo.put("resourceStoreUrl", serviceMap.get(service).getStore());
						}
						
						servicesInfo.put("privacy", serviceMap.get(service).isDisplay());
						
						servicesJson.put(servicesInfo);
					} else {
						Log.e(TAG, "The description of the Context Source " + serviceMap.get(service).getDisplayName()+ " can not be empty.");
					}

				}
			}
			
			return servicesJson;
		} catch (final JSONException e) {
			Log.e(TAG, e.getMessage());
		}

		return null;

	}

	/**
	 * Check if Source File ContextSourceManifest.xml exists.
	 * 
	 * @return Returns true if it is a source and false if not.
	 */
	private boolean isContextSource() {
		return fileExists("ContextSourceManifest.xml");
	}

	/**
	 * Checks if a file exists.
	 *
	 * @param filename the name of the file
	 * @return true if exists and false if not
	 */
	public boolean fileExists(String filename) {
		boolean retVal = false;
		try {
			InputStream is = mcontext.getAssets().open(filename);
			is.close();
			retVal = true;
		} catch (FileNotFoundException e){
			Log.w(TAG, "file does not exist: " + e.toString()); 
			retVal = false;
		} catch (IOException e) {
			Log.w(TAG, "file does not exist: " + e.toString());
			retVal = false;
		}
		return retVal;
	}

	/**
	 * The Class ConfigurationSettings is used to save several parameters that are on the services XMLs.
	 */
	public class ConfigurationSettings {
		
		/** The name of the service to show in privacy service. */
		private String displayName;
		
		/** The description of the service to show in privacy service. */
		private String description;
		
		/** The store URL to identify the service in the marketplace. */
		private String store;
		
		private boolean display;
		
		/**
		 * Instantiates the class object.
		 *
		 * @param displayName the display name
		 * @param description the description
		 * @param store the store
		 * @param display the value of the Privacy entry
		 */
		public ConfigurationSettings(String displayName, String description, String store, boolean display) {
			this.displayName = displayName;
			this.description = description;
			this.store = store;
			this.display = display;
		}

		/**
		 * Gets the display name.
		 * 
		 * @return the display name
		 */
		public String getDisplayName() {
			return displayName;
		}

		/**
		 * Gets the description.
		 *
		 * @return the description
		 */
		public String getDescription() {
			return description;
		}

		/**
		 * Gets the store.
		 *
		 * @return the store url
		 */
		public String getStore() {
			return store;
		}
		
		public boolean isDisplay() {
			return display;
		}

	}
}
