/*
 * Reacts to any broadcast it is registered for by starting the RegisterContextSource service,
 * passing the receiving application's own package name in the "packageName" extra that the service
 * reads.
 */
package com.intel.context.service.source;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class GenericContextListener extends BroadcastReceiver {
	
	private Context m_context;

	public GenericContextListener() {
		m_context = null;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		m_context = context.getApplicationContext();
		String mAction = m_context.getPackageName();
		
		Intent startServiceIntent = new Intent(m_context, RegisterContextSource.class);
		startServiceIntent.putExtra("packageName", mAction);
		m_context.startService(startServiceIntent);
	}
}
