package com.intel.context.rules.learner.classifiers.learning;

/**
 * The data a classifier learns from.
 */
public final class RuleContext
{
	private final ExampleSet exampleSet;

	public RuleContext(ExampleSet exampleSet)
	{
		this.exampleSet = exampleSet;
	}

	public final ExampleSet getExampleSet()
	{
		return this.exampleSet;
	}
}
