/*
 * Static helpers for cloud requests. They build the authorization URL, fill URL placeholders from
 * a Bundle, turn an error response into an exception, read a named string from a strings.xml
 * copied into the app's assets, and check that the package declares a permission. The URL builders
 * read the base from Settings on each call, so they follow whatever environment was set before.
 */
package com.intel.errors;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.util.Log;

import com.intel.common.Settings;
import com.intel.context.exception.ContextProviderException;
import com.intel.context.exception.RestException;
import com.intel.network.RestResponse;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class RequestUtils {
    private static final String logTag = RequestUtils.class.getName();

    private RequestUtils() {
    }
    
    public static String buildAuthUrl(String clientId, String redirectURI, String state, String scope,
            String provider, String locale, String action) {
        StringBuilder sb = new StringBuilder();
        sb.append(Settings.getCloudServiceEndpoint());
        sb.append("/identityui/v2/auth?");
        sb.append("client_id=");
        sb.append(clientId);
        sb.append("&redirect_uri=");
        sb.append(urlEncode(redirectURI));
        sb.append("&state=").append(state);
        sb.append("&scope=").append(scope);
        if (provider != null) {
            sb.append("&provider=").append(provider);
        }
        sb.append("&locale=").append(locale);
        sb.append("&action=").append(action);
        sb.append("&response_type=code&auto_register=true");
        return sb.toString();
    }

    public static String generateUuid() {
        return UUID.randomUUID().toString();
    }

    /**
     * Returns an empty string if UTF-8 is reported as unsupported, so the caller gets an empty
     * parameter instead of an exception.
     */
    private static String urlEncode(String s) {
        String ret = "";
        try {
            ret = URLEncoder.encode(s, "UTF-8");
        }
        catch (java.io.UnsupportedEncodingException e) {
             e.printStackTrace();
        }
        
        return ret;
    }

    /**
     * Replaces each {key} with the URL-encoded value of that Bundle entry, but only when the
     * value's class is exactly String, Boolean, Integer or Double. Other types, nulls and keys
     * absent from the Bundle leave their placeholder in place. For example, "/items/{id}" with id
     * "a b" becomes "/items/a+b".
     */
    public static String replacePlaceholders(String serviceUrl, Bundle filter) {
        String returnValue = serviceUrl;
        try {
            for(String key : filter.keySet()) {
                Object value = filter.get(key);
                if (value != null && (value.getClass() == String.class || value.getClass() == Boolean.class
                        || value.getClass() == Integer.class
                        || value.getClass() == Double.class)) {
                    returnValue = returnValue.replace("{" + key + "}", URLEncoder.encode(value.toString(), "UTF-8"));
                }
            }
        } catch (UnsupportedEncodingException e) {
        }
        
        return returnValue;
    }
    
    /**
     * Always throws, taking the message from the first key present in this order: error.message (a
     * plain Exception without status code), Details, message, then data. If none is present,
     * getString("data") throws a JSONException instead.
     */
    public static void throwOnError(RestResponse response) throws RestException, Exception {
        int statusCode = response.getStatusCode();
        JSONObject json = response.getJson();
        if (json.has("error")) {
            JSONObject sub = json.getJSONObject("error");
            String message = sub.getString("message");
            throw new Exception(message);
        }
        else if(json.has("Details")) {
            String details = json.getString("Details");
            throw new RestException(statusCode, null, details);
        } 
        else if(json.has("message")) {
            String message = json.getString("message");
            throw new RestException(statusCode, null, message);
        }
        else {
            //data contains name of exception at the beginning
            //let's get rid of it
            String message = json.getString("data");
            // For data "FooException Error: bad input" the text after the first "Error:" is kept
            // and trimmed, giving "bad input"; without the marker the whole text is used.
            int iStartMessage = message.indexOf("Error:");
            if (iStartMessage >= 0)
                message = message.substring(iStartMessage + "Error:".length()).trim();

            throw new RestException(statusCode, null, message);
        }
    }
    
    /**
     * Wraps strings in single quotes; other values use their toString, and null becomes the text
     * null. For example, "x" gives 'x' and 5 gives 5.
     */
    public static String describeValue(Object value) {
        StringBuilder description = new StringBuilder();
        if (value != null && value instanceof String) {
            description.append("'");
            description.append(value.toString());
            description.append("'");
        }
        else
            description.append(value);
        
        return description.toString();
    }
    
    /**
     * Reads text string from localized directories and returns proper one
     * @throws SAXException 
     * @throws ParserConfigurationException 
     * @throws IOException 
     */
    public static String readLocalizedString(Context appContext, String locale, String key) 
        throws SAXException, IOException, ParserConfigurationException {

        // Returned unchanged, as an empty string, when no string element has a matching name.
        String result = "";
        AssetManager assetsManager = appContext.getResources().getAssets();

        // The path mirrors Android resource folders. A null locale or any en locale uses
        // res/values, and Chinese variants map to region folders such as res/values-zh-rCN. Other
        // locales keep only the part before '-', so "pt-BR" reads res/values-pt/strings.xml.
        StringBuilder filePath = new StringBuilder("res/values");
        Log.d(Settings.APP_LOG_TAG, "locale " + locale);
        if (locale != null) {
            if (locale.equals("zh-CN") || locale.equals("zh_CN")) {
                filePath.append("-zh-rCN");
            }
            else if (locale.equals("zh-TW") || locale.equals("zh_TW")) {
                filePath.append("-zh-rTW");
            }
            else {
                //strip cases when countries are specified in the code - we won't have different translations for US, GB, etc
                if (locale.indexOf("-") >= 0)
                    locale = locale.split("-")[0];
        
                if (!locale.equals("en"))
                    filePath.append("-").append(locale);
            }
        }
        filePath.append("/strings.xml");
        
        // The file is opened from assets, not from compiled resources, so it must exist there
        // under this exact path; a missing file throws IOException.
        InputStream inStream = assetsManager.open(filePath.toString());
        
        Document doc;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = factory.newDocumentBuilder();
            doc = db.parse(inStream);
        } finally {
            inStream.close();
        }
        // Merges adjacent text nodes so getTextContent returns the whole value.
        doc.getDocumentElement().normalize();
        NodeList nodeList = doc.getElementsByTagName("string");
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                Element element = (Element) node;
                String attrValue = element.getAttribute("name");
                // The first element with the requested name wins; later duplicates are ignored.
                if (key.equals(attrValue)) {
                    result = element.getTextContent();
                    break;
                }
            }
        }
        
        return result;
    }

    /**
     * Check if the application requests the required permission
     * 
     * @throws ContextProviderException
     */
    public static void requirePermission(Context context, String permission) throws ContextProviderException {
        // Looks for the permission among those the package declares, read with GET_PERMISSIONS. A
        // lookup failure is logged and counted as not found, so the method then throws.
        String packageName = context.getPackageName();
        boolean requiredPermissionGranted = false;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions != null) {
                for(String requestedPermission : info.requestedPermissions) {
                    if (requestedPermission.equals(permission)) {
                        requiredPermissionGranted = true;
                        break;
                    }
                }
            }
        }
        catch(Exception exc) {
            Log.e(logTag, exc.getMessage());
        }
        
        if (!requiredPermissionGranted)
            throw new ContextProviderException("Error enabling provider, check required permissions " + permission);
    }
}
