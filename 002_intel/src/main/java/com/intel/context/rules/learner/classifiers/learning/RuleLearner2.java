/*
 * Wraps a ListClassifier to learn which example lists recur: addExample feeds examples in, suggest
 * promotes learning patterns to SUGGEST, and getRules reads the outcome.
 */
package com.intel.context.rules.learner.classifiers.learning;

import java.util.ArrayList;
import java.util.List;

public final class RuleLearner2
{
	private BaseClassifier classifier;
	public enum RuleStatus
	{
		SUGGEST,  LEARNING,  SUGGESTED;
	}
	
	private float threshold = 0.7F;
	private int minCount = 10;

	public RuleLearner2(RuleContext model, long numTrees, int minCount)
	{
		this.classifier = new ListClassifier(model, null);
		this.classifier.reset(0);
		this.minCount = minCount;
		
	}
	
	public final ArrayList<Rule> getRules()
	{
		return this.classifier.getRules();
	}
	
	public final void setThreshold(float threshold)
	{
		this.threshold = threshold;
	}

	public final void addExample(ArrayList<String> features, ArrayList<String> featureNames)
	{
		// Examples whose length differs from the list of names are dropped without notice.
		if (features.size() != featureNames.size()) {
			return;
		}
		this.classifier.update(features);
	}

	public final void suggest(ArrayList<String> items)
	{
		List<ArrayList<String>> patterns = this.classifier.getPatterns();
		for (ArrayList<String> pattern : patterns)
		{
			if (this.classifier.getStatus(pattern) == RuleStatus.LEARNING)
			{
				float err = this.classifier.similarity(items, pattern);
				int count = this.classifier.getCount();
				// Both limits are strict: with the default threshold 0.7 a score of 0.8 qualifies,
				// and count is the total number of examples, so more than minCount examples are
				// needed overall, not per pattern.
				if ((err > this.threshold) && (count > this.minCount)) {
					this.classifier.setStatus(pattern, RuleStatus.SUGGEST);
				}
			}
		}
	}

	public final void reset(int feature)
	{
		this.classifier.reset(0);
	}

}
