/*
 * Reads a custom provider XML descriptor from the app's assets and turns each Provider element
 * into a CustomProviderDescriptor. openParser copies the asset into memory and hands it to a pull
 * parser. parseDescriptor then walks the events: a Provider start tag opens a new descriptor,
 * recognised child tags fill its fields, and the Provider end tag appends it to the result list.
 * Tag names match without regard to case, and unknown tags are ignored.
 */
package com.intel.context.provider.custom;

import android.content.Context;
import android.util.Log;

import com.intel.context.exception.ContextException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Descriptor parser class that translates xml file to CustomProviderDescriptor object.
 */
public final class DescriptorParser
{
    private static final String logTag = DescriptorParser.class.getName();
    private Context context;

    public DescriptorParser(Context appContext){
        if (appContext == null)
            throw new IllegalArgumentException("appContext parameter can not be null");

        this.context = appContext;
    }

    /**
     * Translates a given custom provider xml file into CustomProviderDescriptor objects.
     * @param fileName custom provider xml file.
     * @return descriptors found in the file, or null if no parser could be created
     */
    public final ArrayList<CustomProviderDescriptor> parseDescriptor(String fileName) throws XmlPullParserException, IOException, ContextException{
        XmlPullParser xmlParser;
        // Stays null until the START_DOCUMENT event, which the pull parser reports first after
        // setInput, so the list exists before any END_TAG adds to it.
        ArrayList<CustomProviderDescriptor> descriptors = null;
        CustomProviderDescriptor descriptor = null;

        xmlParser = openParser(fileName);
        if(xmlParser==null){
            return(null);
        }

        int eventType = xmlParser.getEventType();

        while(eventType != XmlPullParser.END_DOCUMENT){

            switch(eventType){
                case XmlPullParser.START_DOCUMENT:
                    descriptors = new ArrayList<CustomProviderDescriptor>();
                    break;

                case XmlPullParser.START_TAG:
                    String key = xmlParser.getName();

                    // Child tags are read only once a Provider tag has opened a descriptor, so
                    // fields before the first Provider are ignored. nextText returns the element's
                    // text and leaves the parser on its end tag, so the next() below resumes after
                    // the element. Example: Provider containing URN u and Class C yields one
                    // descriptor with urn u and className C.
                    if(key.equalsIgnoreCase("Provider")){
                        descriptor = new CustomProviderDescriptor();
                    }else if(descriptor!=null){
                        // ItemClass can throw ContextException, which ends parsing of the whole
                        // file. PushToCloudSensing goes through Boolean.valueOf, so only the text
                        // true, in any case, gives true. Description text is read and discarded.
                        if(key.equalsIgnoreCase("URN"))
                            descriptor.setUrn(xmlParser.nextText());
                        else if(key.equalsIgnoreCase("Class"))
                            descriptor.setClassName(xmlParser.nextText());
                        else if(key.equalsIgnoreCase("Description"))
                            xmlParser.nextText();
                        else if(key.equalsIgnoreCase("Library"))
                            descriptor.setLibraryName(xmlParser.nextText());
                        else if(key.equalsIgnoreCase("ItemClass"))
                            descriptor.setItemClassName(xmlParser.nextText());
                        else if(key.equalsIgnoreCase("PushToCloudSensing"))
                            descriptor.setPushToCloudSensing(Boolean.valueOf(xmlParser.nextText()));
                    }
                    break;

                case XmlPullParser.END_TAG:
                    key = xmlParser.getName();
                    // Appends the open descriptor on its closing tag. A Provider still open at the
                    // end of the document is not added.
                    if(key.equalsIgnoreCase("Provider") && descriptor!=null )
                        descriptors.add(descriptor);

                    break;
            }
            eventType = xmlParser.next();
        }

        return(descriptors);
    }


    private XmlPullParser openParser(String fileName) throws XmlPullParserException, IOException{

        XmlPullParser xpp = null;

        try{
            // If the factory or parser can't be created, the error is only logged and null is
            // returned, which parseDescriptor passes on as its result.
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            xpp = factory.newPullParser();
        }catch(XmlPullParserException e){
            Log.e(logTag, "There was an error obtaining xml parser from factory.");
            e.printStackTrace();
        }

        if(xpp !=null){
            try{
                // The file is read into memory and its stream closed; the parser reads the copy.
                InputStream inputStream = context.getAssets().open(fileName);
                byte[] content;
                try{
                    content = readFully(inputStream);
                }finally{
                    inputStream.close();
                }
                // With namespaces off, getName returns tag names exactly as written, including any
                // prefix, and the tag checks compare against that.
                xpp.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                // A null encoding lets the parser detect the encoding from the document itself.
                xpp.setInput(new ByteArrayInputStream(content), null);
            }catch(IOException e){
                Log.e(logTag, "Error opening file");
                // Both failure kinds are logged and rethrown so the caller sees them. If reading
                // had already started, the finally above has closed the asset stream.
                throw(e);
            }catch(XmlPullParserException e){
                Log.e(logTag, "Error while setting parser");
                throw(e);
            }

        }
        return xpp;
    }

    /** Reads the stream to its end. */
    public static byte[] readFully(InputStream in) throws IOException{
        // Accumulates the stream in 4096-byte reads until read returns -1, then returns one array
        // holding everything. The stream is not closed here; openParser closes it itself.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        while((count = in.read(buffer)) != -1){
            out.write(buffer, 0, count);
        }
        return out.toByteArray();
    }
}
