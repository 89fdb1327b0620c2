package com.intel.context.provider2;

import com.intel.context.item.ContextType;

/**
 * Wrapper class for a ContextType and its SyncStrategy
 */
public final class StrategyEntry {

    private ContextType contextType;
    private SyncStrategy strategy;

    /**
     * {@link StrategyEntry}
     * @param contextType type of the {@link SyncStrategy}
     * @param strategy strategy to apply
     */
    public StrategyEntry(ContextType contextType, SyncStrategy strategy) {
        this.contextType = contextType;
        this.strategy = strategy;
    }

    /**
     * Gets the {@link ContextType} to which the {@link SyncStrategy} is applied
     * @return context type of the strategy
     */
    public final ContextType getContextType() {
        return this.contextType;
    }

    /**
     * Gets the {@link SyncStrategy} that is applied to the {@link ContextType}
     * @return  SyncStrategy
     */
    public final SyncStrategy getStrategy() {
        return this.strategy;
    }

    /**
     * Equality looks only at contextType, so two entries with different strategies for the same
     * type are equal. A set therefore keeps one entry per type.
     */
    @Override
    public final boolean equals(final Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof StrategyEntry)) {
            return false;
        }


        StrategyEntry other = (StrategyEntry) obj;

        return other.contextType.equals(this.contextType);

    }

    @Override
    public final int hashCode() {
        final int prime = 31;

        // Like equals, this uses only contextType. A null type hashes to 31.
        return prime + ((this.contextType == null) ? 0 : contextType.hashCode());
    }
}
