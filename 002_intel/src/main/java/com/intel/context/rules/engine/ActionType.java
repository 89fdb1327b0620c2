package com.intel.context.rules.engine;

/**
 * Tells whether a stored action runs when its rule becomes true or when it becomes false. The
 * value is what the Relation table stores.
 */
public enum ActionType {
    TYPE_TRUE(1), TYPE_FALSE(0);

    private int value;

    private ActionType(int value) {
        this.value = value;
    }

    public final int getValue() {
        return this.value;
    }
}
