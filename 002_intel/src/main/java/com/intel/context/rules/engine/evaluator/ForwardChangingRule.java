package com.intel.context.rules.engine.evaluator;

import com.intel.aware.awareservice.client.AwareClientUtils;
import com.intel.aware.csp.datalooper.v2.DataNode;
import com.intel.context.rules.action.IRuleAction;
import com.intel.context.rules.engine.evaluator.error.RuleErrorCode;
import com.intel.context.rules.engine.evaluator.error.RuleError;
import com.intel.context.rules.engine.evaluator.error.RuleEvaluationException;
import com.intel.context.rules.engine.evaluator.functions.Functions;
import com.intel.context.rules.engine.evaluator.parser.ArithmeticParser;
import com.intel.context.rules.engine.evaluator.parser.ComparisonParser;
import com.intel.context.rules.engine.evaluator.parser.ExpressionParser;
import com.intel.context.rules.engine.evaluator.parser.LogicalParser;
import com.intel.context.rules.engine.evaluator.strategy.BooleanEvaluator;
import com.intel.context.rules.engine.evaluator.strategy.ComparisonEvaluator;
import com.intel.context.rules.engine.evaluator.strategy.EvalStrategy;
import com.intel.context.rules.engine.evaluator.strategy.LogicalEvaluator;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A node of a rule expression tree. Each instance keeps its expression text and picks a parse and
 * evaluation strategy from it at construction. After parseExpression it holds up to two member
 * nodes joined by operation, and type tells literal, function and context-reference leaves apart.
 */
public class ForwardChangingRule implements Rule {
    private final static String TAG = "RulesEngine";

    private String mName;

    private String mDescription;

    // Relative position within a rule set
    private int mRelativePosition = 0;

    // Enable or disable providers automatically
    private boolean mEnableProvider = false;

    /**
     * When the rule result is true, the actions specified will be executed
     */
    private List<IRuleAction> mActionsTrue = new ArrayList<IRuleAction>();

    /**
     * When the rule result is false, the actions specified will be executed
     */
    private List<IRuleAction> mActionsFalse = new ArrayList<IRuleAction>();

    // Used when the expression contains a condition to join Sub-conditions
    private ForwardChangingRule firstMember;

    private ForwardChangingRule secondMember;

    /**
     * 0 marks a leaf, because setOperation then clears both members. resolveOperation reads this
     * as an OPERATION_* code.
     */
    private int operation;

    private EvalStrategy evalStrategy;

    private ExpressionParser parseStrategy;

    private String originalExpression;

    private String methodName;

    /**
     * Defaults to 0, TYPE_CONTEXT_INTEL_OBJECT, so a node whose type is never set resolves as a
     * context reference.
     */
    private int type;

    /**
     * For TYPE_FUNCTION this is the full call text as a String. For literal types it is returned
     * as is.
     */
    private Object value;

    private List<RuleError> errors = new ArrayList<RuleError>();

    /**
     * Cleared at construction on unbalanced parentheses or an odd quote count, after which
     * parseExpression does nothing.
     */
    private boolean isParseable = true;

    // If condition is false
    public static final int CONDITION_NOR = 1;

    // If one condition is true
    public static final int CONDITION_OR = 2;

    // If all conditions are true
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

    // Types of comparison allowed
    public static final int TYPE_CONTEXT_INTEL_OBJECT = 0;

    public static final int TYPE_STRING = 1;

    public static final int TYPE_INT = 2;

    public static final int TYPE_BOOLEAN = 3;

    public static final int TYPE_NORMAL = 4;

    public static final int TYPE_DOUBLE = 5;

    public static final int TYPE_FUNCTION = 6;

    // Allowed Operations
    public static final int OPERATION_PLUS = 1;

    public static final int OPERATION_MINUS = 2;

    public static final int OPERATION_MULTIPLY = 3;

    public static final int OPERATION_DIVISION = 4;

    public static final int OPERATION_MODULUS = 5;

    public static final String CONTEXT_PREFIX = "[a-z,A-Z]+[.][a-z,A-Z]+.*";

    /**
     * Input key for the current list item during filter evaluation. The "Filter." prefix in
     * evaluateFilters must match it.
     */
    public static final String FILTER_PREFIX = "Filter";

    /**
     * Lengths of "OR" and of "AND"/"NOR", used to find the space after each keyword.
     */
    private final static int TWO = 2;

    private final static int THREE = 3;

    public ForwardChangingRule() {
    }

