package com.intel.context.service.privacy.registration;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;
import android.util.Log;

import javax.security.cert.CertificateException;
import javax.security.cert.CertificateExpiredException;
import javax.security.cert.CertificateNotYetValidException;
import javax.security.cert.X509Certificate;

public class BaseIdentification {
	
	
	private Context serviceContext = null;
	
	public BaseIdentification(Context contextService){
		this.serviceContext = contextService;
	}
	
	
	/**
	 * Get the signature of a certain application
	 * 
	 * @param callingUid the uid of the application
	 * @return the Base64 encoded signature, or an empty string if it is not valid
	 */
	public String getApplicationSignature(int callingUid) {
	    PackageManager pm = serviceContext.getPackageManager();
	    String packageMgr[] = pm.getPackagesForUid(callingUid);
	    String signStr = "";
	    PackageInfo packageInfo;
		try {
			packageInfo = pm.getPackageInfo(packageMgr[0], PackageManager.GET_SIGNATURES);
			X509Certificate cert;
			for(Signature sign: packageInfo.signatures) {
	            if(sign != null) {
	            	cert = createCert(sign.toByteArray());
	            	try {
	            		cert.checkValidity();
						signStr = Base64.encodeToString(sign.toByteArray(), Base64.NO_WRAP );
					} catch (CertificateExpiredException e) {
						Log.e("ClientIdentification", "Invalid Certificate: " + e);
						signStr = "";
						return signStr;
					} catch (CertificateNotYetValidException e) {
						Log.e("ClientIdentification", "Invalid Certificate: " + e);
						signStr = "";
						return signStr;
					}		                
	            }
	        }
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("ClientIdentification", "Error getting package info" + e);
		}
	    
	    return signStr;
	}
	/**
	 * Get the package name of a certain application
	 * 
	 * @param callingUid the uid of the application
	 * @return the package name, or "UnknownApp" if it is not found
	 */
	public String getPackageName(int callingUid) {
		PackageManager pm = serviceContext.getPackageManager();
		String packageMgr[] = pm.getPackagesForUid(callingUid);
		PackageInfo packageInfo = null;
		String packageName = null;
		try {
			packageInfo = pm.getPackageInfo(packageMgr[0], 0);
			packageName = packageInfo.packageName;
		} catch (PackageManager.NameNotFoundException e) {
			packageName = "UnknownApp";
		}

		return packageName;
	}
	
	/**
	 * Creates the certificate in a X509Certificate object
	 * 
	 * @param cert the encoded certificate
	 * @return the certificate, or null if it cannot be created
	 */
	private static X509Certificate createCert(byte[] cert)
	 {
		X509Certificate certX509 = null;
		 try 
		 { 
			 certX509 = X509Certificate.getInstance(cert); 
		 }
		 catch (CertificateException e) 
		 { 
			 Log.e("ClientIdentification", "Error getting Certificate Instance: " + e);
		 }
		 return certX509;
	}
	
	
	
}
