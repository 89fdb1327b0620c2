/*
 * Holds fixed constants and three mutable static values: the cloud base, the billing base and the
 * commerce path. Every getter builds a service URL from these by string concatenation at call
 * time. setEnvironment or the two setters replace the values, so a URL fetched afterwards uses the
 * new base while one fetched earlier keeps the old one; set the environment before building URLs.
 * Every path starts with a slash, so a base passed to a setter should not end with one. The
 * private constructor prevents instances.
 */
package com.intel.common;

/**
 * Class Settings contains global constants and URLs for building REST calls.
 */
public final class Settings {

    public enum Environment {
        PROD, TEST
    }
    
    /**
     * Base for most getters; it starts at the production value and is replaced by setEnvironment
     * or setCloudServiceEndpoint.
     */
    private static String cloudEndpoint = "https://api.vendor.example";
    /**
     * Used only by getBillingBaseURL, on a host separate from the cloud base.
     */
    private static String billingEndpoint = "https://commerce.vendor.example";
    /**
     * Appended to the cloud base by getCommerceBaseURL; of the setEnvironment branches, only the
     * TEST branch assigns it.
     */
    private static String commercePath = "/commerce/v1";
    public static final String VERSION = "1.0.1174";
    
    public static final String APP_LOG_TAG = "CspAndroid";
    public static final boolean FOR_TESTING = true;
    public static final int BUFFER_SIZE = 8096;
    
    /**
     * Identity
     */
    //this url is used with clientId and other, so when we build final URL - check it
    public static final String IDENTITY_URL_TO_SET_USER_PERMISSIONS = 
            "https://id.vendor.example/identityui/OAuth/BeginAuth?";
    
    /**
     * With the next constant it brackets an authorization code in a URL: in "...?code=abc&state=1"
     * the value abc lies after "code=" and before the first '&'.
     */
    public static final char URL_AUTHORIZATION_CODE_END_CHARACTER = '&';
    public static final String URL_AUTHORIZATION_CODE = "code=";
    public static final String FIRST_IDENTITY_URL_AFTER_GOOGLE_LOGIN = "https://auth.id.vendor.example/openid/finish?";

    //asynchronous login (LOGIN_ASYNC)
    public static final String lOGIN_ASYNC_ENDPOINT = "https://id.vendor.example/identityui/OAuth/BeginAuth?"; 
    /**
     * Percent-encoded redirect_uri query parameter; the endpoint string above already ends in '?',
     * so the two can be joined directly.
     */
    public static final String lOGIN_ASYNC_ENDPOINT_CONTENT = "redirect_uri=urn%3Avendor%3Aidentity%3Aoauth%3Aoob%3Aasync"; 
    
    /**
     * Passing null throws NullPointerException from ordinal(). Selecting TEST changes the commerce
     * path and the billing host but leaves the cloud base as in PROD, so getCommerceBaseURL then
     * returns the cloud base followed by /test-commerce/v1.
     */
    public static void setEnvironment(final Environment environment)
    {
        // switches on the ordinal; only PROD (0) and TEST (1) exist
        switch(environment.ordinal()) {
            case 0:
                cloudEndpoint = "https://api.vendor.example";
                billingEndpoint = "https://commerce.vendor.example";
                break;
            case 1:
                cloudEndpoint = "https://api.vendor.example";
                commercePath = "/test-commerce/v1";
                billingEndpoint = "https://test1-commerce.vendor.example";
                break;
            case 2:
                cloudEndpoint = "https://api.vendor.example:8081";
                billingEndpoint = "https://test-commerce.vendor.example";
                break;
            case 3:
                cloudEndpoint = "https://qa.api.vendor.example";
                billingEndpoint = "https://qa-commerce.vendor.example";
                break;
            case 4:
                cloudEndpoint = "https://int.api.vendor.example";
                billingEndpoint = "https://int-commerce.vendor.example";
                break;
            default:
                break;
        }
    }

    /**
     * The value is stored as given, without checks; URL getters prepend it to their path on each
     * call, so a null here makes every such URL begin with the text "null".
     */
    public static void setCloudServiceEndpoint(final String cloudEndPointUrl) {
        cloudEndpoint = cloudEndPointUrl;
    }
    
