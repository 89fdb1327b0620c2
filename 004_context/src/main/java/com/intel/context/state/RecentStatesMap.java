/*
 * Keeps the last Item reported for each state-type key, plus a snapshot of what was last handed
 * out, so callers can fetch only the states that changed. StateDAO.storeState writes each incoming
 * Item through saveRecentState inside a block synchronized on this map. That is the same monitor
 * the synchronized readers lock, so writes and pulls do not interleave. pullDiffStates compares
 * the two maps by key and JSON text, then copies the recent map into the snapshot, so each change
 * is reported once.
 */
package com.intel.context.state;

import android.util.Log;

import com.intel.context.item.Item;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class RecentStatesMap {

    private String LOG_TAG = RecentStatesMap.class.getName ();
    /**
     * Last Item saved for each key; a later save under the same key replaces the earlier one.
     */
    private HashMap<String, Item> recentStates;
    /**
     * Snapshot of the states returned by earlier pullDiffStates calls; entries are only added or
     * overwritten, never removed.
     */
    private HashMap<String, Item> latestStates;

    public RecentStatesMap(){
        this.recentStates = new HashMap<String, Item>();
        this.latestStates = new HashMap<String, Item>();
    }

    /**
     * Not synchronized itself; callers lock the instance, as StateDAO does.
     */
    public void saveRecentState(String uri, Item recentState){
        this.recentStates.put(uri, recentState);
        Log.v(LOG_TAG, "saveRecentState: adding new state for >> " + uri);
    }

    synchronized public Item getRecentState(String uri) {
        Item retState = recentStates.get(uri);
        if(retState != null){
            return retState;
        } else {
            return null;
        }
    }

    /**
     * Returns a new list, so callers can change it without touching the map; order follows HashMap
     * iteration.
     */
    synchronized public List<Item> getAllRecentStates() {
        List<Item> currentStates = new ArrayList<Item>();
        Iterator<Map.Entry<String, Item>> it = this.recentStates.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, Item> single = it.next();
            currentStates.add(single.getValue());
        }

        return currentStates;
    }

    synchronized public List<Item> pullDiffStates(){

        Log.v(LOG_TAG, "pullDiffStates: Start");
        List<Item> diffStates = new ArrayList<Item>();

        /** Fetch all the recent states first time **/
        if( latestStates.size() == 0 ){

            // An empty snapshot means nothing has been pulled yet, or only empty maps were pulled,
            // so every recent state counts as new.
            Log.d(LOG_TAG, "pullDiffStates: Pulling for the first time, " + recentStates.size() + " states.");
            Iterator<Map.Entry<String, Item>> it = recentStates.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, Item> recentStatesSingle = it.next();
                diffStates.add(recentStatesSingle.getValue());
            }

        } else {

            /** Build the diff list between "Latest Values" & "Recent Values" **/
            Log.d(LOG_TAG, "pullDiffStates: Pulling by difference.");
            Iterator< Map.Entry<String, Item> > it = recentStates.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, Item> recentStatesSingle = it.next();

                // A recent entry is skipped only if the snapshot holds the same key with identical
                // toJson output; with recent {A:x, B:y} and snapshot {A:x}, only y is returned,
                // and a changed A:z would be returned too.
                boolean stateFound = false;
                //looping through latest values
                Iterator<Map.Entry<String, Item>> iterator = latestStates.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, Item> latestStatesSingle = iterator.next();

                    String recentStatesKey = recentStatesSingle.getKey();
                    String latestStatesKey = latestStatesSingle.getKey();
                    if( recentStatesKey.equals(latestStatesKey) ){
                        String recentStatesValue = recentStatesSingle.getValue().toJson();
                        String latestStatesValue = latestStatesSingle.getValue().toJson();
                        if(recentStatesValue.equals(latestStatesValue)){
                            stateFound = true;
                            Log.d(LOG_TAG, "pullDiffStates: 'Recent' Vs 'Latest' state already found, skipping " + recentStatesSingle.getKey() );
                            break;
                        }
                    }

                }
                /** the recent state differs from the latest one, or is new **/
                if( ! stateFound ){
                    Log.d(LOG_TAG, "pullDiffStates: Adding new diff state: " + recentStatesSingle.getKey() );
                    diffStates.add(recentStatesSingle.getValue());
                }
            }

        }

        /** Save the recent values to latest **/
        this.latestStates.putAll(recentStates);

        Log.v(LOG_TAG, "pullDiffStates: End");
        return diffStates;
    }

}
