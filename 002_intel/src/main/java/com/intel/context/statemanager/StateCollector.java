package com.intel.context.statemanager;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.intel.context.auth.AuthInternal;
import com.intel.context.core.ContextStateService;
import com.intel.context.core.ILocalService;
import com.intel.context.core.LocalService;
import com.intel.context.error.ContextError;
import com.intel.context.error.ErrorCode;
import com.intel.context.exception.ContextException;
import com.intel.context.exception.ContextProviderException;
import com.intel.context.item.ContextType;
import com.intel.context.item.Item;
import com.intel.context.provider.ProviderManager;
import com.intel.context.sensing.ContextTypeListener;
import com.intel.context.sensing.GetItemCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the current state of a context type, from the cloud or from its
 * local provider.
 */
public final class StateCollector implements Runnable {
    private GetItemCallback callback = null;
    private ContextType contextType = null;
    private Item item = null;
    private ILocalService service = null;
    private StateListener publisher = null;
    /**
     * Captured at construction, so callbacks run on the looper of the constructing thread, not on
     * the thread that calls run(). It is null when that thread has no looper.
     */
    private Looper looper;

    /**
     * Static, so cloud requests from all collectors in the process go out one at a time.
     */
    private static final Object collectLock = new Object();

    /**
     * Constructor.
     * 
     * @param callback
     *            to receive state.
     * @param type
     *            requested in this state.
     * @param currentState
     *            it can be null
     * @param service
     *            to enable providers
     * @param publisher
     *            to synchronize with
     */
    public StateCollector(final GetItemCallback callback,
            final ContextType type, final Item currentState,
            final ILocalService service, final StateListener publisher) {
        super();

        // Only the publisher is checked here. Callback, type and service are stored as given.
        if (publisher == null) {
            throw new IllegalArgumentException(
                    "Can not synchronize to a null publisher.");
        }

        // It could be null, but is intended
        this.item = currentState;
        this.contextType = type;
        this.callback = callback;
        this.service = service;
        this.publisher = publisher;

        // Get the looper
        this.looper = Looper.myLooper();
    }

