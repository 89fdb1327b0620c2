/*
 * Copies the audio model asset tree into the app's internal files directory once per model version
 * and remembers where it went. install reads the saved base path and version from the
 * IXR_MODEL_FILES preferences. When they match, it only restores the static state. Otherwise it
 * starts an InstallTask thread that walks the assets with copyAssetDir and, only if every folder
 * copied, saves the path and version and sets the installed flag. The static fields are shared
 * between that thread and callers of getModelPath and getInstalled, which is why the path and the
 * flag are volatile.
 */
package com.intel.context.provider.audio;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;

public class ModelInstaller 
{
	private static final String logTag = ModelInstaller.class.getName();
	
	/**
	 * Holds the folder that contains the model folder, not the model folder itself, since
	 * getModelPath appends modelDirName. It stays null until install or the task sets it, or until
	 * getModelPath reads it back from preferences.
	 */
	private static volatile String modelBasePath=null;
	private static String modelDirName = "Audio_Models";
	/**
	 * Compared with the stored ModelVersion, so raising it makes install copy the assets again
	 * even when a base path is already saved.
	 */
	private static int modelVersion = 3;
	/**
	 * Set only after a full copy or a version match, so it is still false while the task runs or
	 * after a failed copy.
	 */
	private static volatile boolean installed = false;
	
	public static boolean getInstalled(){
		return installed;
	}
    public static void setInstalled(Boolean installed){
        ModelInstaller.installed = installed;
    }
	
	/**
	 * Get Audio Model Install File Path
	 */
	public static String getModelPath(Context context)
	{
		// Fills the cached base path from preferences on first use, so a process that never called
		// install still finds a path saved by an earlier run. Example: a stored base F yields
		// F/Audio_Models/ with a trailing separator.
		if (modelBasePath == null) {
			SharedPreferences sharedPrefs = context.getSharedPreferences("IXR_MODEL_FILES", Context.MODE_PRIVATE);
            modelBasePath = sharedPrefs.getString("ModelBasePath", null);
		}
		return (modelBasePath + File.separator + modelDirName + File.separator);
	}
	
    /**
     * Copies the model asset folders to internal storage on a background thread.
     */
    public final class InstallTask extends Thread {
    	
        private String[] dirNames;
        private Context context;
        
        public InstallTask(Context context, String[] dirNames) { 
            super();
            this.dirNames = dirNames;
            this.context = context;
        }
        
        @Override
        public final void run() {
            boolean success = true;
            /// This is assuming model path is in /AppPath/files/ path
            String baseInstallPath = context.getFilesDir().toString();
            // Stops at the first folder that fails and leaves what was already copied on disk. The
            // preferences stay untouched, so the next install call retries the full copy.
            for(String dirName:this.dirNames) {
                String resDir = baseInstallPath + File.separator + dirName;
                if (!copyAssetDir(context,dirName, resDir)) {
                    success = false;
                    break;
                }                
            }
            
            // The saved path is the files directory itself. Because dirNames holds modelDirName,
            // the models land in files/Audio_Models, which is exactly the folder getModelPath
            // rebuilds.
            String modelDirPath = baseInstallPath;

            if (success) {
                /// Saving in shared preferences
                SharedPreferences sharedPrefs = context.getSharedPreferences("IXR_MODEL_FILES", Context.MODE_PRIVATE);
                SharedPreferences.Editor sharedPrefsEditor = sharedPrefs.edit();
                sharedPrefsEditor.putString("ModelBasePath", modelDirPath);
                sharedPrefsEditor.putInt("ModelVersion", modelVersion );
                // commit writes synchronously on this worker thread, so the preferences are stored
                // before the in-memory state reports installed.
                sharedPrefsEditor.commit();
                ModelInstaller.setModelBasePath(modelDirPath);
                // The path is published before the flag, and both fields are volatile, so a thread
                // that sees installed as true also sees the new path.
                ModelInstaller.setInstalled(true);
            }
        }
    }
    
    
	public static void setModelBasePath(String modelBasePath) {
		ModelInstaller.modelBasePath = modelBasePath;
	}

