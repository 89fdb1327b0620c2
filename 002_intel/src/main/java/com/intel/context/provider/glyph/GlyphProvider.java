/*
 * Drives glyph context data through a data looper made by the injected factory. The constructor
 * gives the looper callback an item factory that turns JSON into Items via itemCreator. start
 * picks the looper and item creator variants from one processing-unit flag, tags the looper with
 * the publisher, and starts it with the option string. stop halts the looper, logging failures
 * rather than throwing them.
 */
package com.intel.context.provider.glyph;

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
import com.intel.context.option.glyph.GlyphOptionBuilder;
import com.intel.context.provider.IProviderPublisher;
import com.intel.context.provider.IStateProvider;
import com.intel.context.provider.ProcessingUnitChecker;

/**
 * Provider for glyph context items.
 */
public final class GlyphProvider implements IStateProvider {
    private IDataLooper dataLooper; // Instance of datalooper which
                                    // supply's data with this provider
    private IItemCreator itemCreator;
    /**
     * Reads itemCreator on every call, so it uses whichever creator the latest start assigned.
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
    private ContextLooperCallback itemRegistry;

    public GlyphProvider(final ContextLooperCallback itemRegistryCallback,
            CSDKDataLooperFactory factory) {
        dataLooperFactory = factory;
        itemRegistry = itemRegistryCallback;
        this.itemRegistry.setItemFactory(itemFactory);
    }

    @Override
    public void start(final Context androidContext,
            final IProviderPublisher publisher, final Bundle bundle)
            throws ContextProviderException {
        try {
            // fall back to the default options when none are given
            Bundle settings = bundle;
            // A missing bundle, or one without an "option" string, is replaced wholesale by the
            // builder's defaults, which drops any other keys it held.
            if ((settings == null) || (settings.getString("option") == null)) {
                settings = new GlyphOptionBuilder().toBundle();
            }
            String option = settings.getString("option");
            // The flag is read from the chosen settings, so the defaults decide it when the caller
            // gave no option.
            boolean hasCSP = ProcessingUnitChecker.isSupportedByOption(settings);
            dataLooper = dataLooperFactory.create("Glyph", hasCSP);
            itemCreator = ItemCreatorFactory.getItemCreator(ContextType.GLYPH, hasCSP);
            dataLooper.setTag(publisher);
            dataLooper.start(androidContext, itemRegistry, option);
        } catch (final Exception e) {
            // Only the message is kept; the original exception type and stack trace are lost.
            throw new ContextProviderException(e.getMessage());
        }
    }

    @Override
    public void stop() {
        try {
            // If start failed before the looper was created, it is null here, and the resulting
            // exception is caught and logged by class name only.
            dataLooper.stop();
        } catch (Exception e) {
            Log.e("GlyphProvider",
                    "General Exception Stopping provider: " + e.getClass().getSimpleName());
        }

    }
}