    /**
     * Execute the collector.
     */
    public void run() {
        // A state passed in is delivered as it is. Only a missing one starts collection from the
        // cloud or from a provider.
        if (item == null) {

            // Retrieve from cloud if the type comes from cloud
            if (contextType.isCloudItem()) {
                // The cloud request takes a list of types, and here it holds just this one.
                final List<String> types = new ArrayList<String>();

                types.add(contextType.toString());

                // Send the request to the cloud
                try {
                    final ContextStateService contextStateService;

                    contextStateService = new ContextStateService(
                            AuthInternal.getInstance(LocalService.getAppContext()));

                    final List<Item> items;
                    synchronized(StateCollector.collectLock) {
                        // Without parameters
                        items = contextStateService
                            .getContextStates(types, null, null);
                    }

                    // If there are items retrieve only the first
                    if (items.size() > 0) {
                        // Only the first item is used, and any further items in the response are
                        // ignored. The item goes both to the callback and to the publisher.
                        item = items.get(0);

                        // Notify this item to the listeners
                        notifyResult(item);

                        // Notify this item to the publisher
                        publisher.onItemChanged(item);
                    } else {
                        // Report the error
                        final ContextError error = new ContextError(
                                "No items are returned from service",
                                ErrorCode.GENERIC_ERROR);
                        notifyError(error);
                    }
                } catch (ContextException e) {
                    Log.e("StateManager", "StateCollector error");

                    // Report the error
                    final ContextError error = new ContextError(
                            e.getMessage(),
                            ErrorCode.GENERIC_ERROR);
                    notifyError(error);

                    return;
                } catch (Exception e) {
                    Log.e("StateManager", "StateCollector Error");

                    // Report the error
                    final ContextError error = new ContextError(
                            e.getMessage(),
                            ErrorCode.GENERIC_ERROR);
                    notifyError(error);

                    return;
                }
            } else {
                // Collect from local. Need its provider
                if (service == null) {
                    final ContextError error = new ContextError(
                            "Can not synchronize with a null service.",
                            ErrorCode.GENERIC_ERROR);
                    notifyError(error);
                    return;
                }

                // If not running, means that we need to disable after collect.
                boolean disableAfterCollect = false;

                // A provider that is already running is left on. One started here is switched off
                // again after its first result. A type with no registered provider throws, and
                // collection ends with an error.
                try {
                    if (ProviderManager.isRunning(contextType.getIdentifier())) {
                        disableAfterCollect = false;
                    } else {
                        disableAfterCollect = true;
                    }
                } catch (ContextProviderException e) {
                    Log.w("StateManager", "StateCollector: Collecting item for " + contextType.toString()
                            + ". Item has no provider registered.");

                    // Error: No providers are listening to this type.
                    notifyError(new ContextError("No provider is registered for the type: "
                            + contextType.toString(), ErrorCode.GENERIC_ERROR));
                    return;
                }

                // If disableAfterCollect then we make sure to detach listener
                // and disable provider after first result is generated.
                if (disableAfterCollect) {
                    // One-shot listener. On the first item or error it detaches itself, disables
                    // the provider that was enabled for it, then reports. A failure to disable is
                    // only logged, and the outcome is still delivered.
                    final ContextTypeListener listener = new ContextTypeListener() {
                        /**
                         * Result data from Context provider.
                         * 
                         * @param item
                         *            contextType item
                         */
                        public void onReceive(final Item item) {
                            try {
                                // First, unsubscribe the listener
                                publisher.removeListener(this);

                                // Then disable provider
                                service.disableProvider(contextType);
                            } catch (ContextProviderException e) {
                                Log.e("StateManager", "StateCollector Error");
                            }

                            notifyResult(item);
                        }

                        /**
                         * Error from Context Provider.
                         * 
                         * @param error
                         *            ContextManager error code
                         */
                        public void onError(final ContextError error) {
                            try {
                                // First, unsubscribe the listener
                                publisher.removeListener(this);

                                // Then disable provider
                                service.disableProvider(contextType);
                            } catch (ContextProviderException e) {
                                Log.e("StateManager", "StateCollector Error");
                            }

                            notifyError(error);
                        }
                    };

                    try {
                        // The listener is registered before the provider is enabled, so the first
                        // item the provider produces is not missed.
                        publisher.addListener(contextType, listener);

                        // Enable provider for this type.
                        service.enableProvider(contextType, null);
                    } catch (Exception e) {
                        Log.e("StateManager", "StateCollector Error");

                        try {
                            // Undo the registration so that a failed setup leaves no listener
                            // behind. Failures here are only logged.
                            publisher.removeListener(listener);
                        } catch (Exception ex) {
                            Log.e("StateManager", "StateCollector Error");
                        }

                        // Report the error
                        final ContextError error = new ContextError(
                                e.getMessage(), ErrorCode.GENERIC_ERROR);
                        notifyError(error);

                        return;
                    }
                } else {
                    // The item will be sent by the provider
                    try {
                        // The provider is already producing items, so this waits for its next one
                        // without enabling or disabling anything. The listener removes itself
                        // after one delivery.
                        publisher.addListener(contextType, new ContextTypeListener() {
                            /**
                             * Result data from Context provider.
                             * 
                             * @param item
                             *            contextType item
                             */
                            public void onReceive(final Item item) {
                                try {
                                    // First, unsubscribe the listener
                                    publisher.removeListener(this);
                                } catch (Exception e) {
                                    Log.e("StateManager", "StateCollector Error");
                                }

                                notifyResult(item);
                            }

                            /**
                             * Error from Context Provider.
                             * 
                             * @param error
                             *            ContextManager error code
                             */
                            public void onError(final ContextError error) {
                                try {
                                    // First, unsubscribe the listener
                                    publisher.removeListener(this);
                                } catch (Exception e) {
                                    Log.e("StateManager", "StateCollector Error");
                                }

                                notifyError(error);
                            }
                        });
                    } catch (Exception e) {
                        notifyError(new ContextError(e.getMessage(),
                                ErrorCode.GENERIC_ERROR));
                    }
                }
            }

            // Every path above has either already reported or will report from a listener. Falling
            // through would send a second result.
            return;
        }

        notifyResult(item);
    }

    /**
     * Notify the error to the defined callback.
     * 
     * @param error
     *            to notify
     */
    private void notifyError(final ContextError error) {
        // With a looper, the callback is posted and runs later on that thread, so it never runs
        // inside run(). Without one, it is called directly on the current thread.
        if (looper != null) {
            final Handler handler = new Handler(looper);

            handler.post(new Runnable() {

                @Override
                public void run() {
                    callback.onError(error);
                }
            });
        } else {
            callback.onError(error);
        }
    }

    /**
     * Notify the result to the defined callback.
     * 
     * @param result
     *            as item
     */
    private void notifyResult(final Item result) {
        // Same delivery rule as notifyError, so results and errors reach the callback on the same
        // thread.
        if (looper != null) {
            final Handler handler = new Handler(looper);

            handler.post(new Runnable() {

                @Override
                public void run() {
                    callback.onResult(result);
                }
            });
        } else {
            callback.onResult(result);
        }
    }
}
