/* Stand-in (stubs/): the handwriting recogniser's native library "register", which can't be had.
 * It lets NativeRecognizer load and run: it keeps no templates and recognises nothing. */
#include <jni.h>

static jobject newObject(JNIEnv *env, const char *name) {
    jclass k = (*env)->FindClass(env, name);
    return (*env)->NewObject(env, k, (*env)->GetMethodID(env, k, "<init>", "()V"));
}

JNIEXPORT jobject JNICALL Java_com_solsabex_handwriting_NativeRecognizer_getTemplateNative(JNIEnv *env, jobject self) {
    return newObject(env, "java/util/HashMap");
}

JNIEXPORT void JNICALL Java_com_solsabex_handwriting_NativeRecognizer_initRecognizer(JNIEnv *env, jobject self, jobject context, jstring path) {
}

JNIEXPORT void JNICALL Java_com_solsabex_handwriting_NativeRecognizer_addTemplate(JNIEnv *env, jobject self, jstring name, jfloatArray points, jboolean ocr) {
}

JNIEXPORT void JNICALL Java_com_solsabex_handwriting_NativeRecognizer_addUserTemplate(JNIEnv *env, jobject self, jstring name) {
}

JNIEXPORT jobject JNICALL Java_com_solsabex_handwriting_NativeRecognizer_recognizerNative(JNIEnv *env, jobject self, jobject strokes) {
    return newObject(env, "java/util/ArrayList");
}
