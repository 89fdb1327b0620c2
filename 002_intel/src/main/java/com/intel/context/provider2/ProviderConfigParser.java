/*
 * Reads provider settings from an XML file in the app's assets and turns each Provider element
 * into a ProviderConfig. createAssetParser loads the whole asset into memory and gives
 * parseProviders a namespace-unaware pull parser over that copy, and parseProviders walks the
 * events in order. A config is created at a Provider start tag. The texts of its ContextType and
 * PushToCloudSensing children are set on the current config, and the config is added to the list
 * at the Provider end tag. Tag names are matched ignoring case.
 */
package com.intel.context.provider2;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.intel.context.exception.ContextException;
import com.intel.context.provider.custom.DescriptorParser;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Class helper to get ProviderConfig elements from a xml file
 */
public final class ProviderConfigParser {

    /**
     * For logging purpose
     */
    private static final String logTag = ProviderConfigParser.class.getName();

    /**
     * App context reference
     */
    private Context context;

    /**
     * Constructor
     *
     * @param appContext application context
     */
    public ProviderConfigParser(final Context appContext) {
        if (appContext == null) {
            throw new IllegalArgumentException("appContext parameter can not be null");
        }
        context = appContext;
    }

    /**
     * Creates provider elements found in a certain xml
     *
     * @param xmlPath path of the resource containing the provider elements
     * @return array of ProviderConfig
     * @throws XmlPullParserException
     * @throws IOException
     */
    public final ArrayList<ProviderConfig> parseProviders(final String xmlPath) throws XmlPullParserException,
            IOException, ContextException {
        // Stays null until START_DOCUMENT; a fresh parser starts on that event, so the list exists
        // before any tag is handled.
        ArrayList<ProviderConfig> providerList = null;
        XmlPullParser parser;
        parser = createAssetParser(xmlPath);
        if (parser == null) {
            // Null here means no parser could be obtained, which differs from an empty list
            // returned for a file with no providers.
            return null;
        }
        ProviderConfig providerConfig = null;
        int eventType = parser.getEventType();

        while (eventType != XmlPullParser.END_DOCUMENT) {
            String name = null;
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    providerList = new ArrayList<ProviderConfig>();
                    break;
                case XmlPullParser.START_TAG:
                    name = parser.getName();
                    // start of a new Provider
                    if (name.equalsIgnoreCase("Provider")) {
                        providerConfig = new ProviderConfig();
                    } else if (providerConfig != null) {
                        if (name.equalsIgnoreCase("ContextType")) {
                            // nextText() consumes the element's text and stops on its end tag; the
                            // next() call below then moves past that end tag, so the END_TAG case
                            // never sees it.
                            providerConfig.setContextType(parser.nextText());
                        } else if (name.equalsIgnoreCase("PushToCloudSensing")) {
                            // Boolean.valueOf yields true only for "true" in any letter case; any
                            // other text, for example "yes", yields false.
                            providerConfig.setPushToCloudSensing(Boolean.valueOf(parser.nextText()));
                        }
                    }
                    break;
                case XmlPullParser.END_TAG:
                    name = parser.getName();
                    if (name.equalsIgnoreCase("Provider") && providerConfig != null) {
                        // A Provider with no recognised children is still added, with a null
                        // context type and the push flag false.
                        providerList.add(providerConfig);
                    }
                    break;
                default:
                    break;
            }
            eventType = parser.next();
        }

        return providerList;
    }

    /**
     * Creates an XmlPullParser for an asset file
     */
    private XmlPullParser createAssetParser(final String assetPath) throws XmlPullParserException,
            IOException {
        XmlPullParser parser = null;
        try {
            // A factory error is logged and swallowed, which leaves parser null so parseProviders
            // returns null; file and input errors below are rethrown instead.
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            parser = factory.newPullParser();
        } catch (XmlPullParserException e) {
            Log.e(logTag, "There was an error obtaining xml parser from factory.");
            e.printStackTrace();
        }
        if (parser != null) {
            try {
                AssetManager assetManager = context.getAssets();
                // assetPath is resolved relative to the app's assets folder.
                InputStream stream = assetManager.open(assetPath);
                // The file is read into memory and its stream closed; the parser reads the copy.
                byte[] content;
                try {
                    content = DescriptorParser.readFully(stream);
                } finally {
                    // The finally block closes the stream even when reading fails.
                    stream.close();
                }
                // With namespace processing off, getName() returns tag names as written, including
                // any prefix.
                parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                // A null encoding lets the parser detect the encoding from the content.
                parser.setInput(new ByteArrayInputStream(content), null);
            } catch (IOException e) {
                Log.e(logTag, "Error opening file");
                // The error is logged, then rethrown to the caller of parseProviders.
                throw e;
            } catch (XmlPullParserException e) {
                Log.e(logTag, "Error while setting parser");
                throw e;
            }
        }
        return parser;
    }

}
