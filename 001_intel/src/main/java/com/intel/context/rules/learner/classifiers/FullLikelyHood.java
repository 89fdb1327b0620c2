package com.intel.context.rules.learner.classifiers;

import com.intel.context.rules.learner.Action;
import com.intel.context.rules.learner.ClassifierHelper;
import com.intel.context.rules.learner.IClassifier;
import com.intel.context.rules.learner.SuggestedRule;
import com.intel.context.rules.learner.classifiers.learning.RuleSuggester;

import java.util.List;

/**
 * This class defines an interface to access the full 
 * likelihood classifier feature. 
 */
public final class FullLikelyHood implements IClassifier 
{
    /**
     * Every call is forwarded to a RuleSuggester; this class keeps no state of its own. The
     * name mHelper is read by reflection in LearnerActivator.
     */
    private ClassifierHelper mHelper = null; 

   /**
    * Class constructor that takes the necessary items for the
    * creation of a classifier.
    */
    public FullLikelyHood(
            Float threshold,
            Integer minNumberOfSample,
            Action ruleAction,
            List<String> contextStates) 
    {
        // The order of contextStates fixes the pattern positions after the action, and the
        // threshold and sample minimum are passed through unchanged.
        mHelper = new RuleSuggester(threshold, minNumberOfSample, ruleAction, contextStates);
    }

    /**
    * Sets the classifier's internal identifier
    *
    * @param identifier The string that identifies the current classifier
    */
    public final void setIdentifier(String identifier)
    {
        mHelper.setIdentifier(identifier);
    }

    /**
    * Gets the identifier that could be identified in the storage
    * service
    *
    * @return The classifier's internal identifier
    */
    public final String getIdentifier() 
    {
        return mHelper.getClassifierId(); 
    }

    /**
    * Gets the rules learned for the classifier depending on
    * its criteria.
    *
    * @return The list of the rules identified by the current
    *   classifier for a particular action.
    */
    public final List<SuggestedRule> getSuggestedRules() 
    {
        // The list stays empty until train() has run on the helper.
        return mHelper.getSuggestedRules(); 
    }

}
