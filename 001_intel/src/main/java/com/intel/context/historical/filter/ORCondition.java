package com.intel.context.historical.filter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This class represents an OR condition. Expressions are joined with an
 * OR operator. The OR operator performs a logical OR operation on two
 * arguments that evaluates true, false, or null (unknown).
 * Different parts of the mongo query are denoted by different fields
 * in the JSONObject.
 */
public class ORCondition extends Condition
{
	private ANDCondition andCondition;
	private List< Expression > expressions;
    	
    public ORCondition()
    {
        expressions = new ArrayList< Expression >();
    }
    
    /**
     * The list is kept by reference, so addExpression also adds to the caller's list. A null list
     * makes toMongoDBFilter leave out $or.
     */
    public ORCondition( List< Expression > exp )
    {
        expressions = exp;
    }
    
    /** Add a expression to the OR condition */
    public void addExpression( Expression exp )
    {
        expressions.add( exp );
    }
    
    public void setANDCondition( ANDCondition con )
    {
        andCondition = con;
    }

	@Override
	public String toMongoDBFilter()
	{
		JSONObject andOrFilter = null;
		
		try
		{
			// If exists a AND condition on this OR condition
			if( andCondition != null )
			{
				// The AND filter is built first. With expressions present it becomes one
				// alternative of $or, next to the expressions.
				andOrFilter = new JSONObject( andCondition.toMongoDBFilter() );
			}
			else
			{
				andOrFilter = new JSONObject();
			}
			
			if( expressions != null )
			{
				JSONArray jsonArray = new JSONArray(); // put values to array

				if( andCondition != null )
				{
					jsonArray.put( andOrFilter );
					andOrFilter = new JSONObject();
				}

				for( int i = 0; i < expressions.size(); i++ )
				{
					jsonArray.put( new JSONObject( expressions.get( i )
						.toMongoDBFilter() ) );
				}

				andOrFilter.put( "$or", jsonArray ); // Put $or to filter
			}
		}
		catch( Exception e )
		{
			e.printStackTrace();
			// Only the MongoDB form returns "" on failure. The OData form returns whatever text
			// was built before the failure.
			return "";
		}
		
		return andOrFilter.toString();
	}

	@Override
	public String toODataFilter()
	{
		StringBuilder filter = new StringBuilder();
		
		try
		{
			// If exists a AND condition on this OR condition
			if( andCondition != null )
			{
				// With an AND condition set, its text leads, e.g. "a eq 1 and b eq 2 or c eq 3".
				filter.append( andCondition.toODataFilter() );
				filter.append( " or " );
			}
			
			Iterator< Expression > iterator = expressions.iterator();
			
			while( iterator.hasNext() )
			{
				filter.append( iterator.next().toODataFilter() );
				
				if( iterator.hasNext() )
				{
					filter.append( " or " );
				}
			}
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
		
		return filter.toString();
	}
}
