/*
 * Reacts to connectivity broadcasts by reading the stored client_id and client_secret from
 * EncryptedStore and, when a client id exists, building an Auth for it. On connect it clears the
 * lost-connection flag and starts a token refresh whose result is ignored. On disconnect it sets
 * the flag and logs. With no stored client id, the broadcast is ignored.
 */
package com.intel.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.util.Log;

import com.intel.identity.Auth;
import com.intel.identity.Callback;
import com.intel.network.credentials.EncryptedStore;

public final class NetworkReceiver extends BroadcastReceiver {
	public final void onReceive(Context context, Intent intent) {
		// EXTRA_NO_CONNECTIVITY defaults to false, so a broadcast without that extra counts as
		// connected.
		Boolean hasConnectivity = !intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
		Auth auth = null;
		EncryptedStore credentials = EncryptedStore.getInstance(context);
		String clientId = credentials.getString("client_id");
		String clientSecret = credentials.getString("client_secret");

		// Only the client id is checked; a null secret is passed to Auth as is.
		if (clientId != null) {
			auth = new Auth(context, clientId, clientSecret);
		} else {
			return;
		}

		if (hasConnectivity) {
			auth.setLostConnection(false);
			// Both callback bodies are empty, so the outcome of the refresh is dropped here.
			auth.refreshToken(new Callback() {
				@Override
				public final void onSuccess(Object clientData) {
				}

				@Override
				public final void onFail(com.intel.common.Error clientData) {
				}
			});
		} else {
			auth.setLostConnection(true);
			Log.d("CspAndroid", "Network is Down");
		}
	}
}
