package com.intel.context.rules.action;

import android.content.Context;

/**
 * An action that a rule runs when its result changes. Implementations must be named classes,
 * because the rule store refuses anonymous ones.
 */
public interface IRuleAction {
    void execute(Context context);
}
