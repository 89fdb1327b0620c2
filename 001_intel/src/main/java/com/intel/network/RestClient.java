/*
 * Builds and sends one HTTP request through a new Apache DefaultHttpClient, then wraps the body in
 * a JSON object. Callers set the base URL, path segments, headers, query and path parameters and a
 * String body on the instance. They then call execute with a method code (1 GET, 2 POST, 3 PUT, 4
 * DELETE), or executeAs to map a 200/201 reply onto a JsonModel class. The third option is
 * executeAsync, which runs execute on a RequestThread and posts the RestResponse to the Handler
 * given at construction. The response builder and char buffer are instance state reused by every
 * call, so reading them is guarded by a lock on the builder.
 */
package com.intel.network;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.intel.util.JsonModel;
import com.intel.errors.RequestUtils;
import com.intel.context.exception.RestException;
import com.intel.internal.communication.HttpDeleteRequest;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//RestClient to abstract REST operations(delete,post,get,put)
public final class RestClient {
	private String baseUrl;
	private String path;
	private String subPath;
	private Map<String, String> headers;
	private Map<String, String> queryParams;
	private Map<String, String> pathParams;
	/**
	 * Cast to String when the request is built, so only String bodies can be sent.
	 */
	private Object body;
	/**
	 * Read only by executeAsync; execute takes its own method argument and ignores this field.
	 */
	private int method;
	/**
	 * Cleared and refilled on each response and also used as the lock for reading, so one instance
	 * can be executed from several threads.
	 */
	private StringBuilder responseBuilder;
	/**
	 * Its 8096 length matches the count that readStream asks the Reader for, so a read never
	 * overruns it.
	 */
	private char readBuffer[];
	private Handler handler;

	public RestClient() {
		this.responseBuilder = new StringBuilder();
		this.readBuffer = new char[8096];
		this.headers = new HashMap<String, String>();
		this.queryParams = new HashMap<String, String>();
		this.pathParams = new HashMap<String, String>();
	}

	public RestClient(String baseUrl) {
		this();
		this.baseUrl = baseUrl;
	}

	public RestClient(String baseUrl, String pathResource) {
		this(baseUrl);
		this.path = pathResource;
	}

	public RestClient(String baseUrl, String pathResource, String pathSubResource) {
		this(baseUrl, pathResource);
		this.subPath = pathSubResource;
	}

	public RestClient(Handler clientHandler, String baseUrl, int method) {
		this(baseUrl);
		this.handler = clientHandler;
		this.method = method;

	}

	/**
	 * Gives an empty string when there are no parameters. Otherwise it gives "?k=v&k2=v2", with
	 * only the values URL-encoded, e.g. {q: "a b"} gives "?q=a+b". Pair order follows HashMap
	 * iteration.
	 */
	private String buildQueryString() throws UnsupportedEncodingException {
		StringBuilder queryString = new StringBuilder();
		if (!this.queryParams.isEmpty()) {
			queryString.append("?");
			Iterator<Entry<String, String>> it = this.queryParams.entrySet().iterator();
			while (it.hasNext()) {
				Entry<String, String> pair = it.next();
				queryString.append(pair.getKey());
				queryString.append("=");
				queryString.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
				// The separator is added only when another pair follows, so no trailing '&'
				// appears.
				if (it.hasNext()) {
					queryString.append("&");
				}

			}
		}
		return queryString.toString();
	}

