/*
 * Sends one HTTP request built from per-instance state and turns the reply into a ServiceResponse
 * holding a JSONObject. Callers fill the headers, params and body maps through addHeader, addParam
 * and setObject, then call executeResponse. That method joins the base URL and path, fills path
 * placeholders, and builds a GET, POST, PUT or DELETE request. It sends the request through a
 * fresh Apache HttpClient and wraps the reply text as JSON. The typed overload runs that call,
 * then fills a JsonModel from 200 or 201 replies, or turns a status of 400 and up into a
 * RestException. The maps are never cleared, so repeated calls on one instance reuse the same
 * params, headers and body.
 */
package com.intel.internal.communication;

import android.os.Build;
import android.os.Bundle;

import com.intel.context.exception.RestException;
import com.intel.util.JsonModel;
import com.intel.util.Utils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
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
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class implements the Basic Operation for Services
 **/
public final class RestServiceImpl implements IRestService {

	/**
	 * Extra request headers, sent after the fixed Accept and SDK headers. A second addHeader with
	 * the same key replaces the earlier value in this map.
	 */
	private Map<String, String> headers = new HashMap<String, String>();
	/**
	 * Parameters go into the query string for GET and DELETE, and into a form-encoded body for
	 * POST and PUT.
	 */
	private Map<String, String> params = new HashMap<String, String>();
	/**
	 * Maps placeholder names to values substituted for "{name}" in the joined base URL and path.
	 */
	private Map<String, String> pathParams = new HashMap<String, String>();
	private String baseUrl;
	private String path;
	/**
	 * When set, this must be a String, because every verb casts it with (String) before wrapping
	 * it in a StringEntity.
	 */
	private Object body;
	
	/**
	 * Private so every instance gets a base URL through one of the public constructors.
	 */
	private RestServiceImpl() {
	}
	
	public RestServiceImpl(String aTheBaseUrl) {
		this();
		
		this.baseUrl = aTheBaseUrl;
	}
	
	/**
	 * The path is appended after a "/" separator. A null path leaves the base URL on its own.
	 */
	public RestServiceImpl(String aTheBaseUrl, String aThePath) {
		this(aTheBaseUrl);
		
		this.path = aThePath;
	}
	
	/**
	 * Returns "" when there are no params. Otherwise it builds "?k=v&k2=v2". Values are
	 * URL-encoded but keys are not, and order follows HashMap iteration rather than insertion.
	 * Example: {q="a b"} gives "?q=a+b".
	 */
	private String buildQueryString() throws UnsupportedEncodingException {
		StringBuilder url = new StringBuilder();

    	if (!this.params.isEmpty()) {
			url.append("?");

			for (Iterator<Map.Entry<String, String>> it = this.params.entrySet().iterator(); it
					.hasNext();) {
				Map.Entry<String, String> param = it.next();

				url.append(param.getKey());
				url.append("=");
				url.append(URLEncoder.encode(param.getValue(), "UTF-8"));

				// The separator is added only between pairs, so the string never ends in "&".
				if (it.hasNext())
					url.append("&");
			}
		}
    	
    	return url.toString();
	}
	