    /**
     * Creates a Rule instance
     * 
     * @param name Rule name
     * @param description Rule description
     * @param expression A rule expression
     */
    public ForwardChangingRule(String name, String description, String expression) {
        mName = name;
        mDescription = description;
        mRelativePosition = 0;
        setOriginalExpression(expression);
        // The order matters. identifyStrategy may strip outer parentheses and store the shorter
        // text, and evalParenthesisAndQuotes then checks that stored text.
        identifyStrategy();
        evalParenthesisAndQuotes();
    }

    /**
     * Creates a Rule instance
     * 
     * @param name Rule name
     * @param description Rule description
     * @param expression A rule expression
     * @param rPosition A rule position in RuleSet
     */
    public ForwardChangingRule(String name, String description, String expression, int rPosition) {
        mName = name;
        mDescription = description;
        mRelativePosition = rPosition;
        setOriginalExpression(expression);
        // Same steps and order as the three-argument constructor.
        identifyStrategy();
        evalParenthesisAndQuotes();
    }

    /**
     * Creates a Rule instance
     * 
     * @param expression A rule expression
     */
    public ForwardChangingRule(String expression) {
        mRelativePosition = 0;
        setOriginalExpression(expression);
        identifyStrategy();
        evalParenthesisAndQuotes();
    }

    /**
     * Creates a Rule instance
     * 
     * @param expression A rule expression
     * @param rPos A Position in the RuleSet
     */
    public ForwardChangingRule(String expression, int rPos) {
        mRelativePosition = rPos;
        setOriginalExpression(expression);
        identifyStrategy();
        evalParenthesisAndQuotes();
    }

    /**
     * Parses the expression and gets all operators
     */
    public final void parseExpression() {
        // An unparseable rule keeps null members and only the errors recorded at construction.
        if (!isParseable) {
            return;
        }

        // Only members and operation are copied from the parser's result, so this node keeps its
        // own expression, strategies and errors.
        ForwardChangingRule members = getParseStrategy().parse(this);
        this.setFirstMember(members.getFirstMember());
        this.setSecondMember(members.getSecondMember());
        // Keep this after the two member setters. An operation of 0 clears both members, and that
        // only takes effect if it runs after them.
        this.setOperation(members.getOperation());
    }

    /**
     * Evaluates the resulting object for this expression
     * 
     * @return If rule match with rule engine input
     * @throws RuleEvaluationException If any problem related to evaluation occurs
     */
    public final boolean eval(HashMap<String, Resolver> states) throws RuleEvaluationException {
        // Inputs go on the shared ContextManager before evaluating, because context-reference
        // leaves look their resolvers up there instead of receiving them through the tree.
        ContextManager.getInstance().setInputs(states);
        return getEvalStrategy().evaluate(this);
    }

    /**
     * Gets all keys used in the expression
     * 
     * @return List of keys used in the expression
     */
    @Override
    public final ArrayList<String> getInputKeys() {
        ArrayList<String> keys = new ArrayList<String>();

        // Remove all strings to avoid receiving error rows
        String expression = getOriginalExpression().replaceAll("[\\']{1}[a-zA-Z0-9 ]*[\\']{1}",
                "STRING");

        String pat = CONTEXT_PREFIX;

        for (String inspecting : expression.split(" ")) {
            if (inspecting.contains("(")) {
                // A token like "max(temp.c,2)" is split at "(" so "temp.c,2)" still yields the key
                // "temp".
                for (String temp : inspecting.split("\\(")) {
                    if (temp.matches(pat) && isNotConnector(temp)) {
                        int posPoint = temp.indexOf(".");
                        String key = temp.substring(0, posPoint);
                        if (!keys.contains(key)) {
                            keys.add(key);
                        }
                    }
                }
            } else {
                if (inspecting.matches(pat) && isNotConnector(inspecting)) {
                    // The key is everything before the first dot, so "battery.level" gives
                    // "battery". Keys keep first-seen order and appear once.
                    int posPoint = inspecting.indexOf(".");
                    String key = inspecting.substring(0, posPoint);
                    if (!keys.contains(key)) {
                        keys.add(key);
                    }
                }
            }
        }
        return keys;
    }

    /**
     * Verify if a string is not a logical operator
     * 
     * @param exp The expression to test
     * @return true false If it is a Connector
     */
    private boolean isNotConnector(final String exp) {

        // Locale.ENGLISH keeps the case mapping independent of the device locale, such as the
        // Turkish dotless i.
        String uppercaseExpression = exp.toUpperCase(Locale.ENGLISH);

        return (uppercaseExpression.compareTo("AND") != 0
                && uppercaseExpression.compareTo("OR") != 0
                && uppercaseExpression.compareTo("NOR") != 0
                && uppercaseExpression.compareTo("TRUE") != 0
                && uppercaseExpression.compareTo("FALSE") != 0);
    }

