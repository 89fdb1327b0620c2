package com.intel.context.service.source;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class NativeContextListener extends GenericContextListener {

	void deployLibraries(Context context, String path) {
		AssetManager manager = context.getAssets();
		BufferedReader fileReader = null;
		InputStream fileIS = null;
		
		try {
			fileIS = manager.open("myContextSource.so");
			fileReader  = new BufferedReader(new InputStreamReader(fileIS));
			
			FileOutputStream out = context.openFileOutput(path+"/"+"myContextSource.so", 0);
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}

}
