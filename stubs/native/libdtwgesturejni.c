/*
 * Stand-in for the sensor hub's native library libdtwgesturejni (a device library, not rebuilt).
 * Built for the host by the Maven build; the example app ships it under assets/libs/<CPU_ABI>/.
 *
 * DTWGestureJni: gesture enrollment. A gesture is taken when its peak reaches MIN_FORCE and, after
 * the first, when its dynamic time warping distance to the first (mean cost a step) stays within a
 * quarter of the first's peak. The third gesture taken gives the template: the three, resampled to
 * the first's length and averaged, as 16-bit little-endian samples.
 */
#include <jni.h>
#include <stdlib.h>

#define MIN_FORCE 300

static short *gestures[3];
static int lengths[3];
static int count;

static int peak_of(const short *s, int n)
{
    int i, peak = 0;
    for (i = 0; i < n; i++) {
        if (abs(s[i]) > peak) peak = abs(s[i]);
    }
    return peak;
}

static double distance(const short *a, int n, const short *b, int m)
{
    double *previous = malloc((m + 1) * sizeof(double)), *row = malloc((m + 1) * sizeof(double)), *swap, result;
    int i, j;
    for (j = 0; j <= m; j++) previous[j] = j == 0 ? 0 : 1e300;
    for (i = 1; i <= n; i++) {
        row[0] = 1e300;
        for (j = 1; j <= m; j++) {
            double best = previous[j - 1];
            if (previous[j] < best) best = previous[j];
            if (row[j - 1] < best) best = row[j - 1];
            row[j] = abs(a[i - 1] - b[j - 1]) + best;
        }
        swap = previous; previous = row; row = swap;
    }
    result = previous[m] / (n + m);
    free(previous);
    free(row);
    return result;
}

JNIEXPORT jint JNICALL Java_com_intel_aware_csp_datalooper_DTWGestureJni_dtwClean(JNIEnv *env, jobject self)
{
    int i;
    (void) env; (void) self;
    for (i = 0; i < 3; i++) {
        free(gestures[i]);
        gestures[i] = NULL;
    }
    count = 0;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_intel_aware_csp_datalooper_DTWGestureJni_dtwInit(JNIEnv *env, jobject self)
{
    return Java_com_intel_aware_csp_datalooper_DTWGestureJni_dtwClean(env, self);
}

/* dtwProcess(samples, size): a DTWGSData with enroll_flag 0 (taken), 1 (too little force) or 2 (unlike). */
JNIEXPORT jobject JNICALL Java_com_intel_aware_csp_datalooper_DTWGestureJni_dtwProcess(JNIEnv *env, jobject self,
        jshortArray samples, jint size)
{
    jclass dataClass = (*env)->FindClass(env, "com/intel/aware/csp/datalooper/DTWGSData");
    jobject data = (*env)->NewObject(env, dataClass, (*env)->GetMethodID(env, dataClass, "<init>", "()V"));
    int n = size < (*env)->GetArrayLength(env, samples) ? size : (*env)->GetArrayLength(env, samples);
    short *gesture = malloc((n > 0 ? n : 1) * sizeof(short));
    int flag = 0, i;
    (void) self;
    (*env)->GetShortArrayRegion(env, samples, 0, n, gesture);
    if (peak_of(gesture, n) < MIN_FORCE) {
        flag = 1;
    } else if (count > 0 && distance(gestures[0], lengths[0], gesture, n) > peak_of(gestures[0], lengths[0]) / 4.0) {
        flag = 2;
    } else if (count < 3) {
        gestures[count] = gesture;
        lengths[count] = n;
        gesture = NULL;
        count++;
        if (count == 3) {
            jbyteArray buf = (*env)->NewByteArray(env, 2 * lengths[0]);
            jbyte *bytes = (*env)->GetByteArrayElements(env, buf, NULL);
            for (i = 0; i < lengths[0]; i++) {
                short mean = (gestures[0][i] + gestures[1][(long) i * lengths[1] / lengths[0]]
                        + gestures[2][(long) i * lengths[2] / lengths[0]]) / 3;
                bytes[2 * i] = (jbyte) (mean & 0xff);
                bytes[2 * i + 1] = (jbyte) ((mean >> 8) & 0xff);
            }
            (*env)->ReleaseByteArrayElements(env, buf, bytes, 0);
            (*env)->SetObjectField(env, data, (*env)->GetFieldID(env, dataClass, "buf", "[B"), buf);
            (*env)->SetIntField(env, data, (*env)->GetFieldID(env, dataClass, "size", "I"), 2 * lengths[0]);
        }
    } else {
        count++;
    }
    free(gesture);
    (*env)->SetIntField(env, data, (*env)->GetFieldID(env, dataClass, "enroll_cnt", "I"), count);
    (*env)->SetIntField(env, data, (*env)->GetFieldID(env, dataClass, "enroll_flag", "I"), flag);
    return data;
}
