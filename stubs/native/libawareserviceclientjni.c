/*
 * Stand-in for the sensor hub's native library libawareserviceclientjni (a device library, not rebuilt).
 * Built for the host by the Maven build; the example app ships it under assets/libs/<CPU_ABI>/.
 * Decodes the next record of an aware service session descriptor (records: aware_records.h).
 */
#include <jni.h>
#include "aware_records.h"

/* AwareServiceClientJni.mapFromFd(fd, record type, out): fills out; -1 at end of stream. */
JNIEXPORT jint JNICALL Java_com_intel_aware_awareservice_client_AwareServiceClientJni_mapFromFd(JNIEnv *env, jobject self,
        jint fd, jstring className, jobject out)
{
    char *record = read_record(fd);
    int result = record == NULL ? -1 : record_to_map(env, record, out);
    (void) self; (void) className;
    free(record);
    return result;
}

/* AwareServiceClient2Jni.mapFdJson(fd, record type): the record as JSON; null at end of stream. */
JNIEXPORT jstring JNICALL Java_com_intel_aware_awareservice_client_AwareServiceClient2Jni_mapFdJson(JNIEnv *env, jobject self,
        jint fd, jstring className)
{
    char *record = read_record(fd);
    jstring json = record == NULL ? NULL : (*env)->NewStringUTF(env, record);
    (void) self; (void) className;
    free(record);
    return json;
}
