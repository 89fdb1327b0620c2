/*
 * Delivers the current value of one state context type to a GetItemCallback, running as a Runnable
 * on its own thread (StateManager.startCollecting starts it with a new Thread). If an item is
 * passed in, it is returned as is. Otherwise a blank instance of the type decides the path:
 * CloudItem types are fetched once through CloudClient and stored back through
 * StatePublisher.updateState. Other types register a one-shot ContextTypeListener on the publisher
 * and wait for the provider's next item, enabling the provider first if it was not running and
 * disabling it again afterwards. Every result or error goes back to the callback on the looper of
 * the thread that built the collector.
 */
package com.intel.context.statemanager;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.intel.context.core.CloudClient;
import com.intel.context.core.ILocalService;
import com.intel.context.error.ContextError;
import com.intel.context.error.ErrorCode;
import com.intel.context.item.ContextType;
import com.intel.context.item.Item;
import com.intel.context.item.cloud.CloudItem;
import com.intel.context.provider.ProviderManager;
import com.intel.context.sensing.ContextTypeListener;
import com.intel.context.sensing.GetItemCallback;
import com.intel.context.exception.ContextException;
import com.intel.context.exception.ContextProviderException;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

/**
 * This is the collector of states, when the listeners request a state and the
 * state is not in the state vector.
 */
public final class StateCollector implements Runnable {

    /** The callbacks to notify errors and delivered items. */
    private GetItemCallback callback = null;

    /** The requested contextType.*/
    private ContextType type = null;

    /** The Item to be delivered from the stateEntries. */
    private Item item = null;

    /** The local service, used to register providers. */
    private ILocalService service = null;

    /** The state publisher from where the item will be taken. */
    private StatePublisher publisher = null;

    /** The looper for delivering the items and errors. */
    private Looper looper;

    /**
     * Default constructor. The item may be null, this will force the state
     * collector to collect the item.
     * 
     * @param callback
     *            The callback that is requesting the state.
     * @param type
     *            The contextType to collect.
     * @param item
     *            The item from the state entry.
     * @param service
     *            The service to get a reference to the sdk.
     * @param publisher
     *            The publisher to register the collection listener.
     */
    public StateCollector(final GetItemCallback callback,
            final ContextType type, final Item item,
            final ILocalService service, final StatePublisher publisher) {

        // The publisher is checked before anything else because both the cloud and the provider
        // paths depend on it. The type must also be non-null, since the log call below
        // dereferences it.
        if (publisher == null) {
            throw new IllegalArgumentException("Can not synchronize "
                    + "to a null publisher.");
        }

        Log.d("StateManager",
                "StateCollector: Collecting state for " + type.toString());

        this.item = item;
        this.type = type;
        this.callback = callback;
        this.service = service;
        this.publisher = publisher;
        // run() executes on a different thread from the constructor, so this captures the caller's
        // looper and lets notifyResult and notifyError post back to it. It is null when the
        // constructing thread has no looper, and callbacks then run on the collector thread.
        this.looper = Looper.myLooper();

    }

