/*
 * Splits a boolean condition at a top-level logical keyword into two member rules, which are
 * parsed again through parseExpression, and stores the keyword as the rule's operation. Keywords
 * are matched regardless of case, only outside parentheses and single-quoted text, and only with a
 * blank on both sides. OR and NOR are searched first and the first one found splits the text;
 * failing that, the last AND does, so "a AND b OR c" becomes (a AND b) OR c. Text accepted by
 * DataNode.isWrapped is unwrapped and parsed through a temporary rule whose members and operation
 * are copied back.
 */
package com.intel.context.rules.engine.evaluator.parser;

import com.intel.aware.csp.datalooper.v2.DataNode;
import com.intel.context.rules.engine.evaluator.ForwardChangingRule;
import com.intel.context.rules.engine.evaluator.error.RuleErrorCode;
import com.intel.context.rules.engine.evaluator.error.RuleError;

import java.util.Locale;

public final class LogicalParser implements ExpressionParser {

  private String expression = "";
  private ForwardChangingRule function;

  @Override
  public final ForwardChangingRule parse(ForwardChangingRule function) {
    String uexp = "";
    boolean p = false;
    int op_ind = 0;
    // ano_ind keeps the last AND position; 0 means none, since a keyword at index 0 has no blank
    // before it.
    int ano_ind = 0;
    // Words inside a quoted text are never operators.
    boolean quoted = false;
    expression = function.getOriginalExpression().trim();
    function.setOriginalExpression(expression);
    this.function = function;

    // OR and NOR bind looser than AND, so the first of them outside parentheses splits first
    for (int i = 0; i < expression.length(); ++i) {
      char c = expression.charAt(i);
      if (c == '\'') {
        quoted = !quoted;
      }
      if (c == '(') {
        ++op_ind;
      }
      if (c == ')') {
        --op_ind;
      }

      if (op_ind != 0 || quoted) {
        continue;
      }

      // Upper-casing makes or, Or and OR equivalent, and Locale.ENGLISH keeps this independent of
      // the default locale.
      uexp = expression.toUpperCase(Locale.ENGLISH);
      // startsWith returns false for offset i - 1 when i is 0, and also for a blank sought past
      // the end, so a keyword at the very start or end of the text never splits.
      p = uexp.startsWith(" ", i - 1)
              && ((uexp.startsWith("NOR", i) && uexp.startsWith(" ", i + 3)) || (uexp
              .startsWith("OR", i) && uexp.startsWith(" ", i + 2)));
      if (p && op_ind == 0) {
        splitAtOperator(i);
        return this.function;
      }

    }
    // Depth is reset so that the AND pass starts at zero, whatever value the first pass ended
    // with.
    op_ind = 0;
    // This pass keeps the last AND at depth 0, so "a AND b AND c" groups as (a AND b) AND c.
    // It matches only with a blank on both sides, as OR and NOR do.
    for (int i = 0; i < expression.length(); ++i) {
      char c = expression.charAt(i);
      if (c == '\'') {
        quoted = !quoted;
      }
      if (c == '(') {
        ++op_ind;
      }
      if (c == ')') {
        --op_ind;
      }

      if (op_ind != 0 || quoted) {
        continue;
      }

      uexp = expression.toUpperCase(Locale.ENGLISH);
      if (uexp.startsWith(" ", i - 1) && uexp.startsWith("AND", i) && uexp.startsWith(" ", i + 3)) {
        ano_ind = i;
      }
    }

    if (ano_ind > 0) {
      splitAtOperator(ano_ind);
      return this.function;
    }

    boolean warp = DataNode.isWrapped(expression);
    if (warp) {
      function.setOriginalExpression(expression.substring(1, expression.length() - 1));
      ForwardChangingRule result =
              new ForwardChangingRule(function.getOriginalExpression(),
                      function.getRelativePosition() + 1);
      result.parseExpression();

      // Members and operation come from the inner parse; the type is not copied.
      function.setFirstMember(result.getFirstMember());
      function.setSecondMember(result.getSecondMember());
      function.setOperation(result.getOperation());
    }
    // A condition with no keyword and no wrapping is left as trimmed text with no members.
    return function;
  }

  /**
   * Chooses the operation and keyword length from the text at ind, then splits around the keyword;
   * the left member keeps this rule's offset.
   */
  private void splitAtOperator(int ind) {
    String right = "";
    char p = expression.charAt(ind - 1);
    char p2 = ' ';
    String uexp = "";
    int op_length = 0;
    uexp = expression.toUpperCase(Locale.ENGLISH);

    if (uexp.startsWith("AND", ind)) {
      function.setOperation(ForwardChangingRule.CONDITION_AND);
      op_length = 3;
      right = expression.substring(ind + 3).trim();
      p2 = expression.charAt(ind + 3);
    } else if (uexp.startsWith("OR", ind)) {
      function.setOperation(ForwardChangingRule.CONDITION_OR);
      op_length = 2;
      right = expression.substring(ind + 2).trim();
      p2 = expression.charAt(ind + 2);
    } else if (uexp.startsWith("NOR", ind)) {
      function.setOperation(ForwardChangingRule.CONDITION_NOR);
      op_length = 3;
      right = expression.substring(ind + 3).trim();
      p2 = expression.charAt(ind + 3);
    }

    // For "x AND y" at position 0, ind is 2 and the right member starts at offset 6; on a missing
    // blank only errors are added.
    if (p == ' ' && p2 == ' ') {
      String left = expression.substring(0, ind).trim();

      function.setFirstMember(new ForwardChangingRule(left, function.getRelativePosition()));
      function.setSecondMember(new ForwardChangingRule(right, function.getRelativePosition() + ind
              + op_length + 1));
      function.getFirstMember().parseExpression();
      function.getSecondMember().parseExpression();

      return;
    }
    if (p != ' ') {
      function.addError(new RuleError(expression, function.getRelativePosition() + ind + 1,
              RuleErrorCode.MUST_BE_PRECEDED_BY_BLANK_SPACE));
    }
    if (p2 != ' ') {
      function.addError(new RuleError(expression, function.getRelativePosition() + ind + 1,
              RuleErrorCode.MUST_BE_FOLLOWED_BY_BLANK_SPACE));
    }
    return;
  }

}
