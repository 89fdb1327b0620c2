package com.intel.context.rules.engine;

/**
 * Stored link between a rule and one of its actions: the rule name, the action's class name and
 * row id, and the ActionType value. The rule store matches rows on the field name mRuleName.
 */
public final class Relation {

    private String mRuleName;

    private String mRelatedTable;

    private int mRelatedId;

    private int mActionType;

    public Relation() {
    }

    public Relation(String ruleName, String relatedTable, int relatedId, int actionType) {
        this.mRuleName = ruleName;
        this.mRelatedTable = relatedTable;
        this.mRelatedId = relatedId;
        this.mActionType = actionType;
    }

    public String getRelatedTable() {
        return mRelatedTable;
    }

    public int getRelatedId() {
        return mRelatedId;
    }

    public int getActionType() {
        return mActionType;
    }
}