    @Override
    public final void run() {

        // A null item means the state entry had no stored value yet, so it must be collected. A
        // non-null item skips straight to delivery.
        if (this.item == null) {

            // Here we check the collection scheme.
            // If cloud, fetch client, otherwise, ask provider.
            // If enabled, just listen to it, else, register a provider for the
            // contextType

            try {
				// This blank instance is only used to test whether the type is a CloudItem. Every
				// reflective failure is reported as GENERIC_ERROR and ends the run without any
				// collection.
				this.item = type.getInstance();
				
			} catch (IllegalAccessException e) {
				this.notifyError(new ContextError(e.getMessage(),
		                ErrorCode.GENERIC_ERROR));
				return;
			} catch (InstantiationException e) {
				this.notifyError(new ContextError(e.getMessage(),
		                ErrorCode.GENERIC_ERROR));
				return;
			} catch (IllegalArgumentException e) {
				this.notifyError(new ContextError(e.getMessage(),
		                ErrorCode.GENERIC_ERROR));
				return;
			} catch (SecurityException e) {
				this.notifyError(new ContextError(e.getMessage(),
		                ErrorCode.GENERIC_ERROR));
				return;
			} catch (InvocationTargetException e) {
				this.notifyError(new ContextError(e.getMessage(),
		                ErrorCode.GENERIC_ERROR));
				return;
			} catch (NoSuchMethodException e) {
				this.notifyError(new ContextError(e.getMessage(),
		                ErrorCode.GENERIC_ERROR));
				return;
			}

            // Cloud items are requested once from the service. All other items come from a local
            // provider.
            if (this.item instanceof CloudItem) {

                Log.d("StateManager",
                        "StateCollector: Need to collect item from cloud "
                                + type.toString());

                // The request filters on a single entry, the type's string form; the other three
                // fetchItems arguments are passed as null.
                ArrayList<String> list = new ArrayList<String>();

                list.add(type.toString());

                try {

                    CloudClient client = new CloudClient();
                    List<Item> items = client.fetchItems(null, list, null, null);

                    // Only the first returned item is used. For example, three returned items
                    // deliver and store just items.get(0).
                    if (items.size() > 0) {

                        // The fetched item replaces the blank instance. The caller is notified
                        // before updateState, which then caches the item and pushes it to the
                        // type's listeners and to the sync listeners.
                        this.item = items.get(0);

                        // Notifiy the listener

                        this.notifyResult(this.item);

                        // Add as a collected item to the state entry (keep it
                        // in memory too)

                        this.publisher.updateState(this.item);

                    } else {

                        // An empty result is reported through onError, but with ErrorCode.NO_ERROR
                        // rather than GENERIC_ERROR.
                        this.notifyError(new ContextError(
                                "No items are returned from service",
                                ErrorCode.NO_ERROR));
                    }

                } catch (ContextException e) {
                    // The ContextException handler comes first because it is more specific. Any
                    // other exception from the fetch falls to the general handler below with the
                    // same error code.
                    Log.e("StateManager",
                            "StateCollector: There was a ContextException error obtaining state: "
                                    + e.getMessage());
                    this.notifyError(new ContextError(e.getMessage(),
                            ErrorCode.GENERIC_ERROR));
                } catch (Exception e) {
                    Log.e("StateManager",
                            "StateCollector: There was a general error obtaining state: "
                                    + e.getMessage());
                    this.notifyError(new ContextError(e.getMessage(),
                            ErrorCode.GENERIC_ERROR));

                }

            } else {

                Log.d("StateManager",
                        "StateCollector: Need to collect item from provider "
                                + type.toString());

                // The service is required to enable and disable the provider, so collection cannot
                // start without it.
                if (this.service == null) {

                    this.notifyError(new ContextError(
                            "Can not synchronize with a null service.",
                            ErrorCode.GENERIC_ERROR));
                    return;
                }

                // This is true when the provider was idle before this request. In that case the
                // collector itself turns the provider on and must turn it off once an item or
                // error arrives.
                boolean needToDisable = false; // This is useful at the end of
                                               // collection.

                try {
                    // isProviderRunning throws ContextProviderException when no provider is
                    // registered for the identifier. That case is reported to the callback and
                    // ends the run.
                    needToDisable = !ProviderManager
                            .isProviderRunning(type.getIdentifier());

                } catch (ContextProviderException e) {

                    Log.w("StateManager", "StateCollector: "
                            + "Collecting item for " + type.toString()
                            + ". Item has no provider registered.");
                    this.notifyError(new ContextError(
                            "No provider is registered for the type: "
                                    + type.toString(), ErrorCode.GENERIC_ERROR));
                    return;
                }

                Log.i("StateManager",
                        "StateCollector: Registering a listener for type: "
                                + type.toString());

                // This listener is used only when this collector enabled the provider. On its
                // first item or error it unregisters itself and disables the provider, then
                // notifies the callback. A failure to disable is logged, but the result is still
                // delivered.
                ContextTypeListener listener = new ContextTypeListener() {

                    @Override
                    public void onReceive(final Item item) {

                        try {
                            // Remove the listener
                            StateCollector.this.publisher.removeListener(this);

                            // Disable a provider that was previously not
                            // enabled
                            StateCollector.this.service
                                    .disableProvider(StateCollector.this.type);

                        } catch (ContextProviderException e) {

                            Log.e("StateManager",
                                    "StateCollector: Error disabling provider: "
                                            + e.getMessage());
                        }

                        // Notify the listener
                        StateCollector.this.notifyResult(item);

                    }

                    @Override
                    public void onError(final ContextError error) {

                        try {
                            // Remove the listener
                            StateCollector.this.publisher.removeListener(this);

                            // Disable a provider that was previously not
                            // enabled
                            StateCollector.this.service
                                    .disableProvider(StateCollector.this.type);

                        } catch (ContextProviderException e) {

                            Log.e("StateManager",
                                    "StateCollector: Error disabling provider: "
                                            + e.getMessage());
                        }

                        StateCollector.this.notifyError(error);

                    }

                };

                // The listener is added before enableProvider is called, so an item the provider
                // publishes right after starting already has a receiver.
                if (needToDisable) {

                    // Then enable it.
                    try {

                        // Add the new listener
                        this.publisher.addListener(this.type, listener);

                        // The provider is enabled with a null second argument.
                        this.service.enableProvider(this.type, null);

                    } catch (Exception e) {

                        // If adding the listener or enabling the provider fails, the listener is
                        // removed again so it cannot later fire for an abandoned request. The
                        // failure is then reported to the callback.
                        Log.e("StateManager",
                                "StateCollector: Enabling provider: "
                                        + e.getMessage());

                        // Remove the listener
                        try {

                            this.publisher.removeListener(listener);

                        } catch (Exception e1) {
                            Log.e("StateManager",
                                    "StateCollector: Error removing listener: "
                                            + e.getMessage());
                        }

                        this.notifyError(new ContextError(e.getMessage(),
                                ErrorCode.GENERIC_ERROR));
                        return;
                    }
                } else {

                    // The provider was already running, so something else owns it. This listener
                    // only waits for the next published item or error and never disables the
                    // provider.
                    try {

                        // Add the new listener
                        this.publisher.addListener(this.type,
                                new ContextTypeListener() {

                                    @Override
                                    public void onReceive(final Item item) {

                                        try {
                                            // Remove the listener
                                            StateCollector.this.publisher
                                                    .removeListener(this);

                                        } catch (Exception e) {

                                            Log.e("StateManager",
                                                    "StateCollector: Error removing listener: "
                                                            + e.getMessage());
                                        }

                                        // Notify the listener
                                        StateCollector.this.notifyResult(item);

                                    }

                                    @Override
                                    public void onError(
                                            final ContextError error) {

                                        try {
                                            // Remove the listener
                                            StateCollector.this.publisher
                                                    .removeListener(this);

                                        } catch (Exception e) {

                                            Log.e("StateManager",
                                                    "StateCollector: Error removing listener: "
                                                            + e.getMessage());
                                        }

                                        StateCollector.this.notifyError(error);
                                    }

                                });

                    } catch (Exception e) {

                        // A failure to register the listener is reported. No provider state has
                        // changed in this branch, so nothing needs undoing.
                        this.notifyError(new ContextError(e.getMessage(),
                                ErrorCode.GENERIC_ERROR));

                    }
                }

            }

        } else {
            // The stored state is delivered directly, with no provider or cloud call.
            Log.d("StateManager", "StateCollector: Item taken from state vector");

            this.notifyResult(this.item);
        }

    }

