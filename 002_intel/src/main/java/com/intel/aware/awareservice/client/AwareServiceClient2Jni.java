package com.intel.aware.awareservice.client;

/**
 * JNI binding of libawareserviceclientjni for AwareService2 sessions.
 */
public class AwareServiceClient2Jni {

    /**
     * Returns the record of type className read from fd as JSON, or null on failure.
     */
    public native String mapFdJson(int fd, String className);
}
