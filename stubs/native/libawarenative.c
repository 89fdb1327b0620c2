/*
 * Stand-in for the sensor hub's native library libawarenative (a device library, not rebuilt).
 * Built for the host by the Maven build; the example app ships it under assets/libs/<CPU_ABI>/.
 *
 * A sensor is available when the run gives samples for it: the file named after the sensor
 * (AwareNative2: its name, e.g. "STAP"; AwareNative: its number, e.g. "26") in the folder named by
 * the system property "aware.samples". A started session writes the file's lines, one record each,
 * to the descriptor it was given, one every 1000/rate ms; a run's samples are given once, so a
 * later session goes on where the last one stopped.
 */
#include <jni.h>
#include <limits.h>
#include <poll.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>
#include "aware_records.h"

struct session {
    int fd;
    int period;
    volatile int stopped;
    FILE *samples;
    char path[PATH_MAX];
    pthread_t thread;
    struct session *next;
};

/* Where each sample file was left. */
struct mark {
    char path[PATH_MAX];
    long offset;
    struct mark *next;
};

static struct session *sessions;
static struct mark *marks;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

/* The sample file of a sensor; -1 when the run gives none. */
static int sample_path(JNIEnv *env, const char *name, char *path)
{
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID getProperty = (*env)->GetStaticMethodID(env, system, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    jstring folder = (*env)->CallStaticObjectMethod(env, system, getProperty, (*env)->NewStringUTF(env, "aware.samples"));
    const char *chars;
    if (folder == NULL) return -1;
    chars = (*env)->GetStringUTFChars(env, folder, NULL);
    snprintf(path, PATH_MAX, "%s/%s", chars, name);
    (*env)->ReleaseStringUTFChars(env, folder, chars);
    return access(path, R_OK);
}

static struct mark *find_mark(const char *path)
{
    struct mark *m;
    for (m = marks; m != NULL && strcmp(m->path, path) != 0; m = m->next);
    if (m == NULL) {
        m = calloc(1, sizeof *m);
        strcpy(m->path, path);
        m->next = marks;
        marks = m;
    }
    return m;
}

static void *feed(void *arg)
{
    struct session *s = arg;
    char *line = NULL;
    size_t capacity = 0;
    ssize_t length;
    int waited;
    while (!s->stopped) {
        for (waited = 0; waited < s->period && !s->stopped; waited += 10) usleep(10000);
        if (s->stopped) break;
        while ((length = getline(&line, &capacity, s->samples)) == 1);
        if (length <= 0) break;
        if (line[length - 1] != '\n') line[length++] = '\n';
        {
            struct pollfd out = {s->fd, POLLOUT, 0};
            while (!s->stopped && poll(&out, 1, 100) == 0);
        }
        if (!s->stopped) write(s->fd, line, length);
    }
    free(line);
    return NULL;
}

static int start_session(JNIEnv *env, int fd, const char *name, int rate)
{
    struct session *s = calloc(1, sizeof *s);
    if (sample_path(env, name, s->path) != 0 || (s->samples = fopen(s->path, "r")) == NULL) {
        free(s);
        return -1;
    }
    s->fd = fd;
    s->period = 1000 / (rate > 0 ? rate : 1);
    pthread_mutex_lock(&lock);
    fseek(s->samples, find_mark(s->path)->offset, SEEK_SET);
    s->next = sessions;
    sessions = s;
    pthread_mutex_unlock(&lock);
    pthread_create(&s->thread, NULL, feed, s);
    return 0;
}

static int stop_session(int fd)
{
    struct session **link, *s;
    pthread_mutex_lock(&lock);
    for (link = &sessions; *link != NULL && (*link)->fd != fd; link = &(*link)->next);
    s = *link;
    if (s != NULL) *link = s->next;
    pthread_mutex_unlock(&lock);
    if (s == NULL) return -1;
    s->stopped = 1;
    pthread_join(s->thread, NULL);
    pthread_mutex_lock(&lock);
    find_mark(s->path)->offset = ftell(s->samples);
    pthread_mutex_unlock(&lock);
    fclose(s->samples);
    free(s);
    return 0;
}

static jstring read_json(JNIEnv *env, int fd)
{
    char *record = read_record(fd);
    jstring json = record == NULL ? NULL : (*env)->NewStringUTF(env, record);
    free(record);
    return json;
}

/* AwareNative2.init(int largeScreen, String filesDir): 0 once the library is ready. */
JNIEXPORT jint JNICALL Java_com_intel_aware_csp_jni_AwareNative2_init(JNIEnv *env, jclass cls, jint largeScreen, jstring filesDir)
{
    (void) env; (void) cls; (void) largeScreen; (void) filesDir;
    return 0;
}

JNIEXPORT jboolean JNICALL Java_com_intel_aware_csp_jni_AwareNative2_isAvailable(JNIEnv *env, jclass cls, jstring provider)
{
    char path[PATH_MAX];
    const char *name = (*env)->GetStringUTFChars(env, provider, NULL);
    int available = sample_path(env, name, path) == 0;
    (void) cls;
    (*env)->ReleaseStringUTFChars(env, provider, name);
    return available ? JNI_TRUE : JNI_FALSE;
}

/* AwareNative2.start(write fd, name, extra options, rate, queue size, continuous): 0, or -1 without samples. */
JNIEXPORT jint JNICALL Java_com_intel_aware_csp_jni_AwareNative2_start(JNIEnv *env, jclass cls, jint fd, jstring provider,
        jstring config, jint sampling, jint queueSize, jint queueId)
{
    const char *name = (*env)->GetStringUTFChars(env, provider, NULL);
    int result = start_session(env, fd, name, sampling);
    (void) cls; (void) config; (void) queueSize; (void) queueId;
    (*env)->ReleaseStringUTFChars(env, provider, name);
    return result;
}

JNIEXPORT jint JNICALL Java_com_intel_aware_csp_jni_AwareNative2_stop(JNIEnv *env, jclass cls, jint fd)
{
    (void) env; (void) cls;
    return stop_session(fd);
}

/* AwareNative2.mapFdJson(fd, name): the next record of the session, as JSON; null at end of stream. */
JNIEXPORT jstring JNICALL Java_com_intel_aware_csp_jni_AwareNative2_mapFdJson(JNIEnv *env, jclass cls, jint fd, jstring key)
{
    (void) cls; (void) key;
    return read_json(env, fd);
}

/* AwareNative (v1), called as startWithRate(write fd, sensor number, config, rate). */
JNIEXPORT jint JNICALL Java_com_intel_aware_csp_jni_AwareNative_startWithRate(JNIEnv *env, jclass cls, jint fd, jint sensor,
        jstring config, jint rate)
{
    char name[16];
    (void) cls; (void) config;
    snprintf(name, sizeof name, "%d", sensor);
    return start_session(env, fd, name, rate);
}

JNIEXPORT jint JNICALL Java_com_intel_aware_csp_jni_AwareNative_stop(JNIEnv *env, jclass cls, jint fd)
{
    (void) env; (void) cls;
    return stop_session(fd);
}

JNIEXPORT jboolean JNICALL Java_com_intel_aware_csp_jni_AwareNative_isAvailable(JNIEnv *env, jclass cls, jint sensor)
{
    char name[16], path[PATH_MAX];
    (void) cls;
    snprintf(name, sizeof name, "%d", sensor);
    return sample_path(env, name, path) == 0 ? JNI_TRUE : JNI_FALSE;
}

/* AwareNative.mapFromFd(fd, record type, out): fills out with the next record; -1 at end of stream. */
JNIEXPORT jint JNICALL Java_com_intel_aware_csp_jni_AwareNative_mapFromFd(JNIEnv *env, jclass cls, jint fd, jstring key, jobject out)
{
    char *record = read_record(fd);
    int result = record == NULL ? -1 : record_to_map(env, record, out);
    (void) cls; (void) key;
    free(record);
    return result;
}