    /**
     * Evaluates the syntax of an expression Returns true if the expression is syntactically correct
     * or false otherwise
     * 
     * @return The result of an expression
     */
    public final boolean evaluateSyntax() {
        // True only when this node and all its members report no errors.
        return getErrors().size() == 0;
    }

    public void setName(String name) {
        this.mName = name;
    }

    /**
     * Verify the srtategy of an expression
     */
    public final void identifyStrategy() {
        // Clear string (needed if a string is composed by more than two
        // expressions within parenthesis)

        boolean separatorFound = false;
        boolean quoted = false;
        int countParen = 0;
        EvalStrategy eStrategy = null;
        ExpressionParser pStrategy = null;

        String inspecting = getOriginalExpression();
        // Get rid of the parenthesis
        while (DataNode.isWrapped(inspecting)) {
            inspecting = inspecting.substring(1, inspecting.length() - 1);
            this.setOriginalExpression(inspecting);
        }

        // First, find the separators between more than
        // two conditions
        for (int i = 0; i < inspecting.length(); i++) {
            char c = inspecting.charAt(i);
            if (c == '\'') {
                quoted = !quoted;
            }
            if (c == '(') {
                countParen++;
            }

            if (c == ')') {
                countParen--;
            }

            // First search for separator. If it is found accept most conservative
            // strategy and create the objects, then continue parsing inside each
            // expression separated by the global separators
            if (isSafeLogicSeparator(inspecting.toUpperCase(Locale.ENGLISH), i)
                    && countParen == 0 && !quoted) {
                separatorFound = true;
                pStrategy = new LogicalParser();
                eStrategy = new LogicalEvaluator();
            }
        }

        if (!separatorFound) {
            boolean operatorFound = false;
            countParen = 0;
            inspecting = getOriginalExpression();
            for (int i = 0; i < inspecting.length(); i++) {
                char c = inspecting.charAt(i);

                if (c == '(') {
                    countParen++;
                }
                if (c == ')') {
                    countParen--;
                }

                // its a comparison
                if ((inspecting.startsWith("==", i) || inspecting.startsWith("!=", i)
                        || inspecting.startsWith(">=", i) || inspecting.startsWith("<=", i)
                        || inspecting.startsWith("<", i) || inspecting.startsWith(">", i))
                        && countParen == 0) {
                    operatorFound = true;
                    pStrategy = new ComparisonParser();
                    eStrategy = new ComparisonEvaluator();
                    break;
                }
            }
            // No operators or separators. Try arithmetic expression
            if (!operatorFound) {
                pStrategy = new ArithmeticParser();
                eStrategy = new BooleanEvaluator();
            }
        }

        setEvalStrategy(eStrategy);
        setParseStrategy(pStrategy);
    }

    /**
     * Verify if the logical operator is a logical separator
     * 
     * @param exp The logical operator
     * @return true or false
     */
    private boolean isSafeLogicSeparator(String exp, int position) {
        // The keyword needs a space on both sides, so "ORDER" or "x.AND" are not separators. A
        // keyword at position 0 never counts, because startsWith with offset -1 is false.
        if (!exp.startsWith(" ", position - 1)) {
            return false;
        }

        if (exp.startsWith("AND", position) || exp.startsWith("NOR", position)) {
            if (exp.startsWith(" ", position + THREE)) {
                return true;
            }
        } else if (exp.startsWith("OR", position)) {
            if (exp.startsWith(" ", position + TWO)) {
                return true;
            }
        }

        return false;
    }

    public final EvalStrategy getEvalStrategy() {
        return evalStrategy;
    }

    public final void setEvalStrategy(EvalStrategy evalStrategy) {
        this.evalStrategy = evalStrategy;
    }

    public final ExpressionParser getParseStrategy() {
        return parseStrategy;
    }

    public final void setParseStrategy(ExpressionParser parseStrategy) {
        this.parseStrategy = parseStrategy;
    }

    public final ForwardChangingRule getFirstMember() {
        return firstMember;
    }

    public final void setFirstMember(ForwardChangingRule vFMember) {
        this.firstMember = vFMember;
    }

    public final ForwardChangingRule getSecondMember() {
        return secondMember;
    }

    public final void setSecondMember(ForwardChangingRule vSMember) {
        this.secondMember = vSMember;
    }

    public final int getOperation() {
        return operation;
    }

    public final void setOperation(int vOperation) {
        this.operation = vOperation;
        // An operation of 0 marks a leaf, so any sub-expressions are dropped.
        if (operation == 0) {
            this.firstMember = null;
            this.secondMember = null;
        }
    }

    public final String getOriginalExpression() {
        return originalExpression;
    }

    public final void setOriginalExpression(String vOExpression) {
        this.originalExpression = vOExpression;
    }

