/*
 * Manages the lifecycle of rule learners. Each learner's classifier helper is reached by
 * reflection, wired to the shared snapshot service and registered on a snapshot trainer, whose
 * repeating timer drives training. activate requires the local service to be running and the
 * learner not already in the static active list. It then sets up the helper, registers it,
 * initializes it and records the learner. deactivate releases the helper, removes it from the
 * trainer's static registry and drops the learner. reset deletes the stored snapshots for the
 * helper's classifier id.
 */
package com.intel.context.rules.learner;

import com.intel.context.RuleLearner;
import com.intel.context.core.LocalService;
import com.intel.context.exception.RuleLearnerException;
import com.intel.context.rules.learner.snapshot.SnapshotServiceImpl;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public final class LearnerActivator
{
  /**
   * Static, so every LearnerActivator instance shares the same set of active learners; contains
   * and remove match learners by equals.
   */
  private static List<RuleLearner> activeLearners = new ArrayList();
  
  public static List<RuleLearner> getActiveLearners()
  {
    // Returns the list itself rather than a copy, so callers see later activations and
    // deactivations.
    return activeLearners;
  }
  
  public final void activate(RuleLearner learner, Boolean isAutoSensingEnabled)
    throws RuleLearnerException
  {
    if (LocalService.getInstance() == null)
    {
      String exceptionMessage = "The Context Sensing Daemon is not started. Please start it and retry this operation.";
      throw new RuleLearnerException(exceptionMessage);
    }
    if (activeLearners.contains(learner))
    {
      
      String exceptionMessage = new StringBuilder("The learner ").append(learner.getIdentifier()).append(" is already activated.").toString();
      throw new RuleLearnerException(exceptionMessage);
    }
    SnapshotService snapshotService = SnapshotServiceImpl.getInstance(LocalService.getAppContext());
    ClassifierHelper datasetHelper = getClassifierHelper(learner.getClassifier());
    datasetHelper.setSnapshotService(snapshotService);
    // The trainer object is not kept: the timer it creates lives in SnapshotTrainer's static map,
    // which is what lets deactivate cancel it through the static unregister.
    SnapshotTrainer trainer = new SnapshotTrainer();
    trainer.register(datasetHelper);
    datasetHelper.initialize(isAutoSensingEnabled);
    // The learner is recorded only after every earlier step succeeded, so a RuleLearnerException
    // thrown above leaves it inactive and activate can be retried.
    activeLearners.add(learner);
  }
  
  public final void deactivate(RuleLearner learner)
    throws RuleLearnerException
  {
    ClassifierHelper datasetHelper = getClassifierHelper(learner.getClassifier());
    datasetHelper.release();
    SnapshotTrainer trainer = new SnapshotTrainer();
    // If the helper has no timer this throws after release has already run, and the learner then
    // stays in the active list.
    SnapshotTrainer.unregister(datasetHelper);
    activeLearners.remove(learner);
  }
  
  public final void reset(RuleLearner learner)
    throws RuleLearnerException
  {
    if (LocalService.getInstance() == null)
    {
      String exceptionMessage = "The Context Sensing Daemon is not started.  Please start it and retry this operation.";
      throw new RuleLearnerException(exceptionMessage);
    }
    SnapshotService snapshotService = SnapshotServiceImpl.getInstance(LocalService.getAppContext());
    ClassifierHelper datasetHelper = getClassifierHelper(learner.getClassifier());
    // Only the stored rows for this classifier id are deleted; the learner stays active and its
    // timer keeps training.
    snapshotService.clearSnapshots(datasetHelper.getClassifierId());
  }
  
  // The helper is kept in the classifier's private "mHelper" field, so it is read by reflection.
  private static ClassifierHelper getClassifierHelper(IClassifier classifier)
    throws RuleLearnerException
  {
    try
    {
      // getDeclaredField searches only the classifier's runtime class, not its superclasses, so
      // mHelper must be declared on that exact class.
      Field helperField = classifier.getClass().getDeclaredField("mHelper");
      helperField.setAccessible(true);
      return (ClassifierHelper)helperField.get(classifier);
    }
    catch (IllegalArgumentException exception)
    {
      throw new RuleLearnerException(exception.getMessage());
    }
    catch (IllegalAccessException exception)
    {
      throw new RuleLearnerException(exception.getMessage());
    }
    catch (SecurityException exception)
    {
      throw new RuleLearnerException(exception.getMessage());
    }
    catch (NoSuchFieldException exception)
    {
      throw new RuleLearnerException(exception.getMessage());
    }
    catch (Exception exception)
    {
      // This catch also covers a ClassCastException from the cast when mHelper holds another type;
      // each failure surfaces as a RuleLearnerException that carries only the original message.
      throw new RuleLearnerException(exception.getMessage());
    }
  }
}
