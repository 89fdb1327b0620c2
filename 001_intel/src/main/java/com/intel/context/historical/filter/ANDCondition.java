package com.intel.context.historical.filter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This class represents an AND condition. Multiple expressions
 * can be joined with an AND operator. The AND operator performs
 * a logical and operation on two arguments that evaluates true,
 * false, or null (unknown). Different parts of the mongo query
 * are denoted by different fields in the JSONObject.
 */
public class ANDCondition extends Condition
{
	private List< Expression > expressions =
		new ArrayList< Expression >();
	
	/** Add a expression to the AND condition */
    public void addExpression( Expression expression )
    {
        expressions.add( expression );
    }
    
	/**
	 * Each child's filter string is parsed back into a JSONObject so it nests as an object, not as
	 * a quoted string. An empty list gives {"$and":[]}.
	 */
	@Override
	public String toMongoDBFilter()
	{
		JSONObject filter = new JSONObject();
		
		try
		{
			JSONArray jsonArray = new JSONArray();
	        
			for ( int i = 0; i < expressions.size(); i++ )
			{
	            jsonArray.put( i, new JSONObject( expressions.get( i )
	            	.toMongoDBFilter() ) );
			}
	        
			filter.put( "$and", jsonArray ); // Put $and to filter
		}
		catch( Exception e )
		{
			// A failing child leaves the filter as built so far, possibly "{}", and that text is
			// still returned.
			e.printStackTrace();
		}
		
		return filter.toString();
	}
	
	@Override
	public String toODataFilter()
	{
		StringBuilder filter = new StringBuilder();
	
		try
		{
			// Children are joined with " and ". No children gives "" and one child gives its own
			// text unchanged.
			Iterator< Expression > iterator = expressions.iterator();
			
			while( iterator.hasNext() )
			{
				filter.append( iterator.next().toODataFilter() );
				
				if( iterator.hasNext() )
				{ 
					filter.append( " and " );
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
