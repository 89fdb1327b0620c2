/*
 * Holds a rule condition as a tree of nodes built from a text expression and evaluates it against
 * a map of context states. Each constructor stores the expression, strips wrapping parentheses and
 * picks a parser and evaluator pair in identifyStrategy, then counts parentheses and quotes.
 * parseExpression must run afterwards so the chosen parser can fill firstMember, secondMember and
 * operation. eval puts the states into the EvaluationContext singleton and hands this node to its
 * strategy, which reads leaves through getValue; nested calls to eval, such as the ones
 * evaluateFilters makes, replace those shared states. Parse errors are stored per node, and
 * getErrors gathers them from the whole tree.
 */
package com.intel.context.rules.engine.evaluator;

import android.util.Log;

import com.intel.common.ActivityRegression;
import com.intel.context.rules.action.IRuleAction;
import com.intel.context.rules.engine.evaluator.error.ParseError;
import com.intel.context.rules.engine.evaluator.error.ParseErrorCode;
import com.intel.context.rules.engine.evaluator.error.RuleEvaluationException;
import com.intel.context.rules.engine.evaluator.strategy.EquationEvaluator;
import com.intel.context.rules.engine.evaluator.strategy.EvaluationStrategy;
import com.intel.context.rules.engine.evaluator.strategy.LogicalEvaluator;
import com.intel.context.rules.engine.evaluator.strategy.ValueEvaluator;
import com.intel.context.rules.engine.evaluator.expression.EquationParser;
import com.intel.context.rules.engine.evaluator.expression.ExpressionParser;
import com.intel.context.rules.engine.evaluator.expression.ForwardChangingRuleParser;
import com.intel.context.rules.engine.evaluator.expression.ValueParser;
import com.intel.context.rules.engine.evaluator.functions.Functions;
import com.intel.context.rules.learner.classifiers.impl.BaseClassifier;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One class serves both as a whole rule, with name, description and action lists, and as any inner
 * node of its parsed expression tree; inner nodes are built with only an expression.
 */
public class ForwardChangingRule implements Rule {

	private static final String TAG = "RulesEngine";

	/**
	 * Stored and returned only; nodes built inside this class for arguments and filters always get
	 * 0.
	 */
	private int relativePosition = 0;
	/**
	 * The action lists are only stored and handed out here; nothing in this class runs them.
	 */
	private List<IRuleAction> mActionsTrue;
	private List<IRuleAction> mActionsFalse;
	/**
	 * Only this node's own errors; errors of child nodes are gathered on demand by getErrors.
	 */
	private List<ParseError> errors;
	private String mName;
	private String mDescription;
	private boolean mEnableProvider;

	public static final int CONDITION_NOR = 1;
	public static final int CONDITION_OR = 2;
	public static final int CONDITION_AND = 3;

	public static final String ST_CONDITION_NOR = "NOR";
	public static final String ST_CONDITION_OR = "OR";
	public static final String ST_CONDITION_AND = "AND";

	public static final int EQUAL = 1;
	public static final int GREATER_THAN = 2;
	public static final int MINOR_THAN = 3;
	public static final int GREATER_EQUAL_THAN = 4;
	public static final int MINOR_EQUAL_THAN = 5;
	public static final int DISTINCT = 6;

	/**
	 * Code set by the parser; TYPE_NORMAL nodes read it as one of the OPERATION_ values in
	 * resolveOperation, and 0 marks a leaf, because setOperation then drops both children.
	 */
	private int operation;

	/*
	 * Members used for the recursive definition
	 */
	private ForwardChangingRule firstMember;
	private ForwardChangingRule secondMember;
	private EvaluationStrategy evalStrategy;
	private ExpressionParser parseStrategy;
	private String originalExpression;

	/*
	 * Constants for object types
	 */
	public static final int TYPE_CONTEXT_INTEL_OBJECT = 0;
	public static final int TYPE_STRING = 1;
	public static final int TYPE_INT = 2;
	public static final int TYPE_BOOLEAN = 3;
	public static final int TYPE_NORMAL = 4;
	public static final int TYPE_DOUBLE = 5;
	public static final int TYPE_FUNCTION = 6;

	/**
	 * Chooses how getValue produces content; a node whose type is never set keeps 0, so getValue
	 * treats it as a context lookup.
	 */
	private int type;

	/*
	 * Constants for operation types
	 */
	public static final int OPERATION_PLUS = 1;
	public static final int OPERATION_MINUS = 2;
	public static final int OPERATION_MULTIPLY = 3;
	public static final int OPERATION_DIVISION = 4;
	public static final int OPERATION_MODULUS = 5;

	/*
	 * Value properties
	 */
	private Object value;

	/*
	 * False when the parentheses or single quotes of the expression are
	 * unbalanced
	 */
	private boolean isParseable;

