package com.intel.context.provider;

import android.os.Bundle;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.intel.aware.awareservice.client.AwareServiceLocator;
import com.intel.aware.csp.datalooper.v2.DataLooper;
import com.intel.context.option.Platforms;
import com.intel.context.option.ProcessingUnit;

/**
 * Helper class to determine whether a processing unit is supported or not by the
 * platform
 */
public final class ProcessingUnitChecker
{
	/**
	 * Cached detected Platform
	 */
	private static Platforms platform = detectPlatform();
	
	
	/**
	 * Detect the underlying platform. This method only executes the detection
	 * once, and uses a cached value for the Platform in subsequent calls
	 * 
	 * @return Detected Platforms, based on previous detection or dynamically
	 * detected
	 */
	private static Platforms detectPlatform()
	{
		// The static initializer calls this while platform is still null, so detection runs once.
		// Later calls return the cached value.
		if (platform != null)
		{
			return platform;
		}
		// Without a v2 service, the client service alone decides between NATIVE and PSH.
		if ( DataLooper.getAwareService() == null)
		{
			if (AwareServiceLocator.getAwareService() == null)
			   platform = Platforms.NATIVE;
			else
			   platform = Platforms.PSH;			
		} else
		{
			// If getPlatformInfo throws, json stays empty and the platform is taken as PSH.
			String json = "";
			try {
				json = DataLooper.getAwareService().getPlatformInfo();
			}catch(Exception e) {
			}
			// This is only a prefix check: any platform info not starting with "ISH" counts as
			// PSH.
			if (json.startsWith("ISH")) 
			  platform = Platforms.ISH;
			else
			  platform = Platforms.PSH;
		}
		
		return platform;
	}
	
	/**
	 * Retrieve the processing unit name from the specified Bundle. This method checks if the
	 * processing unit is supported by the underlying platform
	 * 
	 * @param bundle Bundle with the context provider option
	 * @return True if the underlying platform supports the processing unit, otherwise False
	 */
	public static boolean isSupportedByOption(Bundle bundle) {
		String procUnit;
		try {
			// parse out the "options"
			String options = bundle.getString("option");
			// A missing "option" string, unparsable JSON or an absent "procUnit" key all fall back
			// to the lowercase name of the default unit.
			JsonObject optionsJsonObject = new JsonParser().parse(options)
					.getAsJsonObject();
			procUnit  = optionsJsonObject.get("procUnit").getAsString();
		} catch (Exception e) {
			procUnit = ProcessingUnit.DEFAULT.toString().toLowerCase();
		}
		
		return isSupportedProcUnit(procUnit);
	}
	
	/**
	 * Check if the processing unit is supported by the underlying platform
	 * 
	 * @param procUnit  Name of the processing unit
	 * @return True if the processing unit is supported by the underlying platform, otherwise False
	 */
	public static boolean isSupportedProcUnit(String procUnit)
	{
		String debugMsg;
		// HOST is accepted on every platform, and NATIVE and ISH accept every unit. The comparison
		// is case-sensitive against lowercase enum names.
		if (procUnit.equals(ProcessingUnit.HOST.toString().toLowerCase())
				|| detectPlatform() == Platforms.NATIVE || detectPlatform() == Platforms.ISH)
		{
			debugMsg = platform.name() + ", Proc_Unit: " + procUnit + ", AwareV2: " + "true";
			return true;
		} else
		{
			debugMsg = platform.name() + ", Proc_Unit: " + procUnit + ", AwareV2: " + "false";
			return false;
		}
	}
}
