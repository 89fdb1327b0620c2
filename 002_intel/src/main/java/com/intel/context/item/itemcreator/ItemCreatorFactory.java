/*
 * Holds two static tables from ContextType to one shared IItemCreator instance each, filled once
 * when the class loads. getItemCreator picks the table by the awareV2 flag and returns the creator
 * for the given type. The first table covers fourteen types. The awareV2 table covers the same
 * fourteen plus ENERGY_EXPENDITURE, using the ISH creator classes except for SHAKING. Because
 * every call returns the same instance, creators that keep per-call fields, such as
 * ActivityRecognitionCreator, are shared by all callers.
 */
package com.intel.context.item.itemcreator;

import com.intel.context.item.ContextType;
import com.intel.context.item.itemcreator.ish.ActivityRecognitionISHCreator;
import com.intel.context.item.itemcreator.ish.AudioISHCreator;
import com.intel.context.item.itemcreator.ish.DevicePositionISHCreator;
import com.intel.context.item.itemcreator.ish.EEISHCreator;
import com.intel.context.item.itemcreator.ish.EarTouchISHCreator;
import com.intel.context.item.itemcreator.ish.FlickISHCreator;
import com.intel.context.item.itemcreator.ish.GlyphISHCreator;
import com.intel.context.item.itemcreator.ish.InstantActivityISHCreator;
import com.intel.context.item.itemcreator.ish.LiftISHCreator;
import com.intel.context.item.itemcreator.ish.PanZoomTiltISHCreator;
import com.intel.context.item.itemcreator.ish.PedometerISHCreator;
import com.intel.context.item.itemcreator.ish.TappingISHCreator;
import com.intel.context.item.itemcreator.ish.TerminalContextISHCreator;
import com.intel.context.item.itemcreator.ish.UDGISHCreator;

import java.util.HashMap;

public class ItemCreatorFactory {

    /**
     * Consulted when awareV2 is false. Each entry is a single creator instance reused for every
     * lookup.
     */
    private static HashMap<ContextType, IItemCreator> itemCreatorMap = new HashMap<>();
    /**
     * Consulted when awareV2 is true. This table has one more entry than itemCreatorMap, for
     * ENERGY_EXPENDITURE.
     */
    private static HashMap<ContextType, IItemCreator> itemISHCreatorMap = new HashMap<>();

    static {
        itemCreatorMap.put(ContextType.ACTIVITY_RECOGNITION, new ActivityRecognitionCreator());
        itemCreatorMap.put(ContextType.AUDIO, new AudioCreator());
        itemCreatorMap.put(ContextType.DEVICE_POSITION, new DevicePositionCreator());
        itemCreatorMap.put(ContextType.GESTURE_EAR_TOUCH, new EarTouchCreator());
        itemCreatorMap.put(ContextType.GESTURE_FLICK, new FlickCreator());
        itemCreatorMap.put(ContextType.GLYPH, new GlyphCreator());
        itemCreatorMap.put(ContextType.INSTANT_ACTIVITY, new InstantActivityCreator());
        itemCreatorMap.put(ContextType.LIFT, new LiftCreator());
        itemCreatorMap.put(ContextType.PANZOOMTILT, new PanZoomTiltCreator());
        itemCreatorMap.put(ContextType.PEDOMETER, new PedometerCreator());
        itemCreatorMap.put(ContextType.SHAKING, new ShakingCreator());
        itemCreatorMap.put(ContextType.TAPPING, new TappingCreator());
        itemCreatorMap.put(ContextType.TERMINAL_CONTEXT, new TerminalContextCreator());
        itemCreatorMap.put(ContextType.USER_DEFINED_GESTURE, new UDGCreator());

        itemISHCreatorMap.put(ContextType.ACTIVITY_RECOGNITION, new ActivityRecognitionISHCreator());
        itemISHCreatorMap.put(ContextType.AUDIO, new AudioISHCreator());
        itemISHCreatorMap.put(ContextType.DEVICE_POSITION, new DevicePositionISHCreator());
        itemISHCreatorMap.put(ContextType.GESTURE_EAR_TOUCH, new EarTouchISHCreator());
        itemISHCreatorMap.put(ContextType.GESTURE_FLICK, new FlickISHCreator());
        itemISHCreatorMap.put(ContextType.GLYPH, new GlyphISHCreator());
        itemISHCreatorMap.put(ContextType.INSTANT_ACTIVITY, new InstantActivityISHCreator());
        itemISHCreatorMap.put(ContextType.LIFT, new LiftISHCreator());
        itemISHCreatorMap.put(ContextType.PANZOOMTILT, new PanZoomTiltISHCreator());
        itemISHCreatorMap.put(ContextType.PEDOMETER, new PedometerISHCreator());
        // SHAKING uses the ShakingCreator class in both tables, though each table holds its own
        // instance.
        itemISHCreatorMap.put(ContextType.SHAKING, new ShakingCreator());
        itemISHCreatorMap.put(ContextType.TAPPING, new TappingISHCreator());
        itemISHCreatorMap.put(ContextType.TERMINAL_CONTEXT, new TerminalContextISHCreator());
        itemISHCreatorMap.put(ContextType.USER_DEFINED_GESTURE, new UDGISHCreator());
        // Only the awareV2 table has ENERGY_EXPENDITURE, so asking for it with awareV2 false
        // returns null.
        itemISHCreatorMap.put(ContextType.ENERGY_EXPENDITURE, new EEISHCreator());
    }

    /**
     * Returns null for any type absent from the chosen table, since HashMap.get finds no entry.
     * Callers need to handle that before calling create.
     */
    public static IItemCreator getItemCreator(ContextType contextType, boolean awareV2) {
        if (awareV2) {
            return itemISHCreatorMap.get(contextType);
        }else {
            return itemCreatorMap.get(contextType);
        }
    }
}
