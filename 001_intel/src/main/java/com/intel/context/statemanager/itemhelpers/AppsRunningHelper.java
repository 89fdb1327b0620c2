/*
 * Converts an AppsRunning item to and from JSON of the form {"currentApplication": {...},
 * "latestApplications": [...]}, where each application object carries appName, className and
 * packageName. fromJson parses the optional current application and the required list into locals,
 * then sets both on the item only after parsing succeeds. toJson null-checks every field before
 * writing it, so each application object it emits has all three keys. Errors of any kind surface
 * as IllegalArgumentException.
 */
package com.intel.context.statemanager.itemhelpers;

import com.intel.context.item.AppsRunning;
import com.intel.context.item.Item;
import com.intel.context.item.runningapplication.RunningApplicationInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AppsRunningHelper extends BaseHelper {

  private AppsRunningHelper() {
  }

  public static boolean isStateItem() {
    return true;
  }

  public static boolean isHistoricalItem() {
    return false;
  }

  public static void fromJson(Item item, String json) {
    if (item instanceof AppsRunning) {
      AppsRunning appsRunning = (AppsRunning) item;
      // Stays null when the JSON has no "currentApplication" key. It is still passed to
      // setCurrentApplication below, so such input sets the item's current application to null.
      RunningApplicationInfo current = null;
      List<RunningApplicationInfo> latestApplications = new ArrayList<RunningApplicationInfo>();

      try {
        JSONObject jobject = new JSONObject(json);
        // The "latestApplications" array is required even when it is empty; a missing key throws
        // JSONException here before anything else is read.
        JSONArray jLatestApps = jobject.getJSONArray("latestApplications");
        String jAppName;
        String jClassName;
        String jPackageName;
        JSONObject jAppContent;

        if (jobject.has("currentApplication")) {
          jAppContent = jobject.getJSONObject("currentApplication");
          // Inside the current application object, all three keys are required; any missing one
          // fails the whole parse.
          jAppName = jAppContent.getString("appName");
          jClassName = jAppContent.getString("className");
          jPackageName = jAppContent.getString("packageName");
          current = new RunningApplicationInfo(jAppName,
              jClassName, jPackageName);
        }
        for (int i = 0; i < jLatestApps.length(); i++) {
          jAppContent = jLatestApps.getJSONObject(i);
          jAppName = jAppContent.getString("appName");
          jClassName = jAppContent.getString("className");
          jPackageName = jAppContent.getString("packageName");
          RunningApplicationInfo applicationInfo = new RunningApplicationInfo(
              jAppName, jClassName, jPackageName);
          latestApplications.add(applicationInfo);
        }
      }
      catch (JSONException e) {
        throw new IllegalArgumentException(e.getMessage());
      }
      // Both setters run only after the whole JSON has parsed, so a failure leaves the item as it
      // was.
      appsRunning.setCurrentApplication(current);
      appsRunning.setLatestApplications(latestApplications);
    }
    else {
      throw new IllegalArgumentException("Wrong type of item: "
          + item.getClass().getSimpleName());
    }
  }

  public static String toJson(Item item) {
    if (item instanceof AppsRunning) {
      AppsRunning appsRunning = (AppsRunning) item;
      JSONObject jobject = new JSONObject();
      JSONObject jCurrentApp = new JSONObject();
      JSONObject jApp = null;
      JSONArray jLatestApps = new JSONArray();
      String appName;
      String className;
      String packageName;

      try {
        // Only the latest list is mandatory. A null current application just omits the
        // "currentApplication" key; for example, it gives {"latestApplications":[...]} alone.
        if (appsRunning.getLatestApplications() == null) {
          throw new IllegalArgumentException("Latest applications list can not be null");
        }
        if (appsRunning.getCurrentApplication() != null) {
          jCurrentApp = new JSONObject();
          // All three fields of the current application are validated before any is written into
          // jCurrentApp.
          if (appsRunning.getCurrentApplication().getApplicationName() == null) {
            throw new IllegalArgumentException("Current application name can not be null");
          }
          if (appsRunning.getCurrentApplication().getClassName() == null) {
            throw new IllegalArgumentException("Current application class name can not be null");
          }
          if (appsRunning.getCurrentApplication().getPackageName() == null) {
            throw new IllegalArgumentException("Current application package name can not be null");
          }
          appName = appsRunning.getCurrentApplication().getApplicationName();
          className = appsRunning.getCurrentApplication().getClassName();
          packageName = appsRunning.getCurrentApplication().getPackageName();

          jCurrentApp.put("appName", appName);
          jCurrentApp.put("className", className);
          jCurrentApp.put("packageName", packageName);

          jobject.put("currentApplication", jCurrentApp);
        }
        for (int i = 0; i < appsRunning.getLatestApplications().size(); i++) {
          jApp = new JSONObject();
          RunningApplicationInfo runningApp = appsRunning.getLatestApplications().get(i);

          // Each field is fetched and null-checked in one step. The first null aborts the
          // conversion, discarding the entries already put into jLatestApps.
          if ((appName = runningApp.getApplicationName()) == null) {
            throw new IllegalArgumentException("Latest application name can not be null");
          }
          jApp.put("appName", appName);
          if ((className = runningApp.getClassName()) == null) {
            throw new IllegalArgumentException("Latest application class name can not be null");
          }
          jApp.put("className", className);
          if ((packageName = runningApp.getPackageName()) == null) {
            throw new IllegalArgumentException("Latest application package name can not be null");
          }
          jApp.put("packageName", packageName);

          jLatestApps.put(jApp);
        }
        jobject.put("latestApplications", jLatestApps);
      }
      catch (JSONException e) {
        throw new IllegalArgumentException(e.getMessage());
      }
      return jobject.toString();
    }
    else {
      throw new IllegalArgumentException("Wrong type of item: "
          + item.getClass().getSimpleName());
    }
  }
}