    /**
     * Gets the result in Object format for this expression
     * 
     * @return The result in Object format for this expression
     * @throws RuleEvaluationException If any problem related to evaluation occurs
     */
    public final Object getValue() throws RuleEvaluationException {
        // Unknown type codes yield null. Literal types return the stored value unchanged, and
        // TYPE_NORMAL needs both members set.
        Object resulting = null;
        switch (type) {
            case TYPE_FUNCTION:
                resulting = resolveFunction();
                break;
            case TYPE_CONTEXT_INTEL_OBJECT:
                resulting = getValueFromContextObject();
                break;
            case TYPE_NORMAL:
                resulting = resolveOperation();
                break;
            case TYPE_BOOLEAN:
            case TYPE_STRING:
            case TYPE_INT:
            case TYPE_DOUBLE:
                resulting = this.value;
                break;
            default:
                break;
        }

        return resulting;
    }

    /**
     * Adds an evaluation and syntax error to this expression
     * 
     * @param se The RuleError to add
     */
    public final void addError(RuleError se) {
        errors.add(se);
    }

    /**
     * Validates: The number of open parentheses corresponds to the closed parentheses The number of
     * single quotes is even
     */
    private void evalParenthesisAndQuotes() {
        final String expression = getOriginalExpression();
        int openParent = 0;
        int closeParent = 0;
        int simpleQuotes = 0;

        // Only totals are compared, not nesting order. Quote characters are counted anywhere in
        // the text.
        for (int i = 0; i < expression.length(); i++) {
            char c = expression.charAt(i);
            if (c == '(') {
                openParent++;
            } else if (c == ')') {
                closeParent++;
            } else if (c == '\'') {
                simpleQuotes++;
            }
        }
        if (openParent != closeParent) {
            isParseable = false;
            errors.add(new RuleError(expression, -1, RuleErrorCode.ODD_PARENTHESIS_NUMBER));
        }
        if (simpleQuotes % 2 == 1) {
            isParseable = false;
            errors.add(new RuleError(originalExpression, -1, RuleErrorCode.ODD_SINGLE_QUOTES_NUMBER));
        }
    }

    /**
     * Gets all syntactically errors in this expression
     * 
     * @return A list of errors in this expression, if any
     */
    public final List<RuleError> getErrors() {
        List<RuleError> resultingErrors = new ArrayList<RuleError>();
        EvalStrategy firstMemberStrategy = null;

        if (firstMember != null) {
            firstMemberStrategy = firstMember.getEvalStrategy();
        }

        EvalStrategy secondMemberStrategy = null;
        if (secondMember != null) {
            secondMemberStrategy = secondMember.getEvalStrategy();
        }

        final int storedErrorCount = errors.size();
        final String expression = getOriginalExpression();
        // An arithmetic or comparison node may not have comparison or logical nodes as members.
        // Each such member adds an error to this node's own list for this call only.
        if (getEvalStrategy() instanceof BooleanEvaluator) {
            if (firstMemberStrategy != null) {
                if (firstMemberStrategy instanceof ComparisonEvaluator) {
                    errors.add(new RuleError(expression, -1, RuleErrorCode.INVALID_FM_NOT_EQUATION));
                } else if (firstMemberStrategy instanceof LogicalEvaluator) {
                    errors.add(
                            new RuleError(expression, -1, RuleErrorCode.INVALID_FM_NOT_LOGICAL_OPERATORS));
                }
            }

            if (secondMemberStrategy != null) {
                if (secondMemberStrategy instanceof ComparisonEvaluator) {
                    errors.add(new RuleError(expression, -1, RuleErrorCode.INVALID_SM_NOT_EQUATION));
                } else if (secondMemberStrategy instanceof LogicalEvaluator) {
                    errors.add(
                            new RuleError(expression, -1, RuleErrorCode.INVALID_SM_NOT_LOGICAL_OPERATORS));
                }
            }
        }

        if (getEvalStrategy() instanceof ComparisonEvaluator) {
            if (firstMemberStrategy != null) {
                if (firstMemberStrategy instanceof LogicalEvaluator) {
                    errors.add(
                            new RuleError(expression, -1, RuleErrorCode.INVALID_FM_NOT_LOGICAL_OPERATORS));
                } else if (firstMemberStrategy instanceof ComparisonEvaluator) {
                    errors.add(new RuleError(expression, -1, RuleErrorCode.INVALID_FM_NOT_EQUATION));
                }
            }

            if (secondMemberStrategy != null) {
                if (secondMemberStrategy instanceof LogicalEvaluator) {
                    errors.add(
                            new RuleError(expression, -1, RuleErrorCode.INVALID_SM_NOT_LOGICAL_OPERATORS));
                } else if (secondMemberStrategy instanceof ComparisonEvaluator) {
                    errors.add(new RuleError(expression, -1, RuleErrorCode.INVALID_SM_NOT_EQUATION));
                }
            }
        }

        // The result lists this node's errors first, then the first member's, then the second
        // member's, each collected recursively.
        resultingErrors.addAll(errors);
        errors.subList(storedErrorCount, errors.size()).clear();
        // Append all members errors
        if (getFirstMember() != null) {
            resultingErrors.addAll(getFirstMember().getErrors());
        }
        if (getSecondMember() != null) {
            resultingErrors.addAll(getSecondMember().getErrors());
        }

        return resultingErrors;
    }

