/*
 * Reads one XML asset and turns each Provider element into a CustomProviderDescriptor.
 * createParser loads the whole asset into memory, closes the stream and hands the bytes to a pull
 * parser with namespace processing off. parse then walks the events: it starts a descriptor at
 * each Provider start tag, fills it from the URI, Class and Library child tags, and adds it at the
 * Provider end tag. Tag names match case-insensitively.
 */
package com.intel.context.provider.loader;

import android.content.Context;
import android.util.Log;

import com.intel.context.provider.custom.CustomProviderDescriptor;
import com.intel.context.provider.custom.DescriptorParser;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public final class ProviderXmlParser {

    private static final String TAG = ProviderXmlParser.class.getName();

    private Context context;

    public ProviderXmlParser(Context appContext) {
        if (appContext == null) {
            throw new IllegalArgumentException("appContext parameter can not be null");
        }
        this.context = appContext;
    }

    /**
     * Returns null when no parser could be built, an empty list for a document with no Provider
     * elements, and otherwise one descriptor per closed Provider element, in document order.
     */
    public final ArrayList<CustomProviderDescriptor> parse(String xmlPath) throws XmlPullParserException,
            IOException {
        XmlPullParser parser = createParser(xmlPath);

        if (parser == null) {
            return null;
        }

        Log.d(TAG,"Parsing " + xmlPath);

        ArrayList<CustomProviderDescriptor> result = null;
        // Child tags seen before the first Provider start tag are ignored because this is still
        // null.
        CustomProviderDescriptor customProvider = null;
        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT){
            String name = null;

            switch (eventType){
                case XmlPullParser.START_DOCUMENT:
                    // The list is created at the start event, which is the parser's current event
                    // before the first next call, so it exists before any end tag adds to it.
                    result = new ArrayList<CustomProviderDescriptor>();
                    break;
                case XmlPullParser.START_TAG:
                    name = parser.getName();
                    if (name.equalsIgnoreCase("Provider")){
                        customProvider = new CustomProviderDescriptor();
                    } else if (customProvider != null){
                        if (name.equalsIgnoreCase("URI")){
                            // nextText reads the element's text and moves to its end tag, so the
                            // loop's next call continues after this child.
                            customProvider.setUrn(parser.nextText());
                        } else if (name.equalsIgnoreCase("Class")){
                            customProvider.setClassName(parser.nextText());
                        } else if (name.equalsIgnoreCase("Description")){
                            // the description is read but not kept
                            parser.nextText();
                        } else if (name.equalsIgnoreCase("Library")){
                            customProvider.setLibraryName(parser.nextText());
                        }
                    }
                    break;
                case XmlPullParser.END_TAG:
                    name = parser.getName();
                    // An input with two Provider elements yields a list of two, in their order in
                    // the file.
                    if (name.equalsIgnoreCase("Provider") && customProvider != null){
                        result.add(customProvider);
                    }
                    break;
            }

            eventType = parser.next();
        }
        return result;
    }

    private XmlPullParser createParser(String xmlPath) throws XmlPullParserException, IOException {
        Log.d(TAG, "Loading parser for " + xmlPath);

        // Stays null if the factory fails, which makes parse return null instead of throwing.
        XmlPullParser mParser = null;
        try {
            XmlPullParserFactory mFactory = XmlPullParserFactory.newInstance();
            mParser = mFactory.newPullParser();
        } catch (XmlPullParserException e) {
            Log.e(TAG,"There was an error obtaining xml parser from factory.");
            e.printStackTrace();
        }

        if (mParser != null) {
            InputStream xmlStream = null;
            try {
                xmlStream = this.context.getAssets().open(xmlPath);
                // Reading the asset fully into a byte array lets the stream be closed in finally
                // while the parser still has its input.
                byte[] content = DescriptorParser.readFully(xmlStream);

                // With namespaces off, getName returns the raw tag text, prefix included, so
                // comparisons see the names exactly as written in the file.
                mParser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES,
                        false);
                // A null encoding lets the parser detect the encoding from the document itself.
                mParser.setInput(new ByteArrayInputStream(content), null);
            } catch (IOException e) {
                Log.e(TAG,"There was an error trying to open " + xmlPath);
                throw e;
            } catch (XmlPullParserException e) {
                Log.e(TAG,"There was an error trying to set a parser for " + xmlPath);
                throw e;
            } finally {
                if (xmlStream != null) {
                    try {
                        // A close failure is ignored because the content has already been copied.
                        xmlStream.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
        return mParser;
    }
}
