package com.intel.context.action;

import android.util.Log;

import com.intel.context.action.handler.RulesActionExecutor;

import java.util.HashMap;
import java.util.concurrent.RejectedExecutionException;

/**
 * The Action Router implementation. It is a singleton, meaning
 * that only one instance will exist at a time.
 */
public final class DefaultActionRouter implements ActionManager {
    /**
     * A tag for logging purposes.
     */
    private static final String TAG = DefaultActionRouter.class.getName();

    /**
     * The local executors registered in the router. Thies will be the
     * default executors.
     */
    private HashMap<ActionType, ActionExecutor> executors = null;

    /**
     * The singleton instance of a DefaultActionRouter.
     */
    private static DefaultActionRouter instance = null;

    /**
     * Default private constructor.
     */
    private DefaultActionRouter() {
        // Executors are kept per action type, with at most one executor for each type.
        executors = new HashMap<ActionType, ActionExecutor>();

        // The rule executor is registered here, so any later register call for RULE_ACTION throws
        // IllegalArgumentException.
        register(ActionType.RULE_ACTION, new RulesActionExecutor());
    }

    /**
     * Retrieve the instance of the ActionRouter.
     * @return The local ActionManager instance.
     */
    public static ActionManager getInstance() {
        // Created on the first call and returned unchanged on every later call.
        if (instance == null) {
            instance = new DefaultActionRouter();
        }

        return instance;
    }

    /**
     * Register an ActionExecutor for a specific Action type.
     * @param actionType The Action type.
     * @param executor The executor to be registered.
     * @see ActionType
     * @see ActionExecutor
     */
    @Override
    public void register(final ActionType actionType,
            final ActionExecutor executor) {

        // Check if exist one already
        ActionExecutor old = executors.get(actionType);

        // An executor already registered for a type is never replaced; the call throws instead.
        if (old != null) {
            throw new IllegalArgumentException("" +
                    "Another executor was registered for this action!");
        }

        // Put the new one
        executors.put(actionType, executor);
    }

    /**
     * Trigger the execution of an action with the executor registered
     * for its type.
     * @param actionType The type of action.
     * @param data Additional data handed to the executor.
     * @param listener The listener to be informed when the
     *                        execution finishes.
     * @see ActionType
     * @see ActionException
     * @see ActionRejectedException
     */
    @Override
    public void trigger(final ActionType actionType, final Object data,
            final ActionListener listener)
            throws ActionException {
        ActionExecutor executor = executors.get(actionType);

        // A type with no executor is reported as ActionException to the caller.
        if (executor == null) {
            String error = "No executor registered for " + actionType.toString();
            Log.e(TAG, error);
            throw new ActionException("No executor was registered for this action!");
        }

        // RejectedExecutionException is itself a RuntimeException, so its catch must stay first to
        // surface as ActionRejectedException. Any other runtime failure, including
        // IllegalArgumentException and IllegalStateException from executors, becomes
        // ActionException.
        try {
            executor.execute(data, listener);
        } catch (RejectedExecutionException rejected) {
            throw new ActionRejectedException(rejected.getMessage());
        } catch (RuntimeException runtime) {
            throw new ActionException(runtime.getMessage());
        }
    }
}
