/*
 * Plain stand-in for the missing native library TeleTangoCoreConstants (see util/NativeConstants.java).
 * The real library holds hidden values; this one holds none: every function returns NULL.
 */
#include <jni.h>

#define NONE(name) JNIEXPORT jstring JNICALL Java_com_bralalia_android_mobile_util_NativeConstants_##name(JNIEnv *env, jclass cls) { return NULL; }

NONE(getApiKey)
NONE(getPhoneOtpUrl)
NONE(getVerifyPhoneOtpUrl)
NONE(getEmailOtpUrl)
NONE(getApiKeys)
NONE(getApiUsers)
NONE(getApiEventLogUrl)
NONE(getApiAdsLogUrl)
NONE(getApiRegisterGcmTokenUrl)