	/*
	 * Constants used in our parsing procedure
	 */
	public static final String CONTEXT_PREFIX = "[a-z,A-Z]+[.][a-z,A-Z]+.*";
	/**
	 * Key under which each list element is put for a filter evaluation, and also the prefix
	 * written before each bare name in the filter text.
	 */
	public static final String FILTER_PREFIX = "Filter";
	/**
	 * Name of the Functions method for TYPE_FUNCTION nodes; methods are matched by name only,
	 * never by parameter types.
	 */
	private String methodName;

	private static final int THREE = 3;
	private static final int TWO = 2;

	/*
	 * Empty rule, to be filled through the setters
	 */
	public ForwardChangingRule() {
		// No expression is set, so no strategy is chosen and the quote check does not run; the
		// expression and both strategies must come through the setters before parseExpression or
		// eval.
		errors = new ArrayList<>();
		isParseable = true;
		mActionsTrue = new ArrayList<>();
		mActionsFalse = new ArrayList<>();
	}

	/**
	 * Order matters: identifyStrategy may rewrite the stored expression by stripping outer
	 * parentheses, and evalParenthesisAndQuotes then counts on the stripped text.
	 */
	public ForwardChangingRule(final String name, final String description, final String expression) {
		errors = new ArrayList<>();
		isParseable = true;
		mActionsTrue = new ArrayList<>();
		mActionsFalse = new ArrayList<>();
		mName = name;
		mDescription = description;
		this.relativePosition = 0;
		setOriginalExpression(expression);
		identifyStrategy();
		evalParenthesisAndQuotes();
	}

	public ForwardChangingRule(final String name, final String description, final String expression,
			final int rPosition) {
		errors = new ArrayList<>();
		isParseable = true;
		mActionsTrue = new ArrayList<>();
		mActionsFalse = new ArrayList<>();
		mName = name;
		mDescription = description;
		this.relativePosition = rPosition;
		setOriginalExpression(expression);
		identifyStrategy();
		evalParenthesisAndQuotes();
	}

	public ForwardChangingRule(final String expression) {
		errors = new ArrayList<>();
		isParseable = true;
		mActionsTrue = new ArrayList<>();
		mActionsFalse = new ArrayList<>();
		this.relativePosition = 0;
		setOriginalExpression(expression);
		identifyStrategy();
		evalParenthesisAndQuotes();
	}

	/**
	 * Form used for nodes built inside this class, such as function arguments and filter
	 * expressions.
	 */
	public ForwardChangingRule(final String expression, final int rPos) {
		errors = new ArrayList<>();
		isParseable = true;
		mActionsTrue = new ArrayList<>();
		mActionsFalse = new ArrayList<>();
		this.relativePosition = rPos;
		setOriginalExpression(expression);
		identifyStrategy();
		evalParenthesisAndQuotes();
	}

	/**
	 * Requires a strategy from identifyStrategy; when the parentheses or quotes are unbalanced
	 * nothing is parsed and the children stay null.
	 */
	public final void parseExpression() {

		ForwardChangingRule vLNode = null;
		ForwardChangingRule vRNode = null;
		int vOperation;
		if (isParseable) {
			// The parser returns a helper node; only its children and operation are copied onto
			// this node, and the helper itself is discarded.
			vLNode = getParseStrategy().parse(this);
			vRNode = vLNode.getSecondMember();
			vOperation = vLNode.getOperation();
			vLNode = vLNode.getFirstMember();

			// Set LNode
			setFirstMember(vLNode);

			// Set RNode
			setSecondMember(vRNode);

			// Set operation
			setOperation(vOperation);
		}
	}

	/**
	 * A HashMap argument selects this overload over the Map one, but both do the same: the states
	 * are replaced in the shared singleton before the strategy runs.
	 */
	public final boolean eval(HashMap<String, EvaluationValue> states) throws RuleEvaluationException {
		EvaluationContext.getInstance().setStates(states);
		return getEvalStrategy().evaluate(this);
	}

	/**
	 * Collects the context keys referenced inside the expression.
	 */
	public final ArrayList<String> getInputKeys() {

		ArrayList<String> vCKeys;

		String deleteCadStrings;

		// Quoted literals made of letters, digits and spaces are first replaced by STRING so words
		// inside them are not taken for keys; the text is then split on spaces, and any token
		// holding "(" is split again on "(".
		vCKeys = new ArrayList<>();

		deleteCadStrings = "";

		// Replace each string literal
		deleteCadStrings = getOriginalExpression().replaceAll("[\\']{1}[a-zA-Z0-9 ]*[\\']{1}", "STRING");

		// Split the expression
		for (String str : deleteCadStrings.split(" ")) {

			if (str.contains("(")) {
				for (String expres : str.split("\\(")) {

					// Example: "(Location.city == 'New York') AND Time.hour > 8" yields "Location"
					// from the piece after "(" and "Time" from "Time.hour"; the literal has become
					// STRING, so the result is [Location, Time] in first-seen order without
					// duplicates.
					if (expres.matches(CONTEXT_PREFIX) && isNotConnector(expres)) {
						expres = expres.substring(0, expres.indexOf("."));
						if (!vCKeys.contains(expres)) {
							vCKeys.add(expres);
						}
					}
				}
			} else {
				if (str.matches(CONTEXT_PREFIX) && isNotConnector(str)) {
					str = str.substring(0, str.indexOf("."));
					if (!vCKeys.contains(str)) {
						vCKeys.add(str);
					}
				}
			}
		}

		return vCKeys;
	}

