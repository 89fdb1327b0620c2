package com.intel.context.historical.filter;

import com.intel.errors.RequestUtils;
import com.intel.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This class represents the base expression, which will be
 * used in a much bigger query AND(OR, AND(Expression, Expression), ...).
 */
public class Expression extends Condition
{
    /** Enumeration of operators used in expressions */
    public enum Operator
    {
        ALL, EQUAL, GREATER, LESS, GREATER_EQUAL,
        LESS_EQUAL, NOT_EQUAL, IN, NIN
    }
    
    private String attribute;
    private Operator operator;
    private List< Object > values;
    
    /**
     * Values start empty. The single-value operators need exactly one value, or the output is
     * empty.
     */
    public Expression()
    {
        values = new ArrayList< Object >();
    }
    
    /** Set attribute, operator and single value for this expression */
    public void setAttrOperValue( String attribute, Operator oper, String value )
    {
    	// The value is appended, so calling a setAttrOperValue twice leaves two values and the
    	// single-value operators then produce nothing.
    	setAttribute( attribute );
    	setOperator( oper );
    	addValue( value );
    }
    
    /** Set attribute, operator and single value for this expression */
    public void setAttrOperValue( String attribute, Operator oper, Integer value )
    {
    	setAttribute( attribute );
    	setOperator( oper );
    	addValue( value );
    }
    
    /** Set attribute, operator and single value for this expression */
    public void setAttrOperValue( String attribute, Operator oper, Double value )
    {
    	setAttribute( attribute );
    	setOperator( oper );
    	addValue( value );
    }
    
    /** Set attribute, operator and single value for this expression */
    public void setAttrOperValue( String attribute, Operator oper, Boolean value )
    {
    	setAttribute( attribute );
    	setOperator( oper );
    	addValue( value );
    }
    
    /** Set attribute, operator and list of values for this expression */
    public void setAttrOperValue( String attribute, Operator oper, List< Object > value )
    {
    	setAttribute( attribute );
    	setOperator( oper );
    	// The given list is stored by reference, so later changes to it alter this expression's
    	// output.
    	setValues( value );
    }
    
    /** Add a value to the expression's values list */
    public void addValue( Object value )
    {
        values.add( value );
    }
    
    /** Get the attribute specified in the expression */
    public String getAttribute()
    {
        return attribute;
    }

    /** Set the attribute specified in the expression */
    public void setAttribute( String attribute )
    {
        this.attribute = attribute;
    }

    /** Get the operator used in the expression */
    public Operator getOperator()
    {
        return operator;
    }

    /** Set the operator used in the expression */
    public void setOperator( Operator operator )
    {
        this.operator = operator;
    }

    /** Get the list of values used in the expression */
    public List< Object > getValues()
    {
        return values;
    }

    /** Set the list of values used in the expression */
    public void setValues( List< Object > values )
    {
        this.values = values;
    }

	/**
	 * Returns one-key JSON text such as {"age":{"$gt":5}}. An operator that does not fit the value
	 * count, for example EQUAL with two values, gives "{}".
	 */
	@Override
	public String toMongoDBFilter()
	{
		JSONObject filter = new JSONObject();
		
		try
		{
			JSONObject condition = new JSONObject();
			
			// A single value for $all, $in or $nin is sent as a one-element array below
			if( values.size() == 1 && operator != Operator.ALL && operator != Operator.IN
					&& operator != Operator.NIN )
			{
				switch( operator )
				{
				case EQUAL:
					// Mongo without operating conditions ($eq) means equals
					filter.put( attribute, values.get( 0 ) );
					break;

				case GREATER:
					condition.put( "$gt", values.get( 0 ) );
					filter.put( attribute, condition );
					break;

				case LESS:
					condition.put( "$lt", values.get( 0 ) );
					filter.put( attribute, condition );
					break;

				case GREATER_EQUAL:
					condition.put( "$gte", values.get( 0 ) );
					filter.put( attribute, condition );
					break;

				case LESS_EQUAL:
					condition.put( "$lte", values.get( 0 ) );
					filter.put( attribute, condition );
					break;

				case NOT_EQUAL:
					condition.put( "$ne", values.get( 0 ) );
					filter.put( attribute, condition );
					break;

				case ALL:
				case IN:
				case NIN:
				default:
					break;
				}
			}
			else
			{
				// This branch also handles zero values, so ALL, IN and NIN then produce an empty
				// array, e.g. {"tag":{"$in":[]}}.
				JSONArray jsonArray = new JSONArray();

				for( int i = 0; i < values.size(); i++ )
				{
					// Add each value to a Json array
					jsonArray.put( values.get( i ) );
				}

				switch( operator )
				{
				case ALL:
					condition.put( "$all", jsonArray );
					filter.put( attribute, condition );
					break;

				case IN:
					condition.put( "$in", jsonArray );
					filter.put( attribute, condition );
					break;

				case NIN:
					condition.put( "$nin", jsonArray );
					filter.put( attribute, condition );
					break;

				case EQUAL:
				case GREATER:
				case LESS:
				case GREATER_EQUAL:
				case LESS_EQUAL:
				case NOT_EQUAL:
				default:
					break;
				}
			}
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
		
		return filter.toString();
	}

	/**
	 * Produces "attribute op value", with the attribute URL-encoded and the value formatted by
	 * RequestUtils.describeValue. The list operators and any value count other than one give "".
	 */
	@Override
	public String toODataFilter()
	{
		StringBuilder filter = new StringBuilder();
		
		try
		{
			// Only single-value expressions are translated to OData
			if( values.size() == 1 )
			{
				switch( operator )
				{
				case EQUAL:
					filter.append(  Utils.urlEncode( attribute ) );
					filter.append( " eq " );
					filter.append( RequestUtils.describeValue( values.get( 0 ) ) );
					break;

				case GREATER:
					filter.append( Utils.urlEncode( attribute ) );
					filter.append( " gt " );
					filter.append( RequestUtils.describeValue( values.get( 0 ) ) );
					break;

				case LESS:
					filter.append( Utils.urlEncode( attribute ) );
					filter.append( " lt " );
					filter.append( RequestUtils.describeValue( values.get( 0 ) ) );
					break;

				case NOT_EQUAL:
                    filter.append( Utils.urlEncode( attribute ) );
                    filter.append( " ne " );
                    filter.append( RequestUtils.describeValue( values.get( 0 ) ) );
                    break;

				case GREATER_EQUAL:
					filter.append( Utils.urlEncode( attribute ) );
					filter.append( " ge " );
					filter.append( RequestUtils.describeValue( values.get( 0 ) ) );
					break;

				case LESS_EQUAL:
					filter.append( Utils.urlEncode( attribute ) );
					filter.append( " le " );
					filter.append( RequestUtils.describeValue( values.get( 0 ) ) );
					break;

				case ALL:
				case IN:
				case NIN:
				default:
					break;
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
