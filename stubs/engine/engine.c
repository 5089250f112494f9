/*
 * Stand-in for the native libraries that TcCallManager, MediaEngineCoreManager and Logger load
 * (the SIP stack, the media engine and the log writer of the IG gateway's phone software, which
 * can't be had). Every native method of those classes is defined here and hands its call on to
 * standin.Engine.invoke(target, name, args) in Java (stubs/java/standin/Engine.java), which plays
 * the engine and the gateway. The build compiles this file with gcc into libCM_IP3051.so and
 * libCM_IP3054.so; the other libraries the classes load are built empty.
 */
#include <jni.h>
#include <stddef.h>

static jint fwd(JNIEnv *env, jobject target, const char *name, int n, jobject *args)
{
	jclass engine = (*env)->FindClass(env, "standin/Engine");
	if (engine == NULL)
		return -1;
	jmethodID invoke = (*env)->GetStaticMethodID(env, engine, "invoke",
			"(Ljava/lang/Object;Ljava/lang/String;[Ljava/lang/Object;)I");
	jclass object = (*env)->FindClass(env, "java/lang/Object");
	jobjectArray array = (*env)->NewObjectArray(env, n, object, NULL);
	for (int i = 0; i < n; i++)
		(*env)->SetObjectArrayElement(env, array, i, args[i]);
	jstring jname = (*env)->NewStringUTF(env, name);
	jint result = (*env)->CallStaticIntMethod(env, engine, invoke, target, jname, array);
	(*env)->DeleteLocalRef(env, jname);
	(*env)->DeleteLocalRef(env, array);
	(*env)->DeleteLocalRef(env, object);
	(*env)->DeleteLocalRef(env, engine);
	return result;
}

static jobject box(JNIEnv *env, const char *cls, const char *sig, jvalue value)
{
	jclass c = (*env)->FindClass(env, cls);
	jmethodID valueOf = (*env)->GetStaticMethodID(env, c, "valueOf", sig);
	jobject boxed = (*env)->CallStaticObjectMethodA(env, c, valueOf, &value);
	(*env)->DeleteLocalRef(env, c);
	return boxed;
}

static jobject boxInt(JNIEnv *env, jint v)
{
	jvalue value;
	value.i = v;
	return box(env, "java/lang/Integer", "(I)Ljava/lang/Integer;", value);
}

static jobject boxFloat(JNIEnv *env, jfloat v)
{
	jvalue value;
	value.f = v;
	return box(env, "java/lang/Float", "(F)Ljava/lang/Float;", value);
}

#define TC(n) Java_com_obbefen_ip3052_framework_service_TcCallManager_##n
#define ME(n) Java_com_obbefen_v2ware_MediaEngineCoreManager_##n
#define LG(n) Java_com_obbefen_log_Logger_##n

