/*
 * Enumerates the error kinds that ContextError carries; for example, a service disconnect before
 * connecting reports SERVICE_START_ERROR.
 */
package com.intel.context.error;

/** Error codes of the Context SDK. */
public enum ErrorCode {
    NO_ERROR,
    SERVICE_START_ERROR,
	SERVICE_SECURITY_ERROR,
	SERVICE_BOUND_ERROR,
	GENERIC_ERROR,
	PROVIDER_ERROR,
	CONTEXT_SENSING_ERROR,
	CLOUD_SERVICE_ERROR,
	CLOUD_SERVICE_UNAVAILABLE,
	CREDENTIALS_REQUIRED,
	INVALID_PARAMETER,
	BEHAVIOR_API_ERROR
}