    /**
     * Returns the name of this expression
     * 
     * @return The name of the rule
     */
    @Override
    public final String getName() {
        return mName;
    }

    /**
     * Evaluates the rule with the given inputs
     *
     * @param inputsMap - Map of ProviderID, Resolver pairs used to evaluate Rule
     * @return true if current rule match and false otherwise
     * @throws RuleEvaluationException If there is a problem during the evaluation
     */
    @Override
    public final boolean eval(Map<String, Resolver> inputsMap) throws RuleEvaluationException {
        // Same as the HashMap overload: inputs must be stored before the strategy evaluates.
        ContextManager.getInstance().setInputs(inputsMap);
        return getEvalStrategy().evaluate(this);
    }

    @Override
    public final void setOnTrueActions(List<IRuleAction> actions) {
        // The list is stored as given, so later changes by the caller are seen here.
        mActionsTrue = actions;
    }

    @Override
    public final void setOnFalseActions(List<IRuleAction> actions) {
        mActionsFalse = actions;
    }

    @Override
    public final List<IRuleAction> getActionsTrue() {
        return mActionsTrue;
    }

    @Override
    public final List<IRuleAction> getActionsFalse() {
        return mActionsFalse;
    }

    @Override
    public final String getDescription() {
        return mDescription;
    }

    public final String getMethodName() {
        return methodName;
    }

    public final void setMethodName(String vMethodName) {
        this.methodName = vMethodName;
    }

    /**
     * Given a Filter expression and a prefix for the attributes of each filter, the algorithm
     * breaks the filter into words and prepends the prefix to each un-quoted word made only of
     * letters that is not a logical connector
     * 
     * @param text - Filter expression to be parsed
     * @param prefix - A prefix to prepend to each such word inside the filter
     * @return The filter expression in the format nearly equivalent to the standard rule expression
     */
    private String parseFilter(String text, String prefix) {
        // Splitting on quotes puts the unquoted text at even indices and the quoted literals at
        // odd ones. The literals are put back in quotes untouched. With prefix "Filter.", "state
        // == 'on'" becomes "Filter.state == 'on'".
        String[] filterArray = text.split("'");

        for (int i = 0; i < filterArray.length; i++) {
            if (i % 2 == 0) {
                String[] substring = filterArray[i].split(" ");
                int position = 0;
                for (String str : substring) {
                    while (str.contains("(")) {
                        // Parentheses are removed only for the test. The prefix goes into the
                        // original token, so "(state" becomes "(Filter.state".
                        str = str.replace("(", "");
                    }
                    while (str.contains(")")) {
                        str = str.replace(")", "");
                    }
                    // Only words made purely of letters get the prefix, so numbers, operators and
                    // dotted names are left alone. Empty words from repeated spaces, AND/OR/NOR and
                    // TRUE/FALSE are skipped.
                    if (str.matches("[a-zA-Z]*")) {
                        String strUpper = str.toUpperCase(Locale.ENGLISH);
                        if (strUpper.compareTo("OR") != 0 && strUpper.compareTo("AND") != 0
                                && strUpper.compareTo("NOR") != 0 && strUpper.compareTo("TRUE") != 0
                                && strUpper.compareTo("FALSE") != 0 && str.compareTo("") != 0) {
                            substring[position] = substring[position]
                                    .replaceAll(str, prefix + str);
                        }
                    }
                    position++;
                }
                filterArray[i] = AwareClientUtils.join(Arrays.asList(substring), " ");
            } else {
                filterArray[i] = "\'" + filterArray[i] + "\'";
            }
        }

        return AwareClientUtils.join(Arrays.asList(filterArray), " ");
    }

