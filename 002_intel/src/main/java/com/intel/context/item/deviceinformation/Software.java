package com.intel.context.item.deviceinformation;

import com.google.gson.annotations.SerializedName;

/**
 * Software information data structure
 *
 */
public class Software {

    /**
     * Operating system type (e.g. Android)
     */
    @SerializedName("osType")
    private String mOsType;

    /**
     * Operating system version (e.g. 4.4)
     */
    @SerializedName("osVersion")
    private String mOsVersion;

    /**
     * public software constructor
     *
     * @param osType    operating system type
     * @param osVersion operating system version
     */
    public Software(String osType, String osVersion) {
        setOsType(osType);
        setOsVersion(osVersion);
    }

    public final void setOsType(String osType) {
        mOsType = osType;
    }

    public final String getOsType() {
        return mOsType;
    }

    public final void setOsVersion(String osVersion) {
        mOsVersion = osVersion;
    }

    public final String getOsVersion() {
        return mOsVersion;
    }
}
