package com.intel.context.rules.engine.database;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.intel.common.ActivityRegression;
import com.intel.context.exception.RulesException;
import com.intel.context.rules.action.IRuleAction;
import com.intel.context.rules.engine.ActionType;
import com.intel.context.rules.engine.Relation;
import com.intel.context.rules.engine.database.dao.Dao;
import com.intel.context.rules.engine.evaluator.ForwardChangingRule;
import com.intel.context.rules.engine.evaluator.Rule;
import com.intel.context.rules.engine.storage.DatabaseHelper;
import com.intel.context.rules.engine.storage.RuleStore;

import java.util.ArrayList;
import java.util.List;

/******************************************************************************
*	Rule engine database wrapper class. With this class you can perform data
*	operations like inserting, deleting and retrieving java objects from
*	the database. Also this class holds and initialize a single conection to
*	the SQLite database.
**/
public final class RuleDatabase {

	// Object to open or create a database
	private DatabaseHelper dbHelper = null;

	// Store through which the tables of new classes are created
	private RuleStore tableStore = null;

	// Database object
	private SQLiteDatabase database = null;

	// Concrete rules classes
	private List<Class> entityClasses = null;

	/**************************************************************************
	*	Default constructor
	*	@param context
	**/
	public RuleDatabase(Context context) {
		// getRules loads rows only from the classes listed here, so a rule of any other class can
		// be inserted but is never returned.
		entityClasses = new ArrayList<Class>();

		// Set concrete rules classes
		entityClasses.add(ForwardChangingRule.class);

		// Create dbhelper instance
		dbHelper = new DatabaseHelper(context);
		tableStore = new RuleStore(context);
		// Opens the connection at once. The helper creates the database file on first use.
		getDatabase();
	}

	/**************************************************************************
	*	Return the database, opening it if it is not open
	**/
	public final SQLiteDatabase getDatabase() {
		// Reopens the connection after closeIfIdle has closed it, so Dao calls can fetch it again
		// between operations.
		if (database == null || !database.isOpen()) {
			database = dbHelper.getWritableDatabase();
		}
		return database;
	}

	/**************************************************************************
	*	Close connection to the database only if is not currently in a transaction
	**/
	public final void closeIfIdle() {
		if (database != null && dbHelper != null) {
			// Closing database if is open and if not in a transaction
			if (database.isOpen() && !database.inTransaction()) {
				// Closing the helper closes the shared connection. This is skipped inside a
				// transaction so that the Dao calls made by insertRule and deleteRule do not end
				// it early.
				dbHelper.close();
			}
		}
	}

	/**************************************************************************
	*	Insert rule and associated objects into the rules database
	*	@param rule
	*	@return true if the entity has been inserted
	**/
	public synchronized final boolean insertRule(Rule rule) throws RulesException {
		// Now collect the list of actions that belongs to this rule
		List<Class> classes = new ArrayList<Class>();
		classes.add(rule.getClass());
		classes.add(Relation.class);
		// An anonymous action class makes collectClasses throw here, before any table is created
		// or any row is written.
		classes = collectClasses(rule.getActionsTrue(), classes);
		classes = collectClasses(rule.getActionsFalse(), classes);

		// Create tables corresponding to the type
		ActivityRegression.createTables(classes, tableStore);

		// The rule, its actions and its relations share one transaction, so a failed step leaves
		// none of them committed.
		beginTransaction();
		boolean inserted = true;
		// Insert rule
		Dao<Rule> daoRule = new Dao<Rule>(this, rule.getClass());
		// Dao.insert returns the new row id, or -1 on failure.
		if ((inserted = daoRule.insert(rule) >= 0)) {
			// Store the relation between rule and the on true actions
			inserted = insertRelations(rule.getName(), rule.getActionsTrue(), ActionType.TYPE_TRUE);
			// Now store the relation between rule and the on false actions
			inserted = inserted && insertRelations(rule.getName(), rule.getActionsFalse(), ActionType.TYPE_FALSE);
		}
		// Commits only when every step succeeded; otherwise everything since beginTransaction is
		// rolled back.
		endTransaction(inserted);
		closeIfIdle();
		return inserted;
	}

	/**************************************************************************
	*	Begin a transaction unless one is already active
	**/
	private void beginTransaction() {
		database = getDatabase();

		// Only begin a transaction if none is active
		if (!database.inTransaction()) {
			// An active transaction is joined, not nested, and endTransaction will end it.
			database.beginTransaction();
		}
	}

	/**************************************************************************
	*	Mark the transaction successful if requested and end it
	**/
	private void endTransaction(boolean inserted) {
		database = getDatabase();

		if (inserted) {
			database.setTransactionSuccessful();
		}
		// Ending without setTransactionSuccessful rolls the transaction back.
		database.endTransaction();
	}

