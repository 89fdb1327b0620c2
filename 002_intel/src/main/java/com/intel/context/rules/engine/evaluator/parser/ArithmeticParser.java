/*
 * Parses one arithmetic expression or operand into the given ForwardChangingRule. It either splits
 * the text at a top-level operator into two member rules or fills in a single value. Addition and
 * subtraction are looked for before multiplication, division and modulus, so the loosest-binding
 * operator becomes the root, and each member is parsed again through parseExpression with its own
 * offset in the rule text. Text that DataNode.isWrapped accepts loses its first and last
 * characters; what remains is read as a quoted string, a number, TRUE or FALSE, a context field,
 * or a call to a public method of Functions. Problems are recorded on the rule as RuleError
 * entries rather than thrown, and the expression and rule fields are set at the start of parse and
 * read by both helpers.
 */
package com.intel.context.rules.engine.evaluator.parser;

import com.intel.aware.csp.datalooper.v2.DataNode;
import com.intel.context.rules.engine.evaluator.ForwardChangingRule;
import com.intel.context.rules.engine.evaluator.error.RuleErrorCode;
import com.intel.context.rules.engine.evaluator.error.RuleError;
import com.intel.context.rules.engine.evaluator.functions.Functions;

import java.lang.reflect.Method;
import java.util.Locale;

public final class ArithmeticParser implements ExpressionParser {

  private String expression = "";
  private ForwardChangingRule function;

  @Override
  public final ForwardChangingRule parse(ForwardChangingRule function) {
    boolean warp = false;
    // ind counts the single quotes seen and op_ind is the parenthesis depth; add_ind and mul_ind
    // keep the last split point found, and 0 doubles as "none".
    int ind = 0;
    int op_ind = 0;
    int mul_ind = 0;
    int add_ind = 0;
    this.function = function;
    // The trimmed text is stored back on the rule, so member offsets and error positions index
    // into it.
    expression = function.getOriginalExpression().trim();
    function.setOriginalExpression(expression);
    // + WITH LOWEST PRIORITY IN PARSER
    for (int i = 0; i < expression.length(); ++i) {
      char c = expression.charAt(i);
      if (c == '(') {
        ++op_ind;
      }
      if (c == ')') {
        --op_ind;
      }
      if (c == '\'') {
        ++ind;
      }
      // op_ind tracks parenthesis depth and an odd ind means inside quotes. Splitting at the last
      // + or - makes "10 - 4 - 3" parse as (10 - 4) - 3; i > 0 keeps a leading minus, and a sign
      // right after another operator is not a split point.
      if ((c == '+' || c == '-') && i > 0 && op_ind == 0 && ind % 2 == 0
              && !followsOperator(i)) {
        add_ind = i;
      } else if ((c == '*' || c == '/' || c == '%') && op_ind == 0 && ind % 2 == 0) {
        // remember the last *, / or % outside parentheses and quotes
        mul_ind = i;
      }
    }
    // A + or - split wins over *, / and %, so "2 * 3 + 4" splits at the + at 6 and the
    // multiplication stays inside the first member.
    if (add_ind > 0) {
      splitAtOperator(add_ind);
      return function;
    }
    if (mul_ind > 0) {
      splitAtOperator(mul_ind);
      return function;
    }

    warp = DataNode.isWrapped(expression);
    if (warp) {
      function.setOriginalExpression(expression.substring(1, expression.length() - 1));
      // The temporary rule starts one character further on, matching the dropped first character.
      ForwardChangingRule tmp =
              new ForwardChangingRule(function.getOriginalExpression(),
                      function.getRelativePosition() + 1);
      tmp.parseExpression();
      // A single value inside is parsed in place, so that its type and value are set here.
      if (tmp.getOperation() == 0) {
        return parse(function);
      }
      // Otherwise the inner split is adopted: its members, operation and type replace this rule's
      // own.
      function.setFirstMember(tmp.getFirstMember());
      function.setSecondMember(tmp.getSecondMember());

      function.setOperation(tmp.getOperation());
      function.setType(tmp.getType());

      return function;
    } else {
      // A leading quote marks a string literal; the first and last characters are dropped, so
      // 'abc' gives abc.
      if (expression.startsWith("'")) {
        function.setOriginalExpression(expression.substring(1, expression.length() - 1));
        function.setType(ForwardChangingRule.TYPE_STRING);
        function.setValue(function.getOriginalExpression());
        function.setOperation(0);
        return function;
      }

      // A leading digit or minus sign selects a number: a dot picks Double, otherwise Integer, so
      // 2.5 becomes a Double and -7 an Integer. A failed conversion adds WRONG_FORMAT_NUMBER at
      // position -1, and no type or value is set here.
      if (expression.matches("[0-9]{1}.*") || expression.startsWith("-")) {

        if (expression.contains(".")) {
          try {
            function.setValue(Double.valueOf(expression));
            function.setType(ForwardChangingRule.TYPE_DOUBLE);
            function.setOperation(0);
            return function;
          } catch (Exception r) {
            function.addError(new RuleError(function.getOriginalExpression(),
                    -1, RuleErrorCode.WRONG_FORMAT_NUMBER));
            return function;
          }
        } else {
          try {
            function.setValue(Integer.valueOf(expression));
            function.setType(ForwardChangingRule.TYPE_INT);
            function.setOperation(0);
            return function;
          } catch (Exception r) {
            function.addError(new RuleError(function.getOriginalExpression(),
                    -1, RuleErrorCode.WRONG_FORMAT_NUMBER));
            return function;
          }
        }
      }

      // Case is ignored, so true, True and TRUE all give Boolean.TRUE; Locale.ENGLISH keeps the
      // upper-casing independent of the default locale.
      String uexp = expression.toUpperCase(Locale.ENGLISH);
      boolean tre = uexp.compareTo("TRUE") == 0;
      if (tre || uexp.compareTo("FALSE") == 0) {
        function.setValue(tre);
        function.setType(ForwardChangingRule.TYPE_BOOLEAN);
        function.setOperation(0);
        return function;
      }

      // NOT A CONSTANT BUT A FIELD
      if (expression.matches(ForwardChangingRule.CONTEXT_PREFIX)) {
        function.setType(ForwardChangingRule.TYPE_CONTEXT_INTEL_OBJECT);
        function.setValue(expression);
        function.setOperation(0);
      } else {
        boolean found = false;
        // Anything else has to be a call, and text without an opening parenthesis cannot be one.
        if (expression.indexOf("(") < 0) {
          function.addError(new RuleError(expression, -1,
                  RuleErrorCode.FUNCTION_DO_NOT_EXIST));
          return function;
        }
        String methodName = expression.substring(0, expression.indexOf("("));

        // The name is matched with its first letter lowered, so Max(a, b) looks up max.
        methodName =
                methodName.substring(0, 1).toLowerCase(Locale.ENGLISH)
                        + methodName.substring(1);
        Method[] methods = Functions.class.getMethods();
        // Overloads are tried in turn, and the first one whose parameter count equals the argument
        // count is used. found records that the name exists, so a name whose overloads all take
        // another count reports NUMBER_OF_ARGUMENTS_DO_NOT_MATCH rather than
        // FUNCTION_DO_NOT_EXIST.
        for (Method method : methods) {
          if (!method.getName().equals(methodName)) {
            continue;
          }
          found = true;

          // The arguments run from after the first opening parenthesis to just before the last
          // character.
          String argumentsString =
                  expression.substring(expression.indexOf("(") + 1, expression.length() - 1);
          Object[] arg = DataNode.splitArgs(argumentsString);

          Class<?>[] parameterTypes = method.getParameterTypes();
          if (arg.length != parameterTypes.length) {
            continue;
          }
          // Only the call text and the method name are stored; the arguments are neither parsed
          // nor evaluated here.
          function.setValue(expression);
          function.setMethodName(methodName);
          function.setType(ForwardChangingRule.TYPE_FUNCTION);
          function.setOperation(0);
          return function;
        }

        if (found) {
          function.addError(new RuleError(expression, -1,
                  RuleErrorCode.NUMBER_OF_ARGUMENTS_DO_NOT_MATCH));
          return function;
        } else {
          function.addError(new RuleError(expression, -1,
                  RuleErrorCode.FUNCTION_DO_NOT_EXIST));
          return function;
        }
      }
    }
    return function;
  }

