/*
 * Stand-in part shared by libawarenative and libawareserviceclientjni (device libraries, not rebuilt):
 * the records a sensor session writes to its descriptor. Here a record is one JSON line, in the
 * shape the item creators parse, as given by the run's sample files.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>

/* Reads one record (a line, without its newline) from fd; NULL at end of stream. The caller frees it. */
static char *read_record(int fd)
{
    size_t size = 0, capacity = 256;
    char *line = malloc(capacity), c;
    while (read(fd, &c, 1) == 1 && c != '\n') {
        if (size + 1 == capacity) line = realloc(line, capacity *= 2);
        line[size++] = c;
    }
    if (size == 0) {
        free(line);
        return NULL;
    }
    line[size] = 0;
    return line;
}

/* Puts the fields of a flat JSON object into out: numbers as Integer, arrays of numbers as int[]. */
static int record_to_map(JNIEnv *env, const char *record, jobject out)
{
    jclass integerClass = (*env)->FindClass(env, "java/lang/Integer");
    jmethodID valueOf = (*env)->GetStaticMethodID(env, integerClass, "valueOf", "(I)Ljava/lang/Integer;");
    jmethodID put = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, out), "put",
            "(Ljava/lang/Object;Ljava/lang/Object;)Ljava/lang/Object;");
    const char *p = strchr(record, '{');
    char key[128];
    if (p == NULL) return -1;
    while ((p = strchr(p, '"')) != NULL) {
        const char *end = strchr(p + 1, '"');
        jobject value;
        if (end == NULL || end - p - 1 >= (long) sizeof key) return -1;
        memcpy(key, p + 1, end - p - 1);
        key[end - p - 1] = 0;
        p = strchr(end, ':');
        if (p == NULL) return -1;
        p += strspn(p + 1, " ") + 1;
        if (*p == '[') {
            jint values[1024];
            jsize count = 0;
            char *next;
            for (p++; count < 1024; p = next + strspn(next, " ,")) {
                long v = strtol(p, &next, 10);
                if (next == p) break;
                values[count++] = (jint) v;
            }
            value = (*env)->NewIntArray(env, count);
            (*env)->SetIntArrayRegion(env, value, 0, count, values);
        } else {
            value = (*env)->CallStaticObjectMethod(env, integerClass, valueOf, (jint) strtol(p, NULL, 10));
        }
        (*env)->CallObjectMethod(env, out, put, (*env)->NewStringUTF(env, key), value);
        p = strpbrk(p, ",}");
        if (p == NULL || *p == '}') break;
    }
    return 0;
}
