package com.intel.context;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;

import com.intel.context.error.ContextError;
import com.intel.context.error.ErrorCode;
import com.intel.context.exception.ContextException;
import com.intel.context.item.ContextType;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Auth.init exchanges the device account's token for the service's; cloud calls need that token. */
@RunWith(RobolectricTestRunner.class)
public class AuthTest {
    private final CloudHost host = new CloudHost();

    @After
    public void tearDown() {
        host.stop();
    }

    private static Auth auth() {
        return Auth.getInstance(Robolectric.buildActivity(Activity.class).get());
    }

    @Test
    public void initExchangesTheAccountTokenAndReleaseDropsIt() throws Exception {
        host.start();
        assertNull(host.authorize());
        assertTrue(auth().isInit("context:write context:read"));
        assertTrue(auth().isInit("client", "secret", "context:read context:write"));
        assertFalse(auth().isInit("context:read"));

        auth().release();
        assertFalse(auth().isInit());
    }

    @Test
    public void initFailsWithoutAnAccountOrWithoutTheService() throws Exception {
        host.start();
        assertEquals(ErrorCode.INVALID_PARAMETER, host.init().getErrorCode());

        host.addGoogleAccount();
        host.server.stop();
        assertEquals(ErrorCode.CLOUD_SERVICE_ERROR, host.init().getErrorCode());
        assertFalse(auth().isInit());
        host.server = null;
    }

    /** Behavior and Watch throw, and getItem of a cloud type reports, the code's own errors. */
    private void assertCallsFail(String message) throws Exception {
        ContextError error = (ContextError) host.daemon.getItem(ContextType.WEATHER);
        assertTrue(error.getMessage(), error.getMessage().contains(message));
        try {
            new Behavior(host.daemon.app, 45.5, -122.6, "2015-01-01T08:00:00Z").getPossibleNextDestinations();
            fail("behavior");
        } catch (ContextException expected) {
            assertTrue(expected.getMessage(), String.valueOf(expected.getMessage() + expected.getCause()).contains(message));
        }
        Watch watch = new Watch();
        watch.setInterval(60000);
        try {
            watch.activate(host.daemon.app, null);
            fail("watch");
        } catch (ContextException expected) {
            assertTrue(expected.getMessage(), String.valueOf(expected.getMessage() + expected.getCause()).contains(message));
        }
    }

    @Test
    public void callsWithoutAuthorisationOrWithARefusedTokenFail() throws Exception {
        host.start();
        host.daemon.start();
        assertCallsFail("User not authorized");

        assertNull(host.authorize());
        host.server.refuseTokens();
        assertCallsFail("Error 401");
    }
}
