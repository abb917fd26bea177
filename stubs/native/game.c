/* Stand-in for the native cocos2d-x game (libgame): it prints each message
   that Java hands it and its data to standard error, and answers null. */
#include <jni.h>
#include <stdio.h>

JNIEXPORT jstring JNICALL
Java_com_sg_melvono_herodefence_Platform_callCFunction(JNIEnv *env, jclass cls, jstring msg, jstring data)
{
	const char *m = msg ? (*env)->GetStringUTFChars(env, msg, NULL) : NULL;
	const char *d = data ? (*env)->GetStringUTFChars(env, data, NULL) : NULL;
	fprintf(stderr, "callCFunction %s: %s\n", m ? m : "(null)", d ? d : "(null)");
	fflush(stderr);
	if (m) (*env)->ReleaseStringUTFChars(env, msg, m);
	if (d) (*env)->ReleaseStringUTFChars(env, data, d);
	return NULL;
}
