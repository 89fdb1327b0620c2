/*
 * Runs a "Shaking" data looper and builds Item objects from the JSON strings it delivers to the
 * supplied ContextLooperCallback. Construction links the callback to the provider's item factory.
 * start chooses an option bundle, creates the looper and an item creator for the SHAKING context
 * type from one processing-unit flag, tags the looper with the publisher and starts it. stop halts
 * the looper. The factory depends on itemCreator, which only start assigns.
 */
package com.intel.context.provider.shaking;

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
import com.intel.context.option.shaking.ShakingOptionBuilder;
import com.intel.context.provider.IProviderPublisher;
import com.intel.context.provider.IStateProvider;
import com.intel.context.provider.ProcessingUnitChecker;

public final class ShakingProvider implements IStateProvider {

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
            // Resolved at call time, so the factory always uses the creator from the most recent
            // start.
            return itemCreator.create(json);
        }
    };

    /**
     * Constructor.
     * @param datapool  Callback for the datapool
     * @param datapoolFactory   A data pool factory
     */
    public ShakingProvider(final ContextLooperCallback datapool,
                               final CSDKDataLooperFactory datapoolFactory) {
        this.datapoolFactory = datapoolFactory;
        this.dataPool = datapool;
        // Set once here; because the factory holds a reference to this provider, the creator
        // chosen later in start can reach the callback.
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
            // Missing settings and a missing "option" string both fall back to the
            // ShakingOptionBuilder defaults, and the caller's bundle is discarded.
            if (settings == null || settings.getString("option") == null) {
                bundle = new ShakingOptionBuilder().toBundle();
            }

            final String option = bundle.getString("option");
            final boolean isAwareV2 = ProcessingUnitChecker.isSupportedByOption(bundle);
            // The looper and the item creator are built from the same flag, so both follow one
            // processing-unit choice.
            this.iDataLooper = this.datapoolFactory.create("Shaking", isAwareV2);

            this.itemCreator = ItemCreatorFactory.getItemCreator(
                    ContextType.SHAKING, isAwareV2);

            // The publisher travels on the looper as its tag; this provider keeps no field for it.
            this.iDataLooper.setTag(publisher);
            this.iDataLooper.start(context, this.dataPool, option);
        } catch (Exception e) {
            // Exceptions from any step are wrapped with their message only.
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
            // Stop failures are logged by class name and not propagated.
            Log.e("ShakingProvider", "General Exception Stopping provider: "
                    + e.getClass().getSimpleName());
        }
    }
}