    /**
     * installer Main Entry Point
     */
    public final void install(Context context){
        String dirNames[] = {modelDirName};

        /// Detect models in shared preferences
        SharedPreferences sharedPrefs = context.getSharedPreferences("IXR_MODEL_FILES", Context.MODE_PRIVATE);
        String modelBasePath = sharedPrefs.getString("ModelBasePath", null);
        int     modelVer = sharedPrefs.getInt("ModelVersion", 0);


        Boolean needToCopy = true;

        // Reuses an earlier install only when a path exists and its stored version equals
        // modelVersion. A missing version reads as 0 and so never matches the current version of
        // 3.
        if (modelBasePath != null && !(modelVer != ModelInstaller.modelVersion)){
            ModelInstaller.setModelBasePath(modelBasePath);
            Log.e(logTag, "Already Installed");
            ModelInstaller.installed=true;
            needToCopy = false;
        }
   

        /// Copy model from Assets to Filesystem
        if (needToCopy){
            // Returns at once, and installed stays false until the thread finishes, so callers
            // that need the models can check getInstalled.
            new InstallTask(context, dirNames).start();
        }
    }
        
    /**
     * Copies one assets folder to an internal or external disk folder.
     */
   public static boolean copyAssetDir(Context context, String assetPath, String assetPathDest) {
	   
	   // Creates the destination folder and any missing parents before files are written into it.
	   // If creation fails, the FileOutputStream below fails and the method returns false.
	   File dir = new File(assetPathDest);
	   if (!dir.exists())
	   {
	     dir.mkdirs();
	   }
	   
	    Resources res = context.getResources();
	    AssetManager assets = res.getAssets();
	    List<String> assetList;
	    try {
	      // AssetManager.list returns bare entry names, so each name is joined to both assetPath
	      // and assetPathDest below.
	      assetList = Arrays.asList(assets.list(assetPath));
	     
	    } catch (Exception e ) {
	        Log.e(logTag, "installDirectory failed." );
	        return false;
	    }
	    
	    for (String curPath : assetList) {           
	        // a path with children is a folder and is copied recursively
            // An asset folder with no entries lists nothing, so it is treated as a file here.
            if (isAssetDir(assets, assetPath + File.separator + curPath)) {
                // A failure deep in the tree is passed straight up, which ends the whole copy.
                if(!copyAssetDir(context, assetPath + File.separator + curPath, assetPathDest + File.separator + curPath)){
                    return false;
                }
            } else {
                OutputStream out = null;
                InputStream in = null;
                
                try {
    				// FileOutputStream truncates by default, so a file left by an earlier copy is
    				// overwritten.
    				out = new FileOutputStream(assetPathDest + File.separator + curPath);

    		        in = assets.open(assetPath + File.separator + curPath);
    			} catch (Exception e) {
    		        Log.e(logTag, "installDirectory failed" );
    		        // closeQuietly skips nulls, so this also covers the case where only the output
    		        // stream was opened.
    		        closeQuietly(in);
    		        closeQuietly(out);
    		        return false;
    			}
                
                try {
                    copyStream(in, out);
                    out.flush();
                    out.close();
                    in.close();
                } catch (Exception e) {
                    Log.e(logTag, "installDirectory failed" );
                    closeQuietly(in);
                    closeQuietly(out);
                    return false;
                }
            }
        }    
        return true;
    }

    private static boolean isAssetDir(AssetManager assetManager, String assetDir) {
        try {
            // A path counts as a folder only if it lists at least one entry. A plain file lists
            // none, and an IOException also yields false, so the caller then opens it as a file.
            return assetManager.list(assetDir).length > 0;
        } catch (IOException e) {
            Log.e(logTag, "isAssetDir failed" );
        }
        return false;
    }

    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                Log.e(logTag, "close failed" );
            }
        }
    }

    private static void copyStream(InputStream source, OutputStream dest) throws IOException {
        byte[] buf = new byte[1024];
        int len;
        // Copies in 1024-byte chunks until read returns -1. Neither stream is flushed or closed
        // here; the caller does that.
        while((len=source.read(buf)) != -1){
            dest.write(buf, 0, len);
        }
    }
}
