package com.intel.context.rules.learner.classifiers.learning;

import java.util.List;

/**
 * A learned pattern: its items (the action value first, then one value per feature), how often it
 * was seen and its status.
 */
public final class Rule
{
	private final List<String> items;
	private final int count;
	private final RuleLearner2.RuleStatus status;

	public Rule(List<String> items, int count, RuleLearner2.RuleStatus status)
	{
		this.items = items;
		this.count = count;
		this.status = status;
	}

	public final List<String> getItemList()
	{
		return this.items;
	}

	public final RuleLearner2.RuleStatus getStatus()
	{
		return this.status;
	}
}
