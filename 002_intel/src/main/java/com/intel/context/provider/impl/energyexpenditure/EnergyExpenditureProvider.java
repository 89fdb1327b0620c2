package com.intel.context.provider.impl.energyexpenditure;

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
import com.intel.context.option.energyexpenditure.EEOptionBuilder;
import com.intel.context.provider.IProviderPublisher;
import com.intel.context.provider.IStateProvider;
import com.intel.context.provider.ProcessingUnitChecker;

/**
 * State provider for energy expenditure. Unlike the gesture providers, it fails start explicitly
 * when no looper or creator is available.
 */
public final class EnergyExpenditureProvider implements IStateProvider {

    /**
     * Callback used by the framework with which the provider sends the data.
     */
    private ContextLooperCallback dataSource;

    /**
     * DataLooper factory used to create the data looper class.
     */
    private CSDKDataLooperFactory looperFactory;

    /**
     * DataLooper used to start and stop the detection. Also used for handling the data received from CSDK.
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
        // Reads itemCreator and calcFreq at call time, so items follow the settings of the latest
        // start.
        @Override
        public Item create(final String payload) {
            return itemCreator.create(payload, calcFreq);
        }
    };

    /**
     * Require the recalculation of the frequency of the item data.
     */
    private boolean calcFreq = false;
    /**
     * Holds the flag that picked both the looper and the item creator at the latest start.
     */
    private boolean useSdk;

    /**
     * Constructor.
     *
     * @param dataSource Interface applied by Context Looper used for forward the data to the state manager.
     * @param looperFactory Factory used for creating the DataLooper class.
     */
    public EnergyExpenditureProvider(final ContextLooperCallback dataSource, final CSDKDataLooperFactory looperFactory) {
        this.looperFactory = looperFactory;
        this.dataSource = dataSource;
        this.dataSource.setItemFactory(itemFactory);
    }

    /**
     * Start the provider with the given options, or the default ones if none are given.
     *
     * @param context The Android context.
     * @param publisher The publisher to use.
     * @param options The options Bundle.
     */
    @Override
    public void start(final Context context, final IProviderPublisher publisher, final Bundle options) throws ContextProviderException {
        try {
            Bundle defaultBundle = options;
            // If options is null or has no "option" string, the whole bundle is replaced by the
            // defaults. Any other keys, including "calc-freq", are then ignored.
            if (options == null || options.getString("option") == null) {
                defaultBundle = new EEOptionBuilder().toBundle();
            }
            String optionString = defaultBundle.getString("option");
            // Defaults to false when the key is absent. When the defaults are used, the value
            // comes from the builder's bundle.
            calcFreq = defaultBundle.getBoolean("calc-freq", false);

            useSdk = ProcessingUnitChecker.isSupportedByOption(defaultBundle);
            dataLooper = looperFactory.create("EnergyExpenditure", useSdk);
            // A null looper or creator means the device does not support this provider. The
            // exception thrown here is caught below and rewrapped with the same message.
            if (dataLooper == null)
                throw new ContextProviderException(" Energy Expenditure provider is not supported on this device. ");
            itemCreator = ItemCreatorFactory.getItemCreator(ContextType.ENERGY_EXPENDITURE, useSdk);
            if (itemCreator == null)
                throw new ContextProviderException(" Energy Expenditure provider is not supported on this device. ");

            // The publisher is attached as the tag before start, so it is in place when data
            // begins to arrive.
            dataLooper.setTag(publisher);
            dataLooper.start(context, this.dataSource, optionString);

        } catch (Exception e) {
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
            Log.e("EnergyExpenditure", "General Exception Stopping provider: " + e.getClass().getSimpleName());
        }
    }

}
