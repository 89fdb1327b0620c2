/*
 * Receives the outcomes of a Google token request: an acquired token, an intent the user must
 * complete first, or an error.
 */
package com.intel.context.auth.oauth;

import android.content.Intent;

import com.intel.context.auth.Token;
import com.intel.context.error.ContextError;

/**
 * Callback for Authentication management
 */
public interface UserAuthorizationCallback {
    public void onTokenAcquired(Token token);

    public void onCredentialsRequired(Intent intent);

    public void onError(ContextError error);
}
