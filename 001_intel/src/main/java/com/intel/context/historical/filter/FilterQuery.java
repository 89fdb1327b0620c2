/*
 * Holds one Condition and renders it as MongoDB JSON text or OData filter text by casting it to
 * Expression, ANDCondition or ORCondition and calling that class's own method.
 */
package com.intel.context.historical.filter;

/**
 * A FilterQuery class contains a condition to query.
 */
public class FilterQuery
{
	private Condition condition;
	
	public FilterQuery( Condition condition )
	{
		this.condition = condition;
	}
	
	public Condition getCondition()
	{
		return condition;
	}
	
	/** Get a string of mongoDB syntax from this query */
	public String toMongoDBString()
	{
		if( condition instanceof Expression )
		{
			return ((Expression)condition).toMongoDBFilter();
		}
		else if( condition instanceof ANDCondition )
		{
			return ((ANDCondition)condition).toMongoDBFilter();
		}
		else
		{
			// Every condition that is neither an Expression nor an ANDCondition takes this branch
			// and is cast to ORCondition.
			return ((ORCondition)condition).toMongoDBFilter();
		}
	}
	
	public String toODataString()
	{
		if( condition instanceof Expression )
		{
			return ((Expression)condition).toODataFilter();
		}
		else if( condition instanceof ANDCondition )
		{
			return ((ANDCondition)condition).toODataFilter();
		}
		else
		{
			return ((ORCondition)condition).toODataFilter();
		}
	}
}
