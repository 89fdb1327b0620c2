package com.intel.identity.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.intel.common.Error;
import com.intel.common.Error.Code;
import com.intel.common.Settings;
import com.intel.errors.RequestUtils;
import com.intel.identity.AccessToken;
import com.intel.identity.Auth;
import com.intel.identity.Callback;
import com.intel.network.RestClient;
import com.intel.network.RestResponse;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends Activity {

    private ProgressDialog loadingDialog;
    private ProgressDialog signingInDialog;

	private WebView webView;	
	private Intent intent;
	private String clientId, clientSecret, redirectUri, scope, provider, action, locale, deviceId;
	
	private String loadingText, signingInText;
	
	Auth auth = null;
	/**
	 * This must be set before the activity starts. The back, error and failure paths call it
	 * without a null check.
	 */
	public static Callback loginCallback = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//Set the orientation of the activity
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
		
		//Set progress bar to the activity
		requestWindowFeature(Window.FEATURE_PROGRESS); 				
		getWindow().setFeatureInt(Window.FEATURE_PROGRESS,Window.PROGRESS_VISIBILITY_ON);			
		
		//Creates the layout and set the webview
		LinearLayout linearLayout = new LinearLayout(this);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		webView = new WebView(this);
		webView.setLayoutParams(layoutParams);
		linearLayout.addView(webView);		
		setContentView(linearLayout);	
		
		//Gets the parameters for the login		
		intent = getIntent();		
		
		clientId = intent.getStringExtra("client_id");
		clientSecret = intent.getStringExtra("client_secret");
		redirectUri = intent.getStringExtra("redirect_uri");
		scope = intent.getStringExtra("scope");	
		action = intent.getStringExtra("action");
		locale = intent.getStringExtra("locale");
		
		if (intent.hasExtra("provider"))
			provider  = intent.getStringExtra("provider");
		
		//Device id sent with the login request
		deviceId =  RequestUtils.generateUuid();
		
		//Instantiate Auth class
		auth = new Auth(getApplicationContext(), clientId, clientSecret);
		
		//Try to read the localized string in the application resource files
		try {		
			loadingText = RequestUtils.readLocalizedString(getApplicationContext(), locale, "loading_text");
			signingInText = RequestUtils.readLocalizedString(getApplicationContext(), locale, "signingin_text");
			
		} catch (Exception ignore) {
			// If either lookup throws, both texts fall back to English.
			loadingText = "Loading";
			signingInText = "Signing in";
		}
		
		//Defines the webview parameters
		webView.getSettings().setJavaScriptEnabled(true);	        
		// This keeps the WebView from storing the credentials the user types.
		webView.getSettings().setSavePassword(false);
		webView.setVisibility(View.VISIBLE);
		
		//Go login on the server		
		goForLogin();		
	}
	
	public void goForLogin() {
		//Build the url login 
		String url = RequestUtils.buildAuthUrl(this.clientId, this.redirectUri, deviceId, scope, provider, locale, action);
        
        // Clearing all cookies makes every login start without an earlier session.
        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
		
		Map<String, String> extraHeaders = new HashMap<String, String>();
		extraHeaders.put("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
	    
		webView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {
				// The page reports 0 to 100, and the window progress bar runs from 0 to 10000.
				LoginActivity.this.setProgress(progress * 100);
			}
		});	//Defines the webview progress bar	
	    
		webView.setWebViewClient(new LoginWebViewClient());
		
	    webView.loadUrl(url, extraHeaders);
	}
	
	/**
	 * Leaving with back counts as a user cancel. Storage is cleared before the callback is told.
	 */
	@Override
	public void onBackPressed() {
		//App cleanup is needed if users click on the back button
		auth.storageCleanUp(false);
		
		//Notify the user about the process
		loginCallback.onFail(new Error(Code.USER_CANCELED, "Login was canceled by user"));
		
		super.onBackPressed();		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		Log.d("CspAndroid", "Finish Login");

		//Turn off loading and signing in dialog if they are still atived
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		if (signingInDialog != null && signingInDialog.isShowing()) {
			signingInDialog.dismiss();
		}
		
		//Give the orientation back to the sensor
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }	
	
	/*
	 * Webview client methods.
	 */
	class LoginWebViewClient extends WebViewClient { 

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			int indexOfCode, indexOfAnd;
			String code, error;
			String redirectUriWithPort80 = "";

			Log.d("CspAndroid", "shouldOverrideUrlLoading");

			// Builds the redirect Uri with port 80 for http and https only.
			if (redirectUri.startsWith("http://")
					|| redirectUri.startsWith("https://")) {
				// finds the first occurance of / after the scheme
				int index = redirectUri.indexOf("/", 8);
				// Without a path the port goes at the end
				if (index == -1) {
					index = redirectUri.length();
				}

				//predefined port number : 80
				redirectUriWithPort80 = redirectUri.substring(0, index) + ":80" + redirectUri.substring(index);
				
			}

			// The redirect Uri is processed with this structure:
			// redirect_uri {arbitrary_value}&code={token_value}
			boolean isPort80 = false;
			if (!redirectUriWithPort80.equals("") && url.startsWith(redirectUriWithPort80.toLowerCase())) isPort80 = true;
			// The url must start with the lowercased redirect URI or its ":80" form. Any other url
			// goes back to the default handling and loads in the WebView.
			if (!url.startsWith(redirectUri.toLowerCase()) && !isPort80)
				return super.shouldOverrideUrlLoading(view, url);

			// Close the signing in dialog
			if (signingInDialog != null && signingInDialog.isShowing()) {
				signingInDialog.dismiss();
			}
			
			// Checks if there is the token_value in the redirect Uri
			indexOfCode = url.indexOf("code=");
			if (indexOfCode != -1) {
				// Find the token according to the redirect Uri structure
				code = url.substring(indexOfCode + 5);
				indexOfAnd = code.indexOf('&');
				if (indexOfAnd != -1) {
					code = code.substring(0, indexOfAnd);
				}

				//Open the signing in dialog
				if (signingInDialog == null || !getActivity().signingInDialog.isShowing()) {
					getActivity().signingInDialog = ProgressDialog.show(getActivity(), "", getActivity().signingInText, true);
				}

				Log.d("CspAndroid", "Manual Login Finished");

				// An empty code, as in "...?code=&x", fails the login without a network call.
				if (code.length() != 0) {
					String decodedCode = "";
					//Decode the token - the code is URL encoded before send and needs to be decoded 
					try {
						decodedCode = URLDecoder.decode(code, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}

					Handler myHandler = new Handler() {
						
						private boolean loginCompleted = false;
						public void handleMessage(Message v) {

							try {
								
								// The activity is finished before the check, so even a discarded
								// second message still finishes the activity.
								getActivity().finish();
								if(!checkLoginComplete())
									return;

								// -6 is the timeout message posted below. Any other message is
								// taken as the token response and cast to RestResponse.
								if (v.what != -6) {

									RestResponse response = (RestResponse) v.obj;

									// When the activity is embedded, the result goes to the parent
									// activity instead.
									if (getActivity().getParent() == null) {
										getActivity().setResult(Activity.RESULT_OK, null);
									}else{
										getActivity().getParent().setResult(Activity.RESULT_OK, null);
									}

									// Use the auth class to set access token
									auth.setAccessToken(AccessToken.AuthenticationType.USER_AUTHENTICATION, response.getBody(), loginCallback);
									
								} else {
									loginFail(null, "Timeout to connect with the server.");
								}
								
							} catch (Exception e) {
								e.printStackTrace();
								loginFail(e.getMessage(), "Error trying to obtain Access Token after login");
								getActivity().finish();
							}

						}
						
						// Lets only the first message (response or timeout) through
						public synchronized boolean checkLoginComplete(){
							if(loginCompleted)
								return false;
							else{
								loginCompleted = true;
								return true;
							}
						}
						
					};
												
					// 120000 ms is the two-minute limit for the code exchange.
					myHandler.postDelayed(new Runnable() {
					    public void run() {
					    	myHandler.sendEmptyMessage(-6);
					    }
					 }, 120000L); 
					
					//Exchange the code for an Access Token
					RestClient restClient = new RestClient(myHandler, Settings.getRefreshTokenURL(), 2);
					restClient.addHeader("Content-Type", "application/x-www-form-urlencoded");
					restClient.addQueryParam("code", decodedCode);
					restClient.addQueryParam("grant_type", "authorization_code");
					restClient.addQueryParam("redirect_uri",getActivity().redirectUri);
					restClient.addQueryParam("client_id", getActivity().clientId);
					restClient.addQueryParam("client_secret", getActivity().clientSecret);

					restClient.executeAsync();

				} else {					
					loginFail(null, "Error trying to obtain Access Token after login");
					getActivity().finish();
				}
			} else {
				// Checks if a error code has been sent
				error = "";
				indexOfCode = url.indexOf("error=");
				if (indexOfCode != -1) {
					// Removes code from redirect uri
					error = url.substring(indexOfCode + 6);
					indexOfAnd = error.indexOf('&');
					if (indexOfAnd != -1) {
						error = error.substring(0, indexOfAnd);
					}
					
					//Turn off loading and signing in dialogs if they are active
					if (loadingDialog != null && loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
					if (signingInDialog != null && signingInDialog.isShowing()) {
						signingInDialog.dismiss();
					}

					auth.storageCleanUp(false);

					//Notify the user about the error
					loginCallback.onFail(new Error(Code.INVALID_METHOD_SEQUENCES, error));

					finish();
				}
			}// if for finishing login
			// Returning true keeps the WebView from loading the redirect URI itself.
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			Log.d("CspAndroid", "WV Loading URL: " + url);
									
			//Open the loading dialog
			if (loadingDialog == null) {
				loadingDialog = ProgressDialog.show(LoginActivity.this, "", loadingText, true);
			}
			
			//if user already provided the credentials a second loading message is shown to inform the user immediately that the login is in processing
			if (url.startsWith("https://auth.login-service.example/openid/finish?") && signingInDialog == null) {
				signingInDialog = new ProgressDialog(LoginActivity.this);
				signingInDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				signingInDialog.setMessage(signingInText);
				signingInDialog.setCancelable(true);
				signingInDialog.show();
			}			
		}
		
		@SuppressWarnings("deprecation")
		@Override
		public void onPageFinished(WebView view, String url) {			
			
			//Close the loading dialog if is it is open
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			
			//Close the signing in dialog
			if (url.startsWith("https://login-service.example/identityui/OAuth/BeginAuth?") && signingInDialog != null && signingInDialog.isShowing()) {
				signingInDialog.dismiss();
			}
		}		

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,	SslError error) {
			// Any certificate error cancels the load instead of proceeding.
			handler.cancel();
			Log.d("CspAndroid", "onReceivedSslError: " + error.toString());
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			Log.d("CspAndroid", "URL returned error: " + description + " " +failingUrl);
			// A failed page load ends the login, clears storage and reports the service as
			// unavailable.
			finish();

			auth.storageCleanUp(false);
			
			//Notify the user about the failure
			loginCallback.onFail(new Error(Code.SERVICE_UNAVAILABLE, "Unable to access login service"));
		}
		
		/**
		 * This is the shared failure path. It closes both dialogs, clears auth storage and reports
		 * NO_TOKEN with the given message. The exception text is only logged.
		 */
		public void loginFail(String eMessage, String appMessage) {
			//Close the loading or signing in dialog if they are active 
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			if (signingInDialog != null && signingInDialog.isShowing()) {
				signingInDialog.dismiss();
			}
			
			auth.storageCleanUp(false);
			
			if (eMessage != null)
				Log.e("CspAndroid", "Error: " + eMessage);
			
			//Notify the user about the failure
			loginCallback.onFail(new Error(Code.NO_TOKEN, appMessage));
		}
		
		/**
		 * Inner-class shorthand for the enclosing activity.
		 */
		private LoginActivity getActivity() {
			return LoginActivity.this;
		}

	} // Webview Client..	
}
