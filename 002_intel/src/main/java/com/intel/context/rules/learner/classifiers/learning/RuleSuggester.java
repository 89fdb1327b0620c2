/*
 * Learns suggested rules from stored snapshots for one action and a set of features. The key list
 * is the action's state identifier followed by the features, and the same order is used to
 * register the monitor, build examples and read rules back. setIdentifier and setSnapshotService
 * must be called before initialize, train and release, which all use the name and the store.
 * Suggested rules build up across train calls in a map keyed by rule id.
 */
package com.intel.context.rules.learner.classifiers.learning;

import android.annotation.SuppressLint;

import com.intel.context.exception.RuleLearnerException;
import com.intel.context.rules.learner.Action;
import com.intel.context.rules.learner.ClassifierHelper;
import com.intel.context.rules.learner.SnapshotService;
import com.intel.context.rules.learner.SuggestedRule;
import com.intel.context.rules.learner.snapshot.Snapshot;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class RuleSuggester implements ClassifierHelper
{
	private String name;
	private Float threshold;
	private Integer minSupport;
	private List<String> features;
	private SnapshotService store;
	private ArrayList<String> keys = new ArrayList<String>();
	@SuppressLint({ "UseSparseArrays" })
	private Map<Integer, SuggestedRule> suggestedRules = new HashMap<Integer, SuggestedRule>();

	public RuleSuggester(Float threshold, Integer minSupport, Action action, List<String> features)
	{
		this.threshold = threshold;
		this.minSupport = minSupport;
		this.features = features;
		this.keys.add(action.getStateIdentifier());
		for (String f : features) {
			this.keys.add(f);
		}
	}

	@Override
	public final String getClassifierId()
	{
		return this.name;
	}

	@Override
	public final void setIdentifier(String name) {
		this.name = name;
	}

	@Override
	public final void initialize(Boolean incrementalMode)
	{
		try
		{
			// A RuleLearnerException is printed and not passed on to the caller.
			this.store.registerMonitor(this.name, this.keys, incrementalMode.booleanValue());
		}
		catch (RuleLearnerException e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public final void setSnapshotService(SnapshotService store)
	{
		this.store = store;
	}

	@Override
	public final void train()
	{
		int i = 0;
		boolean check = false;

		ArrayList<ArrayList<String>> exampleList = new ArrayList<ArrayList<String>>();
		// One value list per key, so that the classifier compares every position of an example.
		for (String key : this.keys) {
			exampleList.add(new ArrayList<String>());
		}

		ExampleSet exampleSet = new ExampleSet(exampleList);
		RuleContext context = new RuleContext(exampleSet);

		RuleLearner2 learner = new RuleLearner2(context, 1L, this.minSupport.intValue());
		learner.reset(1);
		learner.setThreshold(this.threshold.floatValue());

		ArrayList<Snapshot> snapshots = this.store.getSnapshots(this.name);
		for (Snapshot snapshot : snapshots)
		{
			check = true;
			ArrayList<String> example = new ArrayList<String>();
			// A snapshot missing any key is skipped whole, and each value is kept as its toString
			// form.
			for (String key : this.keys) {
				if (!snapshot.getValues().containsKey(key))
				{
					check = false;
					break;
				}
				example.add(snapshot.getValues().get(key).toString());
			}
			if (check) {
				// The example always has one value per key, so the length check in addExample
				// passes.
				learner.addExample(example, this.keys);
			}
		}
		learner.suggest(this.keys);
		ArrayList<Rule> rules = learner.getRules();


		for (Rule rule : rules)
		{
			// Only the patterns that passed the threshold and the minimum support are suggested.
			if (rule.getStatus() != RuleLearner2.RuleStatus.SUGGEST) {
				continue;
			}
			// Position 0 holds the action value and positions 1 onward follow the feature order;
			// for features [f1, f2] and items [on, home, morning] the rule maps f1 to home and f2
			// to morning for action value on.
			String actionValue = rule.getItemList().get(0);
			Map<String,String> featureMap = new HashMap<String,String>();

			i = 1;
			for (String feature : this.features)
			{
				featureMap.put(feature, rule.getItemList().get(i));
				i++;
			}
			SuggestedRule suggestedRule = new SuggestedRule(actionValue, featureMap);

			// When a rule with the same id is already present, the first one is kept.
			if (!this.suggestedRules.containsKey(suggestedRule.getId())) {
				this.suggestedRules.put(suggestedRule.getId(), suggestedRule);
			}
		}
		// Snapshots are cleared after each training, so the next call learns only from snapshots
		// stored since then.
		this.store.clearSnapshots(this.name);
	}

	@Override
	public final List<SuggestedRule> getSuggestedRules()
	{
		return new ArrayList<SuggestedRule>(this.suggestedRules.values());
	}

	@Override
	public final void release()
	{
		this.store.unregisterMonitor(this.name);
	}
}