	/**
	 * Returns false only when the whole token equals AND, OR, NOR, TRUE or FALSE, ignoring case.
	 */
	private boolean isNotConnector(final String str) {

		String expres = str.toUpperCase();
		if (expres.compareTo(ST_CONDITION_AND) != 0 && expres.compareTo(ST_CONDITION_OR) != 0
				&& expres.compareTo(ST_CONDITION_NOR) != 0 && expres.compareTo("TRUE") != 0
				&& expres.compareTo("FALSE") != 0) {
			return true;
		}

		return false;
	}

	/**
	 * This method is responsible to validate the syntax. And is used every time
	 * you need to know about the expression state, for example you could use
	 * this method to know why the expression which you are using could be
	 * causing problems with the evaluation.
	 * 
	 * @return true if the expression has no errors
	 */
	public final boolean evaluateSyntax() {

		List<ParseError> lErrors;

		// getErrors rebuilds the list on each call and walks the whole subtree, so this check
		// covers child nodes as well as this one.
		lErrors = getErrors();

		if (lErrors.size() == 0) {
			return true;
		}
		return false;
	}

	public void setName(final String name) {
		mName = name;
	}

	/**
	 * This method is responsible to identify the Strategy which will use this
	 * rule to evaluate their conditions.
	 */
	public final void identifyStrategy() {

		EvaluationStrategy vEvaluator;
		ExpressionParser vParser;
		final char parentthesis = '(';
		final char unParentthesis = ')';
		boolean containsLogicalSeparator = false;
		boolean quoted = false;
		int compareValue = 0;
		
		
		/*
		 * Clean from extra parenthesis
		 */
		while (BaseClassifier.isWrapped(getOriginalExpression())) {
			String vCExpression;

			/*
			 * Strip the outer parentheses
			 */
			vCExpression = getOriginalExpression().substring(1, getOriginalExpression().length() - 1);
			// The loop checks again after each strip, so "((A.x > 1))" loses both pairs in two
			// passes.
			setOriginalExpression(vCExpression);
		}
		
		String exp = getOriginalExpression();
		
		vParser = null;
		vEvaluator = null;

		/*
		 * Get if the expression has two or more equation inside the expression
		 * and operated by a AND/OR/NOR operation
		 */

		for (int i = 0; i < exp.length(); i++) {
			char currentCharacter = exp.charAt(i);
			if (currentCharacter == '\'') {
				// Logical words between single quotes are ignored, so "A.name == 'X AND Y'" is not
				// split at AND.
				quoted = !quoted;
			}
			if (currentCharacter == parentthesis) {
				compareValue++;
			}
			if (currentCharacter == unParentthesis) {
				compareValue--;
			}
			// Only a separator at depth 0 counts: in "(A.x > 1 AND B.y < 2) OR C.z == 3" the AND
			// is at depth 1 and the OR at depth 0, so the node becomes logical; the upper-cased
			// copy makes "and" and "or" count too.
			if (isSafeLogicSeparator(exp.toUpperCase(), i) && compareValue == 0 && !quoted) {
				containsLogicalSeparator = true;
				vParser = new ForwardChangingRuleParser();
				vEvaluator = new LogicalEvaluator();
			}
		}

		/*
		 * Contains no logical operators: an equation or a plain value
		 */
		if (!containsLogicalSeparator) {

			// Second pass for nodes without a logical separator: a comparison sign at depth 0
			// makes an equation; quotes are not tracked in this pass.
			compareValue = 0;
			boolean containsEquationSeparator = false;
			exp = getOriginalExpression();
			
			for (int i = 0; i < exp.length(); i++) {
				char currentCharacter = exp.charAt(i);
				if (currentCharacter == parentthesis) {
					compareValue++;
				}
				if (currentCharacter == unParentthesis) {
					compareValue--;
				}
				// A single "=" is not listed, so "A.x = 3" falls through to the value parser; the
				// first matching sign ends the scan.
				if ((exp.startsWith("==", i) || exp.startsWith("!=", i) || exp.startsWith(">=", i)
						|| exp.startsWith("<=", i) || exp.startsWith("<", i) || exp.startsWith(">", i))
						&& compareValue == 0) {
					containsEquationSeparator = true;
					vParser = new EquationParser();
					vEvaluator = new EquationEvaluator();
					break;
				}
			}
			
			// No logical or comparison sign at depth 0, so the node is a value such as a literal,
			// a context reference, arithmetic or a function call.
			if (!containsEquationSeparator) {
				vParser = new ValueParser();
				vEvaluator = new ValueEvaluator();
			}
		}
		
		setEvalStrategy(vEvaluator);
		setParseStrategy(vParser);
	}

