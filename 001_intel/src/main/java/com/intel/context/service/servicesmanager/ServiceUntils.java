package com.intel.context.service.servicesmanager;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ServiceUntils {
	/**
	 * Class name definition of TAG.
	 */
	private static final String TAG = "CAC-Services-Manager";

	/**
	 * This method convert the InputStream to String.
	 * @param instream specified InputStream.
	 * @return the converted string of the InputStream
	 */
	public static String covertStreamToString(final InputStream instream) {

		if (instream == null) {
			return null;
		}
		BufferedReader fileReader = new BufferedReader(new InputStreamReader(instream));
		String data = "";
		try {
			String line = "";
			while ((line = fileReader.readLine()) != null) {
				data += line + "\n";
			}
		} catch (IOException e1) {
			e1.printStackTrace();
			return null;
		}
		return data;
	}

	/**
	 * Adds the services from the assets to the intent, only for the privacy application package.
	 * @param context
	 *            specified context
	 * @param myIntent
	 *            specified myIntent
	 * @param packageName
	 *            specified packageName
	 */
	public static void addNativeServices(final Context context, final Intent myIntent, String packageName) {
		if (packageName == null) {
			return;
		}
		
		if (!packageName.equals(Constants.PRIVACY_APPLICATION_PACKAGE)) {
			return;
		}
		addServices(context, myIntent);
	}
	
	/**
	 * This method gets the services from the assets and puts them into the intent.
	 * @param context specified context
	 * @param myIntent specified myIntent
	 */
	 
	
	public static void addServices(final Context context, final Intent myIntent) {
		Log.i(TAG, "addServices");
		String data = "";
		try {
			String[] serviceFileset = context.getAssets().list(Constants.SERVICE_PATH);
			if (serviceFileset == null || serviceFileset.length == 0) {
				Log.i(TAG, "no services data need to put into the intent");
				return;
			}
			JSONArray jservice = new JSONArray();
			for (String fileName : serviceFileset) {

				String absoulteFileName = Constants.SERVICE_PATH + "/" + fileName;
				Log.d(TAG, "read information from path:" + absoulteFileName);
				InputStream is = context.getAssets().open(absoulteFileName);
				String value;
				try {
					value = ServiceUntils.covertStreamToString(is);
				} finally {
					is.close();
				}
				if ((value != null) && (value.length() != 0)) {
					JSONObject jobj = new JSONObject();
					jobj.put(fileName, value);
					jservice.put(jobj);
				}
			}
			data = jservice.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (data.length() != 0) {
			myIntent.putExtra(Constants.SERVICE_INFO, data);
		}
	}
	
	private ServiceUntils() {
		
	}
}
