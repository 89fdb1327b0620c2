/*
 * Decides a comparison rule by reading the values of its two members and applying the stored
 * operation. Equality, greater-than and less-than are each worked out by a helper that tries
 * operand types in a fixed order. >= is the negation of less-than and <= the negation of
 * greater-than. A rule with operation 0 counts as true, and an unknown operation gives false.
 */
package com.intel.context.rules.engine.evaluator.strategy;

import com.intel.context.rules.engine.evaluator.ForwardChangingRule;
import com.intel.context.rules.engine.evaluator.error.RuleEvaluationException;

import java.util.Date;

public final class ComparisonEvaluator implements EvalStrategy {
  @Override
  public boolean evaluate(ForwardChangingRule function) throws RuleEvaluationException {
    int op;
    if ((op = function.getOperation()) == 0) return true;
    Object o1 = function.getFirstMember().getValue();
    Object o2 = function.getSecondMember().getValue();
    switch (op) {
      case ForwardChangingRule.EQUAL:
        // ==
        return isEqual(o1, o2);
      case ForwardChangingRule.GREATER_THAN:
        // >
        return isGreater(o1, o2);
      case ForwardChangingRule.MINOR_THAN:
        // <
        return isLess(o1, o2);
      case ForwardChangingRule.GREATER_EQUAL_THAN:
        // >=
        return !isLess(o1, o2);
      case ForwardChangingRule.MINOR_EQUAL_THAN:
        // <=
        return !isGreater(o1, o2);
      case ForwardChangingRule.DISTINCT:
        // !=
        return !isEqual(o1, o2);
      default:
        return false;
    }
  }

  /**
   * A String on either side turns the test into text equality, with the other side converted by
   * string concatenation. So "5" equals Integer 5, but not Double 5.0, whose text is 5.0. Integer
   * and Double are compared as double, so 5 equals 5.0, and Dates and Booleans use compareTo. Any
   * other pair, two nulls included, is not equal, so != holds for it.
   */
  private static boolean isEqual(Object o1, Object o2) {
    if (o1 instanceof String && o2 instanceof String) {
      if (((String) o1).compareTo((String) o2) == 0) {
        return true;
      }
      return false;
    }
    if (o1 instanceof String) {
      if (((String) o1).compareTo(o2 + "") == 0) {
        return true;
      }
      return false;
    }
    if (o2 instanceof String) {
      if ((o1 + "").compareTo((String) o2) == 0) {
        return true;
      }
      return false;
    }
    if (o1 instanceof Integer && o2 instanceof Integer) {
      if (((Integer) o1).intValue() == ((Integer) o2).intValue()) {
        return true;
      }
      return false;
    }
    if (o1 instanceof Double && o2 instanceof Double) {
      if ((double) (Double) o1 == (double) (Double) o2) {
        return true;
      }
      return false;
    }
    if (o1 instanceof Double && o2 instanceof Integer) {
      if ((double) (Double) o1 == (double) (Integer) o2) {
        return true;
      }
      return false;
    }
    if (o1 instanceof Integer && o2 instanceof Double) {
      if ((double) (Integer) o1 == (double) (Double) o2) {
        return true;
      }
      return false;
    }
    if (o1 instanceof Date && o2 instanceof Date) {
      if (((Date) o1).compareTo((Date) o2) == 0) {
        return true;
      }
      return false;
    }
    if (o1 instanceof Boolean && o2 instanceof Boolean) {
      if (((Boolean) o1).compareTo((Boolean) o2) == 0) {
        return true;
      }
      return false;
    }

    return false;
  }

  /**
   * Follows the same type order as isEqual. Text comparison is lexicographic, so Integer 10
   * against "9" compares "10" with "9" and is not greater. Booleans have no case here and are
   * never greater.
   */
  private static boolean isGreater(Object o1, Object o2) {
    if (o1 instanceof String && o2 instanceof String) {
      if (((String) o1).compareTo((String) o2) > 0) {
        return true;
      }
      return false;
    }
    if (o1 instanceof String) {
      if (((String) o1).compareTo(o2 + "") > 0) {
        return true;
      }
      return false;
    }
    if (o2 instanceof String) {
      if ((o1 + "").compareTo((String) o2) > 0) {
        return true;
      }
      return false;
    }
    if (o1 instanceof Integer && o2 instanceof Integer) {
      if ((Integer) o1 > (Integer) o2) {
        return true;
      }
      return false;
    }
    if (o1 instanceof Double && o2 instanceof Double) {
      if ((double) (Double) o1 > (double) (Double) o2) {
        return true;
      }
      return false;
    }
    if (o1 instanceof Double && o2 instanceof Integer) {
      if ((double) (Double) o1 > (double) (Integer) o2) {
        return true;
      }
      return false;
    }
    if (o1 instanceof Integer && o2 instanceof Double) {
      if ((double) (Integer) o1 > (double) (Double) o2) {
        return true;
      }
      return false;
    }
    if (o1 instanceof Date && o2 instanceof Date) {
      if (((Date) o1).compareTo((Date) o2) > 0) {
        return true;
      }
      return false;
    }

    return false;
  }

  /**
   * Mirrors isGreater with the comparisons reversed; Booleans and other pairs without a case are
   * never less.
   */
  private static boolean isLess(Object o1, Object o2) {
    if (o1 instanceof String && o2 instanceof String) {
      if (((String) o1).compareTo((String) o2) < 0) {
        return true;
      }
      return false;
    }
    if (o1 instanceof String) {
      if (((String) o1).compareTo(o2 + "") < 0) {
        return true;
      }
      return false;
    }
    if (o2 instanceof String) {
      if ((o1 + "").compareTo((String) o2) < 0) {
        return true;
      }
      return false;
    }
    if (o1 instanceof Integer && o2 instanceof Integer) {
      if ((Integer) o1 < (Integer) o2) {
        return true;
      }
      return false;
    }
    if (o1 instanceof Double && o2 instanceof Double) {
      if ((double) (Double) o1 < (double) (Double) o2) {
        return true;
      }
      return false;
    }
    if (o1 instanceof Double && o2 instanceof Integer) {
      if ((double) (Double) o1 < (double) (Integer) o2) {
        return true;
      }
      return false;
    }
    if (o1 instanceof Integer && o2 instanceof Double) {
      if ((double) (Integer) o1 < (double) (Double) o2) {
        return true;
      }
      return false;
    }
    if (o1 instanceof Date && o2 instanceof Date) {
      if (((Date) o1).compareTo((Date) o2) < 0) {
        return true;
      }
      return false;
    }

    return false;
  }
}
