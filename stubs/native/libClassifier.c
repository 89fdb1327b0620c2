/*
 * Stand-in for the audio classifier's native library libClassifier (a device library, not rebuilt).
 * Built for the host by the Maven build; the example app ships it as assets/<CPU_ABI>/libClassifier.
 *
 * Classifier: computes from the PCM it is given. A buffer is cut into frameCount frames; a frame is
 * speech when its energy reaches SPEECH_DB. Features: [0..3] class scores (crowd chatter: voiced and
 * varying; music: voiced with few zero crossings; mechanical: voiced with many; motion: quiet),
 * [4] mean frame energy in dB, [5] zero crossings a sample, [6] spread of the frame energies in dB.
 */
#include <jni.h>
#include <math.h>

#define SPEECH_DB 40.0
#define MAX_FRAMES 1024

static int frames = 64;
static float energies[MAX_FRAMES];
static int indices[MAX_FRAMES];
static float features[7];

JNIEXPORT void JNICALL Java_com_intel_context_provider_audio_Classifier_init(JNIEnv *env, jobject self, jstring modelPath,
        jint frameCount, jint option)
{
    (void) env; (void) self; (void) modelPath; (void) option;
    frames = frameCount > 0 && frameCount <= MAX_FRAMES ? frameCount : 64;
}

/* classify(samples): the number of speech frames. */
JNIEXPORT jint JNICALL Java_com_intel_context_provider_audio_Classifier_classify(JNIEnv *env, jobject self, jshortArray samples)
{
    jsize n = (*env)->GetArrayLength(env, samples);
    jshort *pcm = (*env)->GetShortArrayElements(env, samples, NULL);
    int length = n / frames, frame, i, voiced = 0, crossings = 0;
    double mean = 0, spread = 0, voicedShare, zcr;
    (void) self;
    for (frame = 0; frame < frames; frame++) {
        double power = 0;
        for (i = frame * length; i < (frame + 1) * length; i++) {
            power += (double) pcm[i] * pcm[i];
            if (i > 0 && (pcm[i] < 0) != (pcm[i - 1] < 0)) crossings++;
        }
        energies[frame] = (float) (10 * log10(power / (length > 0 ? length : 1) + 1));
        indices[frame] = energies[frame] >= SPEECH_DB;
        voiced += indices[frame];
        mean += energies[frame] / frames;
    }
    for (frame = 0; frame < frames; frame++) spread += (energies[frame] - mean) * (energies[frame] - mean) / frames;
    (*env)->ReleaseShortArrayElements(env, samples, pcm, JNI_ABORT);
    voicedShare = (double) voiced / frames;
    zcr = n > 1 ? (double) crossings / (n - 1) : 0;
    features[4] = (float) mean;
    features[5] = (float) zcr;
    features[6] = (float) sqrt(spread);
    features[0] = (float) (voicedShare * features[6] / 5);
    features[1] = (float) (voicedShare * (5 - zcr * 10));
    features[2] = (float) (voicedShare * zcr * 10);
    features[3] = (float) ((1 - voicedShare) * 2);
    return voiced;
}

JNIEXPORT void JNICALL Java_com_intel_context_provider_audio_Classifier_getFeatures(JNIEnv *env, jobject self, jfloatArray out)
{
    jsize n = (*env)->GetArrayLength(env, out);
    (void) self;
    (*env)->SetFloatArrayRegion(env, out, 0, n < 7 ? n : 7, features);
}

JNIEXPORT void JNICALL Java_com_intel_context_provider_audio_Classifier_getEnergies(JNIEnv *env, jobject self, jfloatArray out)
{
    jsize n = (*env)->GetArrayLength(env, out);
    (void) self;
    (*env)->SetFloatArrayRegion(env, out, 0, n < frames ? n : frames, energies);
}

JNIEXPORT void JNICALL Java_com_intel_context_provider_audio_Classifier_getIndices(JNIEnv *env, jobject self, jintArray out)
{
    jsize n = (*env)->GetArrayLength(env, out);
    jint values[MAX_FRAMES];
    int i;
    (void) self;
    for (i = 0; i < frames; i++) values[i] = indices[i];
    (*env)->SetIntArrayRegion(env, out, 0, n < frames ? n : frames, values);
}
