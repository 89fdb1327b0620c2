package com.intel.context.item;

/**
 * Class that represents pedometer step counts.
 */
public final class Pedometer extends Item {
	/**
	 * Total steps.
	 */
	private int steps = 0;
	/**
	 * Midnight's steps.
	 */
	private int midnightSteps = 0;
	/**
	 * Night's steps.
	 */
	private int nightSteps = 0;
	/**
	 * Morning's steps.
	 */
	private int morningSteps = 0;
	/**
	 * Noon's steps.
	 */
	private int noonSteps = 0;
	/**
	 * Afternoon's steps.
	 */
	private int afternoonSteps = 0;
	/**
	 * Evening's steps.
	 */
	private int eveningSteps = 0;
	/**
	 * All counts start at 0, not -1 as in Network or Message, so an unset count reads the same as
	 * zero steps.
	 */
	@Override
	public final String getContextType() {
		return ContextType.PEDOMETER.getIdentifier();
	}
	/**
	 * Gets midnight's steps.
	 * @return the midnight's steps.
	 */
	public final int getMidnightSteps() {
		return midnightSteps;
	}
	/**
	 * Sets midnight's steps.
	 * @param midnightSteps the midnight's steps
	 */
	public final void setMidnightSteps(int midnightSteps) {
		// There is no range check, so negative counts are stored as given. The other period
		// setters behave the same way.
		this.midnightSteps = midnightSteps;
	}
	/**
	 * Gets night's steps.
	 * @return the night's steps.
	 */
	public final int getNightSteps() {
		return nightSteps;
	}
	/**
	 * Sets night's steps.
	 * @param nightSteps the night's steps
	 */
	public final void setNightSteps(int nightSteps) {
		this.nightSteps = nightSteps;
	}
	/**
	 * Gets morning's steps.
	 * @return the morning's steps.
	 */
	public final int getMorningSteps() {
		return morningSteps;
	}
	/**
	 * Sets morning's steps.
	 * @param morningSteps the morning's steps
	 */
	public final void setMorningSteps(int morningSteps) {
		this.morningSteps = morningSteps;
	}
	/**
	 * Gets noon's steps.
	 * @return the noon's steps
	 */
	public final int getNoonSteps() {
		return noonSteps;
	}
	/**
	 * Sets noon's steps.
	 * @param noonSteps the noon's steps
	 */
	public final void setNoonSteps(int noonSteps) {
		this.noonSteps = noonSteps;
	}
	/**
	 * Gets afternoon's steps.
	 * @return the afternoon's steps
	 */
	public final int getAfternoonSteps() {
		return afternoonSteps;
	}
	/**
	 * Sets Afternoon's steps.
	 * @param afternoonSteps the afternoon's steps
	 */
	public final void setAfternoonSteps(int afternoonSteps) {
		this.afternoonSteps = afternoonSteps;
	}
	/**
	 * Gets evening's steps.
	 * @return the evening's steps
	 */
	public final int getEveningSteps() {
		return eveningSteps;
	}
	/**
	 * Sets evening's steps.
	 * @param eveningSteps evening's steps
	 */
	public final void setEveningSteps(int eveningSteps) {
		this.eveningSteps = eveningSteps;
	}
	/**
	 * Gets step value.
	 * @return the steps
	 */
	public final int getSteps() {
		// This returns only the value last given to setSteps, never a sum.
		return steps;
	}
	/**
	 * Sets step value.
	 * @param steps the steps
	 */
	public final void setSteps(int steps) {
		// The total is stored apart from the six period counts. Nothing here adds those counts up
		// or checks that they match the total.
		this.steps = steps;
	}
}
