/*
 * Splits a condition at its first comparison operator outside parentheses into two member rules,
 * each parsed again through parseExpression, and stores the operator as the rule's operation. The
 * operator needs a blank on each side; otherwise blank-space errors are recorded and no members
 * are set. When no operator is found and DataNode.isWrapped accepts the text, the outer characters
 * are dropped and the inner text is parsed through a temporary rule whose members and operation
 * are copied back. The expression and rule fields are set at the start of parse.
 */
package com.intel.context.rules.engine.evaluator.parser;

import com.intel.aware.csp.datalooper.v2.DataNode;
import com.intel.context.rules.engine.evaluator.ForwardChangingRule;
import com.intel.context.rules.engine.evaluator.error.RuleErrorCode;
import com.intel.context.rules.engine.evaluator.error.RuleError;

public final class ComparisonParser implements ExpressionParser {

  private String expression = "";
  private ForwardChangingRule function;

  @Override
  public final ForwardChangingRule parse(ForwardChangingRule function) {
    int ind = 0;
    String right = "";
    char p1 = ' ';
    char p2 = ' ';
    int op_ind = 0;
    expression = function.getOriginalExpression().trim();
    function.setOriginalExpression(expression);

    this.function = function;

    // Only parenthesis depth is tracked, and the first operator found at depth 0 decides the
    // split, so "a < b < c" gives a as the left member and b < c as the right.
    for (int i = 0; i < expression.length(); ++i) {
      char c = expression.charAt(i);
      if (c == '(') {
        ++op_ind;
      }
      if (c == ')') {
        --op_ind;
      }

      // only operators outside parentheses split the expression
      if (op_ind != 0) {
        continue;
      }

      // A lone = is not an operator, so "a = b" finds none and reaches the unwrapping step below.
      if (expression.startsWith("==", i) || expression.startsWith("!=", i)
              || expression.startsWith("<=", i) || expression.startsWith(">=", i)
              || expression.startsWith("<", i) || expression.startsWith(">", i)) {
        ind = i;
        // p1 and p2 are the characters just before and just after the operator, read before any
        // trimming.
        p1 = expression.charAt(ind - 1);
        // Each two-character form is tested before its one-character prefix, so "<=" is not read
        // as "<".
        if (expression.startsWith("==", ind)) {
          function.setOperation(ForwardChangingRule.EQUAL);
          right = expression.substring(ind + 2).trim();
          p2 = expression.charAt(ind + 2);
        } else if (expression.startsWith("!=", ind)) {
          function.setOperation(ForwardChangingRule.DISTINCT);
          right = expression.substring(ind + 2).trim();
          p2 = expression.charAt(ind + 2);
        } else if (expression.startsWith(">=", ind)) {
          function.setOperation(ForwardChangingRule.GREATER_EQUAL_THAN);
          right = expression.substring(ind + 2).trim();
          p2 = expression.charAt(ind + 2);
        } else if (expression.startsWith(">", ind)) {
          function.setOperation(ForwardChangingRule.GREATER_THAN);
          right = expression.substring(ind + 1).trim();
          p2 = expression.charAt(ind + 1);
        } else if (expression.startsWith("<=", ind)) {
          function.setOperation(ForwardChangingRule.MINOR_EQUAL_THAN);
          right = expression.substring(ind + 2).trim();
          p2 = expression.charAt(ind + 2);
        } else if (expression.startsWith("<", ind)) {
          function.setOperation(ForwardChangingRule.MINOR_THAN);
          right = expression.substring(ind + 1).trim();
          p2 = expression.charAt(ind + 1);
        }

        // Blanks must surround the operator. For "a == b" at position 0, ind is 2 and the right
        // member starts at offset 5.
        if (p1 == ' ' && p2 == ' ') {
          String left = expression.substring(0, ind).trim();
          function.setFirstMember(new ForwardChangingRule(left, function.getRelativePosition()));
          function.setSecondMember(new ForwardChangingRule(right, function.getRelativePosition()
                  + expression.length() - right.length()));
          function.getFirstMember().parseExpression();
          function.getSecondMember().parseExpression();

          return function;
        }
        // Both errors can be added for one operator, each positioned one past the operator's start
        // in the full rule text.
        if (p1 != ' ') {
          function.addError(new RuleError(expression, function.getRelativePosition() + ind + 1,
                  RuleErrorCode.MUST_BE_PRECEDED_BY_BLANK_SPACE));
        }
        if (p2 != ' ') {
          function.addError(new RuleError(expression, function.getRelativePosition() + ind + 1,
                  RuleErrorCode.MUST_BE_FOLLOWED_BY_BLANK_SPACE));
        }
        // The scan ends at the first operator even when a blank is missing, so later operators are
        // never tried.
        return function;
      }
    }

    boolean warp = DataNode.isWrapped(expression);
    if (warp) {
      function.setOriginalExpression(expression.substring(1, expression.length() - 1));
      ForwardChangingRule tmp =
              new ForwardChangingRule(function.getOriginalExpression(),
                      function.getRelativePosition() + 1);
      tmp.parseExpression();
      function.setFirstMember(tmp.getFirstMember());
      function.setSecondMember(tmp.getSecondMember());
      // Only members and operation are copied; this rule's type is not changed here.
      function.setOperation(tmp.getOperation());
    }

    // With no operator and no wrapping, the rule keeps its trimmed text and gets no members.
    return function;
  }
}
