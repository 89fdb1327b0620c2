package com.intel.context.historical.filter;

/**
 * Base of the query conditions (Expression, ANDCondition, ORCondition); each renders itself as a
 * MongoDB or an OData filter string.
 */
public abstract class Condition
{
	public abstract String toMongoDBFilter();
	
	public abstract String toODataFilter();
}