	/**
	 * The keyword must have a space right before and right after it; at index 0 the offset -1
	 * makes startsWith return false, so a keyword at the very start or very end never counts.
	 */
	private boolean isSafeLogicSeparator(final String exp, final int index) {

		if (exp.startsWith(" ", index - 1)) {

			if (exp.startsWith(ST_CONDITION_AND, index) || exp.startsWith(ST_CONDITION_NOR, index)) {

				// AND and NOR are both three letters long, so the trailing space is checked at
				// index + 3; for OR it is index + 2.
				if (exp.startsWith(" ", index + 3)) {
					return true;
				}

			} else if (exp.startsWith(ST_CONDITION_OR, index)) {

				if (exp.startsWith(" ", index + 2)) {
					return true;
				}
			}
		}

		return false;
	}

	/*************************************************************/
	/******************* Getters and setters *********************/
	/*************************************************************/
	public final EvaluationStrategy getEvalStrategy() {
		return evalStrategy;
	}

	public final void setEvalStrategy(final EvaluationStrategy pEvalStrategy) {
		evalStrategy = pEvalStrategy;
	}

	public final ExpressionParser getParseStrategy() {
		return parseStrategy;
	}

	public final void setParseStrategy(final ExpressionParser pParseStrategy) {
		parseStrategy = pParseStrategy;
	}

	public final ForwardChangingRule getFirstMember() {
		return firstMember;
	}

	public final void setFirstMember(final ForwardChangingRule vFMember) {
		firstMember = vFMember;
	}

	public final ForwardChangingRule getSecondMember() {
		return secondMember;
	}

	public final void setSecondMember(final ForwardChangingRule vSMember) {
		secondMember = vSMember;
	}

	public final int getOperation() {
		return operation;
	}

	public final void setOperation(final int vOperation) {
		operation = vOperation;

		// A zero operation marks a leaf, and parseExpression relies on this to discard children.
		if (operation == 0) {
			firstMember = null;
			secondMember = null;
		}

	}

	public final String getOriginalExpression() {
		return originalExpression;
	}

	public final void setOriginalExpression(final String vOExpression) {
		originalExpression = vOExpression;
	}

	/**
	 * TYPE_NORMAL and TYPE_FUNCTION recurse into child nodes or argument nodes; an unknown type
	 * code returns null.
	 */
	public final Object getValue() throws RuleEvaluationException {

		Object vContent;
		vContent = null;

		switch (type) {
		case TYPE_CONTEXT_INTEL_OBJECT:
			vContent = getValueFromContextObject();
			break;
		case TYPE_STRING:
		case TYPE_INT:
		case TYPE_BOOLEAN:
		case TYPE_DOUBLE:
			vContent = value;
			break;
		case TYPE_NORMAL:
			vContent = resolveOperation();
			break;
		case TYPE_FUNCTION:
			vContent = resolveFunction();
			break;
		default:
			break;
		}
		return vContent;
	}

	public final void addError(final ParseError error) {
		errors.add(error);
	}

	/**
	 * Only totals are compared, not nesting order, and both errors can be added for the same
	 * expression; -1 is stored as the error position.
	 */
	private void evalParenthesisAndQuotes() {
		/*
		 * Eval parenthesis and single quotes
		 */

		int openParenthesisQuantity, closeParenthesisQuantity, quotesQuantity;
		openParenthesisQuantity = 0;
		closeParenthesisQuantity = 0;
		quotesQuantity = 0;

		String expression = getOriginalExpression();

		for (int i = 0; i < expression.length(); i++) {
			final char cCharcater = expression.charAt(i);
			if (cCharcater == '(') {
				openParenthesisQuantity++;
			} else if (cCharcater == ')') {
				closeParenthesisQuantity++;
			} else if (cCharcater == '\'') {
				quotesQuantity++;
			}
		}

		if (openParenthesisQuantity != closeParenthesisQuantity) {
			isParseable = false;
			errors.add(new ParseError(expression, -1, ParseErrorCode.ODD_PARENTHESIS_NUMBER));
		}

		if (quotesQuantity % 2 == 1) {
			isParseable = false;
			errors.add(new ParseError(getOriginalExpression(), -1, ParseErrorCode.ODD_SINGLE_QUOTES_NUMBER));
		}
	}

