package com.intel.context.provider.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.os.Bundle;

import com.intel.context.DaemonHost;
import com.intel.context.Sensing;
import com.intel.context.exception.ContextProviderException;
import com.intel.context.item.Custom;
import com.intel.context.provider.ProviderManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Custom providers declared in the app's assets/providers/*.xml. */
@RunWith(RobolectricTestRunner.class)
public class CustomProviderTest {
    private final DaemonHost host = new DaemonHost();

    @After
    public void tearDown() {
        host.stop();
    }

    private static Bundle text(String text) {
        Bundle options = new Bundle();
        options.putString("text", text);
        return options;
    }

    @Test
    public void aDeclaredProviderIsEnabledByUrnAndByAlias() throws Exception {
        Sensing sensing = host.start();
        DaemonHost.Recorder listener = new DaemonHost.Recorder();
        sensing.addContextTypeListener("echo", listener);
        listener.clearCached();

        sensing.enableSensing("urn:test:context:type:echo", text("by urn"));
        DaemonHost.idle();
        sensing.disableSensing("echo");
        sensing.enableSensing("echo", text("by alias"));
        DaemonHost.idle();

        assertEquals(2, listener.items.size());
        assertEquals("by urn", ((Custom) listener.items.get(0)).getCustomValue().getString("text"));
        assertEquals("by alias", ((Custom) listener.items.get(1)).getCustomValue().getString("text"));
    }

    @Test
    public void aBadDescriptorSkipsOnlyItselfAndUnknownTypesOrAliasesBeforeStartAreRefused() throws Exception {
        try {
            new Sensing(host.app).enableSensing("echo", null);
            fail("alias before start");
        } catch (ContextProviderException expected) {
            assertEquals("Context Sensing Daemon not started.", expected.getMessage());
        }
        Sensing sensing = host.start();
        assertNull(ProviderManager.findIdentifierByAlias("urn:context:broken"));
        assertEquals("urn:test:context:type:echo", ProviderManager.findIdentifierByAlias("echo"));
        try {
            sensing.enableSensing("no-such-alias", null);
            fail("unknown alias");
        } catch (ContextProviderException expected) {
        }
        try {
            sensing.enableSensing("urn:test:context:type:unknown", null);
            fail("unknown urn");
        } catch (IllegalArgumentException expected) {
        }
    }
}
