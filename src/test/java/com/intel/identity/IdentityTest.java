package com.intel.identity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.intel.cloud.stub.CloudServer;
import com.intel.common.Error;
import com.intel.common.Error.Code;
import com.intel.context.CloudHost;
import com.intel.context.DaemonHost;
import com.intel.exception.NotAuthenticatedException;
import com.intel.exception.ProfileException;
import com.intel.exception.UserException;
import com.intel.identity.AccessToken.AuthenticationType;
import com.intel.identity.profile.ApplicationProfile;
import com.intel.identity.profile.Profile;
import com.intel.identity.profile.UserProfile;
import com.intel.identity.ui.LoginActivity;
import com.intel.identity.user.User;
import com.intel.identity.user.UserDetails;
import com.intel.network.credentials.EncryptedStore;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;

/** Sign-in (com.intel.identity) against the stand-in cloud server; the host's part of the login is the WebView's. */
@RunWith(RobolectricTestRunner.class)
public class IdentityTest {
    private static final String SCOPE = "profile:read profile:write";
    private static final String REDIRECT = "http://localhost/signed-in";
    private final CloudHost host = new CloudHost();
    private Application app;

    @Before
    public void setUp() throws Exception {
        host.start();
        app = host.daemon.app;
        Field store = EncryptedStore.class.getDeclaredField("instance");
        store.setAccessible(true);
        store.set(null, null);
        host.server.setUser(new JSONObject("{userId:'u1',validated:'true',emails:['ann@example.com'],"
                + "accounts:[{provider:'google',userName:'ann'}]}"), new JSONObject("{basic:{firstName:'Ann',lastName:'Lee'},"
                + "personal:{education:'',birthday:'1990-01-01',gender:'F',language:'en',maritalStatus:'',occupation:''},"
                + "extended:{location:{country:'US',locality:'',region:'',street:'',zipCode:''},telephone:{home:'',mobile:'',work:''}}}"));
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private interface Call {
        void run(Callback callback);
    }

    /** The data or the Error that the call gives its callback. */
    private static Object result(Call call) throws Exception {
        final Object[] result = new Object[1];
        call.run(recorder(result));
        return DaemonHost.await(result);
    }

    private static Callback recorder(final Object[] result) {
        return new Callback() {
            @Override
            public void onSuccess(Object data) {
                result[0] = data;
            }

            @Override
            public void onFail(Error error) {
                result[0] = error;
            }
        };
    }

    /** Auth.login; the system then starts the activity it asked for. */
    private LoginActivity startLogin(Auth auth, Object[] result) {
        auth.login(REDIRECT, recorder(result));
        Intent intent = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    /** The WebView's part: it loads the sign-in page (escaping spaces as browsers do) and is sent on to the redirect address. */
    private static void signInOnThePage(LoginActivity activity) throws Exception {
        ViewGroup layout = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        WebView webView = (WebView) layout.getChildAt(0);
        String url = shadowOf(webView).getLastLoadedUrl().replace(" ", "%20");
        HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
        page.setInstanceFollowRedirects(false);
        assertEquals(HttpURLConnection.HTTP_MOVED_TEMP, page.getResponseCode());
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, page.getHeaderField("Location"));
    }

    private AccessToken signIn(Auth auth) throws Exception {
        assertTrue(result(callback -> auth.init(SCOPE, callback)) instanceof AccessToken);
        Object[] result = new Object[1];
        signInOnThePage(startLogin(auth, result));
        return (AccessToken) DaemonHost.await(result);
    }

    @Test
    public void initGetsTheApplicationTokenAndStoresItEncrypted() throws Exception {
        Auth auth = new Auth(app, "client", "secret");
        AccessToken token = (AccessToken) result(callback -> auth.init(SCOPE, callback));
        assertEquals("Bearer " + token.getToken(), auth.getAuthorization(AuthenticationType.APP_AUTHORIZATION));
        assertTrue(auth.isAppAuthorized());
        assertFalse(auth.isLoggedIn());
        assertEquals(token.getToken(), ((AccessToken) result(callback -> auth.init(SCOPE, callback))).getToken());

        SQLiteDatabase database = app.openOrCreateDatabase("CSDKDataBase.db", Context.MODE_PRIVATE, null);
        Cursor row = database.rawQuery("SELECT value FROM ITEMS WHERE key = ?", new String[] {"token_app"});
        assertTrue(row.moveToFirst());
        assertTrue(row.getString(0), row.getString(0).matches("([0-9A-F]{32})+"));
        row.close();
        database.close();
    }

    @Test
    public void loginGivesTheUserTokenWhenThePageRedirectsWithACodeAndBackCancels() throws Exception {
        Auth auth = new Auth(app, "client", "secret");
        result(callback -> auth.init(SCOPE, callback));
        Object[] canceled = new Object[1];
        startLogin(auth, canceled).onBackPressed();
        assertEquals(Code.USER_CANCELED, ((Error) canceled[0]).getCode());

        Object[] result = new Object[1];
        signInOnThePage(startLogin(auth, result));
        AccessToken token = (AccessToken) DaemonHost.await(result);
        assertEquals(AuthenticationType.USER_AUTHENTICATION, token.getAuthenticationType());
        assertTrue(auth.isLoggedIn());
        assertEquals("Bearer " + token.getToken(), auth.getAuthorization(AuthenticationType.USER_AUTHENTICATION));
    }

    @Test
    public void anExpiredUserTokenIsRefreshedAndAgainOnReconnect() throws Exception {
        Auth auth = new Auth(app, "client", "secret");
        AccessToken first = signIn(auth);
        host.server.expireAccessTokens();
        EncryptedStore.getInstance(app).putString("token_expiration_user", "0");
        assertEquals("u1", new User(app).getDetails().getUserId());
        String refreshed = auth.getAuthorization(AuthenticationType.USER_AUTHENTICATION);
        assertNotEquals("Bearer " + first.getToken(), refreshed);

        host.server.expireAccessTokens();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        for (int i = 0; i < 1000 && refreshed.equals(auth.getAuthorization(AuthenticationType.USER_AUTHENTICATION)); i++) {
            DaemonHost.idle();
            Thread.sleep(10);
        }
        assertEquals("u1", new User(app).getDetails().getUserId());
    }

    @Test
    public void aUserTokenGrantedForThirtyDaysIsUsedWithoutARefresh() throws Exception {
        // The token server grants the signed-in user's token for 30 days: expires_in 2,592,000 seconds.
        host.server.handle("POST /identity/v2/token",
                request -> CloudServer.reply(200, host.server.issueToken().put("expires_in", 30 * 24 * 3600)));
        Auth auth = new Auth(app, "client", "secret");
        AccessToken token = signIn(auth);
        assertEquals("Bearer " + token.getToken(), auth.getAuthorization(AuthenticationType.USER_AUTHENTICATION));
        assertEquals(token.getToken(), ((AccessToken) result(callback -> auth.getAccessToken(callback))).getToken());
    }

    @Test
    public void logoutClearsTheStore() throws Exception {
        Auth auth = new Auth(app, "client", "secret");
        signIn(auth);
        final Object[] result = new Object[1];
        auth.logout(new LogoutCallback() {
            @Override
            public void onSuccess() {
                result[0] = "out";
            }

            @Override
            public void onFail(Error error) {
                result[0] = error;
            }
        });
        assertEquals("out", DaemonHost.await(result));
        assertFalse(auth.isLoggedIn());
        assertFalse(auth.isAppAuthorized());
        assertNull(EncryptedStore.getInstance(app).getString("client_id"));
    }

    @Test
    public void tokenInfoInstanceAndSocialTokensComeFromTheServer() throws Exception {
        AccessToken token = signIn(new Auth(app, "client", "secret"));
        TokenInfo info = (TokenInfo) result(callback -> token.getTokenInfo(callback));
        assertEquals("client", info.getClientID());
        assertEquals(Arrays.asList(SCOPE.split(" ")), info.getScopes());
        Object instance = result(callback -> token.getApplicationInstance(callback));
        assertTrue(instance instanceof String);
        assertEquals(instance, result(callback -> token.getApplicationInstance(callback)));
        assertTrue(result(callback -> token.getSocialToken(Auth.Provider.GOOGLE, callback)) instanceof AccessToken);
        Error none = (Error) result(callback -> token.getSocialToken(Auth.Provider.FACEBOOK, callback));
        assertTrue(none.getDescription(), none.getDescription().contains("404"));
    }

    @Test
    public void userDetailsAndScopesAreTheSignedInUsers() throws Exception {
        signIn(new Auth(app, "client", "secret"));
        UserDetails details = new User(app).getDetails();
        assertEquals("u1", details.getUserId());
        assertEquals(Collections.singletonList("ann@example.com"), details.getEmails());
        assertEquals("ann", details.getAccounts().get(0).getUserName());
        assertEquals("u1", EncryptedStore.getInstance(app).getString("user_id"));
        assertEquals(Arrays.asList(SCOPE.split(" ")), new User(app).getScopes().getScopes());
    }

    @Test
    public void theFullProfileIsReadUpdatedAndReadBack() throws Exception {
        signIn(new Auth(app, "client", "secret"));
        UserProfile profile = new Profile(app).getUserProfile();
        assertEquals("Ann", profile.getBasic().getFirstName());
        profile.getBasic().setFirstName("Anna");
        profile.getTelephone().setMobile("555-0100");
        profile.update();
        UserProfile read = new Profile(app).getUserProfile();
        assertEquals("Anna", read.getBasic().getFirstName());
        assertEquals(profile.objectToJson().toString(), read.objectToJson().toString());
    }

    @Test
    public void applicationKeysAreAddedUpdatedReadAndDeleted() throws Exception {
        signIn(new Auth(app, "client", "secret"));
        ApplicationProfile keys = new Profile(app).getApplicationProfile();
        assertTrue(keys.getKeys().isEmpty());
        keys.addKey("theme", "{\"color\":\"blue\"}");
        keys.addKey("level", "{\"n\":3}");
        keys.updateKey("theme", "{\"color\":\"red\"}");
        keys.deleteKey("level");
        assertEquals(Collections.singletonMap("theme", "{\"color\":\"red\"}"), new Profile(app).getApplicationProfile().getKeys());
        try {
            keys.updateKey("level", "{}");
            fail("a deleted key");
        } catch (ProfileException expected) {
            assertTrue(expected.getMessage(), expected.getMessage().contains("404"));
        }
    }

    @Test
    public void missingCredentialsOrCallsBeforeSignInGiveTheCodesErrors() throws Exception {
        for (String[] credentials : new String[][] {{null, "secret"}, {"client", ""}}) {
            try {
                new Auth(app, credentials[0], credentials[1]);
                fail("credentials " + Arrays.toString(credentials));
            } catch (IllegalArgumentException expected) {
            }
        }
        Auth auth = new Auth(app, "client", "secret");
        assertEquals(Code.NO_TOKEN, ((Error) result(callback -> auth.login(REDIRECT, callback))).getCode());
        result(callback -> auth.init(SCOPE, callback));
        try {
            new User(app).getDetails();
            fail("user");
        } catch (UserException expected) {
            assertTrue(expected.getCause() instanceof NotAuthenticatedException);
        }
        try {
            new Profile(app).getUserProfile();
            fail("profile");
        } catch (ProfileException expected) {
            assertTrue(expected.getCause() instanceof NotAuthenticatedException);
        }
        assertEquals(Code.NO_TOKEN, ((Error) result(callback -> new AccessToken(app).getTokenInfo(callback))).getCode());
    }
}