#define NONE(P, N) JNIEXPORT jint JNICALL P(N)(JNIEnv *e, jobject t) \
	{ return fwd(e, t, #N, 0, NULL); }
#define INT(P, N) JNIEXPORT jint JNICALL P(N)(JNIEnv *e, jobject t, jint a) \
	{ jobject v[] = { boxInt(e, a) }; return fwd(e, t, #N, 1, v); }
#define BYTE(P, N) JNIEXPORT jint JNICALL P(N)(JNIEnv *e, jobject t, jbyte a) \
	{ jobject v[] = { boxInt(e, a) }; return fwd(e, t, #N, 1, v); }
#define FLOAT(P, N) JNIEXPORT jint JNICALL P(N)(JNIEnv *e, jobject t, jfloat a) \
	{ jobject v[] = { boxFloat(e, a) }; return fwd(e, t, #N, 1, v); }
#define STR(P, N) JNIEXPORT jint JNICALL P(N)(JNIEnv *e, jobject t, jstring a) \
	{ jobject v[] = { a }; return fwd(e, t, #N, 1, v); }
#define STR2(P, N) JNIEXPORT jint JNICALL P(N)(JNIEnv *e, jobject t, jstring a, jstring b) \
	{ jobject v[] = { a, b }; return fwd(e, t, #N, 2, v); }
#define INT_STR(P, N) JNIEXPORT jint JNICALL P(N)(JNIEnv *e, jobject t, jint a, jstring b) \
	{ jobject v[] = { boxInt(e, a), b }; return fwd(e, t, #N, 2, v); }

/* TcCallManager */
NONE(TC, Init) NONE(TC, Destroy) STR(TC, Config) NONE(TC, Start) INT(TC, EnableTransform)
INT(TC, Register) INT(TC, SendRegister) INT(TC, StopRegister) INT(TC, Reregister)
STR(TC, MakeCall) STR(TC, SinglePagingCall) NONE(TC, VoiceMailCall) NONE(TC, AllPagingCall)
STR2(TC, OpenDoor) NONE(TC, EndCall) NONE(TC, ReleaseAndAnswerCall) NONE(TC, EndAllCall)
NONE(TC, CancelConferenceCall) NONE(TC, AcceptCall) NONE(TC, RejectCall) INT(TC, SendDTMF)
NONE(TC, FlashCall) NONE(TC, HoldCall) NONE(TC, ResumeCall) NONE(TC, SwitchCall)
NONE(TC, HoldAndAnswerCall) STR(TC, TransferCall) NONE(TC, ThreeWayConferenceCalll)
NONE(TC, PhonePairingIG) NONE(TC, CancelCall) INT(TC, Unregister) INT(TC, LogoutIgSetup)
STR2(TC, SetIGAuthenticate) STR(TC, SetIGWANIP) STR(TC, SetIGWiFiSecurity) INT(TC, SendKeepAlive)
NONE(TC, InquireLiveStatus) INT_STR(TC, IGCPStart) INT(TC, IGCPStop) NONE(TC, IgcpSetDefault)
NONE(TC, StartIGUpgrade) STR(TC, CheckIGUpgrade) BYTE(TC, SetIGVPN) BYTE(TC, SetIGRemoteLog)

JNIEXPORT jint JNICALL TC(SetIGRemoveTable)(JNIEnv *e, jobject t, jobjectArray table, jint count)
{
	jobject v[] = { table, boxInt(e, count) };
	return fwd(e, t, "SetIGRemoveTable", 2, v);
}

/* MediaEngineCoreManager */
JNIEXPORT jint JNICALL ME(Init)(JNIEnv *e, jobject t, jint echo, jfloat gain)
{
	jobject v[] = { boxInt(e, echo), boxFloat(e, gain) };
	return fwd(e, t, "MediaInit", 2, v);
}
JNIEXPORT jint JNICALL ME(Stop)(JNIEnv *e, jobject t) { return fwd(e, t, "MediaStop", 0, NULL); }
NONE(ME, Iterate) INT(ME, SetJitterAudio) FLOAT(ME, SetMic) FLOAT(ME, SetMicGain) FLOAT(ME, SetPlayGain)
JNIEXPORT void JNICALL ME(SendDTMF)(JNIEnv *e, jobject t, jchar c)
{
	jobject v[] = { boxInt(e, c) };
	fwd(e, t, "MediaSendDTMF", 1, v);
}
JNIEXPORT void JNICALL ME(MuteMIC)(JNIEnv *e, jobject t, jint mute)
{
	jobject v[] = { boxInt(e, mute) };
	fwd(e, t, "MuteMIC", 1, v);
}

/* Logger (static natives: t is the class) */
JNIEXPORT jint JNICALL LG(intAddInt)(JNIEnv *e, jclass t, jint level, jstring msg)
{
	jobject v[] = { boxInt(e, level), msg };
	return fwd(e, t, "LogAdd", 2, v);
}
JNIEXPORT jint JNICALL LG(OpenDebug)(JNIEnv *e, jclass t, jint opened)
{
	jobject v[] = { boxInt(e, opened) };
	return fwd(e, t, "LogOpenDebug", 1, v);
}
JNIEXPORT jint JNICALL LG(init)(JNIEnv *e, jclass t, jstring path)
{
	jobject v[] = { path };
	return fwd(e, t, "LogInit", 1, v);
}
JNIEXPORT jint JNICALL LG(println_1native1)(JNIEnv *e, jclass t, jint level, jstring tag, jstring msg)
{
	jobject v[] = { boxInt(e, level), tag, msg };
	return fwd(e, t, "LogPrintln", 3, v);
}
