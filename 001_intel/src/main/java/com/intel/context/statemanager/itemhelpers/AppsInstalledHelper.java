/*
 * Maps an AppsInstalled item to and from a JSON object with an "applications" array, one object
 * per installed application. fromJson builds a fresh list of InstalledApplicationInfo and hands it
 * to the item only after every entry has parsed, so a failure anywhere leaves the item's list
 * untouched. toJson walks getInstalledApplications in order and writes the two required fields,
 * packageName and status, plus the optional ones when they are set. JSON problems, missing
 * required values and a wrong item type all end in IllegalArgumentException.
 */
package com.intel.context.statemanager.itemhelpers;

import com.intel.context.item.AppsInstalled;
import com.intel.context.item.Item;
import com.intel.context.item.appsinstalled.ApplicationStatus;
import com.intel.context.item.installedapplication.InstalledApplicationInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AppsInstalledHelper extends BaseHelper {

  private AppsInstalledHelper() {
  }

  public static boolean isStateItem() {
    return true;
  }

  public static boolean isHistoricalItem() {
    return false;
  }

  public static void fromJson(Item item, String json) {
    if (item instanceof AppsInstalled) {
      AppsInstalled appsInstalled = (AppsInstalled) item;

      try {
        JSONObject jobject = new JSONObject(json);
        JSONArray applications = jobject.getJSONArray("applications");
        InstalledApplicationInfo appInfo;
        List<InstalledApplicationInfo> appsList = new ArrayList<InstalledApplicationInfo>();
        String permissions;
        String appName;
        String packageName;
        String version;
        String installationDate;
        String updateDate;
        String status;

        for (int i = 0; i < applications.length(); i++) {
          JSONObject application = applications.getJSONObject(i);
          // The optional fields are reset on each pass, so a key missing from this entry does not
          // inherit the previous entry's value; each stays null when its key is absent.
          appName = null;
          permissions = null;
          version = null;
          installationDate = null;
          updateDate = null;
          // packageName and status are required: getString throws JSONException when either key is
          // missing, and the catch turns it into IllegalArgumentException.
          packageName = application.getString("packageName");
          status = application.getString("status");

          if (application.has("appName")) {
              appName = application.getString("appName");
          }
          if (application.has("version")) {
              version = application.getString("version");
          }
          if (application.has("installationDate")) {
              installationDate = application.getString("installationDate");
          }
          if (application.has("updateDate")) {
              updateDate = application.getString("updateDate");
          }
          if (application.has("permissions")) {
              permissions = application.getString("permissions");
          }

          // The status text must be a name that ApplicationStatus.valueOf accepts. Permissions are
          // handed over as the single string read from JSON, not split.
          appInfo = new InstalledApplicationInfo(packageName, ApplicationStatus.valueOf(status));
          appInfo.setAppName(appName);
          appInfo.setVersion(version);
          appInfo.setInstallationDate(installationDate);
          appInfo.setUpdateDate(updateDate);
          appInfo.setPermissions(permissions);
          appsList.add(appInfo);
        }
        appsInstalled.setInstalledApplications(appsList);
      }
      catch (JSONException e) {
        throw new IllegalArgumentException(e.getMessage());
      }
    }
    else {
      throw new IllegalArgumentException("Wrong type of item: "
          + item.getClass().getSimpleName());
    }
  }

  public static String toJson(Item item) {
    if (item instanceof AppsInstalled) {
      AppsInstalled appsInstalled = (AppsInstalled) item;
      JSONObject jobject = new JSONObject();
      JSONArray jsonArray = new JSONArray();

      try {
        List<InstalledApplicationInfo> installedApplications = appsInstalled.getInstalledApplications();
        // A null list is rejected, while an empty list produces {"applications":[]}.
        if (installedApplications == null) {
          throw new IllegalArgumentException("Installed applications can not be null");
        }
        for (int i = 0; i < installedApplications.size(); i++) {
          JSONObject object = new JSONObject();
          InstalledApplicationInfo applicationInfo = appsInstalled.getInstalledApplications()
              .get(i);

          // Validation happens entry by entry inside the loop, so the first entry without a
          // package name or status aborts the whole conversion and discards entries already built.
          if (applicationInfo.getPackageName() == null) {
            throw new IllegalArgumentException("Package name is required");
          }
          object.put("packageName", applicationInfo.getPackageName());
          if (applicationInfo.getStatus() == null) {
            throw new IllegalArgumentException("Status is required");
          }
          object.put("status", applicationInfo.getStatus());
          // org.json's put removes the key when the value is null, so unset optional fields are
          // left out; fromJson reads them only when present and leaves them null otherwise.
          object.put("appName", applicationInfo.getAppName());
          object.put("version", applicationInfo.getVersion());
          object.put("installationDate", applicationInfo.getInstallationDate());
          object.put("updateDate", applicationInfo.getUpdateDate());

          // Joins the permissions with ", ", so ["A","B"] gives "A, B". An empty list writes no
          // "permissions" key. getPermissions gives null when there are none.
          String perms = "";
          if (applicationInfo.getPermissions() != null) {
            for (String permission : applicationInfo.getPermissions()) {
              if (perms.equals("")) {
                perms = permission;
              }
              else {
                perms = perms + ", " + permission;
              }
            }
          }
          if (!perms.equals("")) {
            object.put("permissions", perms);
          }
          jsonArray.put(object);
        }
        jobject.put("applications", jsonArray);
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
