package com.intel.context.rules.learner;

import com.intel.context.rules.engine.evaluator.Resolver;
import com.intel.context.rules.engine.state.RuleFactory;
import com.intel.context.rules.learner.snapshot.Snapshot;
import com.intel.context.exception.RuleLearnerException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Manages the internal rule collector that's used by a classifier to store and
 * query classified data.
 */
public interface RuleStorage {

    /**
     * Returns the rule engine that this collector uses to validate rule
     * expressions.
     * @return Returns the CollectorFactory
     */
    RuleFactory getRuleEngine();

    /**
     * Sets the values of the variables needed by the Trainer to execute the
     * rules.
     * @param classifier The identifier of the classifier that defines these
     * rules
     * @param variables A list of values
     */
    void setVariables(String classifier, Map<String, Resolver> variables);

    /**
     * Saves a list of validated rules
     * @param classifier The identifier of the classifier that defines these
     * rules
     * @param rules A list of rule expressions
     * @param replace TRUE if the existing rules have to be replaced
     * @throws RuleLearnerException
     */
    void defineRules(String classifier, List<String> rules, boolean replace)
            throws RuleLearnerException;

    /**
     * Remove all the rules saved for a classifier.
     * @param classifier The identifier of the classifier that defines these
     * rules
     */
    void removeRules(String classifier);

    /**
     * Retrieves a list of all the rules that have been defined for a classifier
     * @param classifier The identifier of the classifier that defines these
     * rules
     * @return Returns an array of all the rules belonging to the classifier
     */
    ArrayList<Snapshot> getRules(String classifier);

    /**
     * Count the number of rules defined for this classifier.
     * @param classifier The identifier of the classifier that defines these
     * rules
     * @return Returns the number of rules defined for a classifier
     */
    int countRules(String classifier);
}
