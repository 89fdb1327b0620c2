package com.intel.context.rules.engine.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.intel.aware.awareservice.client.AwareClientUtils;
import com.intel.context.exception.RulesException;
import com.intel.context.rules.action.IRuleAction;
import com.intel.context.rules.engine.ActionType;
import com.intel.context.rules.engine.Relation;
import com.intel.context.rules.engine.evaluator.ForwardChangingRule;
import com.intel.context.rules.engine.evaluator.Rule;
import com.intel.context.rules.engine.storage.dao.EntityDao;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores rules into a database, which should be closed once
 * a write or read has been performed
 */
public final class RuleStore {


    /**
     * Rules are read back only from the tables of the classes in entityClasses, so a rule class
     * saved by saveRule but not listed here is never loaded.
     */
    private DatabaseHelper dbHelper = null;
    private SQLiteDatabase database = null;
    private List<Class> entityClasses = null;

    /**
     * Initializes
     *
     * @param context context
     */
    public RuleStore(Context context) {
        entityClasses = new ArrayList<Class>();
        entityClasses.add(ForwardChangingRule.class);

        // The database is opened on first use through getDatabase, so a RulesEngine can be built
        // before the service has a context and activate reports that the service is not started.
        dbHelper = new DatabaseHelper(context);
    }

    /**
     * Get the database, must be closed
     *
     * @return SqLiteDatabase database
     */
    public SQLiteDatabase getDatabase() {
        // Reopens on demand. Every EntityDao call ends with closeDatabase, so the cached handle is
        // often closed by the next use.
        if (this.database == null || !this.database.isOpen()) {
            this.database = dbHelper.getWritableDatabase();
        }
        return this.database;
    }

    /**
     * Close the database, unless a transaction is running
     */
    public void closeDatabase() {
        // The close is skipped while a transaction runs. This keeps the handle open across the
        // many DAO calls inside saveRule and deleteRule, so one rule's inserts or deletes commit
        // or roll back together.
        if (this.database != null && this.dbHelper != null && this.database.isOpen()
                && !this.database.inTransaction()) {
            dbHelper.close();
        }
    }

    /**
     * Save the rule into the database
     *
     * @param rule rule instance
     * @throws RulesException Exception
     * @return boolean success or not
     */
    public synchronized boolean saveRule(Rule rule) throws RulesException {
        boolean result = true;

        List<Class> classes = new ArrayList<Class>();
        classes.add(rule.getClass());
        classes.add(Relation.class);

        // An anonymous action class throws RulesException here, before any transaction begins, so
        // nothing of that rule is written.
        classes = collectActionClasses(rule.getActionsTrue(), classes);
        classes = collectActionClasses(rule.getActionsFalse(), classes);

        // Tables for the rule class, Relation and each distinct action class are passed to
        // createTables before the transaction starts.
        AwareClientUtils.createTables(classes, this);

        // start a transaction
        beginTransaction();

        // saving rule
        EntityDao<Rule> ruleDao = new EntityDao<Rule>(this, rule.getClass());
        // insert returns -1 on failure; the && then skips saving the true-actions.
        result = ruleDao.insert(rule) >= 0
                && saveActions(rule.getName(), rule.getActionsTrue(), ActionType.TYPE_TRUE);

        // if any actions are set on false
        if (result) {
            result = saveActions(rule.getName(), rule.getActionsFalse(), ActionType.TYPE_FALSE);
        }

        // end transaction
        endTransaction(result);

        // close database
        closeDatabase();
        return result;
    }

    /**
     * Start a a database transaction
     */
    private void beginTransaction() {

        database = getDatabase();
        // A transaction already running is joined, not nested.
        if (!database.inTransaction()) {
            database.beginTransaction();
        }
    }

    /**
     * End a database transaction
     *
     * @param setSuccess set success
     */
    private void endTransaction(boolean setSuccess) {

        database = getDatabase();

        // Without setTransactionSuccessful, endTransaction rolls back every insert or delete made
        // since beginTransaction.
        if (setSuccess) {
            database.setTransactionSuccessful();
        }
        database.endTransaction();

    }

