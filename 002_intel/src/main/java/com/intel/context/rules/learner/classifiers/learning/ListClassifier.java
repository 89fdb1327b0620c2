/*
 * Counts how often each distinct example list is seen and turns those counts into rules with a
 * status. Three parallel lists hold the patterns, their counts and their statuses, so index i in
 * each refers to the same pattern, and update is the only method that appends to them. update also
 * feeds each value into the model's per-position features and decays counts once the running total
 * grows large. similarity gives a pattern's share among the patterns that agree on every position
 * but the counter's, and getRules and getPatterns hand out the results.
 */
package com.intel.context.rules.learner.classifiers.learning;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public final class ListClassifier extends BaseClassifier
{
	private final List<ArrayList<String>> patterns = new ArrayList<ArrayList<String>>();
	private final List<Integer> counts = new ArrayList<Integer>();
	private final List<RuleLearner2.RuleStatus> statuses = new ArrayList<RuleLearner2.RuleStatus>();

	/**
	 * Starts the running count at zero; with a null model the model field stays unset, and update
	 * reads it, so a model must exist before the first update.
	 */
	public ListClassifier(RuleContext model,
			List<Rule> rules)
	{
		this.count = 0;

		if (model != null)
		{
			this.model = model;
		}
	}
	
	public ListClassifier(){
		reset(0);
		this.count = 0;
	}

	@Override
	public final int getCount()
	{
		return this.count;
	}

	@Override
	public final RuleLearner2.RuleStatus getStatus(ArrayList<String> pattern)
	{
		// Patterns never seen are reported as still learning; the lookup uses List.equals, so an
		// equal copy, such as one from getPatterns, finds the stored entry.
		if (this.patterns.indexOf(pattern) < 0) {
			return RuleLearner2.RuleStatus.LEARNING;
		}

		return this.statuses.get(this.patterns.indexOf(pattern));
	}

	@Override
	public final void setStatus(List<String> pattern, RuleLearner2.RuleStatus status)
	{
		// The pattern must already be stored: for an unknown one indexOf gives -1 and set throws
		// IndexOutOfBoundsException.
		this.statuses.set(this.patterns.indexOf(pattern), status);
	}

	@Override
	public final void update(ArrayList<String> items)
	{
		this.count += 1;

		int numFeatures = this.model.getExampleSet().getPlacesPos().size();
		ExampleSet exSet = this.model.getExampleSet();

		// items must hold at least as many values as the model has features, or get throws.
		for (int i = 0; i < numFeatures; i++)
		{
			String feature = items.get(i);
			if ((i >= 0) && (exSet.getPlacesPos().size() > i)) {
				exSet.getPlacesPos().get(i).addValue(feature);
			}
		}

		boolean present = false;
		int index = 0;

		int psize = this.patterns.size();
		// Only the first numFeatures positions are compared, so lists that differ only after them
		// count as the same pattern.
		for (int i = 0; i < psize; i++)
		{
			boolean allEqual = true;
			for (int j = 0; j < numFeatures; j++)
			{
				allEqual = this.patterns.get(i).get(j).equals(items.get(j));
				if (!allEqual) {
					break;
				}
			}
			if (allEqual)
			{
				present = true;
				index = i;
				break;
			}
		}
		if (present)
		{
			this.counts.set(index, Integer.valueOf(this.counts.get(index).intValue() + 1));
		}
		else
		{
			// The caller's list itself is stored, not a copy, and it starts with a count of one
			// and the learning status.
			this.patterns.add(items);
			this.counts.add(Integer.valueOf(1));
			this.statuses.add(RuleLearner2.RuleStatus.LEARNING);
		}
		List<Feature> stateFeatures = this.model.getExampleSet().getPlacesPos();
		// Once many updates were seen, all counts are decayed by 10%
		if (this.count > 1932735282)
		{
			// Since count keeps rising, this block runs on every update past the limit, not just
			// once.
			int pos = 0;
			for (Iterator localIterator1 = this.counts.iterator();localIterator1.hasNext();) {
				int currCount = ((Integer)localIterator1.next()).intValue();

				// The cast truncates, so 25 becomes 23, while any count under 10 stays unchanged.
				currCount -= (int)(currCount * 0.1F);
				this.counts.set(pos, Integer.valueOf(currCount));
				pos++;
			}
			for (int i = 0; i < numFeatures; i++) {
				stateFeatures.get(i).decay();
			}
		}
	}

	@Override
	public final float similarity(ArrayList<String> example, ArrayList<String> pattern)
	{
		int patternCount = 0;
		if (pattern != null)
		{
			List<Integer> localCounts = this.counts;
			List<ArrayList<String>> localPatterns = this.patterns;
			for (ArrayList<String> p : localPatterns)
			{
				boolean equal = true;
				// Any stored pattern of a different length ends the scan and forces a score of
				// zero.
				int size = p.size();
				if (pattern.size() != size)
				{
					patternCount = 0;
					break;
				}
				// the position given by the counter is ignored when matching
				for (int i = 0; i < size; i++) {
					if ((i != getCounter()) && 
							(!p.get(i).equals(pattern.get(i)))) {
						equal = false;
						break;
					}
				}
				if (equal) {
					patternCount += localCounts.get(localPatterns.indexOf(p)).intValue();
				}
			}
		}
		if (patternCount == 0) {
			return 0.0F;
		}
		if (this.patterns.indexOf(pattern) < 0) {
			return 0.0F / patternCount;
		}
		// Example: stored [A,x] seen 8 times and [B,x] seen 2 times, with position 0 ignored; for
		// [A,x] both match, so the score is 8/(8+2) = 0.8.
		return (float)this.counts.get(this.patterns.indexOf(pattern)).intValue() / patternCount;
	}

	@Override
	public final ArrayList<Rule> getRules()
	{
		ArrayList<Rule> rules = new ArrayList<Rule>();

		int len = this.patterns.size();
		for (int i = 0; i < len; i++)
		{
			Rule rule = new Rule(this.patterns.get(i), this.counts.get(i).intValue(), this.statuses.get(i));

			rules.add(rule);
		}
		return rules;
	}

	@Override
	public final ArrayList<ArrayList<String>> getPatterns()
	{
		ArrayList<ArrayList<String>> patterns = new ArrayList<ArrayList<String>>();
		for (int i = 0; i < this.patterns.size(); i++) {
			// Each pattern is copied into a new list, so callers can change the returned lists
			// without touching the stored ones.
			patterns.add(new ArrayList<String>(Collections.unmodifiableList(this.patterns.get(i))));
		}
		return patterns;
	}
}
