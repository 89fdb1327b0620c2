package com.intel.context.service.privacy.registration;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

/**
 * The Class ClientIdentification contains several methods used to get the applications data needed to register it in the privacy service. 
 */
public class ClientIdentification extends BaseIdentification {

	/** The Context of the service that has the Broadcast Receiver.*/
	private Context serviceContext = null;

	/**
	 * Instantiates a new client identification object.
	 * @param context the context of the service.
	 */
	public ClientIdentification(Context context){
		super(context);
		this.serviceContext = context;
	}


	/**
	 * Gets the application user.
	 *
	 * @return the application user
	 */
	public String getApplicationUser() {
		AccountManager am = AccountManager.get(serviceContext);
		Account[] ac = am.getAccounts();
		String appUser = null;
		if(ac.length > 0) {
			appUser = ac[0].name;
		} else {
			appUser = "Anonymous";
		}
		return appUser;
	}

}
