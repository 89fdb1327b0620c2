package com.intel.context.service;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Error type that crosses the binder inside CFExceptionContainer. getMessage() returns the message
 * field, which is what travels in the parcel.
 */
public class CFException extends Exception implements Parcelable
{

	/**
	 * Codes equal ordinals, 0 to 7. setSource(int) indexes values() by position, so reordering or
	 * inserting constants changes what a received code means.
	 */
	public enum Source
	{
		CFERROR_SRC_UNKNOWN(0), // Unknown source
		CFERROR_SRC_FRAMEWORK(1), // Error coming form the framework
		CFERROR_SRC_SOURCE(2), // Error coming from a data source
		CFERROR_SRC_INTERFACE(3), // Error coming from an interface
		CFERROR_SRC_TRANSPORT(4), // Error coming from the transport (either the
									// sinks or the data API)
		CFERROR_SRC_FRAMEWORK_POLICYENGINE(5), // Error coming from the policy
												// engine
		CFERROR_SRC_FRAMEWORK_STORE(6), // Error coming from a storage engine
		CFERROR_SRC_FRAMEWORK_HISTORICALENGINE(7); // Error coming from the
													// historical data DB

		private int code;

		private Source(int code)
		{
			this.code = code;
		}

		public final int getCode()
		{
			return code;
		}
	}

	/**
	 * Codes equal ordinals, 0 to 17, and setErrCode(int) depends on that. Keep new constants at
	 * the end with the next code.
	 */
	public enum ErrorCode
	{
		CFERROR_SUCCESS(0), // Success
		CFERROR_INTERNAL(1), // Internal error
		CFERROR_NOT_IMPLEMENTED(2), // Valid but currently unimplemented
		CFERROR_INVALID_PARAM(3), // Invalid parameters
		CFERROR_NOT_FOUND(4), // Requested item not found
		CFERROR_MEMORY_ALLOC_FAILED(5), // Memory allocation failed
		CFERROR_NOT_INITIALIZED(6), // Request on uninitialized object
		CFERROR_ACCESS_DENIED(7), // Access decision is denied by policies
		FREE(8),
		CFERROR_CLIENT_NO_POLICIES_MATCH(9), // No policies have been found for
												// this app
		CFERROR_POLICY_NOSETID(10), // The XML document does not have a policy
									// set ID
		CFERROR_POLICY_FORMAT(11), // The policy file does not respect the XML
									// format "XACML"
		CFERROR_POLICY_NOID(12), // The xml document does not have a policy ID
		CFERROR_POLICY_NORESOURCE(13), // Agreement does not have a resource
										// identifier
		CFERROR_FATAL_ERROR(14), // Unexpected error occurred that may force
									// reinit.
		CFERROR_ACCESS_DENIED_ERROR_DB(15), // In the case of GetHistorical
											// should not be allowed like deny,
											// and used to distinguish if the
											// error comes from the DB or normal
											// denial
		CFERROR_INVALID_CREDENTIALS(16), // The call did not come from an
											// authorized application based on
											// the Context Broker certificate.
		CFERROR_ACCESS_NOT_DEFINED(17); // The access control credential passed
										// as part of user_data was not
										// recognized by CF.

		private int code;

		private ErrorCode(int code)
		{
			this.code = code;
		}

		public final int getCode()
		{
			return code;
		}
	}

	public Source source;
	public ErrorCode errCode;
	public String message;

	public void setSource(int n)
	{
		// n must be 0 to 7, or values()[n] throws ArrayIndexOutOfBoundsException.
		source = Source.values()[n];

	}

	public void setErrCode(int n)
	{
		// n must be 0 to 17, or values()[n] throws ArrayIndexOutOfBoundsException.
		errCode = ErrorCode.values()[n];
	}

	// Getter and Setter for Source Enum
	public Source getSource()
	{
		return source;
	}

	public void setSource(Source source)
	{
		this.source = source;
	}

	// Getter and Setter for ErrorCode Enum
	public ErrorCode getErrCode()
	{
		return errCode;
	}

	public void setErrCode(ErrorCode errCode)
	{
		this.errCode = errCode;
	}

	// Setter for Message
	public void setMessage(String message)
	{
		this.message = message;
	}

	public CFException()
	{
		message = new String("Empty default exception");
		source = Source.CFERROR_SRC_UNKNOWN;
		// A default exception reports success; CFExceptionContainer starts with one of these.
		errCode = ErrorCode.CFERROR_SUCCESS;

	}

	public CFException(String message, Source source, ErrorCode errCode)
	{
		this.message = message;
		this.source = source;
		this.errCode = errCode;
	}

	private CFException(Parcel in)
	{
		source = Source.CFERROR_SRC_UNKNOWN;
		errCode = ErrorCode.CFERROR_SUCCESS;
		readFromParcel(in);
	}

	/**
	 * Throwable's own detail message is never set by these constructors, so this field is the only
	 * message.
	 */
	@Override
	public String getMessage()
	{
		return this.message;
	}

	@Override
	public void writeToParcel(Parcel dest, int arg1)
	{
		// The order is source code, error code, message. readFromParcel must read in the same
		// order.
		dest.writeInt(source.getCode());
		dest.writeInt(errCode.getCode());
		dest.writeString(message);
	}

	public void readFromParcel(Parcel in)
	{
		int source_value, errCode_value;

		source_value = in.readInt();

		errCode_value = in.readInt();

		this.setErrCode(errCode_value);
		this.setSource(source_value);

		this.source.code = source_value;
		this.errCode.code = errCode_value;
		this.message = in.readString();
	}

	public int describeContents()
	{
		return 0;
	}

	public static final Parcelable.Creator<CFException> CREATOR = new Parcelable.Creator<CFException>()
	{
		public CFException createFromParcel(Parcel in)
		{
			return new CFException(in);
		}

		public CFException[] newArray(int size)
		{
			return new CFException[size];
		}
	};

}
