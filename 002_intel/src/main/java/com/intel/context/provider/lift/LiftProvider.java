/*
 * Feeds lift context data through a data looper obtained from the injected factory. The
 * constructor registers an item factory with the looper callback; that factory converts JSON into
 * Items using the itemCreator chosen in start. start resolves the option bundle, with defaults
 * when none is usable, and selects the looper and creator from one processing-unit flag. It then
 * tags the looper with the publisher and starts it. stop stops the looper and logs any failure.
 */
package com.intel.context.provider.lift;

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
import com.intel.context.option.lift.LiftOptionBuilder;
import com.intel.context.provider.IProviderPublisher;
import com.intel.context.provider.IStateProvider;
import com.intel.context.provider.ProcessingUnitChecker;

/**
 * Provider enabling usage of Lift.
 */
public final class LiftProvider implements IStateProvider {
    private IDataLooper dataLooper;
    private ContextLooperCallback itemRegistry;
    private IItemCreator itemCreator;
    /**
     * Resolves itemCreator when called, so it follows whatever start most recently assigned.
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

    public LiftProvider(final ContextLooperCallback itemRegistryCallback,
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
            // A null bundle or a missing "option" string switches entirely to the builder's
            // default bundle, so any other keys in the given bundle are lost.
            if ((settings == null) || (settings.getString("option") == null)) {
                settings = new LiftOptionBuilder().toBundle();
            }
            String option = settings.getString("option");
            // The same flag chooses the looper variant and the item creator variant.
            boolean hasCSP = ProcessingUnitChecker.isSupportedByOption(settings);
            dataLooper = dataLooperFactory.create("Lift", hasCSP);
            itemCreator = ItemCreatorFactory.getItemCreator(ContextType.LIFT, hasCSP);
            dataLooper.setTag(publisher);
            dataLooper.start(context, itemRegistry, option);
        } catch (final Exception e) {
            // Only the message of the cause is kept in the rethrown exception.
            throw new ContextProviderException(e.getMessage());
        }
    }

    @Override
    public void stop() {
        try {
            // If no looper was created, this fails with an exception that is caught and logged by
            // its simple class name.
            dataLooper.stop();
        } catch (Exception e) {
            Log.e("LiftProvider",
                    "General Exception Stopping provider: " + e.getClass().getSimpleName());
        }
    }
}
