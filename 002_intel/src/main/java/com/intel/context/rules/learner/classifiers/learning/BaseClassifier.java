/*
 * Abstract base for classifiers that count example lists, report a status per pattern and score
 * similarity. Subclasses share the model and running count through the protected fields, and read
 * the private counter through getCounter, which reset always sets back to zero.
 */
package com.intel.context.rules.learner.classifiers.learning;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseClassifier
{
	private int counter = 0;
	protected RuleContext model;
	protected int count;
	public abstract void update(ArrayList<String> items);
	public abstract int getCount();
	public abstract float similarity(ArrayList<String> items, ArrayList<String> pattern);
	public abstract void setStatus(List<String> pattern, RuleLearner2.RuleStatus status);
	public abstract ArrayList<Rule> getRules();
	public abstract RuleLearner2.RuleStatus getStatus(ArrayList<String> pattern);
	public abstract ArrayList<ArrayList<String>> getPatterns();
	
	public final void reset(int feature){
		this.counter = 0;
	}
	public final int getCounter(){
		return this.counter;
	}
}