	public ServiceResponse executeResponse(int aTheMethod)
			throws IOException, JSONException {
		// Example: base "base" with path "p" gives "base/p". With a null path the result is just
		// "base".
		String servicePath = new StringBuilder().append(this.baseUrl)
				.append((this.path != null ? "/" + this.path : "")).toString();
		
		if (!this.pathParams.isEmpty()) {
			Bundle b = new Bundle();
			
			for (Map.Entry<String, String> param : this.pathParams.entrySet()) {
				b.putString(param.getKey(), param.getValue());
			}
			
			// Substitution runs before the query string is appended, so only the base and path can
			// hold placeholders.
			servicePath = Utils.substituteParams(new StringBuilder(servicePath).toString(), b);
		}
		
	    // Connect timeout is 15000 ms and socket read timeout is 150000 ms. A stalled read can
	    // therefore block the calling thread for up to 150 seconds.
	    HttpParams httpParameters = new BasicHttpParams();
        int timeoutConnection = 15000;
        HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
        int timeoutSocket = 150000;
        HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		
		HttpClient httpclient = new DefaultHttpClient(httpParameters);
		// A new client is built for each call, and the finally block shuts down its connection
		// manager even when a request or JSON parsing throws, so no connections are kept between
		// calls.
		try {
		HttpRequestBase request = null; 
		
		switch (aTheMethod) {
		case IRestService.GET:
			servicePath += buildQueryString();
			request = new HttpGet(servicePath);
			break;
		case IRestService.POST:
			request = new HttpPost(servicePath);
			
			// The form entity is set first, so a non-null body set afterwards replaces it. When
			// both params and body are present, only the body is sent.
			if (!this.params.isEmpty())
				((HttpPost)request).setEntity(new UrlEncodedFormEntity(buildNameValuePairs(), HTTP.UTF_8));
			
			if(this.body != null) {
				// For JSON POST
				StringEntity se = new StringEntity((String)this.body, HTTP.UTF_8);
				((HttpPost) request).setEntity(se);
			}
			
			break;
		case IRestService.PUT:
			request = new HttpPut(servicePath);
			
			if (!this.params.isEmpty())
				((HttpPut)request).setEntity(new UrlEncodedFormEntity(buildNameValuePairs(), HTTP.UTF_8));

			if (this.body != null) {
				StringEntity se = new StringEntity((String) this.body, "UTF8");
				((HttpPut) request).setEntity(se);
			}
			break;
		// DELETE puts params in the query string like GET, but can still carry a String body.
		case IRestService.DELETE:
			servicePath += buildQueryString();
			request = new HttpDeleteRequest(servicePath);
			
			if(this.body != null) {
				StringEntity se = new StringEntity((String)this.body, HTTP.UTF_8);
				((HttpDeleteRequest) request).setEntity(se);
			}
			break;
		}
		
		HttpResponse response = null;
		ServiceResponse serviceResponse = null;
		
		if(request != null) {
			// addHeader appends rather than replaces. A custom header with the same name as a
			// fixed one is therefore sent twice.
			request.addHeader("Accept", "application/json");

			request.addHeader("X-Intel-SDKName", "Android");
			request.addHeader("X-Intel-SDKVersion", "1.6.7");
			request.addHeader("X-Intel-OSName", "android");
			// The OS version header carries the numeric API level turned into a string.
			request.addHeader("X-Intel-OSVersion", Build.VERSION.SDK_INT + "");
			
			for(Map.Entry<String, String> header : this.headers.entrySet()) {
		    	request.addHeader(header.getKey(), header.getValue());
		    }

			response = httpclient.execute(request);
		}

		HttpEntity entity = response.getEntity();
		int statusCode = response.getStatusLine().getStatusCode();
		String reason = response.getStatusLine().getReasonPhrase();
		String output = null;
		
		if(entity != null) {
			// The whole reply body is read as UTF-8 text before its shape is checked.
			output = EntityUtils.toString(entity, "UTF-8");
		}

		if (output != null) {
			// The shape is judged only by the first character. "[1,2]" becomes {"items":[1,2]} and
			// "{...}" is parsed as is. Any other text, including text with leading whitespace, is
			// stored as {"data": text}.
			if (output.indexOf("[") == 0) {
				JSONArray array = new JSONArray(output);
				JSONObject wrapper = new JSONObject();
				wrapper.put("items", array);
				serviceResponse = new ServiceResponse(wrapper, statusCode, reason);
			}
			else if (output.indexOf("{") == 0) {
				serviceResponse = new ServiceResponse(new JSONObject(output), statusCode, reason);
			}
			else {
				JSONObject wrapper = new JSONObject();
				wrapper.put("data", output);
				serviceResponse = new ServiceResponse(wrapper, statusCode, reason);
			}
		} else if (statusCode == HTTP_NO_CONTENT) {
			serviceResponse = new ServiceResponse(null, statusCode, reason);;
		}
		
    	return serviceResponse;
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
	}
	
	/**
	 * Every exception from the raw call is wrapped in a RestException. On 200 or 201, aClass must
	 * be a JsonModel with a no-argument constructor the caller can reach, and it is filled through
	 * jsonToObject. Other statuses below 400 return null.
	 */
	public <T> T executeResponse(int aTheMethod, Class<T> aClass) throws RestException {
		T obj = null;
		ServiceResponse response = null;
		
		try {
			response = executeResponse(aTheMethod);
		} catch(Exception e) {
			throw new RestException("REST Generic Error...", e);
		}
		
		if(response.getResponseCode() == IRestService.HTTP_OK || response.getResponseCode() == IRestService.HTTP_CREATED) {
			try {
				JsonModel jsonModel = (JsonModel) aClass.newInstance();
				
				jsonModel.jsonToObject(response.getJson());
				obj = aClass.cast(jsonModel);
				
			} catch (IllegalAccessException e) {
				e.printStackTrace();
				throw new RestException("REST Generic Error...", e);
			} catch (InstantiationException e) {
				e.printStackTrace();
				throw new RestException("REST Generic Error...", e);
			} catch (JSONException e) {
				e.printStackTrace();
				throw new RestException("REST Generic Error...", e);
			}
		}
		else if(response.getResponseCode() >= IRestService.HTTP_INVALID_REQUEST) {
			try {
				Utils.errorMessage(response);
			} catch (RestException e) {
				throw e;
			} catch (Exception e) {
				throw new RestException(e.getMessage());
			}
		}
		
		return obj;
	}
	
	public void addHeader(String key, String val) {
		this.headers.put(key, val);
	}
	
	/**
	 * Overwrites any earlier value for the same key. Params persist for later calls on this
	 * instance.
	 */
	public void addParam(String key, String val) {
		this.params.put(key, val);
	}
	
	public void setObject(Object obj) {
		this.body = obj;
	}
	
	/**
	 * Pairs are added raw; UrlEncodedFormEntity applies the form encoding with UTF-8.
	 */
	private List<NameValuePair> buildNameValuePairs() {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		
		for(Map.Entry<String, String> param : this.params.entrySet()) {
			nameValuePairs.add(new BasicNameValuePair(param.getKey(), param.getValue()));
		}
		
		return nameValuePairs;
	}
}