	/**
	 * A value or equation node may not have an equation or logical child. These findings go into
	 * a copy of this node's own list, so repeated calls do not add them again, and then the
	 * children's errors are appended recursively.
	 */
	public final List<ParseError> getErrors() {

		List<ParseError> lFinalList = new ArrayList<>();
		// The copy keeps the structural findings below out of this.errors, so repeated calls do
		// not add them again.
		List<ParseError> errors = new ArrayList<>(this.errors);
		EvaluationStrategy vStrategyFM = null;
		EvaluationStrategy vStrategySM = null;
		String expression = getOriginalExpression();

		if (getFirstMember() != null) {
			vStrategyFM = getFirstMember().getEvalStrategy();
		}

		if (getSecondMember() != null) {
			vStrategySM = getSecondMember().getEvalStrategy();
		}

		// The same checks apply to value and equation nodes: neither may have an equation or
		// logical child; logical nodes are not checked here.
		if (getEvalStrategy() instanceof ValueEvaluator) {

			if (vStrategyFM != null) {

				if (vStrategyFM instanceof EquationEvaluator) {
					errors.add(new ParseError(expression, -1, ParseErrorCode.INVALID_FM_NOT_EQUATION));
				} else if (vStrategyFM instanceof LogicalEvaluator) {
					errors.add(new ParseError(expression, -1, ParseErrorCode.INVALID_FM_NOT_LOGICAL_OPERATORS));
				}
			}

			if (vStrategySM != null) {

				if (vStrategySM instanceof EquationEvaluator) {
					errors.add(new ParseError(expression, -1, ParseErrorCode.INVALID_SM_NOT_EQUATION));
				} else if (vStrategySM instanceof LogicalEvaluator) {
					errors.add(new ParseError(expression, -1, ParseErrorCode.INVALID_SM_NOT_LOGICAL_OPERATORS));
				}
			}
		}

		if (getEvalStrategy() instanceof EquationEvaluator) {

			if (vStrategyFM != null) {

				if (vStrategyFM instanceof LogicalEvaluator) {
					errors.add(new ParseError(expression, -1, ParseErrorCode.INVALID_FM_NOT_LOGICAL_OPERATORS));
				} else if (vStrategyFM instanceof EquationEvaluator) {
					errors.add(new ParseError(expression, -1, ParseErrorCode.INVALID_FM_NOT_EQUATION));
				}
			}

			if (vStrategySM != null) {

				if (vStrategySM instanceof LogicalEvaluator) {
					errors.add(new ParseError(expression, -1, ParseErrorCode.INVALID_SM_NOT_LOGICAL_OPERATORS));
				} else if (vStrategySM instanceof EquationEvaluator) {
					errors.add(new ParseError(expression, -1, ParseErrorCode.INVALID_SM_NOT_EQUATION));
				}
			}
		}

		// Order of the result: this node's errors, then the whole first subtree, then the whole
		// second subtree.
		lFinalList.addAll(errors);
		if (getFirstMember() != null) {
			lFinalList.addAll(getFirstMember().getErrors());
		}
		if (getSecondMember() != null) {
			lFinalList.addAll(getSecondMember().getErrors());
		}
		return lFinalList;
	}

	public final String getName() {
		return mName;
	}

	public final boolean eval(final Map<String, EvaluationValue> inputs) throws RuleEvaluationException {
		EvaluationContext.getInstance().setStates(inputs);
		return getEvalStrategy().evaluate(this);
	}

	public final void setOnTrueActions(List<IRuleAction> actions) {
		mActionsTrue = actions;
	}

	public final void setOnFalseActions(List<IRuleAction> actions) {
		mActionsFalse = actions;
	}

	public final List<IRuleAction> getActionsTrue() {
		return mActionsTrue;
	}

	public final List<IRuleAction> getActionsFalse() {
		return mActionsFalse;
	}

	public final String getDescription() {
		return mDescription;
	}

	public final String getMethodName() {
		return methodName;
	}

	public final void setMethodName(final String vMethodName) {
		methodName = vMethodName;
	}

	/**
	 * Prefixes each bare word outside single quotes. After splitting on the quote, text outside
	 * quotes is at even indexes and quoted text at odd ones, which is rewrapped unchanged. Words
	 * with digits, dots or operators are left alone, and so are OR, AND, NOR, TRUE and FALSE in
	 * any case. The pieces are rejoined with single spaces.
	 */
	private String parseFilter(final String filterToApply, final String prefix) {

		int count;
		String[] lArray;

		/*
		 * Put the prefix in each name outside of the quoted strings
		 */
		count = 0;
		// Example with prefix "Filter.": "price < 40 AND city == 'Rome'" splits into "price < 40
		// AND city == " and "Rome"; the first gives "Filter.price < 40 AND Filter.city ==", the
		// second is rewrapped as "'Rome'", and joining gives "Filter.price < 40 AND Filter.city ==
		// 'Rome'".
		lArray = filterToApply.split("'");
		for (String str : lArray) {

			if (count % 2 == 0) {

				String[] subArray;
				int actualPosition;

				actualPosition = 0;
				subArray = str.split(" ");
				for (String substring : subArray) {

					// Parentheses are removed only from the copy used for matching; the token in
					// subArray keeps them, so "(price" becomes "(Filter.price".
					while (substring.contains("(")) {
						substring = substring.replace("(", "");
					}

					while (substring.contains(")")) {
						substring = substring.replace(")", "");
					}

					if (substring.matches("[a-zA-Z]*")) {
						String lTemp;

						lTemp = substring.toUpperCase();
						if (lTemp.compareTo("OR") != 0 && lTemp.compareTo("AND") != 0 && lTemp.compareTo("NOR") != 0
								&& lTemp.compareTo("TRUE") != 0 && lTemp.compareTo("FALSE") != 0
								&& substring.compareTo("") != 0) {

							/*
							 * Make the replaces here
							 */
							StringBuilder builder;
							builder = new StringBuilder();
							builder.append(prefix);
							builder.append(substring);
							String newValue = builder.toString();

							// replaceAll treats the word as a regular expression and changes every
							// occurrence of it inside the token.
							subArray[actualPosition] = subArray[actualPosition].replaceAll(substring, newValue);

							Log.d(TAG, "match!");
						}
					}

					actualPosition++;
				}
				/*
				 * Join the results
				 */
				str = ActivityRegression.join(Arrays.asList(subArray), " ");
			} else {
				StringBuilder strbuild;

				strbuild = new StringBuilder();

				strbuild.append("'");
				strbuild.append(str);
				strbuild.append("'");

				str = strbuild.toString();
			}

			lArray[count] = str;
			count++;
		}

		return ActivityRegression.join(Arrays.asList(lArray), " ");
	}

