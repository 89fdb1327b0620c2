package com.intel.context.auth.rest;

import com.intel.util.JsonModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The token service's answer: {"access_token", "token_type", "expires_in", "refresh_token"}.
 * Type and refresh token may be absent.
 */
public final class TokenResponse implements JsonModel {
    private String accessToken;
    private String tokenType;
    private String refreshToken;

    public TokenResponse() {
    }

    @Override
    public void jsonToObject(JSONObject json) throws JSONException {
        accessToken = json.getString("access_token");
        tokenType = json.optString("token_type", null);
        refreshToken = json.optString("refresh_token", null);
    }

    public final String getAccessToken() {
        return accessToken;
    }

    public final String getTokenType() {
        return tokenType;
    }

    public final String getRefreshToken() {
        return refreshToken;
    }
}
