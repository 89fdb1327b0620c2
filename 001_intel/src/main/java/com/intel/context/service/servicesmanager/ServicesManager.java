package com.intel.context.service.servicesmanager;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ServicesManager {

	/**
	 * Class name definition of TAG.
	 */
	private static final String TAG = "CAC-Service Manager-01";

	
	
	/** Instance of the ServicesManager. */
	private static ServicesManager sInstance = null;
	
	
	/**this is for recording the preference names. */
	private List<String> mPreferenceFileList = new ArrayList<String>();

	/** preference file that keeps the recorded names across restarts. */
	private static final String PREFERENCE_FILE_LIST = "ServicesManagerFiles";

	private ServicesManager() {
	}

	public static synchronized ServicesManager getInstance() {
		if (sInstance == null) {
			sInstance = new ServicesManager();
		}
		return sInstance;
	}

	/***
	 * this is the unregister method: removes the entries of the package
	 * from all recorded preference files.
	 * 
	 * @param context application context
	 * @param packageName package name need to be unregister.
	 */

	public void unRegisterToSharedPreference(Context context, String packageName) {
		Log.d(TAG, "unRegister package name:" + packageName);
		for (String fileName : context.getSharedPreferences(PREFERENCE_FILE_LIST, Context.MODE_PRIVATE).getAll().keySet()) {
			savePreference(fileName);
		}
		Log.d(TAG, "size + " + mPreferenceFileList.size());
		for (String fileName : mPreferenceFileList) {
			removeFromSharedPreference(context, fileName, packageName);
		}

	}

	/**
	 * del  all related to packageName from the perference file.
	 * @param context specified context
	 * @param fileName specified file name
	 * @param packageName specified package name.
	 */
	private void removeFromSharedPreference(Context context, String fileName, String packageName) {
		Log.e(TAG, "remove From Shared Perfence: " + fileName);
		SharedPreferences sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		Map<String, ?> datas = sp.getAll();
		Set<String> ks = datas.keySet();
		for (String name : ks) {
			if (name.startsWith(getKeyName(packageName, ""))) {
				editor.remove(name);
			}
		}
		editor.commit();
	}

	/***
	 * method to register context info <p>this is the register method.
	 * 
	 * @param context application context
	 * @param myIntent intent which contains the service information.
	 * @param packageName package name need to be registered.
	 */

	public void registerToSharedPreference(Context context, Intent myIntent, String packageName) {
		Bundle extras = myIntent.getExtras();

		if (extras == null) {
			return;
		}
		String servInfo = extras.getString(Constants.SERVICE_INFO);
		if (servInfo == null) {
			Log.e(TAG, "no service information found in extra from intent");
			return;
		}

		try {
			JSONArray jservice = new JSONArray(servInfo);
			for (int i = 0; i < jservice.length(); i++) {
				JSONObject jobj = jservice.getJSONObject(i);
				JSONArray jname = jobj.names();
				if (jname == null || jname.length() > 1) {
					Log.e(TAG, "name error");
					continue;
				}
				String name = jname.getString(0);

				writeTOSharedPreference(context, getPreferenceName(name), jobj.getString(name), packageName);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * strip the file name suffix to get the preference name.
	 * @param name specified file name.
	 * @return the preference name
	 */
	private String getPreferenceName(String name) {
		return name.substring(0, name.length() - Constants.PREFERENCE_SUFFIX_SIZE);
	}

	/**
	 * parse the service description and save each identifier node into the
	 * specified preference file.
	 * 
	 * @param context
	 *            context which used to get the preference
	 * @param fileName
	 *            name of the preference file.
	 * @param data
	 *            xml service description.
	 * @param packageName
	 *            application package of target service source.
	 */
	private void writeTOSharedPreference(Context context, String fileName, String data, String packageName) {
		savePreference(fileName);
		context.getSharedPreferences(PREFERENCE_FILE_LIST, Context.MODE_PRIVATE).edit().putBoolean(fileName, true).commit();
		SharedPreferences settings = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		try {
			DocumentBuilder db = dbf.newDocumentBuilder();
			ByteArrayInputStream stream = new ByteArrayInputStream(data.getBytes());
			Document dom = db.parse(stream);
			NodeList identifierList = dom.getElementsByTagName(Constants.STRING_IDENTIFIER);
			for (int i = 0; i < identifierList.getLength(); i++) {
				Node tmp = identifierList.item(i);
				String node = covertNodeToString(tmp);
				String identifier = tmp.getAttributes().getNamedItem(Constants.STRING_NAME).getNodeValue();
				String key = getKeyName(packageName, identifier);
				editor.putString(key, node);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

		editor.commit();
	}



	/**
	 * record the input fileName to the preference array.
	 * @param fileName sepcifed filename.
	 */
	private void savePreference(String fileName) {
		if (!mPreferenceFileList.contains(fileName)) {
			mPreferenceFileList.add(fileName);
		}

	}

	/**
	 * make the key by add pack+"_"+identifier pair.
	 * @param packageName specified package name.
	 * @param identifier specified identifier
	 * @return the key of the key value pair
	 */
	private String getKeyName(String packageName, String identifier) {
		return packageName + "_" + identifier;
	}

	/**
	 * This method conver the node to the String format.
	 * @param node specified node
	 * @return Specified node conver to String format
	 * @throws Exception any exception
	 */
	private String covertNodeToString(Node node) throws Exception {
		TransformerFactory tf = TransformerFactory.newInstance();
		Transformer transformer = tf.newTransformer();
		transformer.setOutputProperty(OutputKeys.ENCODING, "utf-8");
		DOMSource source = new DOMSource(node);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		transformer.transform(source, new StreamResult(baos));
		return String.valueOf(baos);
	}

	/**
	 * get the registered services.
	 * @param myIntent intent to carry the string
	 * @return jsonarray of string which keep all services
	 */
	public String getRegistServices(Intent myIntent) {

		Bundle extras = myIntent.getExtras();

		if (extras == null) {
			return null;
		}
		String servInfo = extras.getString(Constants.SERVICE_INFO);
		if (servInfo == null) {
			Log.e(TAG, "no service information found in extra from intent");
			return null;
		}
		JSONArray jret = new JSONArray();
		try {
			JSONArray jservice = new JSONArray(servInfo);
			for (int i = 0; i < jservice.length(); i++) {
				JSONObject jobj = jservice.getJSONObject(i);
				JSONArray jname = jobj.names();
				if (jname == null || jname.length() > 1) {
					Log.e(TAG, "error in get services");
					continue;
				}
				String name = jname.getString(0);
				String data = jobj.getString(name);

				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				DocumentBuilder db = dbf.newDocumentBuilder();
				ByteArrayInputStream stream = new ByteArrayInputStream(data.getBytes());
				Document dom = db.parse(stream);
				NodeList identifierList = dom.getElementsByTagName(Constants.STRING_IDENTIFIER);
				for (int j = 0; j < identifierList.getLength(); j++) {
					Node tmp = identifierList.item(j);
					String identifier = tmp.getAttributes().getNamedItem(Constants.STRING_NAME).getNodeValue();
					jret.put(identifier);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return jret.toString();
	}

}
