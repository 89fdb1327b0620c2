/*
 * Runs the user defined gesture data looper and turns its JSON output into Items. The constructor
 * gives the ContextLooperCallback an IItemFactory that forwards to itemCreator. start picks that
 * creator and the looper from the same processing flag in the option bundle. Items can therefore
 * only be created after start has run.
 */
package com.intel.context.provider.udg;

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
import com.intel.context.option.udg.UDGOptionBuilder;
import com.intel.context.provider.IProviderPublisher;
import com.intel.context.provider.IStateProvider;
import com.intel.context.provider.ProcessingUnitChecker;

/**
 * User defined gesture provider
 */
public final class UdgContextProvider implements IStateProvider {

    private IDataLooper dataLooper;

    private CSDKDataLooperFactory looperFactory;

    private ContextLooperCallback itemSource;

    private IItemCreator itemCreator;

    /**
     * Forwards to the itemCreator assigned by the most recent start.
     */
    private IItemFactory itemFactory = new IItemFactory() {
        @Override
        public Item create(final String json) {
            return itemCreator.create(json);
        }
    };

    public UdgContextProvider(final ContextLooperCallback itemSource,
            final CSDKDataLooperFactory looperFactory) {
        this.looperFactory = looperFactory;
        this.itemSource = itemSource;
        this.itemSource.setItemFactory(itemFactory);
    }

    @Override
    public void start(final Context context, final IProviderPublisher publisher, final Bundle options)
            throws ContextProviderException {
        try {
            Bundle optionBundle = options;
            // Without a bundle holding an "option" string, the default UDGOptionBuilder bundle is
            // used instead.
            if (options == null || options.getString("option") == null) {
                UDGOptionBuilder udgOptionBuilder = new UDGOptionBuilder();
                optionBundle = udgOptionBuilder.toBundle();
            }

            String serializedOption = optionBundle.getString("option");
            // The same flag decides the looper implementation and the matching item creator for
            // USER_DEFINED_GESTURE.
            boolean useJavaProcessing = ProcessingUnitChecker.isSupportedByOption(optionBundle);
            dataLooper = looperFactory.create("UserDefinedGesture", useJavaProcessing);
            itemCreator = ItemCreatorFactory.getItemCreator(ContextType.USER_DEFINED_GESTURE, useJavaProcessing);

            // The publisher is set as the looper's tag before start, ahead of the looper's first
            // use of itemSource.
            dataLooper.setTag(publisher);
            dataLooper.start(context, itemSource, serializedOption);

        } catch (final Exception e) {
            // All exceptions from setup or start become a ContextProviderException with the same
            // message.
            throw new ContextProviderException(e.getMessage());
        }
    }

    @Override
    public void stop() {
        try {
            // Stop failures are only logged, by exception class name, under the "UDG" tag.
            dataLooper.stop();
        } catch (final Exception e) {
            final String errorString = "General Exception Stopping provider: "
                    + e.getClass().getSimpleName();
            Log.e("UDG", errorString);
        }
    }
}
