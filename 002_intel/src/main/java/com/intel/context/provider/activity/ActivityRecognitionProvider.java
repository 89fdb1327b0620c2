package com.intel.context.provider.activity;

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
import com.intel.context.option.activity.ActivityOptionBuilder;
import com.intel.context.provider.IProviderPublisher;
import com.intel.context.provider.IStateProvider;
import com.intel.context.provider.ProcessingUnitChecker;

/**
 * Provider enabling usage of Activity Recognition, on the "Activity" data looper.
 */
public final class ActivityRecognitionProvider implements IStateProvider {
    private IDataLooper dataLooper;
    private ContextLooperCallback itemRegistry;
    private IItemCreator itemCreator;
    /**
     * "calc-freq" of the latest start: report each activity's share of the samples.
     */
    private boolean calcFreq = false;
    private IItemFactory itemFactory = new IItemFactory() {
        @Override
        public Item create(final String jSon) {
            return itemCreator.create(jSon, calcFreq);
        }
    };
    private CSDKDataLooperFactory dataLooperFactory;

    public ActivityRecognitionProvider(final ContextLooperCallback itemRegistryCallback,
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
            if ((settings == null) || (settings.getString("option") == null)) {
                settings = new ActivityOptionBuilder().toBundle();
            }
            String option = settings.getString("option");
            calcFreq = settings.getBoolean("calc-freq", false);
            boolean hasCSP = ProcessingUnitChecker.isSupportedByOption(settings);
            dataLooper = dataLooperFactory.create("Activity", hasCSP);
            itemCreator = ItemCreatorFactory.getItemCreator(ContextType.ACTIVITY_RECOGNITION, hasCSP);
            dataLooper.setTag(publisher);
            dataLooper.start(context, itemRegistry, option);
        } catch (final Exception e) {
            throw new ContextProviderException(e.getMessage());
        }
    }

    @Override
    public void stop() {
        try {
            dataLooper.stop();
        } catch (Exception e) {
            Log.e("ActivityRecognitionProvider",
                    "General Exception Stopping provider: " + e.getClass().getSimpleName());
        }
    }
}
