package com.intel.context.rules.learner;

import java.util.List;

/**
 * A Helper that a classifier could use to create rules in Context Sensing
 * Framework.
 */
public interface ClassifierHelper {

    /**
     * Sets the snapshot service used by the helper.
     * @param snapshotService The service that collects and stores the snapshots
     */
    void setSnapshotService(SnapshotService snapshotService);

    /**
     * Initializes the helper for usage.
     * @param trainOnDemand flag passed on learner activation
     */
    void initialize(Boolean trainOnDemand);

    /**
     * Finalizes the helper. Not named finalize, which the garbage collector would call.
     */
    void release();

    /**
     * Sets the identifier to this classifier helper.
     * @param identifier identifier to set.
     */
    void setIdentifier(String identifier);

    /**
     * Returns the identifier of this classifier helper.
     * @return Returns the identifier of this classifier helper.
     */
    String getClassifierId();

    /**
     * Starts classifying the rules inside the collector. Called each time
     * the trainer timer expires.
     */
    void train();

    /**
     * Returns the list of candidate rules found by the classification.
     * Can be empty if no rules are found to be valid.
     * @return Returns a list of rules to be potentially used by the
     * contextual system
     */
    List<SuggestedRule> getSuggestedRules();
}
