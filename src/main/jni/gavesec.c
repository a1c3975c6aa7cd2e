/*
 * libgavesec: the native half of com.galvolin.utils.EncryptUtil.
 * nativeEncrypt(s) = lowercase hex MD5 of the UTF-8 bytes of s;
 * nativeAES(s) = AES-128-ECB with PKCS#7 padding over the UTF-8 bytes of s, keyed by GAVESEC_KEY.
 * The stand-in server (stubs/server/settings.json, "aes_key") holds the same key.
 */
#include <jni.h>
#include <stdlib.h>
#include <openssl/evp.h>

static const unsigned char GAVESEC_KEY[16] = { 'G', 'a', 'v', 'e', 'G', 'a', 'm', 'e',
		'S', 'd', 'k', 'K', 'e', 'y', '0', '1' };

/* UTF-8 bytes of s through String.getBytes("UTF-8"); JNI's own UTF is modified UTF-8. */
static jbyteArray utf8_bytes(JNIEnv *env, jstring s) {
	if (s == NULL) return NULL;
	jclass cls = (*env)->GetObjectClass(env, s);
	jmethodID getBytes = (*env)->GetMethodID(env, cls, "getBytes", "(Ljava/lang/String;)[B");
	return (jbyteArray) (*env)->CallObjectMethod(env, s, getBytes, (*env)->NewStringUTF(env, "UTF-8"));
}

JNIEXPORT jstring JNICALL Java_com_galvolin_utils_EncryptUtil_nativeEncrypt(JNIEnv *env, jclass clazz, jstring s) {
	static const char hex[] = "0123456789abcdef";
	unsigned char md[EVP_MAX_MD_SIZE];
	unsigned int mdLen = 0;
	char out[2 * EVP_MAX_MD_SIZE + 1];
	jbyteArray in = utf8_bytes(env, s);
	if (in == NULL) return NULL;
	jsize len = (*env)->GetArrayLength(env, in);
	jbyte *data = (*env)->GetByteArrayElements(env, in, NULL);
	EVP_Digest(data, (size_t) len, md, &mdLen, EVP_md5(), NULL);
	(*env)->ReleaseByteArrayElements(env, in, data, JNI_ABORT);
	for (unsigned int i = 0; i < mdLen; i++) {
		out[2 * i] = hex[md[i] >> 4];
		out[2 * i + 1] = hex[md[i] & 15];
	}
	out[2 * mdLen] = 0;
	return (*env)->NewStringUTF(env, out);
}

JNIEXPORT jbyteArray JNICALL Java_com_galvolin_utils_EncryptUtil_nativeAES(JNIEnv *env, jclass clazz, jstring s) {
	jbyteArray in = utf8_bytes(env, s);
	if (in == NULL) return NULL;
	jsize len = (*env)->GetArrayLength(env, in);
	unsigned char *out = malloc((size_t) len + 16);
	int n = 0, tail = 0;
	jbyteArray result = NULL;
	jbyte *data = (*env)->GetByteArrayElements(env, in, NULL);
	EVP_CIPHER_CTX *ctx = EVP_CIPHER_CTX_new();
	if (out != NULL && ctx != NULL
			&& EVP_EncryptInit_ex(ctx, EVP_aes_128_ecb(), NULL, GAVESEC_KEY, NULL)
			&& EVP_EncryptUpdate(ctx, out, &n, (unsigned char *) data, len)
			&& EVP_EncryptFinal_ex(ctx, out + n, &tail)) {
		result = (*env)->NewByteArray(env, n + tail);
		(*env)->SetByteArrayRegion(env, result, 0, n + tail, (jbyte *) out);
	}
	EVP_CIPHER_CTX_free(ctx);
	(*env)->ReleaseByteArrayElements(env, in, data, JNI_ABORT);
	free(out);
	return result;
}