    /**
     * It notifies an error to the Listener.
     * 
     * @param error
     *            The error to notify.
     */
    private void notifyError(final ContextError error) {

        Log.d("StateManager", "StateCollector: Notify collect Error: "
                + error.getMessage());

        // Delivery goes through a fresh Handler bound to the captured looper, so the callback runs
        // on the requester's thread rather than the collector thread.
        if (this.looper != null) {

            Handler handler = new Handler(this.looper);

            handler.post(new Runnable() {

                @Override
                public void run() {

                    StateCollector.this.callback.onError(error);
                }

            });

        } else {
            // Without a captured looper, onError runs synchronously on whichever thread reported
            // the error: the collector thread or the publisher's delivery thread.
            this.callback.onError(error);
        }

    }

    /**
     * It notifies an result to the Listener.
     * 
     * @param item
     *            The collected item to notify.
     */
    private void notifyResult(final Item item) {

        // The item must be non-null, because its context type is read for this log line before
        // delivery.
        Log.d("StateManager", "StateCollector: Notify collected Item "
                + item.getContextType());

        // This uses the same looper rule as notifyError. With a looper the result is posted to it;
        // without one, onResult is called directly on the current thread.
        if (this.looper != null) {

            Handler handler = new Handler(this.looper);

            handler.post(new Runnable() {

                @Override
                public void run() {

                    StateCollector.this.callback.onResult(item);
                }

            });

        } else {
            this.callback.onResult(item);
        }

    }

}
