package com.intel.context.service;

import android.os.RemoteException;

/**
 * This class provides access to the historical features of CAC (e.g. recording and searching). 
 * This class cannot be instanced direclty, but should be obtained from the ContextFramework object. 
 * <pre>
 * {@code 
 * 
 * try{
 *		// ctx is a ContextFramework object obtained using the 
 * 		// ContextFramework.getContextFramework() method.
 * 
 *		Historical histAPI = ctx.getHistorical();
 *
 * 		//usage of histAPI
 * 
 * } catch (CFException e) {
 *		Log.d(TAG,e.getMessage());
 * }
 * }
 * </pre>
 */
public class Historical {

	private CFException genericException;
	private IHistoricalBinder binder;
	
	
	/**
	 * This one instance is thrown for every RemoteException, and the RemoteException itself is not
	 * attached to it.
	 */
	public Historical(IHistoricalBinder historicalBinder) {
		binder = historicalBinder;
		genericException =  new CFException("There was a problem communicating with CAC",
 				CFException.Source.CFERROR_SRC_INTERFACE, CFException.ErrorCode.CFERROR_INTERNAL);
	}

	/**
	 * Instructs the framework to start recording the identifiers contained in the RecordTuple object. 
	 * The framework will create a dataSet where the recorded data will be stored. This returns the 
	 * DSID as a base64 encoded string to be used to retreive the data afterward.
	 * 
	 * @param tuple
	 * @return dsid The DataSetID as Base64 encoded string.
	 * @throws IllegalArgumentException if the tuple is null
	 * @throws CFException
	 */
	public String recordContext(RecordTuple tuple) throws CFException {
		if(tuple==null) throw new IllegalArgumentException();
		// The service reports its errors by filling the container. A non-empty container is thrown
		// here and the binder's return value is dropped.
		try {
			CFExceptionContainer temp = new CFExceptionContainer();
			String ret = binder.recordContext(tuple, temp);
			if (!temp.isEmpty()) {
				throw temp.getE();
			} 
			return ret;
		} catch (RemoteException e) {
			throw genericException;
		}

	}
	
	/**
	 * Instructs the framework to stop recording the identifiers associated with the DSID string.
	 * 
	 * @param dataSet the Data Set Identifier as a base 64 encoded string.
	 * @return 
	 * @throws IllegalArgumentException if dataSet is null or empty
	 * @throws CFException
	 */
	public boolean cancelRecordContext(String dataSet) throws CFException {
		// Rejects an empty string as well as null. The other dataSet checks in this class reject
		// only null.
		if(dataSet == null || dataSet.length()==0) throw new IllegalArgumentException();
		try {
			CFExceptionContainer temp = new CFExceptionContainer();
			boolean ret = binder.cancelRecordContext(dataSet, temp);

			if (!temp.isEmpty()) {
				throw temp.getE();
			} 
			return ret;
		} catch (RemoteException e) {
			throw genericException;
		}
	}
	

	
	/** 
	 * Retrieve the data from CAC using the dataSet DSID. The method returns a ItemList that contains
	 * a rooted graph. The root node contains the information that was passed in at the time of 
	 * recording the data. The child nodes are XML nodes that are linked to the root based on their 
	 * relevance in time and space, and contain data that was previously recorded to RootItem
	 * 
	 * @param query
	 * @return
	 * @throws CFException
	 * @throws IllegalArgumentException if query is null
	 */
	public ItemList getStoredData(String query) throws CFException{
		// Only null is rejected; an empty query is passed on to the service.
		if(query==null) throw new IllegalArgumentException();
		try {
			CFExceptionContainer temp = new CFExceptionContainer();
			ItemList ret = binder.getStoredData(query, temp);
			if (!temp.isEmpty()) {
				throw temp.getE();
			} else {
				return ret;
			}
		} catch (RemoteException e) {
			throw genericException;
		}
	}
	
	/** Creates a database structure that will hold any item inserted using the storeData method. 
	 * 
	 * @param tuple
	 * @return
	 * @throws CFException
	 * @throws IllegalArgumentException if tuple is null
	 */
	public String createDataStore(DataStoreTuple tuple) throws CFException {
		if(tuple==null) throw new IllegalArgumentException();
		try {
			CFExceptionContainer temp = new CFExceptionContainer();
			String ret = binder.createDataStore(tuple, temp);
			if (!temp.isEmpty()) {
				throw temp.getE();
			} 
			return ret;
		} catch (RemoteException e) {
			throw genericException;
		}
	}
	
	/**
	 * Store a user created item to a specific data store that has already been created previously
	 * with createDataStore.
	 *  
	 * @param dataSet
	 * @param item
	 * @return
	 * @throws CFException
	 * @throws IllegalArgumentException if dataSet is null or item is null
	 */
	public boolean storeData(String dataSet,Item item) throws CFException {
		// Only null is checked; an empty dataSet goes through to the service.
		if(dataSet ==null || item==null) throw new IllegalArgumentException();
		 try {
			CFExceptionContainer temp = new CFExceptionContainer();
			boolean ret = binder.storeData(dataSet, item, temp);
			if (!temp.isEmpty()) {
				throw temp.getE();
			} 
			return ret;
		} catch (RemoteException e) {
			throw genericException;
		}
	}
	
	/**
	 * Retrieves the DSID, as a base64 encoded string, of the data set described by the given tuple
	 * and filter. The getStoredData method can then be used to access the data associated with it.
	 * 
	 * @param tuple
	 * @param filter
	 * @return
	 * @throws IllegalArgumentException if tuple is null
	 * @throws CFException
	 */
	public String getDataSet (RecordTuple tuple, String filter ) throws CFException{
		// filter is not checked and may reach the service as null.
		if(tuple == null) throw new IllegalArgumentException();
		try{
			CFExceptionContainer temp = new CFExceptionContainer();
			String ret = binder.getDataSet(tuple, filter, temp);
			if (!temp.isEmpty()) {
				throw temp.getE();
			} 
			return ret;
		} catch (RemoteException e){
			throw genericException;
		}
	}
	
}
