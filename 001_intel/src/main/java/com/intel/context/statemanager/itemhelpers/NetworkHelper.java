/*
 * Converts a Network item to and from a flat JSON object of connection fields with an optional
 * "nearNetworks" array. toJson writes the fields, skips negative counters and passes the nearby
 * list to toNearNetworksJson. fromJson sets only the keys it finds, turns stored names back into
 * enum values and passes the array to parseNearNetworks. Both public methods accept only Network
 * items and rethrow JSONException as IllegalArgumentException.
 */
package com.intel.context.statemanager.itemhelpers;

import android.util.Log;

import com.intel.context.item.Item;
import com.intel.context.item.Network;
import com.intel.context.item.network.NetworkInformation;
import com.intel.context.item.network.NetworkType;
import com.intel.context.item.network.PhoneType;
import com.intel.context.item.network.WifiSecurityType;
import com.intel.context.item.network.WifiSignalStrength;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetworkHelper extends BaseHelper
{
    private NetworkHelper()
    {

    }

    public static boolean isStateItem()
    {
        return true;
    }

    public static boolean isHistoricalItem()
    {
        return false;
    }

    /**
     * Link speed, traffic and online time are written only when they are zero or more, so a
     * negative value is left out. For example, trafficSent of -1 writes no "trafficSent" key.
     */
    public static String toJson(Item item)
    {
        if (item instanceof Network)
        {
            Network network = (Network) item;

            // main json object
            JSONObject jsonNetwork = new JSONObject();

            try
            {
                // In org.json, putting a null value removes the key, so a null ip, cell location
                // or ssid simply does not appear in the output.
                jsonNetwork.put("ip",network.getIp());
                // Enum fields are put as objects, while fromJson reads them back with valueOf on
                // the stored string. Reading them back therefore depends on each enum's string
                // form matching its constant name.
                jsonNetwork.put("phoneType", network.getPhoneType());

                // cell attributes
                jsonNetwork.put("cellLocation", network.getCellLocation());
                if (network.getLinkSpeed() >= 0)
                    jsonNetwork.put("linkSpeed", network.getLinkSpeed());

                // network configuration
                jsonNetwork.put("networkType", network.getNetworkType().getTypeName());
                jsonNetwork.put("securityType", network.getSecurityType());
                jsonNetwork.put("ssid", network.getSsid());

                // utils
                jsonNetwork.put("nearNetworks", toNearNetworksJson(network.getNearNetworks()));
                jsonNetwork.put("signalStrength", network.getSignalStrength());
                jsonNetwork.put("roamingActive", network.isRoamingActive());
                if (network.getTrafficReceived() >= 0)
                    jsonNetwork.put("trafficReceived", network.getTrafficReceived());
                if (network.getTrafficSent() >= 0)
                    jsonNetwork.put("trafficSent", network.getTrafficSent());
                if (network.getOnlineTime() >= 0)
                    jsonNetwork.put("onlineTime", network.getOnlineTime());
            }
            catch (JSONException e)
            {
                throw new IllegalArgumentException(e.getMessage());
            }
            return jsonNetwork.toString();
        }
        else
            throw new IllegalArgumentException("Wrong type of item: "
                    + item.getClass().getSimpleName());
    }

    /**
     * Every key is optional, and an absent key leaves the item's current value unchanged. valueOf
     * throws IllegalArgumentException on an unknown name, which leaves this method as it is, not
     * wrapped.
     */
    public static void fromJson(Item item, String jsonValue)
    {
        if (item instanceof Network)
        {
            Network network = (Network) item;
            try
            {
                JSONObject json = new JSONObject(jsonValue);

                // attributes
                if (json.has("ip"))
                    network.setIp(json.getString("ip"));
                if (json.has("phoneType"))
                    network.setPhoneType(PhoneType.valueOf(json.getString("phoneType")));

                // cell attributes
                if (json.has("cellLocation"))
                    network.setCellLocation(json.getString("cellLocation"));
                if (json.has("linkSpeed"))
                    network.setLinkSpeed(json.getInt("linkSpeed"));

                // network configuration
                if (json.has("networkType"))
                {
                    // Only a rejection by setNetworkType is caught and logged, which leaves the
                    // previous network type in place; the lookup itself sits outside this try.
                    NetworkType unparsedNetworkType = NetworkType.getValueOf(json.getString("networkType")) ;
                    try
                    {
                        network.setNetworkType(unparsedNetworkType);
                    }
                    catch (IllegalArgumentException e)
                    {
                        Log.e("NETWORK", "Invalid network type: " + unparsedNetworkType);
                    }
                }
                if (json.has("ssid"))
                    network.setSsid(json.getString("ssid"));
                if (json.has("securityType"))
                    network.setSecurityType(WifiSecurityType.valueOf(json.getString("securityType")));

                // utils
                if (json.has("signalStrength"))
                    network.setSignalStrength(WifiSignalStrength.valueOf(json.getString("signalStrength")));
                if (json.has("roamingActive"))
                    network.setRoamingActive(json.getBoolean("roamingActive"));
                if (json.has("onlineTime"))
                    network.setOnlineTime(json.getInt("onlineTime"));
                if (json.has("trafficReceived"))
                    network.setTrafficReceived(json.getLong("trafficReceived"));
                if (json.has("trafficSent"))
                    network.setTrafficSent(json.getLong("trafficSent"));
                // An empty array, like a missing or null key, leaves the item's nearby list as it
                // was.
                if (json.has("nearNetworks") && !json.isNull("nearNetworks")
                        && json.getJSONArray("nearNetworks").length() > 0)
                    network.setNearNetworks(parseNearNetworks(json.getJSONArray("nearNetworks")));
            }
            catch (JSONException e)
            {
                throw new IllegalArgumentException(e.getMessage());
            }
        }
        else
            throw new IllegalArgumentException("Wrong type of item: "
                    + item.getClass().getSimpleName());
    }

    /**
     * For each network, writes its ssid and security type, plus the signal strength's name when
     * one is set. Returns null rather than an empty array when there is nothing to write.
     */
    private static JSONArray toNearNetworksJson(List<NetworkInformation> nearNetworks) throws JSONException
    {
        JSONArray nearNetworksJson = null;

        if (nearNetworks != null && nearNetworks.size() > 0)
        {
            nearNetworksJson = new JSONArray();

            for (NetworkInformation network : nearNetworks)
            {
                JSONObject networkInfo = new JSONObject();
                networkInfo.put("ssid", network.getSsid());
                networkInfo.put("securityType", network.getSecurityType());
                if (network.getSignalStrength()!= null)
                    networkInfo.put("signalStrength", network.getSignalStrength().name());
                nearNetworksJson.put(networkInfo);
            }
        }
        return nearNetworksJson;
    }

    /**
     * Every entry must carry "ssid" and may carry "securityType" and "signalStrength", all parsed
     * by name. A missing "ssid" throws JSONException.
     */
    private static ArrayList<NetworkInformation> parseNearNetworks(JSONArray jsonNearNetworks)
            throws JSONException
    {
        ArrayList<NetworkInformation> nearNetworks = new ArrayList<NetworkInformation>();
        for (int i = 0; i < jsonNearNetworks.length(); i++)
        {
            NetworkInformation networkInformation = new NetworkInformation();
            networkInformation.setSsid(jsonNearNetworks.getJSONObject(i).getString("ssid"));
            if (jsonNearNetworks.getJSONObject(i).has("securityType"))
                networkInformation.setSecurityType(
                        WifiSecurityType.valueOf(jsonNearNetworks.getJSONObject(i).getString("securityType")));
            if (jsonNearNetworks.getJSONObject(i).has("signalStrength"))
                networkInformation.setSignalStrength(
                        WifiSignalStrength.valueOf(jsonNearNetworks.getJSONObject(i).getString("signalStrength")));
            nearNetworks.add(networkInformation);
        }
        return nearNetworks;
    }
}
