/*
 * Collects custom provider descriptors from every XML file in the assets providers folder. Each
 * file is parsed by ProviderXmlParser and its results are merged into one list. A file that fails
 * to read or parse is logged and skipped, and an unreadable folder yields an empty list.
 */
package com.intel.context.provider.loader;

import android.content.Context;
import android.util.Log;

import com.intel.context.provider.custom.CustomProviderDescriptor;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParserException;

public final class ProviderLoader {

    private static final String TAG = ProviderLoader.class.getName();

    private Context context;


    public ProviderLoader(Context appContext) {
        // Rejecting null here keeps asset access and the parser built later from failing on a null
        // context.
        if (appContext == null) {
            throw new IllegalArgumentException("appContext parameter can not be null.");
        }
        this.context = appContext;
    }

    public final ArrayList<CustomProviderDescriptor> loadProviders() {
        ProviderXmlParser parser = new ProviderXmlParser(this.context);

        String[] arrayOfFiles = null;
        try {
            arrayOfFiles = this.context.getAssets().list("providers");
        } catch (IOException e) {
            Log.e(TAG,"There was an error obtaining the list of custom" +
                    " providers xml files from assets directory.");

            e.printStackTrace();
            // An empty array makes the loop below run zero times, so an empty list is returned.
            arrayOfFiles = new String[0];
        }
        Log.d(TAG, "There are " + arrayOfFiles.length  + " custom provider xml descriptor files.");

        ArrayList<CustomProviderDescriptor> array = new ArrayList<CustomProviderDescriptor>();
        for (String file : arrayOfFiles) {
            try {
                // Names returned by list are relative to the folder, so the folder prefix is added
                // back before opening.
                array.addAll(parser.parse("providers/" + file));
            } catch(XmlPullParserException e) {
                Log.e(TAG,"There was an error translating " + file + " to object.");
                e.printStackTrace();
            } catch(IOException e) {
                Log.e(TAG, "There was an error reading " + file);
                e.printStackTrace();
            }
        }
        return array;
    }
}
