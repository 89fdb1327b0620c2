/*
 * Stand-in for the sensor hub's native library libawarenative (a device library, not rebuilt).
 * Built for the host by the Maven build; the example app ships it under assets/libs/<CPU_ABI>/.
 */
#include <jni.h>

/* AwareNative2.init(int largeScreen, String filesDir): 0 once the library is ready. */
JNIEXPORT jint JNICALL Java_com_intel_aware_csp_jni_AwareNative2_init(JNIEnv *env, jclass cls, jint largeScreen, jstring filesDir)
{
    (void) env; (void) cls; (void) largeScreen; (void) filesDir;
    return 0;
}
