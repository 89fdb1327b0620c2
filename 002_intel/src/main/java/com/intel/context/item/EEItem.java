package com.intel.context.item;

import com.google.gson.annotations.SerializedName;

/**
 * This class defines the context item for EE.
 */
public class EEItem extends Item {

    /**
     * Boxed, but always set by the constructor, so the unboxing in getCalorie cannot meet null for
     * objects built through it.
     */
    @SerializedName("calorie")
    private Integer mCalorie;

    /**
     * Constructor
     * 
     * @param calorie
     *            number of calorie
     */
    public EEItem(int calorie) {
        mCalorie = calorie;
    }
    
    
    /**
     * Get number of calorie
     * @return number of calorie 
     */
    public int getCalorie() {
        return mCalorie;
    }

    /**
     * Set number of calorie
     * @param calorie
     */
    public void setCalorie(int calorie) {
        mCalorie = calorie;
    }

    @Override
    public String getContextType() {
        return ContextType.ENERGY_EXPENDITURE.getIdentifier();
    }
}
