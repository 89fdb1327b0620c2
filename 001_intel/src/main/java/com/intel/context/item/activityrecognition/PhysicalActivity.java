package com.intel.context.item.activityrecognition;

/**
 * Class that represents current physical activity.
 */
public final class PhysicalActivity {
	/**
	 * Physical activity.
	 */
	private String activity = null;
	/**
	 * Percentage of probability.
	 */
	private int probability = 0;
	/**
	 * Gets the current physical activity encoded as a string.
	 * @return the current physical activity
	 */
	public final String getActivity() {
		// This class does not extend Item and has no timestamp or context type. It holds one
		// activity name with its probability.
		return activity;
	}
	/**
	 * Sets the current physical activity encoded as a string.
	 * @param name the physical activity
	 */
	public final void setActivity(String name) {
		this.activity = name;
	}
	/**
	 * Gets the percentage of probability of the current activity.
	 * @return the probability
	 */
	public final int getProbability() {
		return probability;
	}
	/**
	 * Sets the percentage of probability of the current activity.
	 * @param probability the probability
	 */
	public final void setProbability(int probability) {
		// There is no check against the 0 to 100 range of a percentage, so any int is stored.
		this.probability = probability;
	}
}
