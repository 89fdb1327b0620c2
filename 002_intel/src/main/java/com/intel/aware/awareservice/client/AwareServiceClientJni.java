package com.intel.aware.awareservice.client;

import java.util.Map;

/**
 * JNI binding of libawareserviceclientjni: decodes one record read from a session descriptor.
 */
public class AwareServiceClientJni {

    /**
     * Fills out with the fields of the record type className; a negative result means failure.
     */
    public native int mapFromFd(int fd, String className, Map out);
}
