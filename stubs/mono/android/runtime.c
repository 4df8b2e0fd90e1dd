/*
 * Stand-in for the Xamarin.Android runtime's native side: binds the wrappers' n_* native methods to
 * functions that box their arguments and call mono.android.Runtime.invoke, which runs the stand-in
 * peer. Built by build/android.sh with gcc against the JDK's headers.
 */
#include <jni.h>
#include <string.h>

static jclass runtime;
static jmethodID invoke;

static jobject call (JNIEnv *env, jobject self, int n, const jvalue *args, const char *kinds)
{
	jclass object = (*env)->FindClass (env, "java/lang/Object");
	jobjectArray array = (*env)->NewObjectArray (env, n, object, NULL);
	for (int i = 0; i < n; i++) {
		jobject value = args [i].l;
		if (kinds [i] == 'I' || kinds [i] == 'Z') {
			jclass box = (*env)->FindClass (env, kinds [i] == 'I' ? "java/lang/Integer" : "java/lang/Boolean");
			jmethodID of = (*env)->GetStaticMethodID (env, box, "valueOf", kinds [i] == 'I' ? "(I)Ljava/lang/Integer;" : "(Z)Ljava/lang/Boolean;");
			value = kinds [i] == 'I' ? (*env)->CallStaticObjectMethod (env, box, of, args [i].i)
				: (*env)->CallStaticObjectMethod (env, box, of, args [i].z);
		}
		(*env)->SetObjectArrayElement (env, array, i, value);
	}
	return (*env)->CallStaticObjectMethod (env, runtime, invoke, self, array);
}

static void v (JNIEnv *env, jobject self) { call (env, self, 0, NULL, ""); }
static jobject l (JNIEnv *env, jobject self) { return call (env, self, 0, NULL, ""); }
static void vl (JNIEnv *env, jobject self, jobject a) { jvalue x [] = {{.l = a}}; call (env, self, 1, x, "L"); }
static jobject ll (JNIEnv *env, jobject self, jobject a) { jvalue x [] = {{.l = a}}; return call (env, self, 1, x, "L"); }
static void vll (JNIEnv *env, jobject self, jobject a, jobject b) { jvalue x [] = {{.l = a}, {.l = b}}; call (env, self, 2, x, "LL"); }
static void vz (JNIEnv *env, jobject self, jboolean a) { jvalue x [] = {{.z = a}}; call (env, self, 1, x, "Z"); }
static void vli (JNIEnv *env, jobject self, jobject a, jint b) { jvalue x [] = {{.l = a}, {.i = b}}; call (env, self, 2, x, "LI"); }
static void vill (JNIEnv *env, jobject self, jint a, jobject b, jobject c) { jvalue x [] = {{.i = a}, {.l = b}, {.l = c}}; call (env, self, 3, x, "ILL"); }
static void viil (JNIEnv *env, jobject self, jint a, jint b, jobject c) { jvalue x [] = {{.i = a}, {.i = b}, {.l = c}}; call (env, self, 3, x, "IIL"); }

static const struct { const char *shape; void *function; } functions [] = {
	{"V", v}, {"L", l}, {"VL", vl}, {"LL", ll}, {"VLL", vll}, {"VZ", vz}, {"VLI", vli}, {"VILL", vill}, {"VIIL", viil},
};

JNIEXPORT void JNICALL Java_mono_android_Runtime_bind (JNIEnv *env, jclass rt, jclass type, jstring name, jstring signature, jstring shape)
{
	if (runtime == NULL) {
		runtime = (*env)->NewGlobalRef (env, rt);
		invoke = (*env)->GetStaticMethodID (env, rt, "invoke", "(Ljava/lang/Object;[Ljava/lang/Object;)Ljava/lang/Object;");
	}
	const char *kinds = (*env)->GetStringUTFChars (env, shape, NULL);
	JNINativeMethod method = {
		(char *) (*env)->GetStringUTFChars (env, name, NULL),
		(char *) (*env)->GetStringUTFChars (env, signature, NULL),
		NULL,
	};
	for (size_t i = 0; i < sizeof functions / sizeof functions [0]; i++)
		if (strcmp (functions [i].shape, kinds) == 0)
			method.fnPtr = functions [i].function;
	if (method.fnPtr == NULL)
		(*env)->ThrowNew (env, (*env)->FindClass (env, "java/lang/UnsupportedOperationException"), kinds);
	else
		(*env)->RegisterNatives (env, type, &method, 1);
	(*env)->ReleaseStringUTFChars (env, name, method.name);
	(*env)->ReleaseStringUTFChars (env, signature, method.signature);
	(*env)->ReleaseStringUTFChars (env, shape, kinds);
}
