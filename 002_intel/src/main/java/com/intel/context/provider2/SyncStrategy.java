package com.intel.context.provider2;

import com.intel.context.action.ActionListener;
import com.intel.context.item.ContextType;

/**
 * Per-type sync policy. getContextType names the type whose new items trigger execute, or null to
 * run when the strategy is set. The enabled flags decide whether items go to the local store,
 * Context Sensing or the Situation service.
 */
public interface SyncStrategy {

    /**
     * Get the context type of the item for which sync is performed.
     * 
     * @return the context type for which sync is performed.
     */
    public ContextType getContextType();

    /**
     * Get the interval for sync.
     * 
     * @return sync interval.
     */
    public long getInterval();

    /**
     * Indicate whether syncing to Context Sensing console is allowed or not.
     * 
     * @return <code>true</code> sending new items to Context Sensing is
     *         allowed, <code>false</code> sending new items to Context
     *         Sensing is forbidden.
     */
    public boolean isSensingEnabled();

    /**
     * Indicate whether syncing to Situation service is allowed or not.
     * 
     * @return <code>true</code> sending new item to Situation service is
     *         allowed, <code>false</code> sending new item to Situation
     *         service is forbidden.
     */
    public boolean isSituationEnabled();

    /**
     * Indicate whether storage and historical query are enabled or not.
     * 
     * @return <code>true</code> store item and get item form historical query
     *         is allowed, <code>false</code> store item and get item form
     *         hostorical query is forbidden.
     */
    public boolean isHistoricalEnabled();

    /**
     * Execute the synchronization strategy.
     * 
     * @param contextType
     *            context type of the items to sync
     * @param resultCallback
     *            result callback of getting items from Context Sensing
     */
    public void execute(ContextType contextType, ActionListener resultCallback);
}
