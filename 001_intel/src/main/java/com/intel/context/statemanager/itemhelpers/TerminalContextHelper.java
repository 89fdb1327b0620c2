/*
 * Converts TerminalContext items, a face and an orientation, to and from a flat JSON object with
 * "face" and "orientation" strings. Reading maps each string onto an enum constant by comparing it
 * with that constant's own string form, falling back to an unknown constant; writing emits those
 * same string forms and refuses nulls. Both directions throw IllegalArgumentException for wrong
 * item types and JSON errors. The flags mark it as a state item only, and no historical conversion
 * is defined here.
 */
package com.intel.context.statemanager.itemhelpers;

import com.intel.context.item.Item;
import com.intel.context.item.TerminalContext;
import com.intel.context.item.terminalcontext.Face;
import com.intel.context.item.terminalcontext.Orientation;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * TerminalContext class helper
 */
public final class TerminalContextHelper extends BaseHelper
{
    private TerminalContextHelper() {    	
    }

	public static boolean isStateItem() { 
		return true;
	}

	public static boolean isHistoricalItem() {
		return false;
	}

    
    public static void fromJson(Item item, String jsonString) {  
        if(item instanceof TerminalContext) {
            TerminalContext terminalContext = (TerminalContext)item;

            try {                          
                JSONObject obj = new JSONObject(jsonString);
                // Both keys are required: getString throws JSONException when either is missing,
                // which becomes IllegalArgumentException.
                String face = obj.getString("face");

                // A string that matches neither known face, including one differing only in case,
                // falls through to FACE_UNKNOWN instead of failing.
                if (face.equals(Face.FACE_DOWN.getFace())){
                    terminalContext.setFace(Face.FACE_DOWN);                      
                } else if (face.equals(Face.FACE_UP.getFace())){
                    terminalContext.setFace(Face.FACE_UP);                      
                } else {
                    terminalContext.setFace(Face.FACE_UNKNOWN);  
                }

                String orientation = obj.getString("orientation");
                // Same fallback for orientation: any value other than the four known orientation
                // strings becomes ORIENTATION_UNKNOWN.
                if(orientation.equals(Orientation.PORTRAIT_UP.getOrientation())) {
                    terminalContext.setOrientation(Orientation.PORTRAIT_UP);
                } else if(orientation.equals(Orientation.PORTRAIT_DOWN.getOrientation())) {
                    terminalContext.setOrientation(Orientation.PORTRAIT_DOWN);
                } else if(orientation.equals(Orientation.LANDSCAPE_UP.getOrientation())) {
                	terminalContext.setOrientation(Orientation.LANDSCAPE_UP);
                } else if(orientation.equals(Orientation.LANDSCAPE_DOWN.getOrientation())) {
                	terminalContext.setOrientation(Orientation.LANDSCAPE_DOWN);
                } else {
                	terminalContext.setOrientation(Orientation.ORIENTATION_UNKNOWN);
                }         
               
            }  catch(JSONException e){              
                throw new IllegalArgumentException(e.getMessage());
            }
        }   else {  
            throw new IllegalArgumentException("Wrong type of item: " + item.getClass().getSimpleName());
        }     
    }

    public static String toJson(Item item) {
        if(item instanceof TerminalContext) {
            TerminalContext terminalContext = (TerminalContext)item;
            JSONObject jsonObject = new JSONObject();      

            try {
                // Both the enum and its string form must be non-null; either null throws
                // IllegalArgumentException, which passes through the JSONException catch
                // unchanged.
                if(terminalContext.getFace() == null) {
                    throw new IllegalArgumentException("Face can not be null ");
                } else if(terminalContext.getFace().getFace() == null) {
                    throw new IllegalArgumentException("Face can not be null ");
                } else {
                    jsonObject.put("face", terminalContext.getFace().getFace());        
                }
                // Face is checked and put first, so a missing orientation still fails the whole
                // call and the partly filled object is discarded.
                if(terminalContext.getOrientation() == null) {
                    throw new IllegalArgumentException("Orientation can not be null ");
                } else if(terminalContext.getOrientation().getOrientation() == null) {
                    throw new IllegalArgumentException("Orientation can not be null ");
                } else {
                    jsonObject.put("orientation", terminalContext.getOrientation().getOrientation());         
                }
            } catch (JSONException e) {          
                throw new IllegalArgumentException(e.getMessage());
            }
            return jsonObject.toString();
        } else {
            throw new IllegalArgumentException("Wrong type of item: " + item.getClass().getSimpleName());
        }    
    }
}
