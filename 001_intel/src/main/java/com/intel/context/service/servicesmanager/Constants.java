package com.intel.context.service.servicesmanager;

public final class Constants {
	/**
	 * definition for the path of services description.
	 */
	 public static final String SERVICE_PATH = "services";
	
	/** intent parameter to carry services information */
	public static final String SERVICE_INFO = "service_info";
	/**application package which registered native*/
    public static final Object PRIVACY_APPLICATION_PACKAGE = "com.intel.awareness.AwareHub";
    
    /**definition for services identification in the services description file. */
	public static final String STRING_IDENTIFIER = "Identifier";
	/**definition for Preference */
	public static final String PREFERENCE = "ContextSources";
	/**definition for name in the service source file. */
	public static final String STRING_NAME = "name";
	
	
	
	
	
	 /**definition for preference file name suffix length. */
	public static final int PREFERENCE_SUFFIX_SIZE = 4;
	
	private Constants() {
		 
	}
	
	 
}
