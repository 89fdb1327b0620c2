/*
 * Describes one filter condition, made of an attribute, an operator and a list of values, and
 * renders it either as a MongoDB query object or as an OData filter expression. The
 * setAttrOperValue overloads set the attribute and operator. The single-value overloads append to
 * the existing list, while the List overload replaces it. Which output form appears depends on
 * both the operator and how many values are held.
 */
package com.intel.context.historical.filter;

import com.intel.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Expression extends Condition {

	public  enum Operator {
		ALL, EQUAL, GREATER, LESS, GREATER_EQUAL, LESS_EQUAL, NOT_EQUAL, IN, NIN
	}

	private String attribute;
	private Operator operator;
	/**
	 * Starts empty. setValues stores the caller's list itself, so later addValue calls and
	 * getValues share that list with the caller.
	 */
	private List<Object> values = new ArrayList<Object>();
	
	/**
	 * Appends rather than replaces. Calling it twice with EQUAL leaves two values, so
	 * toMongoDBFilter takes the array branch and returns "{}", and toODataFilter returns an empty
	 * string.
	 */
	public void setAttrOperValue(String attribute, Operator operator, String value){
		setAttribute(attribute);
		setOperator(operator);
		addValue(value);
	}
	
	public void setAttrOperValue(String attribute, Operator operator, Integer value){
		setAttribute(attribute);
		setOperator(operator);
		addValue(value);
	}
	
	public void setAttrOperValue(String attribute, Operator operator, Double value){
		setAttribute(attribute);
		setOperator(operator);
		addValue(value);

	}
	
	public void setAttrOperValue(String attribute, Operator operator, Boolean value){
		setAttribute(attribute);
		setOperator(operator);
		addValue(value);
	}
	
	public void setAttrOperValue(String attribute, Operator operator, List<Object> values){
		setAttribute(attribute);
		setOperator(operator);
		setValues(values);
	}
	
	public void addValue(Object value){
		values.add(value);
	}
	
	public String getAttribute() {
		return attribute;
	}

	public void setAttribute(String attribute) {
		this.attribute = attribute;
	}

	public Operator getOperator() {
		return operator;
	}

	public void setOperator(Operator operator) {
		this.operator = operator;
	}

	public List<Object> getValues() {
		return values;
	}

	public void setValues(List<Object> values) {
		this.values = values;
	}

    /**
     * Provide filter template of MongoDB.
     */
	@Override
	public String toMongoDBFilter() {
		// Examples for attribute "age": EQUAL with 30 gives {"age":30}, GREATER with 30 gives
		// {"age":{"$gt":30}}, and IN with 1 and 2 gives {"age":{"$in":[1,2]}}.
		JSONObject json = new JSONObject();
		
		try{
			JSONObject jsonSub = new JSONObject();
			JSONArray jsonArray;
			
			// Exactly one value selects the comparison operators. ALL, IN and NIN, and any other
			// count, including zero, take the array branch, so IN with one value gives [value].
			if (values.size() == 1 && operator != Operator.ALL && operator != Operator.IN
					&& operator != Operator.NIN){
				switch (operator) {
				case EQUAL:
					json.put(attribute, values.get(0));
					break;
				case GREATER:
					jsonSub.put("$gt", values.get(0));
					json.put(attribute, jsonSub);
					break;
				case LESS:
					jsonSub.put("$lt", values.get(0));
					json.put(attribute, jsonSub);
					break;
				case GREATER_EQUAL:
					jsonSub.put("$gte", values.get(0));
					json.put(attribute, jsonSub);
					break;
				case LESS_EQUAL:
					jsonSub.put("$lte", values.get(0));
					json.put(attribute, jsonSub);
					break;
				case NOT_EQUAL:
					jsonSub.put("$ne", values.get(0));
					json.put(attribute, jsonSub);
					break;
				default:
					break;
				}
			}else{
				jsonArray = new JSONArray();
				for (int i = 0; i < values.size(); i++) {
					jsonArray.put(values.get(i));
				}
				switch (operator) {
				case ALL:
					jsonSub.put("$all", jsonArray);
					json.put(attribute, jsonSub);
					break;
				case IN:
					jsonSub.put("$in", jsonArray);
					json.put(attribute, jsonSub);
					break;
				case NIN:
					jsonSub.put("$nin", jsonArray);
					json.put(attribute, jsonSub);
					break;
				// A comparison operator lands here when it holds zero or several values, and
				// nothing is put into json, so the result is "{}".
				default:
					break;
				}
			}
		}catch(Exception e){
			// The stack trace is printed and whatever was put into json so far is returned,
			// possibly "{}".
			e.printStackTrace();
		}
		
		return json.toString();
		
	}

	/**
	 * Produces the attribute, the operator keyword and the value separated by single spaces, with
	 * the attribute and the value each passed through Utils.formatValue.
	 */
	@Override
	public String toODataFilter() {
		StringBuilder builder = new StringBuilder();
		
		try{
			// Only eq, gt, lt, ge, le and ne on a single value are rendered. Every other case
			// returns an empty string.
			if (values.size() == 1){
				switch (operator) {
				case EQUAL:
					builder.append(Utils.formatValue(attribute));
					builder.append(" eq ");
					builder.append(Utils.formatValue(values.get(0)));
					break;
				case GREATER:
					builder.append(Utils.formatValue(attribute));
					builder.append(" gt ");
					builder.append(Utils.formatValue(values.get(0)));
					break;
				case LESS:
					builder.append(Utils.formatValue(attribute));
					builder.append(" lt ");
					builder.append(Utils.formatValue(values.get(0)));
					break;
				case GREATER_EQUAL:
					builder.append(Utils.formatValue(attribute));
					builder.append(" ge ");
					builder.append(Utils.formatValue(values.get(0)));
					break;
				case LESS_EQUAL:
					builder.append(Utils.formatValue(attribute));
					builder.append(" le ");
					builder.append(Utils.formatValue(values.get(0)));
					break;
				case NOT_EQUAL:
					builder.append(Utils.formatValue(attribute));
					builder.append(" ne ");
					builder.append(Utils.formatValue(values.get(0)));
					break;
				default:
					break;
				}
			}
		}catch(Exception e){
			// The stack trace is printed and the builder's contents so far are returned.
			e.printStackTrace();
		}
		
		return builder.toString();
	}

}
