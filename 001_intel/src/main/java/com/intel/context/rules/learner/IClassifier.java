package com.intel.context.rules.learner;

import java.util.List;

/**
 * Implementations must declare a field named mHelper, which LearnerActivator reads reflectively.
 */
public interface IClassifier {
	void setIdentifier(String identifier);
	String getIdentifier();
	List<SuggestedRule> getSuggestedRules();
}
