/*
 * Holds a provider's context type and whether its data is pushed to cloud sensing;
 * ProviderConfigParser fills both from XML. The context type is resolved by name against a static
 * field of a context type class that is loaded by reflection.
 */
package com.intel.context.provider2;

import android.util.Log;

import com.intel.aware.awareservice.client.AwareClientUtils;

/**
 * Provider configuration object holding a provider's context type and
 * whether its data is pushed to cloud sensing
 */
public final class ProviderConfig {

    /**
     * For logging purpose
     */
    private static final String logTag = ProviderConfig.class.getName();

    private String contextType = null;
    private Boolean pushToCloudSensing= false;

    public final String getContextType() {
        return contextType;
    }

    public final void setContextType(String contextTypeName) {
        try {
            Class<?> contextTypesClass = Class.forName("com.intel.context.item.ContextType");
            // getField(...).get(null) reads a public static field, so contextTypeName must match
            // the field name exactly, and the value stored is that field's toString().
            Object contextTypeObject = contextTypesClass.getField(contextTypeName).get(null);
            this.contextType = contextTypeObject.toString();
        } catch (Exception e) {
            if (e instanceof ClassNotFoundException || e instanceof SecurityException
                    || e instanceof NoSuchFieldException || e instanceof IllegalArgumentException
                    || e instanceof IllegalAccessException) {
                Log.e(logTag, "Please check the provider name in builtinproviders xml");
            }
            // On any failure contextType keeps its previous value, which is null for a new object,
            // and the error is logged rather than thrown.
            AwareClientUtils.logEnvironmentError(e.getMessage());
        }
    }

    public final void setPushToCloudSensing(Boolean pushToCS) {
        this.pushToCloudSensing = pushToCS;
    }

    public final boolean isPushToCloudSensing() {
        return this.pushToCloudSensing;
    }
}
