/*
 * Stand-in for the native library uencryptor behind com.midero.uplus.utils.UplusCipher.
 * The real cipher can't be had here: decrypt hands the text back as it is, and the content
 * served here is stored as it is to be read.
 */
#include <jni.h>

JNIEXPORT jstring JNICALL Java_com_midero_uplus_utils_UplusCipher_decrypt(JNIEnv *env, jclass cls, jstring encrypted)
{
	return encrypted;
}
