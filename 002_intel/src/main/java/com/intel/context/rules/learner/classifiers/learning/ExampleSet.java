package com.intel.context.rules.learner.classifiers.learning;

import java.util.ArrayList;
import java.util.List;

/**
 * The value counts of each example position: one Feature per list given, seeded with that list's
 * values. The classifier compares as many positions as there are Features.
 */
public final class ExampleSet
{
	private final List<Feature> placesPos = new ArrayList<Feature>();

	public ExampleSet(ArrayList<ArrayList<String>> positionValues)
	{
		for (ArrayList<String> values : positionValues)
		{
			Feature feature = new Feature();
			for (String value : values) {
				feature.addValue(value);
			}
			this.placesPos.add(feature);
		}
	}

	public final List<Feature> getPlacesPos()
	{
		return this.placesPos;
	}
}
