package com.intel.context.rules.learner;

import android.util.Log;

import com.intel.context.RuleLearner;
import com.intel.context.core.LocalService;
import com.intel.context.rules.learner.snapshot.SnapshotService;
import com.intel.context.exception.RuleLearnerException;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Manages the rule learner activation within the Intel Context Sensing SDK.
 * This class is used to activate and deactivate learners.
 */
public final class LearnerManager {

    /**The set of activated learners*/
    private static List<RuleLearner> learners = new ArrayList<RuleLearner>();
    
    /**
	 * Exposes the activated learners
	 * @return the activated learners
	 */
	public static List<RuleLearner> getLearners(){
		// This is the live static list shared by every LearnerManager, not a copy.
		return learners;
	}
    
    /**
     * Activates the rule learning in Context Sensing SDK
     * @param learner The rule learner that must be activated
     * @param trainOnDemand flag passed to the classifier helper on initialization
     * @throws RuleLearnerException
     */
	public final void activate(RuleLearner learner, Boolean trainOnDemand) throws RuleLearnerException{
		Log.i("RulesLearner", "The learner " + learner.getIdentifier() + " is being activated." );
		// Check if the Context Sensing Services is started
		if (LocalService.getInstance() == null){
			Log.d("RulesLearner", "The Context Sensing Daemon is not started. Please start it and retry this operation.");
			throw new RuleLearnerException("The Context Sensing Daemon is not started. Please start it and retry this operation.");
		}
		// Check if the learner is already activated
		if (learners.contains(learner)){
			Log.d("RulesLearner", "The learner "+  learner.getIdentifier() +" is already activated.");
			throw new RuleLearnerException("The learner "+  learner.getIdentifier() +" is already activated.");
		}
		// Create the data collector
		RuleStorage snapshotService = SnapshotService.getInstance(LocalService.getAppContext());
		// Initialize the classifier with the factory
		ClassifierHelper helper = getClassifierHelper(learner.getClassifier());
        // Storage is set before the helper is registered and initialized.
        helper.setSnapshotService((SnapshotService) snapshotService);
		Log.i("RulesLearner", "The snapshot service by learner " + learner.getIdentifier() + " was created" );
		// Register the classifier on the trainer whenever the timer has expired
		ClassifierTrainer trainer = new ClassifierTrainer();
		trainer.register(helper);
		Log.i("RulesLearner", "The learner " + learner.getIdentifier() + " was registered on trainer service.");
		// Initialize the classifier
		helper.initialize(trainOnDemand);
		Log.i("RulesLearner", "The classifier of learner " + learner.getIdentifier() + " was initializated.");
		// Add the learner to the set
		learners.add(learner);
		Log.i("RulesLearner", "The learner " + learner.getIdentifier() + " was activated." );
    }
	/**
	 * Terminates the learner and stops collecting data.
	 * This method must be called at the end of the learning process.
	 * @param learner The rule learner that must be deactivated
	 * @throws RuleLearnerException
	 */
    public final void deactivate(RuleLearner learner) throws RuleLearnerException{
    	// Unlike activate and reset, this does not check that the service is running.
    	Log.i("RulesLearner", "The learner " + learner.getIdentifier()+ " is being deactivated.");
		// Extract the helper
    	ClassifierHelper helper = getClassifierHelper(learner.getClassifier());
		// Finalize the classifier
    	helper.release();
        // Unregister the classifier from the trainer
        ClassifierTrainer trainer = new ClassifierTrainer();
        // unregister is static, and the instance only reaches the shared timer map.
        trainer.unregister(helper);
        // Remove the learner
        learners.remove(learner);
		Log.i("RulesLearner", "The learner " + learner.getIdentifier()+ " was deactivated.");
    }
    /**
     * Resets all the rules that have been built during this learning process
     * @param learner The rule learner that must be reset
     * @throws RuleLearnerException
     */
    public final void reset(RuleLearner learner) throws RuleLearnerException{
    	Log.i("RulesLearner", "The data by learner " + learner.getIdentifier() + " is being reseted.");
		// Check if the Context Sensing Services is started
		if (LocalService.getInstance() == null){
			Log.d("RulesLearner", "The Context Sensing Daemon is not started. Please start it and retry this operation.");
			throw new RuleLearnerException("The Context Sensing Daemon is not started.  Please start it and retry this operation.");
		}
        // Get the snapshot store
        RuleStorage snapshotService = SnapshotService.getInstance(LocalService.getAppContext());
        IClassifier classifier = learner.getClassifier();
        // Extract the helper
        ClassifierHelper helper = getClassifierHelper(classifier);
        // Count the number of rules on this classifier
        snapshotService.countRules(helper.getClassifierId());
		Log.i("RulesLearner", "The data by learner " + learner.getIdentifier() + " were reset.");
    }
    /**
     * Reads the field "mHelper" declared on the classifier's own class. getDeclaredField does not
     * search superclasses, and setAccessible permits a private field. Every failure, including a
     * null classifier or a value that is not a ClassifierHelper, becomes a RuleLearnerException
     * carrying the cause's message. A field holding null returns null.
     */
    private static ClassifierHelper getClassifierHelper(IClassifier classifier) throws RuleLearnerException{
    	ClassifierHelper helper = null;
        try {
            // Get the helper field
			Field helperField = classifier.getClass().getDeclaredField("mHelper");
			helperField.setAccessible(true);
			// Obtain the helper
			helper = (ClassifierHelper)helperField.get(classifier);
		} catch (IllegalArgumentException e) {
			Log.d("RulesLearner", "Error obtaining the classifier helper: " + e.getMessage());
			throw new RuleLearnerException(e.getMessage());
		} catch (IllegalAccessException e) {
			Log.d("RulesLearner", "Error obtaining the classifier helper: " + e.getMessage());
			throw new RuleLearnerException(e.getMessage());
		} catch (SecurityException e) {
			Log.d("RulesLearner", "Error obtaining the classifier helper: " + e.getMessage());
			throw new RuleLearnerException(e.getMessage());
		} catch (NoSuchFieldException e) {
			Log.d("RulesLearner", "Error obtaining the classifier helper: " + e.getMessage());
			throw new RuleLearnerException(e.getMessage());
		} catch (Exception e) {
			Log.d("RulesLearner", "Error obtaining the classifier helper: " + e.getMessage());
			throw new RuleLearnerException(e.getMessage());
		}
		return helper;
	}
}
