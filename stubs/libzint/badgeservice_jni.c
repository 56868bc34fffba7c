/*
 * Stand-in for the native library "libzint" (liblibzint.so) that
 * com.elmeno.badgeservice.BadgeService loads: a JNI shim over Debian's libzint
 * (libzint-dev). Each generate* call encodes the text and returns a BmpData with
 * zint's raster: bmp = packed RGB, 3 bytes a pixel, row by row; width; height.
 */
#include <jni.h>
#include <string.h>
#include <zint.h>

static jobject render(JNIEnv *env, jstring content, int symbology) {
    if (content == NULL) {
        return NULL;
    }
    const char *text = (*env)->GetStringUTFChars(env, content, NULL);
    if (text == NULL) {
        return NULL;
    }
    struct zint_symbol *symbol = ZBarcode_Create();
    if (symbol == NULL) {
        (*env)->ReleaseStringUTFChars(env, content, text);
        return NULL;
    }
    symbol->symbology = symbology;
    symbol->scale = symbology == BARCODE_CODE128 ? 1.0f : 4.0f;
    if (symbology == BARCODE_CODE128) {
        symbol->output_options |= BARCODE_QUIET_ZONES;
    }
    int error = ZBarcode_Encode_and_Buffer(symbol, (const unsigned char *) text, (int) strlen(text), 0);
    (*env)->ReleaseStringUTFChars(env, content, text);
    if (error >= ZINT_ERROR || symbol->bitmap == NULL) {
        ZBarcode_Delete(symbol);
        return NULL;
    }

    jobject result = NULL;
    jclass cls = (*env)->FindClass(env, "com/elmeno/badgeservice/BmpData");
    if (cls != NULL) {
        jmethodID ctor = (*env)->GetMethodID(env, cls, "<init>", "()V");
        result = ctor == NULL ? NULL : (*env)->NewObject(env, cls, ctor);
    }
    if (result != NULL) {
        jsize size = (jsize) symbol->bitmap_width * symbol->bitmap_height * 3;
        jbyteArray bmp = (*env)->NewByteArray(env, size);
        if (bmp != NULL) {
            (*env)->SetByteArrayRegion(env, bmp, 0, size, (const jbyte *) symbol->bitmap);
            (*env)->SetObjectField(env, result, (*env)->GetFieldID(env, cls, "bmp", "[B"), bmp);
        }
        (*env)->SetIntField(env, result, (*env)->GetFieldID(env, cls, "width", "I"), symbol->bitmap_width);
        (*env)->SetIntField(env, result, (*env)->GetFieldID(env, cls, "height", "I"), symbol->bitmap_height);
    }
    ZBarcode_Delete(symbol);
    return result;
}

JNIEXPORT void JNICALL Java_com_elmeno_badgeservice_BadgeService_init(JNIEnv *env, jclass cls) {
}

JNIEXPORT jobject JNICALL Java_com_elmeno_badgeservice_BadgeService_generateDmCodeFromJNI(JNIEnv *env, jclass cls, jstring content) {
    return render(env, content, BARCODE_DATAMATRIX);
}

JNIEXPORT jobject JNICALL Java_com_elmeno_badgeservice_BadgeService_generateQRCodeFromJNI(JNIEnv *env, jclass cls, jstring content) {
    return render(env, content, BARCODE_QRCODE);
}

JNIEXPORT jobject JNICALL Java_com_elmeno_badgeservice_BadgeService_generateCode128CodeFromJNI(JNIEnv *env, jclass cls, jstring content) {
    return render(env, content, BARCODE_CODE128);
}
