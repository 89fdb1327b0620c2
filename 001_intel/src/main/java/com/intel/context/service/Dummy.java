/*
 * Binder stub whose itemReceived only sets wasCalled to true; dummyCall does nothing.
 */
package com.intel.context.service;

import android.os.RemoteException;

class Dummy extends IDummy.Stub{
	boolean wasCalled = false;

	public void itemReceived(Item item) throws RemoteException
	{
		wasCalled = true;
	}
	public void	dummyCall() throws RemoteException {}
}
