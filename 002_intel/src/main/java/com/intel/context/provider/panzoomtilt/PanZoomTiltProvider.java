/*
 * Runs a "PanZoomTilt" data looper and turns the JSON strings it produces into Item objects for a
 * caller-supplied ContextLooperCallback. The constructor hands the callback an item factory. start
 * picks an option bundle, then creates the looper and a matching item creator from one
 * processing-unit flag, tags the looper with the publisher and starts it. stop halts the looper.
 * The item factory reads itemCreator at call time, so items can only be built after start has set
 * it.
 */
package com.intel.context.provider.panzoomtilt;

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
import com.intel.context.option.panzoomtilt.PanZoomTiltOptionBuilder;
import com.intel.context.provider.IProviderPublisher;
import com.intel.context.provider.IStateProvider;
import com.intel.context.provider.ProcessingUnitChecker;

public final class PanZoomTiltProvider implements IStateProvider {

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
        // Delegates to whichever creator the latest start call chose; before any start,
        // itemCreator is null.
        @Override
        public Item create(final String json) {
            return itemCreator.create(json);
        }
    };

    /**
     * Constructor.
     * @param datapool  Callback for the datapool
     * @param datapoolFactory   A data pool factory
     */
    public PanZoomTiltProvider(final ContextLooperCallback datapool,
                               final CSDKDataLooperFactory datapoolFactory) {
        this.datapoolFactory = datapoolFactory;
        this.dataPool = datapool;
        // The factory is registered once here, though the creator behind it is only chosen in
        // start; this order works because the anonymous factory reads the field lazily.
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
            // A settings bundle without an "option" string is replaced whole by the builder's
            // defaults, so any other keys it carried are not used.
            if (settings == null || settings.getString("option") == null) {
                bundle = new PanZoomTiltOptionBuilder().toBundle();
            }

            final String option = bundle.getString("option");
            // The same flag selects both the looper and the item creator, so the two follow the
            // same processing-unit choice.
            final boolean isAwareV2 = ProcessingUnitChecker.isSupportedByOption(bundle);
            this.iDataLooper = this.datapoolFactory.create("PanZoomTilt", isAwareV2);

            this.itemCreator = ItemCreatorFactory.getItemCreator(
                    ContextType.PANZOOMTILT, isAwareV2);

            this.iDataLooper.setTag(publisher);
            // The publisher is attached as the looper's tag before start, so it is already set
            // when the looper begins running.
            this.iDataLooper.start(context, this.dataPool, option);
        } catch (Exception e) {
            // Any failure in the steps above, including from the option builder or the factory, is
            // rethrown with only its message kept.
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
            // Failures while stopping are logged by exception class name only and never reach the
            // caller.
            Log.e("PanZoomTiltProvider", "General Exception Stopping provider: "
                    + e.getClass().getSimpleName());
        }
    }
}