    /**
     * Resolves and provide result for arithmetic operations
     * 
     * @return The result of the operation
     * @throws RuleEvaluationException
     */
    private Object resolveOperation() throws RuleEvaluationException {
        // Both members must be set, and any exception from resolving them propagates.
        Object vResolved = null;
        Object firstOperand = firstMember.getValue();
        Object secondOperand = secondMember.getValue();
        // String Concatenation
        if (firstOperand instanceof String || secondOperand instanceof String) {
            vResolved = operation == OPERATION_PLUS ? firstOperand + "" + secondOperand : null;
            // Integer, Double or Mixed
        } else {
            // Integer Operation
            if (firstOperand instanceof Integer && secondOperand instanceof Integer) {
                // Integer pairs use int arithmetic, so plus, minus and multiply wrap on overflow.
                switch (operation) {
                    case OPERATION_PLUS:
                        vResolved = (Integer) firstOperand + (Integer) secondOperand;
                        break;
                    case OPERATION_MINUS:
                        vResolved = (Integer) firstOperand - (Integer) secondOperand;
                        break;
                    case OPERATION_MULTIPLY:
                        vResolved = (Integer) firstOperand * (Integer) secondOperand;
                        break;
                    case OPERATION_DIVISION:
                        if ((Integer) secondOperand == 0) {
                            throw new RuleEvaluationException("Error: division by zero");
                        }
                        // Integer division always returns a Double: 7 / 2 gives 3.5, while 7 % 2
                        // stays the Integer 1.
                        vResolved = Double.valueOf(((Integer) firstOperand))
                                / Double.valueOf(((Integer) secondOperand));
                        break;
                    case OPERATION_MODULUS:
                        if ((Integer) secondOperand == 0) {
                            throw new RuleEvaluationException("Error: modulus by zero");
                        }
                        vResolved = (Integer) firstOperand % (Integer) secondOperand;
                        break;
                    default:
                        // Operator not supported
                        break;
                }
                // Double Operations
            } else if (firstOperand instanceof Double && secondOperand instanceof Double) {
                switch (operation) {
                    case OPERATION_PLUS:
                        vResolved = (Double) firstOperand + (Double) secondOperand;
                        break;
                    case OPERATION_MINUS:
                        vResolved = (Double) firstOperand - (Double) secondOperand;
                        break;
                    case OPERATION_MULTIPLY:
                        vResolved = (Double) firstOperand * (Double) secondOperand;
                        break;
                    case OPERATION_DIVISION:
                        // -0.0 also compares equal to 0.0 and throws here.
                        if ((Double) secondOperand == 0.0) {
                            throw new RuleEvaluationException("Error: division by zero");
                        }
                        vResolved = (Double) firstOperand / (Double) secondOperand;
                        break;
                    case OPERATION_MODULUS:
                        if ((Double) secondOperand == 0.0) {
                            throw new RuleEvaluationException("Error: modulus by zero");
                        }
                        vResolved = (Double) firstOperand % (Double) secondOperand;
                        break;
                    default:
                        // Operator not supported
                        break;
                }
                // Mixed Operations
            } else if (firstOperand instanceof Integer && secondOperand instanceof Double) {
                switch (operation) {
                    case OPERATION_PLUS:
                        vResolved = ((Integer) firstOperand).doubleValue() + (Double) secondOperand;
                        break;
                    case OPERATION_MINUS:
                        vResolved = ((Integer) firstOperand).doubleValue() - (Double) secondOperand;
                        break;
                    case OPERATION_MULTIPLY:
                        vResolved = ((Integer) firstOperand).doubleValue() * (Double) secondOperand;
                        break;
                    case OPERATION_DIVISION:
                        if ((Double) secondOperand == 0) {
                            throw new RuleEvaluationException("Error: division by zero");
                        }
                        vResolved = ((Integer) firstOperand).doubleValue() / (Double) secondOperand;
                        break;
                    case OPERATION_MODULUS:
                        if ((Double) secondOperand == 0) {
                            throw new RuleEvaluationException("Error: modulus by zero");
                        }
                        vResolved = ((Integer) firstOperand).doubleValue() % (Double) secondOperand;
                        break;
                    default:
                        // Operator not supported
                        break;
                }
            } else if (firstOperand instanceof Double && secondOperand instanceof Integer) {
                switch (operation) {
                    case OPERATION_PLUS:
                        vResolved = (Double) firstOperand + ((Integer) secondOperand).doubleValue();
                        break;
                    case OPERATION_MINUS:
                        vResolved = (Double) firstOperand - ((Integer) secondOperand).doubleValue();
                        break;
                    case OPERATION_MULTIPLY:
                        vResolved = (Double) firstOperand * ((Integer) secondOperand).doubleValue();
                        break;
                    case OPERATION_DIVISION:
                        if ((Integer) secondOperand == 0) {
                            throw new RuleEvaluationException("Error: division by zero");
                        }
                        vResolved = (Double) firstOperand / ((Integer) secondOperand).doubleValue();
                        break;
                    case OPERATION_MODULUS:
                        if ((Integer) secondOperand == 0) {
                            throw new RuleEvaluationException("Error: modulus by zero");
                        }
                        vResolved = (Double) firstOperand % Double.valueOf(((Integer) secondOperand));

                        break;
                    default:
                        // Operator not supported
                        break;
                }
            }
        }
        // Other operand types, such as Boolean or null, and unsupported operation codes fall
        // through and return null.
        return vResolved;
    }

