package com.intel.context.provider.custom;

import android.content.Context;
import android.os.Bundle;

import com.intel.context.exception.ContextProviderException;
import com.intel.context.item.Custom;
import com.intel.context.provider.IProviderPublisher;
import com.intel.context.provider.IStateProvider;

import org.json.JSONException;
import org.json.JSONObject;

/** An app's own provider, declared in src/test/assets/providers/echo.xml: it publishes the text it is given. */
public class EchoProvider implements IStateProvider {
    @Override
    public void start(Context context, IProviderPublisher publisher, Bundle options) throws ContextProviderException {
        Custom item = new Custom("urn:test:context:type:echo");
        try {
            item.setCustomValue(new JSONObject().put("text", options == null ? "" : options.getString("text")));
        } catch (JSONException e) {
            throw new ContextProviderException(e.getMessage());
        }
        publisher.updateState(item);
    }

    @Override
    public void stop() {
    }
}
