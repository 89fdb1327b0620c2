/*
 * Takes the result of a retrieval action and passes each retrieved Item to an ActionManager as a
 * STATE_UPDATE trigger. onSuccess accepts only a List whose elements are all Item objects, and it
 * throws IllegalArgumentException for any other data; onError only logs.
 */
package com.intel.context.sync.listeners;

import android.util.Log;

import com.intel.context.action.ActionManager;
import com.intel.context.action.ActionException;
import com.intel.context.action.ActionListener;
import com.intel.context.action.ActionType;
import com.intel.context.item.Item;

import java.util.Iterator;
import java.util.List;

public final class RetrievedItemsCallback implements ActionListener
{
	/**
	 * Receives every retrieved item through trigger; it is set once in the constructor.
	 */
	private ActionManager stateVector;

	public RetrievedItemsCallback(final ActionManager stateVector)
	{
		this.stateVector = stateVector;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * com.intel.context.callbacks.ActionListener#onSuccess(java.lang.Object)
	 */
	@Override
	public void onSuccess(final Object data)
	{
		Log.d("Synchronization", "Items were retrieved from Context Sensing successfully");

		if (data instanceof List)
		{
			List<?> items = (List) data;
			// Items are triggered in list order. If an ActionException is thrown, it is logged and
			// the loop continues. A non-Item element throws at once, after the earlier items were
			// already sent, so [item, "x", item] triggers only the first item.
			for (Iterator<?> iterator = items.iterator(); iterator.hasNext();) {
				Object object = iterator.next();
				if(object instanceof Item)
				{
					try {
						Log.d("Synchronization", "Updating items to the State Vector");
						stateVector.trigger(ActionType.STATE_UPDATE, object, null);
					} catch (ActionException e) {
						Log.e("Synchronization", "Error updating state vector because of " + e.getMessage());
					}
				}
				else
				{
					Log.e("Synchronization", "Error updating state vector: Invalid types in List");
					throw new IllegalArgumentException("Invalid types in List");
				}
			}
		}
		else
		{
			Log.e("Synchronization", "Error updating state vector: Invalid data object");
			throw new IllegalArgumentException("Invalid data object");
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * com.intel.context.callbacks.ActionListener#onError(com.intel.context.
	 * com.intel.context.callbacks.ActionException)
	 */
	@Override
	public void onError(final ActionException exception)
	{
		// No state is updated on error.
		Log.e("Synchronization", "Items were not retrieved from Context Sensing because of " + exception.toString());
	}
}
