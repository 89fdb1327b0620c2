/*
 * Stand-in for the sensor hub's native library libawarenativehelperjni (a device library, not rebuilt).
 * Built for the host by the Maven build; the example app ships it under assets/libs/<CPU_ABI>/.
 * AwareNativeHelper: the pipes the sensor sessions write to, and the poll over them.
 */
#include <jni.h>
#include <errno.h>
#include <poll.h>
#include <sys/stat.h>
#include <unistd.h>

/* pipe(): {read end, write end}; {-1, -1} on failure. */
JNIEXPORT jintArray JNICALL Java_com_intel_aware_csp_jni_AwareNativeHelper_pipe(JNIEnv *env, jclass cls)
{
    int fds[2] = {-1, -1};
    jint pair[2];
    jintArray result = (*env)->NewIntArray(env, 2);
    (void) cls;
    if (pipe(fds) != 0) fds[0] = fds[1] = -1;
    pair[0] = fds[0];
    pair[1] = fds[1];
    (*env)->SetIntArrayRegion(env, result, 0, 2, pair);
    return result;
}

/*
 * poll(fds): blocks until some of fds can be read, and returns those. A regular file (the host's
 * ParcelFileDescriptor.createPipe under Robolectric is one) counts as readable while it has unread bytes.
 */
JNIEXPORT jintArray JNICALL Java_com_intel_aware_csp_jni_AwareNativeHelper_poll(JNIEnv *env, jclass cls, jintArray fds)
{
    jsize n = (*env)->GetArrayLength(env, fds), i;
    jint watched[n > 0 ? n : 1], ready[n > 0 ? n : 1];
    struct pollfd polled[n > 0 ? n : 1];
    int count = 0, files = 0;
    jintArray result;
    (void) cls;
    (*env)->GetIntArrayRegion(env, fds, 0, n, watched);
    while (count == 0) {
        for (i = 0; i < n; i++) {
            struct stat st;
            polled[i].fd = watched[i];
            polled[i].events = POLLIN;
            polled[i].revents = 0;
            if (fstat(watched[i], &st) == 0 && S_ISREG(st.st_mode)) {
                files = 1;
                polled[i].fd = -1;
                if (lseek(watched[i], 0, SEEK_CUR) < st.st_size) ready[count++] = watched[i];
            }
        }
        if (count > 0) break;
        if (poll(polled, n, files ? 10 : -1) < 0 && errno != EINTR) return NULL;
        for (i = 0; i < n; i++) {
            if (polled[i].revents & (POLLIN | POLLHUP | POLLERR)) ready[count++] = watched[i];
        }
    }
    result = (*env)->NewIntArray(env, count);
    (*env)->SetIntArrayRegion(env, result, 0, count, ready);
    return result;
}

/* close(fds): closes each descriptor that is open. */
JNIEXPORT void JNICALL Java_com_intel_aware_csp_jni_AwareNativeHelper_close(JNIEnv *env, jclass cls, jintArray fds)
{
    jsize n = (*env)->GetArrayLength(env, fds), i;
    jint list[n > 0 ? n : 1];
    (void) cls;
    (*env)->GetIntArrayRegion(env, fds, 0, n, list);
    for (i = 0; i < n; i++) {
        if (list[i] >= 0) close(list[i]);
    }
}
