package com.intel.context;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.provider.Settings.Secure;

import com.intel.cloud.stub.CloudServer;
import com.intel.common.Settings;
import com.intel.context.action.DefaultActionRouter;
import com.intel.context.auth.AuthCallback;
import com.intel.context.auth.AuthInternal;
import com.intel.context.auth.keystore.SharedPrefsTokenStore;
import com.intel.context.error.ContextError;
import com.intel.context.provider2.CloudSync;
import com.intel.context.statemanager.StateManager;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAccountManager;

import java.lang.reflect.Field;

/**
 * The host's part for cloud tests: the stand-in server, this device's ANDROID_ID and a Google
 * account with a token; authorize() runs Auth.init as an app does.
 */
public final class CloudHost {
    public final DaemonHost daemon = new DaemonHost();
    public CloudServer server;
    private final String endpoint = Settings.getCloudServiceEndpoint();

    /** Starts the server, with the SDK's cloud singletons made anew for this test's application. */
    public CloudHost start() throws Exception {
        reset(StateManager.class, DefaultActionRouter.class, CloudSync.class, Auth.class, AuthInternal.class,
                SharedPrefsTokenStore.class);
        server = new CloudServer().start();
        Settings.setCloudServiceEndpoint(server.getUrl());
        Secure.putString(daemon.app.getContentResolver(), Secure.ANDROID_ID, "0123456789abcdef");
        return this;
    }

    /** The host's part: a Google account on the device, with its token. */
    public void addGoogleAccount() {
        ShadowAccountManager accounts = shadowOf(AccountManager.get(daemon.app));
        Account account = new Account("user@example.com", "com.google");
        accounts.addAccount(account);
        AccountManager.get(daemon.app).setAuthToken(account, "oauth2:https://www.googleapis.com/auth/userinfo.profile",
                "google-token");
    }

    /** Adds the account and runs Auth.init; returns the callback's error, or null on success. */
    public ContextError authorize() throws Exception {
        addGoogleAccount();
        return init();
    }

    /** Auth.init as an app calls it; returns the callback's error, or null on success. */
    public ContextError init() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        final Object[] result = new Object[1];
        Auth.getInstance(activity).init("client", "secret", "http://localhost/redirect", "context:read context:write",
                new AuthCallback() {
                    @Override
                    public void onSuccess() {
                        result[0] = "ok";
                    }

                    @Override
                    public void onExpired() {
                        result[0] = "expired";
                    }

                    @Override
                    public void onError(ContextError error) {
                        result[0] = error;
                    }
                });
        Object outcome = DaemonHost.await(result);
        return outcome instanceof ContextError ? (ContextError) outcome : null;
    }

    private static void reset(Class<?>... singletons) throws Exception {
        for (Class<?> type : singletons) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    /** Stops the daemon and the server, drops the token and points the client back at its endpoint. */
    public void stop() {
        daemon.stop();
        if (server != null) server.stop();
        AuthInternal.getInstance(daemon.app).clearStoredToken();
        Settings.setCloudServiceEndpoint(endpoint);
    }
}
