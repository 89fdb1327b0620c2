package com.intel.context.item.activityrecognition;

/**
 * Class that represents current physical activity.
 */
public final class PhysicalActivity {
	/**
	 * Physical activity.
	 */
	private ActivityName activity = null;
	/**
	 * Percentage of probability.
	 */
	private int probability = 0;
	/**
	 * @param activity the physical activity
	 * @param probability the probability
	 */
	public PhysicalActivity(ActivityName activity, int probability) {
		this.activity = activity;
		this.probability = probability;
	}
	/**
	 * Gets the current physical activity.
	 * @return the current physical activity
	 */
	public final ActivityName getActivity() {
		// This class does not extend Item and has no timestamp or context type. It holds one
		// activity name with its probability.
		return activity;
	}
	/**
	 * Sets the current physical activity.
	 * @param name the physical activity
	 */
	public final void setActivity(ActivityName name) {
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
