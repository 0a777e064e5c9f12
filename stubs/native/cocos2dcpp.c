/* Stand-in for the game's native side, libcocos2dcpp (see README): each native method that the
 * Java code calls writes one line to Android's log, tag "cocos2dcpp": its name, then each
 * argument after a space ("null" for a null string). */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

static void logCall(JNIEnv *env, const char *name, int argc, jstring a, jstring b)
{
    jstring args[2] = { a, b };
    const char *text[2] = { "", "" };
    size_t size = strlen(name) + 1;
    for (int k = 0; k < argc; k++) {
        text[k] = args[k] ? (*env)->GetStringUTFChars(env, args[k], NULL) : "null";
        size += strlen(text[k]) + 1;
    }
    char *line = malloc(size);
    strcpy(line, name);
    for (int k = 0; k < argc; k++) {
        strcat(strcat(line, " "), text[k]);
        if (args[k])
            (*env)->ReleaseStringUTFChars(env, args[k], text[k]);
    }
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID i = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, i, (*env)->NewStringUTF(env, "cocos2dcpp"), (*env)->NewStringUTF(env, line));
    free(line);
}

JNIEXPORT void JNICALL Java_org_aldatix_myth_Myth_getDeviceInfo(JNIEnv *env, jclass c, jstring info)
{
    logCall(env, "getDeviceInfo", 1, info, NULL);
}

JNIEXPORT void JNICALL Java_org_aldatix_myth_Myth_getSuperiorShareSign(JNIEnv *env, jclass c, jstring openId, jstring superiorOpenId)
{
    logCall(env, "getSuperiorShareSign", 2, openId, superiorOpenId);
}

JNIEXPORT void JNICALL Java_org_aldatix_myth_Myth_androidUcExitGame(JNIEnv *env, jclass c)
{
    logCall(env, "androidUcExitGame", 0, NULL, NULL);
}

JNIEXPORT void JNICALL Java_org_aldatix_myth_Myth_androidEnterBackground(JNIEnv *env, jclass c)
{
    logCall(env, "androidEnterBackground", 0, NULL, NULL);
}

JNIEXPORT void JNICALL Java_org_aldatix_myth_Myth_androidEnterForeground(JNIEnv *env, jclass c)
{
    logCall(env, "androidEnterForeground", 0, NULL, NULL);
}

JNIEXPORT void JNICALL Java_org_aldatix_myth_SFSClient_nativeDispatchSfsEvent(JNIEnv *env, jclass c, jstring type, jstring param)
{
    logCall(env, "nativeDispatchSfsEvent", 2, type, param);
}