	/**************************************************************************
	*	Insert a relation between a rule and actions
	**/
	private boolean insertRelations(String ruleName, List<IRuleAction> actions, ActionType relation) {
		// No actions can be associated
		if (actions == null) {
			// A null action list counts as success with nothing stored.
			return true;
		}

		boolean inserted = true;
		// Each action is stored first, then its relation with the rule
		Class<?> actionClass;
		for (IRuleAction action: actions) {
			actionClass = action.getClass();
			Dao<IRuleAction> daoAction = new Dao<IRuleAction>(this, actionClass);
			int relatedId = daoAction.insert(action);
			// An action whose own insert returns -1, or a failed Relation insert, stops the loop
			// and yields false.
			if (relatedId < 0) {
				inserted = false;
				break;
			}
			if (relatedId >= 0) {
				// Now, store the relation between rule and action
				Relation relationObj = new Relation(ruleName, actionClass.getName(), relatedId, relation.getValue());
				Dao<Relation> daoRelation = new Dao<Relation>(this, Relation.class);
				if ((inserted = (daoRelation.insert(relationObj) != -1)) == false) {
					break;
				}
			}
		}
		return inserted;
	}

	/**************************************************************************
	*	Delete rule and associated objects from the rules database
	*	@param rule rule to delete
	*	@return true if the entity has been deleted
	**/
	public synchronized final boolean deleteRule(Rule rule) {
		beginTransaction();
		boolean deleted = false;
		// Delete rule first
		Dao<Rule> daoRule = new Dao<Rule>(this, rule.getClass());
		// Dao.delete returns true even when no row matched, so an unknown name still goes on to
		// its relations.
		if ((deleted = daoRule.delete("mName=" + quoted(rule.getName()))) == true) {
			// Now delete related objects
			Dao<Relation> daoRelation = new Dao<Relation>(this, Relation.class);
			List<Relation> relations = daoRelation.query("mRuleName=" + quoted(rule.getName()));
			Class<?> relatedClass;
			// Delete each object related with this rule
			for (Relation relation: relations) {
				try {
					relatedClass = Class.forName(relation.getRelatedTable());
				} catch(ClassNotFoundException e) {
					Log.d("RulesEngine", "Class not found: " + relation.getRelatedTable());
					// A relation whose class cannot be loaded is skipped. Its relation row is
					// still removed below when the other deletes succeed.
					continue;
				}
				Dao<?> daoRelated = new Dao(this, relatedClass);
				// The first failed delete stops the loop, and the whole transaction is rolled
				// back.
				if (!((deleted = daoRelated.delete("internal_id=" + relation.getRelatedId())))) {
					break;
				}
			}
			if (deleted) {
				// Relation rows go last, after the objects they point to.
				deleted = daoRelation.delete("mRuleName=" + quoted(rule.getName()));
			}
		}
		endTransaction(deleted);
		return deleted;
	}

	/**************************************************************************
	*	List all rules from the rules database
	*	@return list of rules
	**/
	public synchronized final List<Rule> getRules() {
		List<Rule> list = new ArrayList<Rule>();
		Dao<Rule> daoRule;
		for (Class<Rule> entityClass: entityClasses) {
			daoRule = new Dao<Rule>(this, entityClass);
			list.addAll(daoRule.findAll());
		}

		// Load on true, on false actions foreach rule
		return loadRelations(list);
	}

	/**************************************************************************
	*	Load on true and on false actions foreach rule in list
	**/
	private List<Rule> loadRelations(List<Rule> list) {
		if (list.size() > 0) {
			// Objects related with rules
			Dao<Relation> daoRelation = new Dao<Relation>(this, Relation.class);
			List<Relation> relations;

			Class<?> relatedTableClass;

			// Instantiate actions from relations
			for (Rule rule: list) {
				// List of on true actions and on false actions related to this rule
				List<IRuleAction> onTrueActions = new ArrayList<IRuleAction>();
				List<IRuleAction> onFalseActions = new ArrayList<IRuleAction>();

				Log.d("RulesEngine", "Rule retrieved " + rule.getName());
				relations = daoRelation.query("mRuleName=" + quoted(rule.getName()));
				for (Relation relation: relations) {
					try {
						relatedTableClass = Class.forName(relation.getRelatedTable());
					} catch(ClassNotFoundException e) {
						Log.d("RulesEngine", "Class not found: " + relation.getRelatedTable());
						continue;
					}

					Dao<?> daoRelated = new Dao(this, relatedTableClass);
					// findById returns null when no row matches or the query fails, and that null
					// is added as is.
					IRuleAction action = (IRuleAction)daoRelated.findById(relation.getRelatedId());
					// Any action type other than TYPE_TRUE goes to the on-false list.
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
		return list;
	}

	/**************************************************************************
	*	Quote a value as an escaped SQL string literal
	**/
	private static String quoted(String value) {
		// The value is wrapped in single quotes, and inner quotes are doubled: a'b becomes 'a''b'.
		// A null value becomes the literal 'null'.
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

	/**************************************************************************
	*	Collect concrete IRuleAction classes from a rule
	**/
	private List<Class> collectClasses(List<IRuleAction> actions, List<Class> classes) throws RulesException {
		if (actions == null) {
			return classes;
		} else {
			Class<?> actionClass;
			for (IRuleAction action: actions) {
				actionClass = action.getClass();
				if (actionClass.isAnonymousClass()) {
					// No transaction is open yet, so closing here is allowed.
					closeIfIdle();
					throw new RulesException("Not allowed to use an anonymous class to implement IRuleAction interface");
				} else if (!classes.contains(actionClass)) {
					classes.add(action.getClass());
				}
			}
		}
		return classes;
	}
}
