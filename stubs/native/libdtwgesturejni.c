/*
 * Stand-in for the sensor hub's native library libdtwgesturejni (a device library, not rebuilt).
 * Built for the host by the Maven build; the example app ships it under assets/libs/<CPU_ABI>/.
 */
#include <jni.h>