    /**
     * Gets the objects requested
     * 
     * @return the object that the method invoked returns
     */
    private Object getValueFromContextObject() {
        Object returnObject = null;
        // The expression is split at the first dot: "wifi.networks.contains(x)" gives wrapper
        // "wifi" and method text "networks.contains(x)".
        int posPoint = getOriginalExpression().indexOf(".");
        // The class being used has this method
        String contextWrapperName = getOriginalExpression().substring(0, posPoint);
        String methodWithKey = getOriginalExpression().substring(posPoint + 1);
        // Get the contextWrapper
        Resolver resolver = ContextManager.getInstance().getResolver(contextWrapperName);
        try {
            // Get the Value
            if (methodWithKey.contains(".contains(")) {
                /*
                 * Filter the list contained inside the resolver with the filters defined in the
                 * contains operator
                 */
                returnObject = evaluateFilters(methodWithKey, resolver);
            } else if (resolver.resolveRule(methodWithKey) == ContextValueType.CONTEXT_WRAPPER) {
                returnObject = resolver.getValue();
            } else if (resolver.resolveRule(methodWithKey) == ContextValueType.STRING) {
                returnObject = resolver.resolve(methodWithKey);
            } else if (resolver.resolveRule(methodWithKey) == ContextValueType.INTEGER) {
                returnObject = resolver.resolve(methodWithKey);
                // Strings are converted to the declared type. "3.5" declared INTEGER throws
                // NumberFormatException and ends as null. BOOLEAN strings other than "true",
                // ignoring case, become false.
                if (returnObject instanceof String) {
                    returnObject = Integer.valueOf((String) returnObject);
                }
            } else if (resolver.resolveRule(methodWithKey) == ContextValueType.DOUBLE) {
                returnObject = resolver.resolve(methodWithKey);
                if (returnObject instanceof String) {
                    returnObject = Double.valueOf((String) returnObject);
                }
            } else if (resolver.resolveRule(methodWithKey) == ContextValueType.BOOLEAN) {
                returnObject = resolver.resolve(methodWithKey);
                if (returnObject instanceof String) {
                    returnObject = Boolean.valueOf((String) returnObject);
                }
            }

        } catch (Exception e) {
            // Every failure, including a null resolver, is printed and yields null instead of an
            // exception.
            e.printStackTrace();
        }
        return returnObject;
    }