	public final RestResponse execute(int method) throws ClientProtocolException, IOException, JSONException {
		RestResponse restResponse = null;
		StringBuilder url = new StringBuilder();
		url.append(this.baseUrl);
		if (this.path != null) {
			url.append("/"); //$NON-NLS-1$
			url.append(this.path);
		}
		if (this.subPath != null) {
			url.append("/"); //$NON-NLS-1$
			url.append(this.subPath);
		}

		// Replacing template markers with values.
		String server = url.toString();
		if (!this.pathParams.isEmpty()) {
			// The path parameters are copied into a Bundle because that is the form
			// RequestUtils.replacePlaceholders accepts.
			Bundle pathParameters = new Bundle();
			for (Entry<String, String> entry : this.pathParams.entrySet()) {
				pathParameters.putString(entry.getKey(), entry.getValue());
			}
			server = RequestUtils.replacePlaceholders(url.toString(), pathParameters);
		}

		Log.d("CspAndroid", "REST Complete URL: " + server);

		HttpParams httpParameters = new BasicHttpParams();
		// Timeouts are in milliseconds: 15 seconds to connect and 150 seconds of socket inactivity
		// while waiting for data.
		int timeoutConnection = 15000;
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		int timeoutSocket = 150000;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

		HttpClient httpClient = new DefaultHttpClient(httpParameters);
		HttpResponse httpResponse = null;

		HttpRequestBase request = null;
		switch (method) {
			case 1: { // GET
				// GET and DELETE carry query parameters in the URL, while POST and PUT send them
				// as a form body.
				String fullUrl = server + buildQueryString();
				// Only the URL without the query string is logged.
				Log.d("CspAndroid", "GET URL: " + server);
				request = new HttpGet(fullUrl);
				break;
			}
			case 2: // POST
				request = new HttpPost(server);
				// If a body is also set, the later setEntity replaces this form entity, so the
				// String body wins over query parameters.
				if (!this.queryParams.isEmpty()) {
					((HttpPost) request).setEntity(new UrlEncodedFormEntity(toNameValuePairs(), HTTP.UTF_8));
				}
				if (this.body != null) {
					StringEntity bodydata = new StringEntity((String) this.body, HTTP.UTF_8);
					((HttpPost) request).setEntity(bodydata);
				}
				break;
			case 3: // PUT
				request = new HttpPut(server);
				if (!this.queryParams.isEmpty())
					((HttpPut) request).setEntity(new UrlEncodedFormEntity(toNameValuePairs(), HTTP.UTF_8));

				if (this.body != null) {

					// POST, PUT and DELETE all name the UTF-8 charset.
					StringEntity bodydata = new StringEntity((String) this.body, "UTF8");
					((HttpPut) request).setEntity(bodydata);
				}
				break;
			case 4: { // DELETE

				String fullUrl = server + buildQueryString();
				Log.d("CspAndroid", "DELETE URL: " + server);
				request = new HttpDeleteRequest(fullUrl);

				if (this.body != null) {

					StringEntity bodydata = new StringEntity((String) this.body, HTTP.UTF_8);
					((HttpDeleteRequest) request).setEntity(bodydata);
				}
				break;
			}
			default:
				break;
		}

		if (request != null) {
			// addHeader appends rather than replaces, so a caller header with the same name is
			// sent alongside these defaults.
			request.addHeader("Accept", "application/json");
			// SDK version header
			request.addHeader("X-CSDKVersion", "Android-1.0.1174");

			for (Entry<String, String> entry : this.headers.entrySet()) {
				request.addHeader(entry.getKey(), entry.getValue());
			}

			Log.d("CspAndroid", "Before to REST calling...");

			httpResponse = httpClient.execute(request);

			Log.d("CspAndroid", "\t>> Response Status Code: " + httpResponse.getStatusLine().getStatusCode());
			Log.d("CspAndroid", "\t>> Response Reason Phrase: " + httpResponse.getStatusLine().getReasonPhrase());

			Log.d("CspAndroid", "After to REST calling...");

		}

		String stringResponse = null;
		HttpEntity entity = httpResponse.getEntity();
		int statusCode = httpResponse.getStatusLine().getStatusCode();
		if (entity != null) {
			// Builder and buffer are shared instance state, so reads from concurrent executions
			// are serialized, and the builder is emptied first so an earlier response cannot leak
			// into this one.
			synchronized (this.responseBuilder) {
				responseBuilder.delete(0, responseBuilder.length());
				InputStream instream = entity.getContent();
				try {
					RestClient.readStream(this.responseBuilder, this.readBuffer, instream);
				} finally {
					// Closing in finally releases the content stream even when decoding fails.
					instream.close();
				}
				stringResponse = this.responseBuilder.toString().trim();
			}

		}
		// Each call makes its own client, so its connection manager is shut down once the body has
		// been read.
		httpClient.getConnectionManager().shutdown();
		if (stringResponse != null) {
			// A body starting with "[" is wrapped as {"items": [...]}, one starting with "{" is
			// parsed directly, and anything else is kept as text under "data". For example, "OK"
			// becomes {"data": "OK"} and an empty body becomes {"data": ""}.
			if (stringResponse.indexOf("[") == 0) {
				JSONArray jsonArray = new JSONArray(stringResponse);
				JSONObject result = new JSONObject();
				result.put("items", jsonArray);
				restResponse = new RestResponse(result, statusCode);
			} else if (stringResponse.indexOf("{") == 0) {
				JSONObject jsonObject = new JSONObject(stringResponse);
				restResponse = new RestResponse(jsonObject, statusCode);
			} else {
				JSONObject result = new JSONObject();
				result.put("data", stringResponse);
				restResponse = new RestResponse(result, statusCode);
			}
		} else {
			// A 204 without a body yields a response with null JSON; any other status without a
			// body leaves the result null.
			if (statusCode == 204) {
				restResponse = new RestResponse(null, statusCode);
			}
		}

		return restResponse;
	}

