/*
 * Wraps any object as an EvaluationValue by reading all of its public no-argument getters once,
 * when the wrapper is built, into a map from lowercased names to typed values. Rule evaluation
 * then resolves dotted keys such as "location.city" by walking from wrapper to nested wrapper.
 * Objects whose class is in a com.intel.context package are always wrapped recursively. Other
 * objects use up a nesting budget that starts at 1.
 */
package com.intel.context.rules.engine.state;

import android.util.Log;

import com.intel.context.rules.engine.evaluator.EvaluationValue;
import com.intel.context.rules.engine.evaluator.ValueType;
import com.intel.context.exception.RulesException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ItemWrapper implements EvaluationValue {
	/**
	 * Keys are lowercased property names. Nested objects are already stored as wrappers or lists
	 * of wrappers.
	 */
	private Map<String, Value> values = new HashMap<String, Value>();
	private Object target;

	public ItemWrapper(final Object target) {
		this(target, 1);
	}

	/*
	 * Reads every public no-argument method of the target and stores its
	 * result under the lowercased property name. Each getter gets the same
	 * nesting budget.
	 */
	private ItemWrapper(final Object target, int nestedLevel) {
		this.target = target;
		// getMethods includes inherited public methods such as getClass and hashCode, so these
		// also become keys ("class", "hashcode").
		List<Method> methods = Arrays.asList(target.getClass().getMethods());

		for (Method method : methods) {
			Class<?> returnType = method.getReturnType();
			// Only getter-shaped methods are read, meaning a non-void return and no parameters;
			// all other methods are skipped without a log entry.
			if (!returnType.equals(void.class)
					&& method.getParameterTypes().length == 0) {
				try {
					Object returnObject = null;
					// A leading "get" is removed, so getCityName becomes cityName. A
					// getter such as isActive keeps its full name.
					String key = method.getName().startsWith("get") ? method.getName().substring(3) : method.getName();
					// Lowercasing the first letter only affects the lookup below; the key is fully
					// lowercased when stored, so later lookups ignore case.
					key = key.substring(0, 1).toLowerCase() + key.substring(1);

					// A null result leaves the property out of the map, so getValue on that key
					// throws RulesException instead of returning null.
					returnObject = method.invoke(target);
					if (returnObject != null) {
						ValueType type;
						// Primitive return types decide the INTEGER, DOUBLE and BOOLEAN kinds, and
						// the declared Date type decides DATE; boxed types such as Integer fall
						// through to the checks below.
						if (returnType.equals(int.class)
								|| returnType.equals(long.class)) {
							type = ValueType.INTEGER;
						} else if (returnType.equals(double.class)
								|| returnType.equals(float.class)) {
							type = ValueType.DOUBLE;
						} else if (returnType.equals(Date.class)) {
							type = ValueType.DATE;
						} else if (returnType.equals(boolean.class)) {
							type = ValueType.BOOLEAN;
						} else if (returnObject instanceof String) {
							type = ValueType.STRING;
						} else if (returnObject instanceof List) {
							// Only list elements from a com.intel.context package are kept and
							// wrapped; null and foreign elements are dropped, so the stored list
							// can be shorter than the original.
							type = ValueType.CONTEXT_WRAPPER_LIST;
							List<Object> returnObjects = new ArrayList<Object>();
							for (Object returnObjectItem : (List<?>) returnObject) {
								if (returnObjectItem != null
										&& returnObjectItem.getClass()
												.getPackage().getName()
												.contains("com.intel.context")) {
									returnObjects.add(new ItemWrapper(
											returnObjectItem));
								}
							}
							returnObject = returnObjects;
						} else if (returnObject.getClass().getPackage()
								.getName().contains("com.intel.context")) {
							type = ValueType.CONTEXT_WRAPPER;
							// A context object gets a fresh budget of 1, whatever the current
							// depth.
							returnObject = new ItemWrapper(returnObject);
						} else if (nestedLevel > 0
								&& !key.contains("class")) {
							// Any other object is wrapped one level deeper while budget remains,
							// and keys containing "class" are excluded so getClass is not
							// expanded. Example: at level 1 a foreign object is wrapped at level
							// 0, and its own foreign properties then reach the STRING branch.
							type = ValueType.CONTEXT_WRAPPER;
							returnObject = new ItemWrapper(returnObject,
									nestedLevel - 1);
						} else {
							// The object itself is stored under the STRING type, without being
							// converted with toString.
							type = ValueType.STRING;
						}
						values.put(key.toLowerCase(), new Value(returnObject,
								type));
					}
				} catch (IllegalArgumentException e) {
					// A getter that throws is logged and skipped, and the remaining properties are
					// still read.
					Log.d("RulesEngine", "The method :"
							+ method.getName() + " could not be proccessed.");
				} catch (IllegalAccessException e) {
					Log.d("RulesEngine", "The method :"
							+ method.getName() + " could not be proccessed.");
				} catch (InvocationTargetException e) {
					Log.d("RulesEngine", "The method :"
							+ method.getName() + " could not be proccessed.");
				}
			}
		}
	}

	final class Value {
		private ValueType type;
		private Object value;

		public Value(final Object value, final ValueType type) {
			this.value = value;
			this.type = type;
		}

		public final Object getValue() {
			return value;
		}

		public final ValueType getType() {
			return type;
		}
	}

	/**
	 * Resolves a dotted path one segment at a time. For example, "location.city" first reads
	 * location, moves into its wrapper, and then reads city.
	 */
	@Override
	public final Object getValue(final String key) throws RulesException {
		Object result = null;

		if (key == null) {
			throw new IllegalArgumentException(
					"the key argument can not be null");
		}

		// A run of dots counts as one separator, so "a..b" is looked up the same as "a.b".
		List<String> unNestedKeys = Arrays.asList(key.split("[.]+"));
		ItemWrapper currentValue = this;

		for (String unNestedKey : unNestedKeys) {
			unNestedKey = unNestedKey.toLowerCase();
			if (currentValue.values.containsKey(unNestedKey)) {
				result = currentValue.values.get(unNestedKey).getValue();
				if (result instanceof ItemWrapper) {
					currentValue = (ItemWrapper) result;
				} else {
					// Resolution stops at the first value that is not a wrapper and ignores any
					// remaining segments; for a string property name, "name.length" returns the
					// string itself.
					break;
				}
			} else {
				// A missing segment at any depth throws, and this includes properties whose getter
				// returned null.
				throw new RulesException(
						"Getting Value: The key could not be find on the object "
								+ target.getClass());
			}
		}

		return result;
	}

	/**
	 * Walks the same path as getValue but returns the stored ValueType of the last segment
	 * reached, for example CONTEXT_WRAPPER when the path ends on a nested object.
	 */
	@Override
	public final ValueType getValueType(final String key) throws RulesException {
		Object result = null;
		ValueType type = null;

		if (key == null) {
			throw new IllegalArgumentException(
					"The key argument can not be null.");
		}

		List<String> unNestedKeys = Arrays.asList(key.split("[.]+"));
		ItemWrapper currentValue = this;

		for (String unNestedKey : unNestedKeys) {
			unNestedKey = unNestedKey.toLowerCase();
			if (currentValue.values.containsKey(unNestedKey)) {
				result = currentValue.values.get(unNestedKey).getValue();
				type = currentValue.values.get(unNestedKey).getType();
				if (result instanceof ItemWrapper) {
					currentValue = (ItemWrapper) result;
				} else {
					break;
				}
			} else {
				throw new RulesException(
						"Getting Type: The key could not be find on the object "
								+ target.getClass());
			}
		}

		return type;
	}

	public final Object getTarget() {
		return target;
	}
}
