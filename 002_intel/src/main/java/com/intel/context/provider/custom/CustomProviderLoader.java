/*
 * Finds each entry under the providers assets folder and collects the provider descriptors it
 * declares, using one DescriptorParser for all entries. Errors are handled per file. A failed
 * listing gives an empty result, and a file that fails to parse or verify is logged and skipped
 * while the others still load.
 */
package com.intel.context.provider.custom;

import android.content.Context;
import android.util.Log;

import com.intel.context.exception.ContextException;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Wrapper that searches for custom providers listed as assets. It returns a list of
 * CustomProviderDescriptor objects.
 */
public final class CustomProviderLoader
{
    private static final String logTag = CustomProviderLoader.class.getName();
    private Context context;

    public CustomProviderLoader(Context appContext){
        // Rejects a null context up front, since every later asset lookup goes through it.
        if (appContext == null)
            throw new IllegalArgumentException("appContext parameter can not be null.");
        this.context=appContext;

    }


    public final ArrayList<CustomProviderDescriptor> loadDescriptors(){
        DescriptorParser parser = new DescriptorParser(context);
        String[] customProviders = null;

        try {
            // Names come back without the folder prefix, so providers/ is prepended before
            // parsing. Subfolder names are listed too and are handed to the parser like files.
            customProviders = context.getAssets().list("providers");
        }catch (IOException e){
            Log.e(logTag, "There was an error obtaining the list of custom provider xml files " +
                    "from assets directory.");
            e.printStackTrace();
            customProviders = new String[0];
        }

        ArrayList<CustomProviderDescriptor> descriptors = new ArrayList<CustomProviderDescriptor>();

        for(String customProvider : customProviders){
            try{
                ArrayList<CustomProviderDescriptor> providerDescriptors;
                providerDescriptors = parser.parseDescriptor("providers/"+customProvider);
                descriptors.addAll(providerDescriptors);

            }catch (XmlPullParserException e){
                Log.e(logTag, "Error translating file");
                e.printStackTrace();
            }
            catch(IOException e){
                Log.e(logTag, "Error translating file");
                e.printStackTrace();
            }
            catch(ContextException e){
                // A ContextException comes from an ItemClass that can't be loaded and aborts that
                // file's parse. None of that file's descriptors are added, not even those
                // completed before the failing tag.
                Log.e(logTag, "Error verifying descriptor");
            }
        }
        return descriptors;
    }
}