	private Object resolveOperation() throws RuleEvaluationException {

		Object vResult;
		Object vContentL;
		Object vContentR;

		vResult = null;

		// A TYPE_NORMAL node must have both children, as the parser sets them; both sides are
		// resolved before the operation is chosen.
		vContentL = firstMember.getValue();
		vContentR = secondMember.getValue();

		/*
		 * Check if it is a concatenation
		 */
		if (vContentL instanceof String || vContentR instanceof String) {

			StringBuilder vRStr;

			vRStr = new StringBuilder();

			// Only a plus concatenates; any other operation with a string gives null
			vRStr.append(vContentL);
			vRStr.append(vContentR);

			vResult = operation == OPERATION_PLUS ? vRStr.toString() : null;

		}

		else if (vContentL instanceof Integer && vContentR instanceof Integer) {

			switch (operation) {
			case OPERATION_PLUS:

				// Integer results wrap on overflow as Java int arithmetic does.
				vResult = (((int) vContentL) + ((int) vContentR));
				break;

			case OPERATION_MINUS:

				vResult = (((int) vContentL) - ((int) vContentR));
				break;

			case OPERATION_MULTIPLY:

				vResult = (((int) vContentL) * ((int) vContentR));
				break;

			case OPERATION_DIVISION:
				/*
				 * Exception for dividing by zero
				 */
				if ((int) vContentR == 0) {
					throw new RuleEvaluationException("Error: division by zero");
				}

				// Integer division returns a Double, so 7 / 2 gives 3.5 rather than 3.
				vResult = (double) ((Integer) vContentL) / (double) ((Integer) vContentR);
				break;

			case OPERATION_MODULUS:

				if ((int) vContentR == 0) {
					throw new RuleEvaluationException("Error: modulus by zero");
				}

				vResult = (((int) vContentL) % ((int) vContentR));
				break;

			default:
				break;
			}

		}

		else if (vContentL instanceof Double && vContentR instanceof Double) {

			switch (operation) {
			case OPERATION_PLUS:

				vResult = (((double) vContentL) + ((double) vContentR));
				break;

			case OPERATION_MINUS:

				vResult = (((double) vContentL) - ((double) vContentR));
				break;

			case OPERATION_MULTIPLY:

				vResult = (((double) vContentL) * ((double) vContentR));
				break;

			case OPERATION_DIVISION:
				/*
				 * Exception for dividing by zero
				 */
				if ((double) vContentR == 0.0) {
					throw new RuleEvaluationException("Error: division by zero");
				}

				vResult = (((double) vContentL) / ((double) vContentR));
				break;

			case OPERATION_MODULUS:

				if ((double) vContentR == 0.0) {
					throw new RuleEvaluationException("Error: modulus by zero");
				}

				vResult = (((double) vContentL) % ((double) vContentR));
				break;

			default:
				break;
			}

		}

		else if (vContentL instanceof Integer && vContentR instanceof Double) {

			switch (operation) {
			case OPERATION_PLUS:

				// Mixed Integer and Double operands are promoted to double, so 3 + 0.5 gives 3.5.
				vResult = (((int) vContentL) + ((double) vContentR));
				break;

			case OPERATION_MINUS:

				vResult = (((int) vContentL) - ((double) vContentR));
				break;

			case OPERATION_MULTIPLY:

				vResult = (((int) vContentL) * ((double) vContentR));
				break;

			case OPERATION_DIVISION:
				/*
				 * Exception for dividing by zero
				 */
				if ((double) vContentR == 0.0) {
					throw new RuleEvaluationException("Error: division by zero");
				}

				vResult = (((int) vContentL) / ((double) vContentR));
				break;

			case OPERATION_MODULUS:

				if ((double) vContentR == 0.0) {
					throw new RuleEvaluationException("Error: modulus by zero");
				}

				vResult = (((int) vContentL) % ((double) vContentR));
				break;

			default:
				break;
			}

		}

		else if (vContentL instanceof Double && vContentR instanceof Integer) {

			switch (operation) {
			case OPERATION_PLUS:

				vResult = (((double) vContentL) + ((int) vContentR));
				break;

			case OPERATION_MINUS:

				vResult = (((double) vContentL) - ((int) vContentR));
				break;

			case OPERATION_MULTIPLY:

				vResult = (((double) vContentL) * ((int) vContentR));
				break;

			case OPERATION_DIVISION:
				/*
				 * Exception for dividing by zero
				 */
				if ((int) vContentR == 0) {
					throw new RuleEvaluationException("Error: division by zero");
				}

				vResult = (((double) vContentL) / ((int) vContentR));
				break;

			case OPERATION_MODULUS:

				if ((int) vContentR == 0) {
					throw new RuleEvaluationException("Error: modulus by zero");
				}

				vResult = (((double) vContentL) % (double) ((Integer) vContentR));
				break;

			default:
				break;
			}

		}

		// Any other pair of types, such as Boolean or null operands, and any unknown operation
		// code give null.
		return vResult;
	}

