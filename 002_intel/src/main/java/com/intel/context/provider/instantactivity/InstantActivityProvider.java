/*
 * Runs the instant activity context source through a data looper built by the injected factory.
 * Construction registers an item factory with the looper callback, and that factory defers to
 * whatever itemCreator start last chose. start settles the options, falling back to defaults, then
 * derives one processing-unit flag that selects both the looper variant and the item creator
 * variant. It tags the looper with the publisher and starts it. stop halts the looper and only
 * logs failures.
 */
package com.intel.context.provider.instantactivity;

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
import com.intel.context.option.instantactivity.InstantActivityOptionBuilder;
import com.intel.context.provider.IProviderPublisher;
import com.intel.context.provider.IStateProvider;
import com.intel.context.provider.ProcessingUnitChecker;

/**
 * Provider enabling usage of Instant Activity.
 */
public final class InstantActivityProvider implements IStateProvider {
    private IDataLooper dataLooper;
    private ContextLooperCallback itemRegistry;
    private IItemCreator itemCreator;
    /**
     * itemCreator is looked up at each call rather than captured here, because it is assigned only
     * in start.
     */
    private IItemFactory itemFactory = new IItemFactory() {
        /**
         * Create item
         *
         * @param jSon
         *            the jSon representing the Item
         *
         * @return the item
         */
        @Override
        public Item create(final String jSon) {
            return itemCreator.create(jSon);
        }
    };
    private CSDKDataLooperFactory dataLooperFactory;

    public InstantActivityProvider(final ContextLooperCallback itemRegistryCallback,
            CSDKDataLooperFactory factory) {
        dataLooperFactory = factory;
        itemRegistry = itemRegistryCallback;
        this.itemRegistry.setItemFactory(itemFactory);
    }

    @Override
    public void start(Context context, IProviderPublisher publisher, Bundle bundle) throws ContextProviderException {
        try {
            // fall back to the default options when none are given
            Bundle settings = bundle;
            // When there is no bundle or no "option" string, the builder's default bundle replaces
            // the given one entirely.
            if ((settings == null) || (settings.getString("option") == null)) {
                settings = new InstantActivityOptionBuilder().toBundle();
            }
            String option = settings.getString("option");
            // This flag picks both the looper and the item creator, so the two are always chosen
            // from the same setting.
            boolean hasCSP = ProcessingUnitChecker.isSupportedByOption(settings);
            dataLooper = dataLooperFactory.create("InstantActivity", hasCSP);
            itemCreator = ItemCreatorFactory.getItemCreator(ContextType.INSTANT_ACTIVITY, hasCSP);
            dataLooper.setTag(publisher);
            dataLooper.start(context, itemRegistry, option);
        } catch (final Exception e) {
            // The cause's type and stack trace are not carried over, only its message.
            throw new ContextProviderException(e.getMessage());
        }
    }

    @Override
    public void stop() {
        try {
            // A start that failed before creating the looper leaves it null; the exception this
            // raises is caught and logged, not propagated.
            dataLooper.stop();
        } catch (Exception e) {
            Log.e("InstantActivityProvider",
                    "General Exception Stopping provider: " + e.getClass().getSimpleName());
        }
    }
}
