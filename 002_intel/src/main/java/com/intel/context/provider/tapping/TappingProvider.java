/*
 * Runs a "Tapping" data looper and converts the JSON strings it hands to the supplied
 * ContextLooperCallback into Item objects. The constructor registers the provider's item factory
 * on the callback. start resolves an option bundle, creates the looper and a TAPPING item creator
 * from one processing-unit flag, tags the looper with the publisher and starts it. stop halts the
 * looper. itemCreator is assigned only in start, so the factory cannot build items before then.
 */
package com.intel.context.provider.tapping;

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
import com.intel.context.option.tapping.TappingOptionBuilder;
import com.intel.context.provider.IProviderPublisher;
import com.intel.context.provider.IStateProvider;
import com.intel.context.provider.ProcessingUnitChecker;

public final class TappingProvider implements IStateProvider {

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
    private ContextLooperCallback dataPool;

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
            // Uses the creator assigned by start; itemCreator is null until then.
            return itemCreator.create(json);
        }
    };

    /**
     * Constructor.
     * @param datapool  Callback for the datapool
     * @param datapoolFactory   A data pool factory
     */
    public TappingProvider(final ContextLooperCallback datapool,
                               final CSDKDataLooperFactory datapoolFactory) {
        this.datapoolFactory = datapoolFactory;
        this.dataPool = datapool;
        // The callback gets the factory now, and the factory picks up the creator once start sets
        // the field.
        this.dataPool.setItemFactory(itemFactory);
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
            // If settings is null or has no "option" string, the TappingOptionBuilder defaults
            // replace the whole bundle.
            if (settings == null || settings.getString("option") == null) {
                bundle = new TappingOptionBuilder().toBundle();
            }

            final String option = bundle.getString("option");
            // One flag, read from the bundle in use, selects both the looper variant and the item
            // creator.
            final boolean isPower = ProcessingUnitChecker.isSupportedByOption(bundle);
            this.iDataLooper = this.datapoolFactory.create("Tapping", isPower);

            this.itemCreator = ItemCreatorFactory.getItemCreator(
                    ContextType.TAPPING, isPower);

            // The publisher is set as the tag before start, so the looper carries it from the
            // moment it runs.
            this.iDataLooper.setTag(publisher);
            this.iDataLooper.start(context, this.dataPool, option);
        } catch (Exception e) {
            // Every exception is rewrapped with only its message, which may be null.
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
            // A failing stop is logged by exception class name and otherwise ignored.
            Log.e("TappingProvider", "General Exception Stopping provider: "
                    + e.getClass().getSimpleName());
        }
    }
}
