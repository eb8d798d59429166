/*
 * Stand-in for the game's native library, libgame.so (the engine's C++ side, which these machines
 * lack). It holds one JNI function for each native method that the Java side declares and calls.
 * Each writes its name and arguments to android.util.Log under the tag "libgame", so a run and a
 * test can read what reached the native side. nativeIsDebugMode answers false and
 * nativeOnDispatchEvent answers 0.
 */
#include <jni.h>
#include <stdio.h>

static void logLine(JNIEnv *env, const char *text) {
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID i = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    jstring tag = (*env)->NewStringUTF(env, "libgame");
    jstring msg = (*env)->NewStringUTF(env, text);
    (*env)->CallStaticIntMethod(env, log, i, tag, msg);
    (*env)->DeleteLocalRef(env, msg);
    (*env)->DeleteLocalRef(env, tag);
    (*env)->DeleteLocalRef(env, log);
}

/* Logs "name(a, b)" where each argument is a Java string (NULL prints null). */
static void logStrings(JNIEnv *env, const char *name, jstring a, jstring b, int count) {
    char line[4096];
    const char *ca = a ? (*env)->GetStringUTFChars(env, a, NULL) : NULL;
    const char *cb = b ? (*env)->GetStringUTFChars(env, b, NULL) : NULL;
    if (count == 1) {
        snprintf(line, sizeof line, "%s(%s)", name, ca ? ca : "null");
    } else {
        snprintf(line, sizeof line, "%s(%s, %s)", name, ca ? ca : "null", cb ? cb : "null");
    }
    if (ca) (*env)->ReleaseStringUTFChars(env, a, ca);
    if (cb) (*env)->ReleaseStringUTFChars(env, b, cb);
    logLine(env, line);
}

JNIEXPORT jboolean JNICALL
Java_com_norlanex_lfs_application_ApplicationUtility_nativeIsDebugMode(JNIEnv *env, jclass cls) {
    logLine(env, "nativeIsDebugMode()");
    return JNI_FALSE;
}

JNIEXPORT void JNICALL
Java_com_norlanex_lfs_application_ApplicationUtility_nativeOnGetCacheDirectory(JNIEnv *env, jclass cls, jstring path) {
    logStrings(env, "nativeOnGetCacheDirectory", path, NULL, 1);
}

JNIEXPORT void JNICALL
Java_com_norlanex_lfs_LFSActivity_nativeOnTrimMemory(JNIEnv *env, jobject self, jint level) {
    char line[64];
    snprintf(line, sizeof line, "nativeOnTrimMemory(%d)", (int) level);
    logLine(env, line);
}

JNIEXPORT void JNICALL
Java_com_norlanex_lfs_audiocontroller_AudioController_fadeoutMusic(JNIEnv *env, jclass cls, jfloat time) {
    char line[64];
    snprintf(line, sizeof line, "fadeoutMusic(%.1f)", (double) time);
    logLine(env, line);
}

JNIEXPORT void JNICALL
Java_com_norlanex_lfs_audiocontroller_AudioController_pauseBGM(JNIEnv *env, jclass cls) {
    logLine(env, "pauseBGM()");
}

JNIEXPORT jint JNICALL
Java_com_norlanex_lfs_billing_BillingProcessor_nativeOnDispatchEvent(JNIEnv *env, jclass cls, jstring id, jstring message) {
    logStrings(env, "nativeOnDispatchEvent", id, message, 2);
    return 0;
}

JNIEXPORT void JNICALL
Java_com_norlanex_lfs_intent_NativeIntent_nativeOnOpenURI(JNIEnv *env, jclass cls, jstring url) {
    logStrings(env, "nativeOnOpenURI", url, NULL, 1);
}

JNIEXPORT void JNICALL
Java_com_norlanex_lfs_location_LocationManagerContractController_nativeLocationRequestCallbackFunction(
        JNIEnv *env, jclass cls, jboolean success, jfloat latitude, jfloat longitude) {
    char line[128];
    snprintf(line, sizeof line, "nativeLocationRequestCallbackFunction(%s, %f, %f)",
             success ? "true" : "false", (double) latitude, (double) longitude);
    logLine(env, line);
}

JNIEXPORT void JNICALL
Java_com_norlanex_lfs_location_LocationManagerContractController_nativeDisabledLocationServiceCallbackFunction(
        JNIEnv *env, jclass cls) {
    logLine(env, "nativeDisabledLocationServiceCallbackFunction()");
}

JNIEXPORT void JNICALL
Java_com_norlanex_lfs_location_LocationManagerContractController_nativeUsedMockLocationServiceCallbackFunction(
        JNIEnv *env, jclass cls) {
    logLine(env, "nativeUsedMockLocationServiceCallbackFunction()");
}

JNIEXPORT void JNICALL
Java_com_norlanex_lfs_push_1notification_PushNotificationContract_nativeOnRegistered(
        JNIEnv *env, jclass cls, jboolean result, jstring registrationID) {
    char line[1024];
    const char *id = registrationID ? (*env)->GetStringUTFChars(env, registrationID, NULL) : NULL;
    snprintf(line, sizeof line, "nativeOnRegistered(%s, %s)", result ? "true" : "false", id ? id : "null");
    if (id) (*env)->ReleaseStringUTFChars(env, registrationID, id);
    logLine(env, line);
}