  /**
   * Reports whether the last non-blank character before i is an arithmetic operator. In "2 * -3"
   * the minus at 4 is therefore a sign, and the split falls on the * at 2. parse trims the
   * expression and calls this only for i > 0, so the text before i always keeps its first
   * non-blank character.
   */
  private boolean followsOperator(int i) {
    String before = expression.substring(0, i).trim();
    return "+-*/%".indexOf(before.charAt(before.length() - 1)) >= 0;
  }

  /**
   * Splits around the operator at ind into left and right member rules, then sets the matching
   * operation and TYPE_NORMAL. The left member keeps this rule's offset; for "a + b", ind is 2 and
   * the right member starts at offset 4. A missing blank on either side adds an error at ind plus
   * the rule's offset instead, and no members are set.
   */
  private void splitAtOperator(int ind) {
    String right = "";
    char p1 = expression.charAt(ind - 1);
    char p2 = expression.charAt(ind);
    char p3 = expression.charAt(ind + 1);
    if (p1 == ' ' && p3 == ' ') {
      String left = expression.substring(0, ind).trim();
      right = expression.substring(ind + 1).trim();
      function.setFirstMember(new ForwardChangingRule(left, function.getRelativePosition()));
      function.setSecondMember(new ForwardChangingRule(right, function.getRelativePosition()
              + ind + 2));

      // Both members are parsed here, the left one first, before the operation is recorded.
      function.getFirstMember().parseExpression();
      function.getSecondMember().parseExpression();

      if (p2 == '+') {
        function.setOperation(ForwardChangingRule.OPERATION_PLUS);
      } else if (p2 == '-') {
        function.setOperation(ForwardChangingRule.OPERATION_MINUS);
      } else if (p2 == '*') {
        function.setOperation(ForwardChangingRule.OPERATION_MULTIPLY);
      } else if (p2 == '/') {
        function.setOperation(ForwardChangingRule.OPERATION_DIVISION);
      } else if (p2 == '%') {
        function.setOperation(ForwardChangingRule.OPERATION_MODULUS);
      }
      function.setType(ForwardChangingRule.TYPE_NORMAL);
      return;
    }

    if (p1 != ' ') {
      function.addError(new RuleError(expression, ind + function.getRelativePosition(),
              RuleErrorCode.MUST_BE_PRECEDED_BY_BLANK_SPACE));
    }
    if (p3 != ' ') {
      function.addError(new RuleError(expression, ind + function.getRelativePosition(),
              RuleErrorCode.MUST_BE_FOLLOWED_BY_BLANK_SPACE));
    }

  }
}
