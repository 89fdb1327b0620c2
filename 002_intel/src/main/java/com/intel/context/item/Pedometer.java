package com.intel.context.item;

import com.google.gson.annotations.SerializedName;
import com.intel.context.item.pedometer.StepsByPartOfDay;

import java.util.NoSuchElementException;

/**
 * This class represents the pedometer type and contains the fields to provide
 * contextual information about the number of steps taken by the user during the
 * current day.
 * 
 */
public final class Pedometer extends Item {

	/**
	 * This field contains the number of steps taken by the user.
	 */
	@SerializedName(value = "currentSteps")
	private Integer mCurrentSteps;

	/**
	 * This field contains the number of last day steps taken by the user
	 * distribute in morning,noon or afternoon.
	 */
	@SerializedName(value = "partOfDay")
	private StepsByPartOfDay mPartOfDay;

	/**
     * This constructor allows manage the number of steps taken by the user.
     *
     * @param currentSteps User steps.
     */
	public Pedometer(int currentSteps) {
		super();
		// The step count is required at construction and stored boxed. Unlike the part-of-day
		// getters, getSteps has no availability check.
		mCurrentSteps = currentSteps;
	}

	/**
	 * {@inheritDoc} override
	 */
	@Override
	public final String getContextType() {
		return ContextType.PEDOMETER.getIdentifier();
	}

	/**
	 * This method returns midnight steps of the user.
	 * 
	 * @return Number of midnight steps.
	 */
	public final int getMidnightSteps() {
		// The part-of-day breakdown exists only after one of its setters has run, so every
		// part-of-day getter throws until then.
		if(mPartOfDay == null){
			throw new NoSuchElementException("partOfDay Unavailable");
		}
		return mPartOfDay.getMidnight();
	}

	/**
	 * This method establishes midnight steps of the user.
	 * 
	 * @param midnightSteps
	 *            Steps at midnight to set.
	 */
	public final void setMidnightSteps(int midnightSteps) {
		// The first part-of-day setter to run creates the breakdown. The other parts then read
		// whatever that new object holds for them.
		if(mPartOfDay == null){
			mPartOfDay = new StepsByPartOfDay();
		}
		mPartOfDay.setMidnight(midnightSteps);
	}

	/**
     * This method returns night steps of the user.
     *
     * @return Number of night steps.
     */
    public final int getNightSteps() {
        if(mPartOfDay == null){
            throw new NoSuchElementException("partOfDay Unavailable");
        }
        return mPartOfDay.getNight();
    }

    /**
     * This method establishes night steps of the user.
     *
     * @param nightSteps night steps to set.
     */
    public final void setNightSteps(int nightSteps) {
        if(mPartOfDay == null){
            mPartOfDay = new StepsByPartOfDay();
        }
        mPartOfDay.setNight(nightSteps);
    }
    
	/**
     * This method returns morning steps of the user.
     *
     * @return Number of morning steps.
     */
    public final int getMorningSteps() {
        if(mPartOfDay == null){
            throw new NoSuchElementException("partOfDay Unavailable");
        }
        return mPartOfDay.getMorning();
    }

    /**
     * This method establishes morning steps of the user.
     *
     * @param morningSteps morning steps to set.
     */
    public final void setMorningSteps(int morningSteps) {
        if(mPartOfDay == null){
            mPartOfDay = new StepsByPartOfDay();
        }
        mPartOfDay.setMorning(morningSteps);
    }
    
    /**
     * This method returns the noon steps of the user.
     *
     * @return Number of noon steps.
     */
    public final int getNoonSteps() {
        if(mPartOfDay == null){
            throw new NoSuchElementException("partOfDay Unavailable");
        }
        return mPartOfDay.getNoon();
    }
    
    /**
     * This method establishes noon steps of the user.
     *
     * @param noonSteps Steps at noon to set.
     */
    public final void setNoonSteps(int noonSteps) {
        if(mPartOfDay == null){
            mPartOfDay = new StepsByPartOfDay();
        }
        mPartOfDay.setNoon(noonSteps);
    }
    
    /**
     * This method returns the afternoon steps of the user.
     *
     * @return Number of afternoon steps.
     */
    public final int getAfternoonSteps() {
        if(mPartOfDay == null){
            throw new NoSuchElementException("partOfDay Unavailable");
        }
        return mPartOfDay.getAfternoon();
    }
    
    /**
     * This method establishes afternoon steps of the user.
     *
     * @param afternoonSteps Steps at afternoon to set.
     */
    public final void setAfternoonSteps(int afternoonSteps) {
        if(mPartOfDay == null){
            mPartOfDay = new StepsByPartOfDay();
        }
        mPartOfDay.setAfternoon(afternoonSteps);
    }
    
    
    /**
     * This method returns the evening steps of the user.
     *
     * @return Number of evening steps.
     */
    public final int getEveningSteps() {
        // As with the other part-of-day getters, this throws only when no part has been set at
        // all, not when only the evening part is missing.
        if(mPartOfDay == null){
            throw new NoSuchElementException("partOfDay Unavailable");
        }
        return mPartOfDay.getEveninig();
    }

    /**
     * This method establishes evening steps of the user.
     *
     * @param eveningSteps Steps at evening to set.
     */
    public final void setEveningSteps(int eveningSteps) {
        if(mPartOfDay == null){
            mPartOfDay = new StepsByPartOfDay();
        }
        mPartOfDay.setEveninig(eveningSteps);
    }

    
    /**
     * This method returns the current steps of the user.
     * 
     * @return Current steps of the user.
     */
    public final int getSteps() {
		return mCurrentSteps;
	}

	/**
	 * This method establishes the current steps of the user.
	 * 
	 * @param steps current steps of the user.
	 */
	public final void setSteps(int steps) {
		// Setting the current count leaves the part-of-day breakdown unchanged, and the two are
		// not kept consistent with each other.
		this.mCurrentSteps = steps;
	}
}
