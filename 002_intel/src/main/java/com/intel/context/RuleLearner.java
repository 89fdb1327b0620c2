package com.intel.context;

import com.intel.context.exception.RuleLearnerException;
import com.intel.context.rules.learner.IClassifier;
import com.intel.context.rules.learner.LearnerActivator;
import com.intel.context.rules.learner.SuggestedRule;

import java.util.List;

/**
 * This class allows the user to create a customized rule learner
 */
public final class RuleLearner {

    private String identifier;
    private String description;
    private IClassifier classifier;

    /**
     * Full constructor
     * @param identifier Rule learner ID
     * @param description Rule learner description
     * @param classifier IClassifier object to be used
     */
    public RuleLearner(String identifier, String description, IClassifier classifier) {
        // Checked first because setIdentifier is called on it. identifier and description may be
        // null.
        if (classifier == null) {
            throw new IllegalArgumentException("The classifier can not be null");
        }

        this.identifier = identifier;
        this.description = description;
        this.classifier = classifier;
        // The classifier takes this learner's identifier, so a classifier shared by two learners
        // keeps the later one.
        this.classifier.setIdentifier(identifier);
    }

    /**
     * Returns rule learner ID
     * @return Rule learner ID
     */
    public final String getIdentifier() {
        return identifier;
    }

    /**
     * Returns rule learner description
     * @return Rule learner description
     */
    public final String getDescription() {
        return description;
    }

    /**
     * Returns IClassifier object to be used
     * @return Classifier
     */
    public final IClassifier getClassifier() {
        return classifier;
    }

    /**
     * Starts the rule learner
     * @param enableProvider Parameter that controls if the requested providers are enabled automatically
     * @throws RuleLearnerException the rule learner exception
     */
    public final void start(Boolean enableProvider) throws RuleLearnerException {
        // A new LearnerActivator is built per call, and this learner itself is passed to it.
        LearnerActivator learningActivator = new LearnerActivator();
        learningActivator.activate(this, enableProvider);
    }

    /**
     * Starts the rule learner and enables automatically the requested providers
     * @throws RuleLearnerException the rule learner exception
     */
    public final void start() throws RuleLearnerException {
        // Defaults to enabling the required providers automatically.
        start(true);
    }

    /**
     * Stops the rule learner
     * @throws RuleLearnerException the rule learner exception
     */
    public final void stop() throws RuleLearnerException {
        LearnerActivator learningActivator = new LearnerActivator();
        learningActivator.deactivate(this);
    }

    /**
     * Deletes all the data from the active learner
     * @throws RuleLearnerException the rule learner exception
     */
    public final void reset() throws RuleLearnerException {
        LearnerActivator learningActivator = new LearnerActivator();
        learningActivator.reset(this);
    }

    /**
     * Gets a list of suggested rules from the classifier
     * @return List of SuggestedRule objects
     */
    public final List<SuggestedRule> getSuggestedRules() {
        // Delegates directly, so the list comes straight from the classifier.
        return classifier.getSuggestedRules();
    }
}
