package com.intel.context.provider.impl.flick;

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
import com.intel.context.option.flick.GestureFlickOptionBuilder;
import com.intel.context.provider.IProviderPublisher;
import com.intel.context.provider.IStateProvider;
import com.intel.context.provider.ProcessingUnitChecker;

/**
 * State provider for the flick gesture. It runs a data looper and turns each payload into an item
 * with the creator chosen at start.
 */
public final class FlickProvider implements IStateProvider {

    /**
     * Callback used by the framework with which the provider sends the data.
     */
    private ContextLooperCallback dataSource;

    /**
     * DataLooper factory used to create the data looper class.
     */
    private CSDKDataLooperFactory looperFactory;

    /**
     * DataLooper used to start and stop the gestures detection.
     * Also used for handling the data received from CSDK.
     */
    private IDataLooper dataLooper;

    /**
     * ItemCreator used form creating the Item containing the data received from CSDK.
     */
    private IItemCreator itemCreator;

    /**
     * ItemFactory handed to the data source; creates items with the current ItemCreator.
     */
    private IItemFactory itemFactory = new IItemFactory() {
        // Reads itemCreator at call time, so it always uses the creator set by the latest start.
        // Before the first start the field is null.
        @Override
        public Item create(final String payload) {
            return itemCreator.create(payload);
        }
    };

    /**
     * Constructor.
     *
     * @param dataSource  Interface applied by Context Looper used for forward the data to the state manager.
     * @param looperFactory Factory used for creating the DataLooper class.
     */
    public FlickProvider(final ContextLooperCallback dataSource, final CSDKDataLooperFactory looperFactory) {
        this.looperFactory = looperFactory;
        this.dataSource = dataSource;
        // The factory is registered once here, before any start, and stays the same object across
        // restarts.
        this.dataSource.setItemFactory(itemFactory);
    }

    /**
     * Start the provider with the given options, or the default ones if none are given.
     *
     * @param context   The Android context.
     * @param publisher The publisher to use.
     * @param options   The options Bundle.
     */
    @Override
    public void start(final Context context, final IProviderPublisher publisher, final Bundle options) throws ContextProviderException {
        try {
            Bundle defaultBundle = options;
            // If options is null or has no "option" string, the whole bundle is replaced by the
            // gesture defaults. Any other keys it carried are ignored.
            if (options == null || options.getString("option") == null) {
                defaultBundle = new GestureFlickOptionBuilder().toBundle();
            }
            String optionString = defaultBundle.getString("option");

            // This one flag picks both the looper and the item creator, so payloads are decoded to
            // match the looper that produced them.
            boolean isAwareV2 = ProcessingUnitChecker.isSupportedByOption(defaultBundle);
            dataLooper = looperFactory.create("Flick", isAwareV2);
            itemCreator = ItemCreatorFactory.getItemCreator(ContextType.GESTURE_FLICK, isAwareV2);
            // The publisher is attached as the tag before start, so it is in place when data
            // begins to arrive.
            dataLooper.setTag(publisher);
            dataLooper.start(context, dataSource, optionString);
        } catch (Exception e) {
            // Every failure, including a null looper or creator, is rethrown with only its
            // message; the original exception is not kept.
            throw new ContextProviderException(e.getMessage());
        }
    }

    /**
     * Stop the provider.
     */
    @Override
    public void stop() {
        try {
            // Calling stop before a successful start hits a null looper. The resulting exception
            // is caught and only its class name is logged.
            dataLooper.stop();
        } catch (Exception e) {
            Log.e("GestureFlickProvider", "General Exception Stopping provider: " + e.getClass().getSimpleName());

        }
    }

}
