package com.intel.context;

import com.intel.context.rules.learner.IClassifier;
import com.intel.context.rules.learner.LearnerManager;
import com.intel.context.rules.learner.SuggestedRule;
import com.intel.context.exception.RuleLearnerException;

import java.util.List;

/**
 * This Rule Learner object allows you to get Rule suggestions depending on a Classifier you provide.
 * Once you start a RuleLearner (See {@link #start()}), it starts collecting context data associated
 * to the classifier attributes.
 * You can later stop and start the same RuleLearner.
 * You can also reset the state of the RuleLearner. 
 * <p>
 * You can create as many RuleLearners as you want for all the conditions you are interested in.
 * </p>
 */
public final class RuleLearner{
	
	private String identifier;
	
	private String description;
	
	private IClassifier classifier;
	
	/**
	 * Initialize the Rule Learner.
	 * @param identifier The identifier of this learner.
	 * @param description The description of this learner.
	 * @param classifier The classifier used by this learner, it can not be null.
	 */
	public RuleLearner(String identifier, String description, IClassifier classifier){
		
		//Classifier is mandatory
		if(classifier == null){throw new IllegalArgumentException("The classifier can not be null");}
		
		// The null check above runs before any field is set, so every later method can use the
		// classifier without checking it.
		this.identifier = identifier;
		this.description = description;
		// The classifier also receives the learner identifier right after this, null included.
		this.classifier = classifier;
		
		//Set the identifier in the classifier too
		this.classifier.setIdentifier(this.identifier);
	}
	
	/**
	 * Gets the identifier for this learner.
	 * @return String Identifier for this learner.
	 */
	public final String getIdentifier(){
		return identifier;
	}
	
	/**
	 * Gets the description for this learner.
	 * @return String Description for this learner.
	 */
	public final String getDescription(){
		return description;
	}
	
	/**
	 * Gets the Classifier used for this  RuleLearner
	 * @return IClassifier, the Classifier used.
	 */
	public final IClassifier getClassifier(){
		return classifier;
	}
	
	/**
	 * Start Learning Rules for the given classifier attributes and providers.
	 * @param activateProviders Whether the providers are enabled automatically. 
	 * @throws RuleLearnerException
	 * 			On unexpected errors activating the Rule Learner.
	 */
	public final void start(Boolean activateProviders) throws RuleLearnerException {
		// A new LearnerManager is created on every call; this learner is passed as the argument to
		// activate, deactivate and reset.
		LearnerManager learnerManager = new LearnerManager();
		learnerManager.activate(this, activateProviders);
	}

	/**
	 * Start Learning Rules for the given classifier attributes and providers.
	 * @throws RuleLearnerException
	 * 			On unexpected errors activating the Rule Learner.
	 */
	public final void start() throws RuleLearnerException {
		// The no-argument form always activates providers automatically.
		this.start(true);
	}
	
	/**
	 * Stops the learner.
	 * @throws RuleLearnerException
	 * 			On unexpected errors deactivating the Rule Learner.
	 */
	public final void stop() throws RuleLearnerException {
		LearnerManager learnerManager = new LearnerManager();
		learnerManager.deactivate(this);
	}
	
	/**
	 * Resets the state of this learner.
	 * @throws RuleLearnerException
	 * 			On unexpected errors resetting the Rule Learner.
	 */
	public final void reset() throws RuleLearnerException {
		LearnerManager learnerManager = new LearnerManager();
		learnerManager.reset(this);
	}
	
	/**
	 * Rules suggested by the classifier of this learner.
	 * @return a list of Rules suggested by the Learner.
	 */
	public final List<SuggestedRule> getSuggestedRules(){
		// Suggestions are read straight from the classifier on every call; the learner keeps no
		// copy of its own.
		return classifier.getSuggestedRules();
	}
}
