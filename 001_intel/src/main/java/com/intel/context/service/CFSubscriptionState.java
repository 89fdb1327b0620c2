/*
 * Carries the outcome of a subscription request across Binder as a message, an action code and a
 * status code. Each code is an enum whose numeric code equals its ordinal. The object is flattened
 * to a parcel as string, int, int. CREATOR rebuilds it through the private parcel constructor and
 * readFromParcel, which turns each int back into an enum by indexing values().
 */
package com.intel.context.service;

import android.os.Parcel;
import android.os.Parcelable;

public class CFSubscriptionState implements Parcelable{

	/**
	 * Codes run 0 to 4 in declaration order, so getCode equals the ordinal and setActionCode(int)
	 * can index values() directly; adding or reordering constants must keep that match.
	 */
	public enum CFActionCode {
		ACODE_ADD_ITEM_OBSERVER				(0),
		ACODE_REMOVE_ITEM_OBSERVER			(1),
		ACODE_REMOVE_ALL_ITEM_OBSERVER		(2),
		ACODE_IDENTIFIER_NOT_AVAILABLE		(3),
		ACODE_UNDEFINED_ACTION_CODE			(4);

		private int code;

		private CFActionCode(int c) {
			code = c;
		}

		public final int getCode() {
			return code;
		}

	}

	/**
	 * Codes 0 to 11 match the ordinals, which readFromParcel relies on when it maps a received int
	 * back to a constant.
	 */
	public enum CFActionStatus {
		ASTATUS_SUBSCRIPTION_OK				(0),
		ASTATUS_SUBSCRIPTION_REMOVED_OK		(1),
		ASTATUS_ALL_SUBSCRIPTION_REMOVED_OK	(2),
		ASTATUS_START_FRAMEWORK_OK			(3),
		ASTATUS_SUBSCRIPTION_ERROR			(4),
		ASTATUS_SUBSCRIPTION_REMOVED_ERROR	(5),
		ASTATUS_SOURCE_NOT_ACTIVATED		(6),
		ASTATUS_ALL_SUBSCRIPTION_REMOVED_ERROR(7),
		ASTATUS_ACTIVATING_CONTEXT_ERROR	(8),
		ASTATUS_LOADING_CONTEXT_ERROR		(9),
		ASTATUS_IDENTIFIER_NOT_AVAILABLE	(10),
		ASTATUS_UNDEFINED_ACTION_STATUS		(11);

		private int code;

		private CFActionStatus(int c) {
			code = c;
		}

		public final int getCode() {
			return code;
		}
	}

	public String message;
	public CFActionCode action_code;
	public CFActionStatus status_code;

	/**
	 * Throws ArrayIndexOutOfBoundsException for n outside 0 to 4; for example, 2 yields
	 * ACODE_REMOVE_ALL_ITEM_OBSERVER.
	 */
	public void setActionCode(int n){
		action_code = CFActionCode.values()[n];
	}
	public void setActionStatus(int n){
		status_code = CFActionStatus.values()[n];
	}
	public CFSubscriptionState(){
		this.message		= new String("Empty default message");
		this.action_code	= CFActionCode.ACODE_UNDEFINED_ACTION_CODE;
		this.status_code	= CFActionStatus.ASTATUS_UNDEFINED_ACTION_STATUS;
	}
	public CFSubscriptionState(CFActionCode action_code, CFActionStatus status_code, String message){
		this.message		= message;
		this.action_code	= action_code;
		this.status_code	= status_code;
	}
	private CFSubscriptionState(Parcel in) {
		this.action_code	= CFActionCode.ACODE_UNDEFINED_ACTION_CODE;
		this.status_code	= CFActionStatus.ASTATUS_UNDEFINED_ACTION_STATUS;
		readFromParcel(in);
	}

	public int describeContents(){ return 0; }
	/**
	 * Both enum fields must be non-null here, since getCode is called on them, and the write order
	 * must match the read order in readFromParcel.
	 */
	public void writeToParcel(Parcel out, int flags){
		out.writeString(message);
        out.writeInt(action_code.getCode());
        out.writeInt(status_code.getCode());
	}

	private void readFromParcel(Parcel in){
		this.message = in.readString();
		int 	m_action_code = in.readInt();
		int 	m_status_code = in.readInt();
        setActionCode(m_action_code);
        setActionStatus(m_status_code);
        action_code.code= m_action_code;
        status_code.code= m_status_code;
	}
	public static final Parcelable.Creator<CFSubscriptionState> CREATOR = new Parcelable.Creator<CFSubscriptionState>(){
		public CFSubscriptionState createFromParcel(Parcel in){ return new CFSubscriptionState(in); }
		public CFSubscriptionState[] newArray(int size) { return new CFSubscriptionState[size]; }
	};

	public void setMessage(String message){
		this.message = message;
	}
	public void setActionCode(CFActionCode action_code){
		this.action_code = action_code;
	}
	public CFActionCode getActionCode(){
		return this.action_code;
	}
	public void setActionStatus(CFActionStatus status_code){
		this.status_code = status_code;
	}
	public CFActionStatus getActionStatus(){
		return this.status_code;
	}
}