    /**
     * Invoke the method inside the functions class
     * 
     * @return A variable containing the result type correspond to the correct java type according to
     *         the return type of the method defined in the signature
     * @throws RuleEvaluationException
     */
    private Object resolveFunction() throws RuleEvaluationException {
        Object resultObject = null;
        // Get all the methods inside the functions class
        Method[] methods = Functions.class.getMethods();
        for (Method method : methods) {
            // If the current method in the class is the same as
            // the method actually called
            if (method.getName().compareTo(getMethodName()) == 0) {
                // value holds the whole call text. Arguments run from after the first "(" to the
                // character before the last, so "max(a.b, 3)" gives "a.b, 3".
                String currentValue = (String) value;
                Object[] params = DataNode.splitArgs(
                        currentValue.substring(currentValue.indexOf("(") + 1, currentValue.length() - 1));
                Object[] paramsObj = new Object[params.length];
                // Get the parameters required by the method
                Class<?>[] typeList = method.getParameterTypes();
                for (int i = 0; i < params.length; i++) {
                    // Each argument is parsed and resolved as its own rule, so it may be a
                    // literal, a reference, arithmetic or a nested call.
                    ForwardChangingRule individualVCR = new ForwardChangingRule(
                            (String) params[i], 0);
                    individualVCR.parseExpression();
                    if (individualVCR.evaluateSyntax()) {
                        Object resolvedParam = individualVCR.getValue();

                        Object params2 = null;
                        try {
                            // When the cast fails, only Integer to java.lang.Double and Double to
                            // java.lang.Integer are converted. The latter truncates, so 2.9
                            // becomes 2. Any other mismatch, including primitive parameter types,
                            // leaves the argument null.
                            params2 = typeList[i].cast(resolvedParam);
                        } catch (ClassCastException e) {
                            Class<?> clazz = (Class<?>) typeList[i];
                            String canonicalName = clazz.getCanonicalName();

                            if (resolvedParam instanceof Integer) {
                                if (canonicalName.compareTo("java.lang.Double") == 0) {
                                    params2 = ((Integer) resolvedParam).doubleValue();
                                }
                            } else if (resolvedParam instanceof Double) {
                                if (canonicalName.compareTo("java.lang.Integer") == 0) {
                                    params2 = ((Double) resolvedParam).intValue();
                                }
                            }
                        } catch (IndexOutOfBoundsException indexError) {
                            // More arguments than parameters lands here and leaves the extra
                            // arguments null. invoke then rejects the count, and the next method
                            // of that name is tried.
                            indexError.printStackTrace();
                        }
                        paramsObj[i] = params2;
                    } else {
                        // An argument with syntax errors stays null in paramsObj.
                        List<RuleError> vErrors = individualVCR.getErrors();
                        for (RuleError se : vErrors) {
                            String error = se.getErrorCode() + " inside the expression: " + se.getExpression();
                        }
                    }
                }

                try {
                    return method.invoke(new Functions(), paramsObj);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }
        // Returns null when no method matches or every invocation fails.
        return resultObject;
    }

    /**
     * 
     * @param methodName The method called for this ContextObject invoke filters
     * @param cw The ContextWrapper containing the list of context wrappers to be filtered
     * @return true if the list contains at least one context wrapper matching the filter, false if
     *         the list doesn't contain any that match the filter, null if the value is not a list
     * @throws Exception If the list can not be resolved
     */
    private Boolean evaluateFilters(String methodName, Resolver cw) throws Exception {
        // Filters
        String aux = methodName;
        methodName = methodName.substring(0, methodName.indexOf(".contains"));
        // Example: "networks.contains(ssid == 'home')" gives list method "networks" and filter
        // "ssid == 'home'". The offset 10 skips ".contains(", and the dropped last character is
        // the closing parenthesis.
        String filters = aux.substring(aux.indexOf(".contains") + 10, aux.length() - 1);
        ContextValueType type = cw.resolveRule(methodName);

        if (ContextValueType.CONTEXT_WRAPPER_LIST == type) {
            boolean appliesTheFilter = false;
            // For CONTEXT_WRAPPER_LIST, resolve must return a list of Resolver. The cast is
            // unchecked.
            List<Resolver> object = (List<Resolver>) cw.resolve(methodName);
            for (Resolver currentItem : object) {
                HashMap<String, Resolver> tmpKeys = new HashMap<String, Resolver>();
                // Each item is bound under FILTER_PREFIX and parseFilter prefixes the filter words
                // with "Filter.", so "ssid" resolves against the current item. The two strings
                // must stay in step.
                tmpKeys.put(FILTER_PREFIX, currentItem);
                String parsedFilters = parseFilter(filters, "Filter.");
                ForwardChangingRule tmpRule = new ForwardChangingRule(parsedFilters, 0);
                tmpRule.parseExpression();
                if (tmpRule.evaluateSyntax()) {
                    try {
                        // The first matching item returns true. Items whose evaluation throws
                        // count as non-matching. A filter with syntax errors matches no item, so
                        // the result is false, as it is for an empty list.
                        if (tmpRule.eval(tmpKeys)) {
                            appliesTheFilter = true;
                            return true;
                        }
                    } catch (Exception e) {
                        continue;
                    }
                } else {
                    List<RuleError> vErrors2 = tmpRule.getErrors();
                    for (RuleError se : vErrors2) {
                        String error = se.getErrorCode() + " inside the expression: " + se.getExpression();
                    }
                }
            }

            return false || appliesTheFilter;
        }
        // Values that are not a context wrapper list return null rather than a Boolean.
        return null;
    }

    public final boolean isParseable() {
        return isParseable;
    }

    public final void setParseable(boolean vIsParseable) {
        this.isParseable = vIsParseable;
    }

    @Override
    public final String getCondition() {
        // This is the text after outer parentheses were stripped at construction.
        return originalExpression;
    }

    /**
     * Validate if this rule is wanting to force the enabling of providers
     */
    @Override
    public final boolean enableProviderAutomatically() {
        return mEnableProvider;
    }

    /**
     * Set this rule to enable the providers automatically. Use this when you want the system to set
     * providers to be available
     * 
     * @param enableProviders - A boolean for enabling providers
     */
    public final void enableProviderAutomatically(boolean enableProviders) {
        mEnableProvider = enableProviders;
    }

    public final int getType() {
        return type;
    }

    public final void setType(int vType) {
        this.type = vType;
    }

    public final void setValue(Object vValue) {
        this.value = vValue;
    }

    public int getRelativePosition() {
        return this.mRelativePosition;
    }

    public void setRelativePosition(int relativePosition) {
        this.mRelativePosition = relativePosition;
    }

}
