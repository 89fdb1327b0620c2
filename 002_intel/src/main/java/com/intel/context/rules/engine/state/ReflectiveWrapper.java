/*
 * Flattens an object into a map from lowercase attribute names to values, each tagged with a
 * ContextValueType, and then answers dotted-path lookups against that map. The constructor calls
 * every public no-argument, non-void method once, so the stored values are a snapshot taken at
 * construction. Nested objects are stored as nested wrappers. resolve and resolveRule walk the
 * same path through these wrappers; resolve returns the value and resolveRule returns its type.
 */
package com.intel.context.rules.engine.state;

import com.intel.context.exception.RulesException;
import com.intel.context.rules.engine.evaluator.ContextValueType;
import com.intel.context.rules.engine.evaluator.Resolver;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Class to provide functions to convert context type objects into a flat structure using reflection
 * and supports to get the data type.
 */
public final class ReflectiveWrapper implements Resolver {

  /**
   * Keyed by the fully lowercased attribute name; an entry exists only for a method that returned
   * non-null without throwing.
   */
  private Map<String, ValueEntry> values = new HashMap<String, ValueEntry>();
  private Object target;

  /**
   * Public constructor to the wrapper class
   * 
   * @param obj The object that will be parsed
   */
  public ReflectiveWrapper(Object obj) {
    // A depth of 1 lets one level of objects from outside the com.intel.context packages be
    // expanded; their own members from outside those packages are then stored under STRING.
    this(obj, 1);
  }

  /**
   * Constructor The object to be parsed The number of levels to be parsed
   * 
   * @param obj The object to be parsed
   * @param maxDepth The number of levels to be parsed; determines when from the parent-most object
   *          the process should stop parsing
   */
  private ReflectiveWrapper(Object obj, int maxDepth) {

    target = obj;

    // getMethods includes inherited public methods, so getClass is seen too and yields the
    // attribute name "class".
    for (Method method : Arrays.asList(target.getClass().getMethods())) {
      if (!method.getReturnType().equals(void.class) && method.getParameterTypes().length == 0) {

        try {
          String methodName = method.getName();
          // Example: "getTemperature" becomes "temperature", while "isActive" keeps its prefix and
          // is stored as "isactive".
          String simpleName = methodName.startsWith("get") ? methodName.substring(3) : methodName;
          String attName =
              simpleName.substring(0, 1).toLowerCase(Locale.ENGLISH) + simpleName.substring(1);

          Class<?> returnType = method.getReturnType();

          Object value = method.invoke(target);

          if (value != null) {

            ContextValueType type = null;

            // The tag comes from the declared return type for primitives and Date, and from the
            // runtime value otherwise, so a method declared to return a boxed Integer does not
            // match here.
            if (returnType.equals(int.class) || returnType.equals(long.class)) {
              type = ContextValueType.INTEGER;
            } else if (returnType.equals(double.class) || returnType.equals(float.class)) {
              type = ContextValueType.DOUBLE;
            } else if (returnType.equals(Date.class)) {
              type = ContextValueType.DATE;
            } else if (returnType.equals(boolean.class)) {
              type = ContextValueType.BOOLEAN;
            } else {

              if (value instanceof String) {
                type = ContextValueType.STRING;
              } else if (value instanceof java.util.List) {
                List<ReflectiveWrapper> list = new ArrayList<ReflectiveWrapper>();
                // Only non-null elements from com.intel.context packages are kept, each as a
                // depth-1 wrapper; other elements are dropped, so the stored list can be shorter
                // than the original.
                for (Object object : (java.util.List<Object>) value) {
                  if (object != null
                      && object.getClass().getPackage().getName().contains("com.intel.context")) {
                    list.add(new ReflectiveWrapper(object));
                  }
                }
                value = list;
                type = ContextValueType.CONTEXT_WRAPPER_LIST;
              } else if (value.getClass().isEnum()) {
                type = ContextValueType.STRING;
              } else if (value.getClass().getPackage().getName().contains("com.intel.context")) {
                type = ContextValueType.CONTEXT_WRAPPER;
                value = new ReflectiveWrapper(value);
              } else if (maxDepth > 0 && !attName.contains("class")) {
                type = ContextValueType.CONTEXT_WRAPPER;
                value = new ReflectiveWrapper(value, maxDepth - 1);
              } else {
                type = ContextValueType.STRING;
              }
            }
            // A later method whose name lowercases to the same key overwrites the earlier entry.
            values.put(attName.toLowerCase(Locale.ENGLISH), new ValueEntry(value, type));
          }

        } catch (IllegalArgumentException exception) {
        } catch (IllegalAccessException exception) {
        } catch (InvocationTargetException exception) {
        }
      }
    }
  }

  /**
   * Override for the @link{Resolver#resolve} method
   */
  @Override
  public Object resolve(String key) throws RulesException {
    if (key == null) {
      throw new IllegalArgumentException("the key argument can not be null");
    }
    // Segments are split on runs of dots and matched case-insensitively. Example: "Location.City"
    // looks up "location", and if that value is a wrapper, looks up "city" inside it. The walk
    // stops at the first value that is not a wrapper and ignores any later segments. A path that
    // ends on a wrapper returns the wrapper itself.
    List<String> parts = Arrays.asList(key.split("[.]+"));
    Object value = null;
    ReflectiveWrapper current = this;

    for (String k : parts) {

      String normalizedKey = k.toLowerCase(Locale.ENGLISH);

      if (current.values.containsKey(normalizedKey)) {

        value = current.values.get(normalizedKey).getValue();

        if (value instanceof ReflectiveWrapper) {
          current = (ReflectiveWrapper) value;
        } else {
          break;
        }
      } else {
        // The message names this wrapper's target class even when the missing segment belonged to
        // a nested wrapper.
        throw new RulesException("Getting Value: " + "The key could not be find on the object " + target.getClass());
      }
    }
    return value;
  }

  /**
   * Override for the @link{Resolver#resolveRule} method
   */
  @Override
  public ContextValueType resolveRule(final String key) throws RulesException {
    if (key == null) {
      throw new IllegalArgumentException("The key argument can not be null.");
    }

    // Walks the path exactly as resolve does, but returns the type stored with the last value
    // reached, for example CONTEXT_WRAPPER when the path ends on a nested object.
    List<String> parts = Arrays.asList(key.split("[.]+"));
    ReflectiveWrapper current = this;
    ContextValueType type = null;
    Object value = null;

    for (String k : parts) {

      String normalizedKey = k.toLowerCase(Locale.ENGLISH);

      if (current.values.containsKey(normalizedKey)) {

        value = current.values.get(normalizedKey).getValue();
        type = current.values.get(normalizedKey).getType();

        if (value instanceof ReflectiveWrapper) {
          current = (ReflectiveWrapper) value;
        } else {
          break;
        }
      } else {
        throw new RulesException("Getting Type: " + "The key could not be find on the object " + target.getClass());
      }
    }
    return type;
  }

  /**
   * Internal package class to store the values
   */
  final class ValueEntry {

    /**
     * For list and nested entries this holds the converted wrapper form, not the object the method
     * returned.
     */
    private Object value;
    private ContextValueType type;

    public ValueEntry(Object value, ContextValueType type) {
      this.value = value;
      this.type = type;
    }

    public Object getValue() {
      return value;
    }

    public ContextValueType getType() {
      return type;
    }

  }

  /**
   * Returns the wrapped object itself, not the flattened map.
   */
  @Override
  public Object getValue() {
    return target;
  }
}
