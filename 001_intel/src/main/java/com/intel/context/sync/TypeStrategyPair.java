package com.intel.context.sync;

import com.intel.context.item.ContextType;

/**
 * Used to keep together a pair trigger - strategy
 * the primary key assigned for this item is the ContextType trigger
 */
public final class TypeStrategyPair {

	/**
	 * Only this field takes part in equals; the strategy is ignored.
	 */
	private ContextType type;
	private Strategy strategy;

	/**
	 * Constructs a new instance of TypeStrategyPair
	 * 
	 * @param type
	 *            the ContextType trigger
	 * 
	 * @param strategy
	 *            the matching {@link Strategy}
	 */
	public TypeStrategyPair(ContextType type, Strategy strategy) {
		this.type = type;
		this.strategy = strategy;
	}

	/**
	 * The {@link ContextType} trigger
	 * 
	 * @return the {@link ContextType} trigger
	 */
	public final ContextType getType() {
		return type;
	}

	/**
	 * The {@link Strategy} assigned to the {@link ContextType} trigger
	 * 
	 * @return the {@link Strategy} assigned to the {@link ContextType} trigger
	 */
	public final Strategy getStrategy() {
		return strategy;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public final boolean equals(Object o) {

		if (o == null) {
			return false;
		}

		if (o == this) {
			return true;
		}

		if (!(o instanceof TypeStrategyPair)) {
			return false;
		}

		TypeStrategyPair pair = (TypeStrategyPair) o;

		// Two pairs with the same trigger type are equal even if their strategies differ. A null
		// type on the other pair throws NullPointerException.
		return pair.type.equals(this.type);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public final int hashCode() {
		return type == null ? 0 : type.hashCode();
	}

}
