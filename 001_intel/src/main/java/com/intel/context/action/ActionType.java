package com.intel.context.action;

/**
 * The type of the action. Different execution engines are expecting
 * different data formats.
 */
public enum ActionType{
	STATE_UPDATE,
	SET_ITEM_TO_SENSING_CSP,
	GET_ITEM_FROM_SENSING_CSP,
	SET_ITEM_TO_HISTORICAL_CSP,
	GET_ITEM_FROM_HISTORICAL_CSP,
	/**
	 * The only type the registry registers by itself.
	 */
	RULE_ACTION,
	NOTIFY_ERROR
}