    public static void setBillingEndpoint(final String billingEndPointUrl) {
        billingEndpoint = billingEndPointUrl;
    }

    public static String getCloudServiceEndpoint() {
        return cloudEndpoint;
    }
    
    /**
     * Each getter concatenates at call time; with the default base this returns that base followed
     * by /oauth20/token.
     */
    public static String getAuthURL() {
        return cloudEndpoint + "/oauth20/token";
    }

    public static String getTokenInfoUrl() {
        return cloudEndpoint + "/identity/v2/tokeninfo";
    }

    public static String getApplicationInstanceURL() {
        return cloudEndpoint + "/identity/v2/instance";
    }

    public static String getRefreshTokenURL() {
        return cloudEndpoint + "/identity/v2/token";
    }
    
    public static String getAuthCodeURL() {
        return cloudEndpoint + "/identity/v2/authcode";
    }
    
    public static String getUserDetilsURL() {
        return cloudEndpoint + "/identity/v2/user";
    }
    
    public static String getLogoutURL() {
        return cloudEndpoint + "/identity/v2/logout";
    }
    
    /**
     * Unlike the other identity URLs this one ends with a slash, so a further path segment can be
     * appended directly.
     */
    public static String getSocialTokenUrl() {
        return cloudEndpoint + "/identity/v2/tokens/";
    }

    public static String getUserBaseURL() {
    	return cloudEndpoint + "/identity/v2";
    }
    
    //----------------
    //Context service
    //----------------
    
    public static String getSupportedTypesURL() {
        return cloudEndpoint + "/context/v1/typescatalog";
    }

    public static String getItemsURL() {
        return cloudEndpoint + "/context/v1/items";
    }

    public static String getWatchesURL() {
        return cloudEndpoint + "/context/v1/watches";
    }

    public static String getBehaviorPlaces() {
        return cloudEndpoint + "/context/v1/users/me/models/behavior/places";
    }

    public static String getBehaviorPOIsURL() {
        return cloudEndpoint + "/context/v1/users/me/models/behavior/poi-weights";
    }

    public static String getSensingState() {
        return cloudEndpoint + "/context/v1/states";
    }

    public static String getPredictionServiceUrl() {
        return cloudEndpoint + "/context/v1/users/me/models/predictions";
    }
    
    //----------------
    //Profile service
    //----------------

    public static String getProfileBaseURL() {
        return cloudEndpoint + "/profile/v2";
    }
    public static String getProfileApplicationBaseURL() {
        return cloudEndpoint + "/profile/v2/applications";
    }
    /**
     * The only getter that uses commercePath instead of a fixed path.
     */
    public static String getCommerceBaseURL() {
        return cloudEndpoint + commercePath;
    }
    /**
     * The only getter built on the billing base rather than the cloud base.
     */
    public static String getBillingBaseURL() {
        return billingEndpoint + "/profile";
    }
    public static String getCatalogBaseURL() {
        return cloudEndpoint + "/catalog/v1";
    }
    public static String getCurationBaseURL() {
        return cloudEndpoint + "/curation/v1";
    }
    public static String getRecommendationItems() {
        return cloudEndpoint + "/re/v1/recs/item";
    }
    public static String getRecommendationUser() {
        return cloudEndpoint + "/re/v1/recs/user/me";
    }
    public static String getFeedBack() {
        return cloudEndpoint + "/re/v1/feedback/me";
    }
    public static String getFeedBackAction() {
        return cloudEndpoint + "/re/v1/feedback/action";
    }
    public static String getFeedBackActionRate() {
        return cloudEndpoint + "/re/v1/feedback/me/rate";
    }

    public static String getFeedBackPurchase() {
        return cloudEndpoint + "/re/v1/feedback/me/purchase";
    }

    public static String getFeedBackVisit() {
        return cloudEndpoint + "/re/v1/feedback/me/visit";
    }

    public static String getFeedBackReview() {
        return cloudEndpoint + "/re/v1/feedback/me/review";
    }

    public static String getFeedBackStatus() {
        return cloudEndpoint + "/re/v1/feedback/me/status";
    }

    public static String getFeedBackBlackList() {
        return cloudEndpoint + "/re/v1/feedback/blacklist";
    }

    // Prevent instantiating this class
    private Settings() {
    }
}