	/**
	 * theClass must have a no-arg constructor and implement JsonModel. Status 200 or 201
	 * gives the parsed object, 400 and above throw, and anything else returns null.
	 */
	public final <T> T executeAs(int method, Class<T> theClass) throws RestException {
		T t = null;

		RestResponse response = null;
		try {
			// Any failure from execute, including I/O and JSON parsing, is wrapped in a
			// RestException.
			response = execute(method);
		} catch (Exception ex) {
			throw new RestException("REST Generic Error...", ex); //$NON-NLS-1$
		}
		// A null response means the reply had no body and a status other than 204.
		if (response == null) {
			throw new RestException("REST Generic Error..."); //$NON-NLS-1$
		}
		if ((response.getStatusCode() == 200) || (response.getStatusCode() == 201)) {
			try {
				T instance = theClass.newInstance();
				((JsonModel) instance).jsonToObject(response.getJson());
				t = instance;
			} catch (IllegalAccessException e) {
				e.printStackTrace();
				throw new RestException("REST Generic Error...", e); //$NON-NLS-1$
			} catch (InstantiationException e) {
				e.printStackTrace();
				throw new RestException("REST Generic Error...", e); //$NON-NLS-1$
			} catch (JSONException e) {
				e.printStackTrace();
				throw new RestException("REST Generic Error...", e); //$NON-NLS-1$
			}

		} else if (response.getStatusCode() >= 400) {
			try {
				// Only the message of whatever RequestUtils throws is carried into the
				// RestException; the original cause is not attached.
				RequestUtils.throwOnError(response);
			} catch (Exception e) {
				throw new RestException(e.getMessage());
			}

		}
		return t;

	}

	/**
	 * Map put, so a second call with the same key replaces the earlier value instead of adding a
	 * second header.
	 */
	public final void addHeader2(String key, String val) {
		this.headers.put(key, val);
	}

	public final void addHeader(String key, String val) {
		addHeader2(key, val);
	}

	/**
	 * These pairs end up either in the URL or in a form body, depending on the method passed to
	 * execute.
	 */
	public final void addQueryParam(String key, String val) {
		this.queryParams.put(key, val);
	}

	/**
	 * Keys are passed to RequestUtils.replacePlaceholders to fill the template markers of the
	 * assembled URL.
	 */
	public final void addPathParam(String key, String val) {
		this.pathParams.put(key, val);
	}

	public final void setBody(Object body) {
		this.body = body;
	}

	/**
	 * Converts the query map into pairs for UrlEncodedFormEntity, which does the form encoding for
	 * POST and PUT.
	 */
	private List<NameValuePair> toNameValuePairs() {
		List<NameValuePair> queryParams = new ArrayList<NameValuePair>();
		for (Entry<String, String> entry : this.queryParams.entrySet()) {
			queryParams.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
		}
		return queryParams;
	}

	/**
	 * Appends the stream to sb in chunks of up to 8096 chars and stops once read returns -1 or 0.
	 * The reader is not closed here; the caller closes the underlying stream.
	 */
	private static void readStream(StringBuilder sb, char readBuffer[], InputStream is) throws IOException {

		Reader reader = new InputStreamReader(is, "UTF-8");

		int n = 0;
		while ((n = reader.read(readBuffer, 0, 8096)) > 0) {
			sb.append(readBuffer, 0, n);
		}

	}

	/**
	 * Uses the method and Handler from the Handler constructor and returns at once; the result
	 * arrives later as a Message.
	 */
	public final void executeAsync() {
		RequestThread thread = new RequestThread();
		thread.start();

	}

	/**
	 * Holds the enclosing client so run can call execute and reach its handler from the worker
	 * thread.
	 */
	public final class RequestThread extends Thread {
		private RestClient client;

		public RequestThread() {
			this.client = RestClient.this;
		}

		@Override
		public final void run() {

			RestResponse response = null;
			try {

				response = client.execute(client.method);

			} catch (Exception e) {
				e.printStackTrace();
				JSONObject result = new JSONObject();
				try {
					result.put("data", "Connectivity has been lost.");
				} catch (Exception e2) {
					e2.printStackTrace();

				}
				response = new RestResponse(result, 400);

			}
			// message.obj is the RestResponse, or null when execute returned null; the handler
			// processes it on its own Looper thread.
			Message message = new Message();
			message.obj = response;
			client.handler.sendMessage(message);
		}
	}

}
