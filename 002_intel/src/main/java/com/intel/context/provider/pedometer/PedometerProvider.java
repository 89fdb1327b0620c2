/*
 * Runs a "StepDetector" data looper for pedometer data and converts each JSON string it emits into
 * an Item through a creator picked when the provider starts. The constructor gives the supplied
 * callback the provider's item factory. start resolves the option bundle, creates the looper and
 * the creator from one processing-unit flag, tags the looper with the publisher and starts it with
 * the callback. stop halts the looper. Items can only be built once start has set itemCreator.
 */
package com.intel.context.provider.pedometer;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.intel.aware.csp.datalooper.CSDKDataLooperFactory;
import com.intel.aware.csp.datalooper.IDataLooper;
import com.intel.context.exception.ContextProviderException;
import com.intel.context.item.ContextType;
import com.intel.context.item.IItemFactory;
import com.intel.context.item.Item;
import com.intel.context.item.itemcreator.IItemCreator;
import com.intel.context.item.itemcreator.ItemCreatorFactory;
import com.intel.context.looper.ContextLooperCallback;
import com.intel.context.option.pedometer.PedometerOptionBuilder;
import com.intel.context.provider.IProviderPublisher;
import com.intel.context.provider.IStateProvider;
import com.intel.context.provider.ProcessingUnitChecker;

/**
 * Pedometer provider.
 */
public final class PedometerProvider implements IStateProvider {

    /**
     * Interface to configure.
     */
    private IDataLooper iDataLooper;

    /**
     * Creates the data looper.
     */
    private CSDKDataLooperFactory datapoolFactory;

    /**
     * Callback for data polling.
     */
    private ContextLooperCallback stepCounter;

    /**
     * Formats the data.
     */
    private IItemCreator itemCreator;

    /**
     * Creates the data.
     */
    private IItemFactory itemFactory = new IItemFactory() {
        @Override
        public Item create(final String json) {
            // Reads itemCreator on every call, so a later start that picks a different creator
            // takes effect without re-registering the factory.
            return itemCreator.create(json);
        }
    };

    /**
     * Constructor.
     * @param newStepCounter  Callback for the datapool
     * @param newDatapoolFactory   A data pool factory
     */
    public PedometerProvider(final ContextLooperCallback newStepCounter,
                               final CSDKDataLooperFactory newDatapoolFactory) {
        this.datapoolFactory = newDatapoolFactory;
        this.stepCounter = newStepCounter;
        // The callback holds this factory from construction onward, before any item creator
        // exists.
        this.stepCounter.setItemFactory(itemFactory);
    }

    /**
     * Starts the execution according to settings.
     * @param context   Android context
     * @param publisher Inferenced publisher of results
     * @param settings  Optional settings
     * @throws ContextProviderException Exception happened in provider's business logic
     */
    @Override
    public void start(final Context context, final IProviderPublisher publisher,
            final Bundle settings) throws ContextProviderException {
        try {
            Bundle bundle = settings;
            // Defaults apply both when settings is null and when it lacks an "option" string; in
            // the second case the caller's whole bundle is dropped.
            if (settings == null || settings.getString("option") == null) {
                bundle = new PedometerOptionBuilder().toBundle();
            }

            final String option = bundle.getString("option");
            // Derived from the bundle actually used, so the defaults decide it when settings were
            // replaced.
            final boolean isAwareV2 = ProcessingUnitChecker.isSupportedByOption(bundle);
            this.iDataLooper = this.datapoolFactory.create("StepDetector", isAwareV2);

            this.itemCreator = ItemCreatorFactory.getItemCreator(
                    ContextType.PEDOMETER, isAwareV2);

            this.iDataLooper.setTag(publisher);
            // The callback passed here is the one that was given the item factory in the
            // constructor.
            this.iDataLooper.start(context, this.stepCounter, option);
        } catch (Exception e) {
            // Wraps every exception, keeping its message but not its type or stack trace.
            throw new ContextProviderException(e.getMessage());
        }
    }

    /**
     * Stops execution.
     */
    @Override
    public void stop() {
        try {
            this.iDataLooper.stop();
        } catch (Exception e) {
            // Errors from stopping are swallowed after the exception's simple class name is
            // logged.
            Log.e("PedometerProvider", "General Exception Stopping provider: "
                    + e.getClass().getSimpleName());
        }
    }
}