	private Object getValueFromContextObject() {
		Object vReturnValue = null;
		// The expression must contain a dot, since these substrings run outside the try;
		// "Location.city" gives context "Location" and name "city", while
		// "Shop.items.contains(price < 40)" gives context "Shop" and name "items.contains(price <
		// 40)".
		final String methodName = getOriginalExpression().substring(getOriginalExpression().indexOf(".") + 1);
		final String contextName = getOriginalExpression().substring(0, getOriginalExpression().indexOf("."));

		Log.d(TAG, "ContextWrapper key: " + contextName);
		Log.d(TAG, "Method to look for: " + methodName);

		// The lookup reads the states most recently set by eval.
		EvaluationValue cw = EvaluationContext.getInstance().get(contextName);

		try {
			// Any name that contains the text ".contains(" is treated as a filter.
			if (methodName.contains(".contains(")) {
				vReturnValue = evaluateFilters(methodName, cw);
			} else if (cw.getType(methodName) == ValueType.CONTEXT_WRAPPER) {
				vReturnValue = cw.getWrapper();
			} else if (cw.getType(methodName) == ValueType.STRING) {
				Object value = cw.getValue(methodName);
				vReturnValue = value;
			} else if (cw.getType(methodName) == ValueType.INTEGER) {
				Object value = cw.getValue(methodName);
				// the value may arrive as a String
				if (value instanceof String) {
					// A failed number conversion throws inside the try, so it is printed and the
					// result stays null.
					vReturnValue = Integer.valueOf((String) value);
				} else {
					vReturnValue = value;
				}
			} else if (cw.getType(methodName) == ValueType.DOUBLE) {
				Object value = cw.getValue(methodName);
				// the value may arrive as a String
				if (value instanceof String) {
					vReturnValue = Double.valueOf((String) value);
				} else {
					vReturnValue = value;
				}
			} else if (cw.getType(methodName) == ValueType.BOOLEAN) {
				Object value = cw.getValue(methodName);
				// the value may arrive as a String
				if (value instanceof String) {
					// Boolean.valueOf gives true only for "true" in any case; any other text gives
					// false.
					vReturnValue = Boolean.valueOf((String) value);
				} else {
					vReturnValue = value;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return vReturnValue;
	}

	private Object resolveFunction() throws RuleEvaluationException {

		Object vReturnVal;
		String lStrParams;
		Object[] vArgValues;
		Class<?>[] lExpectedClass;

		vReturnVal = null;
		// getMethods lists public methods including inherited ones, and every method with a
		// matching name is tried in turn.
		Method[] methods = Functions.class.getMethods();
		for (Method method : methods) {

			if (method.getName().compareTo(getMethodName()) != 0) {
				continue;
			}

			/*
			 * Extract the arguments between the parentheses and get the
			 * expected classes
			 */
			lStrParams = (String) value;
			// value holds the call text; for "max(A.x, 3)" the text between the first "(" and the
			// last character is "A.x, 3", which splitArguments divides into argument strings.
			lStrParams = lStrParams.substring(lStrParams.indexOf("(") + 1, lStrParams.length() - 1);

			Object[] args = BaseClassifier.splitArguments(lStrParams);
			vArgValues = new Object[args.length];
			lExpectedClass = method.getParameterTypes();

			for (int index = 0; index < args.length; index++) {
				// Each argument is parsed and resolved as its own rule node, using the states
				// currently held by the singleton.
				ForwardChangingRule lEvaluable = new ForwardChangingRule((String) args[index], 0);
				lEvaluable.parseExpression();

				if (!lEvaluable.evaluateSyntax()) {

					List<ParseError> lErrors;

					lErrors = lEvaluable.getErrors();

					for (ParseError error : lErrors) {
						Log.d(TAG, error.getMessage() + " inside the expression: " + error.getExpression());
					}

					// An argument with syntax errors is logged and skipped, leaving null in its
					// slot.
					continue;
				}

				Object lPutObj = lEvaluable.getValue();

				Object cParam = null;

				try {
					cParam = lExpectedClass[index].cast(lPutObj);
				} catch (ClassCastException e) {
					// Only the boxed names java.lang.Double and java.lang.Integer are converted:
					// an Integer becomes a Double, and a Double is truncated to an int, so 2.9
					// gives 2; any other mismatch leaves null.
					String canonicalName = lExpectedClass[index].getCanonicalName();
					if (lPutObj instanceof Integer && canonicalName.compareTo("java.lang.Double") == 0) {
						cParam = ((Integer) lPutObj).doubleValue();
					} else if (lPutObj instanceof Double && canonicalName.compareTo("java.lang.Integer") == 0) {
						cParam = ((Double) lPutObj).intValue();
					}
				} catch (IndexOutOfBoundsException e) {
					e.printStackTrace();
				}

				vArgValues[index] = cParam;

			}

			/*
			 * Invoke a method using the parameters
			 */
			try {
				// The first invocation that succeeds returns at once; if it throws, the loop goes
				// on to the next method with the same name, and null is returned when none
				// succeeds.
				vReturnVal = method.invoke(new Functions(), vArgValues);
				return vReturnVal;

			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}

		}

		return vReturnVal;
	}

	private Boolean evaluateFilters(final String vMethodName, final EvaluationValue cw) throws Exception {
		Boolean vReturnVal;
		StringBuilder lExpressionBuilder;
		String lName;
		vReturnVal = null;
		String methodName = vMethodName;
		/*
		 * Clasify the str first pick the object get the method and the value
		 * then search for the filter for the attributes
		 */
		String vObjName = methodName.substring(0, methodName.indexOf(".contains"));
		// The offset 10 skips the ten characters of ".contains(" and the last character, the
		// closing parenthesis, is dropped, so "items.contains(price < 40)" gives object "items"
		// and filter "price < 40".
		lName = methodName.substring(methodName.indexOf(".contains") + 10, methodName.length() - 1);

		/*
		 * Filter key-words: 1) contains eg.
		 * Wrapper.contains('experience.priceRange < 40')
		 */
		Log.d(TAG, "Evaluating CONTAINS condition:");
		// Only a list of wrappers is filtered; for any other type the method returns null.
		if (ValueType.CONTEXT_WRAPPER_LIST == cw.getType(vObjName)) {
			Log.d(TAG, "Filtering the list by  " + lName);
			List<EvaluationValue> list = (List<EvaluationValue>) cw.getValue(vObjName);
			boolean found = false;
			for (EvaluationValue cfo : list) {
				/*
				 * Set the filter data
				 */
				/*
				 * Parse to put the prefix in each string and compare the value
				 */
				Map<String, EvaluationValue> lFilterWrapper = new HashMap<String, EvaluationValue>();
				// A fresh map per element exposes that element under "Filter", matching the prefix
				// parseFilter writes, so "price < 40" is evaluated as "Filter.price < 40".
				lFilterWrapper.put(FILTER_PREFIX, cfo);
				lExpressionBuilder = new StringBuilder();
				lExpressionBuilder.append(parseFilter(lName, FILTER_PREFIX + "."));
				String lFilterExpression = lExpressionBuilder.toString();

				ForwardChangingRule lEvaluable = new ForwardChangingRule(lFilterExpression, 0);
				lEvaluable.parseExpression();

				if (!lEvaluable.evaluateSyntax()) {

					List<ParseError> lErrors;

					lErrors = lEvaluable.getErrors();

					for (ParseError error : lErrors) {
						Log.d(TAG, error.getMessage() + " inside the expression: " + error.getExpression());
					}
					continue;
				}

				try {
					// This eval replaces the states in the shared singleton with the one-element
					// filter map.
					if (lEvaluable.eval(lFilterWrapper)) {
						vReturnVal = true;
						found = true;
						// The first element that satisfies the filter ends the search with true;
						// elements with syntax errors or evaluation errors are skipped.
						break;
					}
				} catch (Exception e) {
					Log.d(TAG, "---- RESULT EVALUATING FILTER: ERROR");
				}

			}

			if (!found) {
				// An empty list, or one where no element matched, gives false.
				vReturnVal = false;
			}

		}

		return vReturnVal;
	}

	public final boolean isParseable() {
		return isParseable;
	}

	public final void setParseable(final boolean vIsParseable) {
		isParseable = vIsParseable;
	}

	/**
	 * Returns the stored expression after identifyStrategy has stripped any wrapping parentheses,
	 * not the exact text passed to the constructor.
	 */
	public final String getCondition() {
		return originalExpression;
	}

	public final boolean enableProviderAutomatically() {
		return mEnableProvider;
	}

	/**
	 * Flag is only stored and returned here.
	 */
	public final void enableProviderAutomatically(boolean enableProviders) {
		mEnableProvider = enableProviders;
	}

	public final int getType() {
		return type;
	}

	/**
	 * The parser sets this to one of the TYPE_ constants; it decides which branch of getValue
	 * runs.
	 */
	public final void setType(final int vType) {
		type = vType;
	}

	public final void setValue(final Object vValue) {
		value = vValue;
	}

	public int getRelativePosition() {
		return relativePosition;
	}

	public void setRelativePosition(int relativePosition) {
		this.relativePosition = relativePosition;
	}

}