    /**
     * Save action to database
     *
     * @param ruleName   name of the rule
     * @param actions    list of actions to be saved
     * @param actionType type of actions
     * @return Operation status
     */
    private boolean saveActions(String ruleName, List<IRuleAction> actions, ActionType actionType) {

        // A null action list counts as success, so a rule with no false-actions still saves.
        if (actions == null) {
            return true;
        }

        for (IRuleAction action : actions) {
            EntityDao<IRuleAction> dAoAction;
            Class aClass = action.getClass();
            dAoAction = new EntityDao<IRuleAction>(this, aClass);
            int actionId = dAoAction.insert(action);

            // An action whose insert returned -1, or a failed Relation insert, fails the save.
            if (actionId < 0) {
                return false;
            }
            if (actionId >= 0) {
                // saving relational entity
                Relation relation = new Relation(ruleName, aClass.getName(), actionId, actionType.getValue());
                EntityDao<Relation> dAoRelation = new EntityDao<Relation>(this, Relation.class);

                long relationId = dAoRelation.insert(relation);
                if (relationId == -1) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Deletes an specific rule from database.
     *
     * @param rule Rule to be deleted
     * @return boolean operation success or not.
     */
    public synchronized boolean deleteRule(Rule rule) {

        boolean result = true;
        // Start transaction
        beginTransaction();

        // Remove rule
        EntityDao ruleDao = new EntityDao<Rule>(this, rule.getClass());
        // Rules and relations are matched by name, so every row with this name is removed.
        result = ruleDao.deleteWhere("mName=" + quote(rule.getName()));

        if (result) {

            // Query for related actions
            EntityDao<Relation> relationEntityDao = new EntityDao<Relation>(this, Relation.class);
            List<Relation> relations = relationEntityDao.queryWhere("mRuleName=" + quote(rule.getName()));

            Class entityClass = null;

            // Delete actions
            for (Relation relation : relations) {

                try {
                    // Relations whose class cannot be loaded are skipped, leaving that action row
                    // in place.
                    entityClass = Class.forName(relation.getRelatedTable());

                } catch (ClassNotFoundException e) {
                    continue;
                }

                // remove Action
                ruleDao = new EntityDao<Rule>(this, entityClass);
                result = ruleDao.deleteWhere("internal_id=" + relation.getRelatedId());

                if (!result) {
                    break;
                }
            }

            // Relations are removed only after every action delete succeeded. Otherwise
            // endTransaction(false) rolls back the rule delete as well.
            if (result) {
                // remove relations if all the actions were removed successfully
                result = relationEntityDao.deleteWhere("mRuleName=" + quote(rule.getName()));
            }
        }

        // end transaction
        endTransaction(result);

        // close database
        closeDatabase();
        return result;

    }

    /**
     * Get all rules from database
     *
     * @return List of rules
     * @see java.util.List
     */
    public synchronized List<com.intel.context.rules.engine.evaluator.Rule> loadRules() {

        List<Object> loadedRules = new ArrayList<Object>();
        List<Rule> rules = null;

        for (Class entityClass : this.entityClasses) {
            rules = new EntityDao<Rule>(this, entityClass).findAll();
            loadedRules.addAll(rules);
        }

        // attach actions
        return attachActions((List<Rule>) (List<?>) loadedRules);
    }

    private List<Rule> attachActions(List<Rule> rules) {
        // An empty list is returned unchanged, without querying relations.
        if (rules.size() > 0) {
            EntityDao<Relation> relationEntityDao = new EntityDao<Relation>(this, Relation.class);

            IRuleAction action = null;
            Class entityClass = null;
            List<Relation> relations = null;

            for (Rule rule : rules) {
                List<IRuleAction> onTrueActions = new ArrayList<IRuleAction>();
                List<IRuleAction> onFalseActions = new ArrayList<IRuleAction>();

                // Query for related actions
                relations = relationEntityDao.queryWhere("mRuleName=" + quote(rule.getName()));

                // Generate actions

                for (Relation relation : relations) {

                    try {
                        entityClass = Class.forName(relation.getRelatedTable());

                    } catch (ClassNotFoundException e) {
                        continue;
                    }

                    // findById gives null when the row is missing or unreadable, and that null is
                    // still added to the list.
                    action = (IRuleAction) new EntityDao<Rule>(this, entityClass).findById(relation.getRelatedId());

                    // Any action type other than TYPE_TRUE's value is filed as an on-false action.
                    if (relation.getActionType() == ActionType.TYPE_TRUE.getValue()) {
                        onTrueActions.add(action);

                    } else {
                        onFalseActions.add(action);
                    }
                }

                rule.setOnTrueActions(onTrueActions);
                rule.setOnFalseActions(onFalseActions);
            }
        }

        return rules;
    }

    /**
     * Quote a value as a SQL string literal.
     *
     * @param value value to quote
     * @return quoted value
     */
    private static String quote(String value) {
        // Single quotes are doubled, e.g. it's becomes 'it''s'. A null value becomes 'null'
        // through String.valueOf.
        return "'" + String.valueOf(value).replace("'", "''") + "'";
    }

    /**
     * Collect the classes of the given actions
     *
     * @param actions actions to inspect
     * @param classes list the action classes are added to
     * @return all classes list
     * @throws RulesException rule exception instance
     */
    private List<Class> collectActionClasses(List<IRuleAction> actions, List<Class> classes) throws RulesException {

        Class aClass = null;
        if (actions != null) {
            for (IRuleAction action : actions) {

                aClass = action.getClass();

                // The database is closed before throwing, because saveRule then never reaches its
                // own closeDatabase.
                if (aClass.isAnonymousClass()) {

                    // close database
                    closeDatabase();

                    // throw exception
                    throw (new RulesException("Not allowed to use an anonymous class to implement IRuleAction interface"));

                } else if (!classes.contains(aClass)) {
                    classes.add(action.getClass());
                }
            }
        }

        return classes;
    }
}
