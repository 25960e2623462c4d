/*
 * Stand-in for the game's native library app_lib: the game engine itself is not rebuilt here.
 * It takes what the Java shell hands it, and nv07/nv08 answer a placeholder naming the slot
 * (such as "nv07-9"), never the hidden text; slot 7, the save folder under the storage root,
 * answers its placeholder as a folder ("/nv07-7/").
 */
#include <jni.h>
#include <stdio.h>

JNIEXPORT void JNICALL Java_jp_elritec_DGunsSPF_DGunsSPF_nv00(JNIEnv *env, jclass cls, jstring dat, jint a1, jint a2, jstring a3, jlong a4, jint sdkInt)
{
}

JNIEXPORT void JNICALL Java_jp_elritec_DGunsSPF_DGunsSPF_nv03(JNIEnv *env, jclass cls)
{
}

JNIEXPORT void JNICALL Java_jp_elritec_DGunsSPF_DGunsSPF_nv04(JNIEnv *env, jclass cls)
{
}

JNIEXPORT void JNICALL Java_jp_elritec_DGunsSPF_DGunsSPF_nv05(JNIEnv *env, jclass cls)
{
}

static jstring slot(JNIEnv *env, const char *format, jint sel)
{
	char buf[32];
	snprintf(buf, sizeof buf, format, (int)sel);
	return (*env)->NewStringUTF(env, buf);
}

JNIEXPORT jstring JNICALL Java_jp_elritec_DGunsSPF_DGunsSPF_nv07(JNIEnv *env, jclass cls, jint sel)
{
	return slot(env, sel == 7 ? "/nv07-%d/" : "nv07-%d", sel);
}

JNIEXPORT jstring JNICALL Java_jp_elritec_DGunsSPF_DGunsSPF_nv08(JNIEnv *env, jclass cls, jint sel)
{
	return slot(env, "nv08-%d", sel);
}
