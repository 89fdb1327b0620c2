/*
 * Splits a rule expression into a first member, an operator and a second member, and records
 * spacing errors on the rule when an operator is not set off by blanks. parse trims the text and
 * scans it once, tracking bracket depth and single-quote state to choose a split point. The first
 * top-level OR or NOR wins at once; failing that, the last top-level AND; failing that, a wrapped
 * expression loses its outer characters and the inner text is parsed as a new rule. The fields
 * rule and expression are set by parse and read by splitAtOperator, which builds both child rules
 * with offsets into the whole input and calls parseExpression on each.
 */
package com.intel.context.rules.engine.evaluator.expression;

import com.intel.context.rules.engine.evaluator.ForwardChangingRule;
import com.intel.aware.csp.datalooper.v2.DataNode;
import com.intel.context.rules.engine.evaluator.error.RuleError;
import com.intel.context.rules.engine.evaluator.error.RuleErrorCode;
import com.intel.context.rules.engine.evaluator.parser.ExpressionParser;

public final class ForwardChangingRuleParser implements ExpressionParser {

	private ForwardChangingRule rule;

	private String expression = "";

	@Override
	public final ForwardChangingRule parse(ForwardChangingRule rule) {
		int bracketCount = 0;
		int lastANDPosition = 0;
		// Words inside a quoted text are never operators.
		boolean quoted = false;
		// The trimmed text is stored back on the rule so that its expression matches the indices
		// used for every split and error below.
		this.expression = rule.getOriginalExpression().trim();
		rule.setOriginalExpression(expression);
		this.rule = rule;
		// pre-check for top-level OR (OR, NOR)
		for (int i = 0; i < expression.length(); i++) {
			char whatsThere = expression.charAt(i);
			// An apostrophe toggles the quoted state, so an unmatched quote makes all later
			// positions unsplittable.
			if (whatsThere == '\'') {
				quoted = !quoted;
			}
			if (whatsThere == '(') {
				bracketCount++;
			}
			if (whatsThere == ')') {
				bracketCount--;
			}
			// OR binds looser than AND and groups to the right: "a AND b OR c" splits into "a AND
			// b" and "c", and "a OR b OR c" splits into "a" and "b OR c".
			if (bracketCount == 0 && !quoted && isORInString(expression, i)) {
				splitAtOperator(i);
				return this.rule;
			}
			// Only the last top-level AND is kept, so "a AND b AND c" becomes "a AND b" and c.
			// AND matches only with a blank on both sides, as OR and NOR do.
			if (bracketCount == 0 && !quoted && isANDInString(expression, i)) {
				lastANDPosition = i;
			}
		}
		// A match needs a blank before it, so no operator can sit at index 0, and 0 here means no
		// AND was seen.
		if (lastANDPosition > 0) {
			splitAtOperator(lastANDPosition);
			return this.rule;
		}
		// The inner rule starts one character further into the input, and its members and
		// operation are copied onto this rule.
		if (DataNode.isWrapped(expression)) {
			rule.setOriginalExpression(expression.substring(1,
					expression.length() - 1));
			ForwardChangingRule wrappedRule = new ForwardChangingRule(
					rule.getOriginalExpression(), rule.getRelativePosition() + 1);
			// parse wrapped rule
			wrappedRule.parseExpression();
			rule.setFirstMember(wrappedRule.getFirstMember());
			rule.setSecondMember(wrappedRule.getSecondMember());
			rule.setOperation(wrappedRule.getOperation());
		}
		// With no operator and no wrapper, the rule comes back as a leaf with only its trimmed
		// expression set.
		return rule;
	}

	// An OR or NOR operator surrounded by blank spaces starts at the position
	private static boolean isORInString(String expression, int position) {
		// Matching ignores case; at index 0 the blank check gets offset -1, for which
		// String.startsWith returns false.
		String upperExpression = expression.toUpperCase();
		if (!upperExpression.startsWith(" ", position - 1)) {
			return false;
		}
		// A blank must follow the three letters of NOR or the two of OR, so in "x ORDER" the OR is
		// not matched because D follows it.
		if (upperExpression.startsWith("NOR", position)) {
			return upperExpression.startsWith(" ", position + 3);
		}
		return upperExpression.startsWith("OR", position)
				&& upperExpression.startsWith(" ", position + 2);
	}

	private static boolean isANDInString(String expression, int position) {
		String upperExpression = expression.toUpperCase();
		return upperExpression.startsWith(" ", position - 1) && upperExpression.startsWith("AND", position)
				&& upperExpression.startsWith(" ", position + 3);
	}

	private void splitAtOperator(int operatorPosition) {
		int operationLen = 0;
		String secondRuleString = "";
		// operatorPosition is at least 1 here because both callers only match after a blank.
		char whatsBefore = expression.charAt(operatorPosition - 1);
		char whatsAfter = ' ';
		String upperExpression = expression.toUpperCase();
		if (upperExpression.startsWith("AND", operatorPosition)) {
			// AND
			rule.setOperation(ForwardChangingRule.CONDITION_AND);
			secondRuleString = expression.substring(operatorPosition + 3).trim();
			operationLen = 3;
			// Guards the read at the end of the text; '\0' would fail the blank test below.
			whatsAfter = operatorPosition + 3 < expression.length()
					? expression.charAt(operatorPosition + 3) : '\0';
		} 
		else if (upperExpression.startsWith("OR", operatorPosition)) {
			// OR
			rule.setOperation(ForwardChangingRule.CONDITION_OR);
			secondRuleString = expression.substring(operatorPosition + 2).trim();
			operationLen = 2;
			whatsAfter = expression.charAt(operatorPosition + 2);
		} 
		else if (upperExpression.startsWith("NOR", operatorPosition)) {
			// NOR
			rule.setOperation(ForwardChangingRule.CONDITION_NOR);
			secondRuleString = expression.substring(operatorPosition + 3).trim();
			operationLen = 3;
			whatsAfter = expression.charAt(operatorPosition + 3);
		}
		// The first member keeps this rule's offset because it starts where this rule starts.
		if (whatsBefore == ' ' && whatsAfter == ' ') {

			String firstRuleString = expression.substring(0, operatorPosition)
					.trim();

			rule.setFirstMember(new ForwardChangingRule(firstRuleString, rule
					.getRelativePosition()));
			// Offsets are relative to the whole input. For "a AND b" at position 0, AND sits at 2
			// and the second member gets 6.
			rule.setSecondMember(new ForwardChangingRule(secondRuleString, rule
					.getRelativePosition() + operatorPosition + operationLen + 1));
			rule.getFirstMember().parseExpression();
			rule.getSecondMember().parseExpression();

		}
		else {
			// Error positions are one past the operator index, offset by this rule's position, so
			// AND at index 2 of a rule at offset 0 is reported at 3.
			if (whatsBefore != ' ') {
				rule.addError(new RuleError(expression, rule
						.getRelativePosition() + operatorPosition + 1,
						RuleErrorCode.MUST_BE_PRECEDED_BY_BLANK_SPACE));
			}
			if (whatsAfter != ' ') {
				rule.addError(new RuleError(expression, rule
						.getRelativePosition() + operatorPosition + 1,
						RuleErrorCode.MUST_BE_FOLLOWED_BY_BLANK_SPACE));
			}
		}
	}
	
}
