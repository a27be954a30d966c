/*
 * engine.c: a plain stand-in for the native engine (built into libEonAmp.so).
 *
 * This is NOT the engine. It has no business logic, no string table (JavaGetResourceStr
 * answers ""), and no network access: it never connects anywhere. It implements every native
 * method the Java side declares (26 of them) so that the project's own Java code can run:
 *
 *  - every message Java hands to the engine is printed as one line through System.out
 *    ("engine: ..."); thread messages are queued per engine thread (posts that arrive before a
 *    loop exists are kept);
 *  - AmpMain / AppMain bind a GDI to the runtime service, run a small local script (see
 *    run_line below) and then take messages until 1334 (back) or 18 (quit);
 *  - MemBitmap.nativeSwap, GDI.nativeBitBlt and GDI.nativeRun do generic pixel copies, a
 *    generic ROP3 blit and a call into a function of this file.
 *
 * Script lines (one command a line, '#' starts a comment):
 *   [$name =] window|gdi <action> <arg>... [-> <type>...]
 *   [$name =] app <url> [-> $name]        switch <$name|handle>       update <url>
 *   [$name =] share register|unregister|attach|detach <$name|handle> [-> $name]
 *   [$name =] invoke <static|object|get|set|destroy> <target> <member> <arg>...
 *   [$name =] loadlib <path>              sleep <ms>
 *   wait <message> [<timeout ms>]         quit
 * Arguments: i:5 l:5 f:1.5 d:2.5 s:"text" z:true null p:print $name i:$name l:$name ...
 * (a bare number is an int). Read-back types: i l f d s.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <stdarg.h>
#include <stdint.h>
#include <ctype.h>
#include <errno.h>
#include <time.h>
#include <dirent.h>
#include <sys/stat.h>

#define PKG "com/jaltatra/mobile/amp/"
#define NDK(name) Java_com_jaltatra_mobile_amp_inf_NDKAppFunction_##name

/* ------------------------------------------------------------------ shared state */

static pthread_mutex_t g_lock = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t g_cond = PTHREAD_COND_INITIALIZER;

typedef struct msg { jlong thread; jint hwnd, msg, w; jlong l; struct msg *next; } msg_t;
static msg_t *g_head, *g_tail;
static int g_count;
#define MAX_QUEUED 1024

static jlong g_next_tid;
static __thread jlong tls_tid;

#define MAX_FOCUS 64
static struct { jlong thread; jint hwnd; } g_focus[MAX_FOCUS];

static float g_density = 1.0f, g_scaled = 1.0f;    /* from SysMiscUtils.Init */
static char *g_start_url;                           /* from SysMiscUtils.SetStartAppUrl */
static jobject g_runtime, g_aws;                    /* the running app (AmpMain) */
static jlong g_app_tid;

/* java.lang classes are shared by every class loader, so they can be cached */
static jclass c_string, c_system, c_object, c_number;
static jmethodID m_getbytes, m_newstring, m_println, m_tostring, m_longvalue, m_doublevalue;
static jfieldID f_out;

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
	JNIEnv *env;
	(void)reserved;
	if ((*vm)->GetEnv(vm, (void **)&env, JNI_VERSION_1_6) != JNI_OK)
		return JNI_ERR;
	c_string = (*env)->NewGlobalRef(env, (*env)->FindClass(env, "java/lang/String"));
	c_system = (*env)->NewGlobalRef(env, (*env)->FindClass(env, "java/lang/System"));
	c_object = (*env)->NewGlobalRef(env, (*env)->FindClass(env, "java/lang/Object"));
	c_number = (*env)->NewGlobalRef(env, (*env)->FindClass(env, "java/lang/Number"));
	jclass ps = (*env)->FindClass(env, "java/io/PrintStream");
	if (!c_string || !c_system || !c_object || !c_number || !ps)
		return JNI_ERR;
	m_getbytes = (*env)->GetMethodID(env, c_string, "getBytes", "(Ljava/lang/String;)[B");
	m_newstring = (*env)->GetMethodID(env, c_string, "<init>", "([BLjava/lang/String;)V");
	m_println = (*env)->GetMethodID(env, ps, "println", "(Ljava/lang/String;)V");
	m_tostring = (*env)->GetMethodID(env, c_object, "toString", "()Ljava/lang/String;");
	m_longvalue = (*env)->GetMethodID(env, c_number, "longValue", "()J");
	m_doublevalue = (*env)->GetMethodID(env, c_number, "doubleValue", "()D");
	f_out = (*env)->GetStaticFieldID(env, c_system, "out", "Ljava/io/PrintStream;");
	if (!m_getbytes || !m_newstring || !m_println || !m_tostring || !m_longvalue
			|| !m_doublevalue || !f_out)
		return JNI_ERR;
	return JNI_VERSION_1_6;
}

/* ------------------------------------------------------------------ strings and printing */

/* Describes and clears a pending Java exception; returns 1 if there was one. */
static int failed(JNIEnv *env)
{
	if (!(*env)->ExceptionCheck(env))
		return 0;
	(*env)->ExceptionDescribe(env);
	(*env)->ExceptionClear(env);
	return 1;
}

/* Java string -> malloc'd standard UTF-8 (NULL for null). */
static char *cstr(JNIEnv *env, jstring s)
{
	if (!s)
		return NULL;
	jstring cs = (*env)->NewStringUTF(env, "UTF-8");
	jbyteArray a = cs ? (*env)->CallObjectMethod(env, s, m_getbytes, cs) : NULL;
	if (failed(env) || !a)
		return strdup("");
	jsize n = (*env)->GetArrayLength(env, a);
	char *r = malloc((size_t)n + 1);
	(*env)->GetByteArrayRegion(env, a, 0, n, (jbyte *)r);
	r[n] = 0;
	(*env)->DeleteLocalRef(env, a);
	(*env)->DeleteLocalRef(env, cs);
	return r;
}

/* standard UTF-8 -> Java string (never null unless out of memory). */
static jstring jstr(JNIEnv *env, const char *s)
{
	jsize n = (jsize)strlen(s);
	jbyteArray a = (*env)->NewByteArray(env, n);
	jstring cs = (*env)->NewStringUTF(env, "UTF-8");
	if (!a || !cs) {
		failed(env);
		return NULL;
	}
	(*env)->SetByteArrayRegion(env, a, 0, n, (const jbyte *)s);
	jstring r = (*env)->NewObject(env, c_string, m_newstring, a, cs);
	if (failed(env))
		r = NULL;
	(*env)->DeleteLocalRef(env, a);
	(*env)->DeleteLocalRef(env, cs);
	return r;
}

/* Copy with CR/LF written as \r and \n, so that every print stays one line. */
static char *esc(const char *s)
{
	char *r = malloc(strlen(s) * 2 + 1), *o = r;
	for (; *s; s++) {
		if (*s == '\n') { *o++ = '\\'; *o++ = 'n'; }
		else if (*s == '\r') { *o++ = '\\'; *o++ = 'r'; }
		else *o++ = *s;
	}
	*o = 0;
	return r;
}

/* A few per-thread buffers for strings that live until the next few prints. */
static __thread char *tls_ring[8];
static __thread int tls_ring_i;
static const char *keep(char *s)
{
	tls_ring_i = (tls_ring_i + 1) & 7;
	free(tls_ring[tls_ring_i]);
	tls_ring[tls_ring_i] = s;
	return s;
}

/* A Java string argument as printed: "text" (CR/LF escaped), or null. */
static const char *Q(JNIEnv *env, jstring s)
{
	if (!s)
		return "null";
	char *c = cstr(env, s), *e = esc(c), *q = malloc(strlen(e) + 3);
	sprintf(q, "\"%s\"", e);
	free(c);
	free(e);
	return keep(q);
}

/* Any Java object as printed: null, "a string", or its toString(). malloc'd. */
static char *obj_text(JNIEnv *env, jobject o)
{
	if (!o)
		return strdup("null");
	int is_str = (*env)->IsInstanceOf(env, o, c_string);
	jstring s = is_str ? (jstring)o : (*env)->CallObjectMethod(env, o, m_tostring);
	if (failed(env) || !s)
		return strdup("?");
	char *c = cstr(env, s), *e = esc(c), *r = malloc(strlen(e) + 3);
	sprintf(r, is_str ? "\"%s\"" : "%s", e);
	free(c);
	free(e);
	if (!is_str)
		(*env)->DeleteLocalRef(env, s);
	return r;
}

/* Prints one line through System.out (so that surefire captures it). */
static void say(JNIEnv *env, const char *fmt, ...)
{
	char small[512], *buf = small;
	va_list ap;
	va_start(ap, fmt);
	int n = vsnprintf(small, sizeof small, fmt, ap);
	va_end(ap);
	if (n >= (int)sizeof small) {
		buf = malloc((size_t)n + 1);
		va_start(ap, fmt);
		vsnprintf(buf, (size_t)n + 1, fmt, ap);
		va_end(ap);
	}
	if (!env) {
		printf("%s\n", buf);
		fflush(stdout);
	} else {
		failed(env);
		jobject out = (*env)->GetStaticObjectField(env, c_system, f_out);
		jstring line = jstr(env, buf);
		if (out && line)
			(*env)->CallVoidMethod(env, out, m_println, line);
		failed(env);
		if (line) (*env)->DeleteLocalRef(env, line);
		if (out) (*env)->DeleteLocalRef(env, out);
	}
	if (buf != small)
		free(buf);
}

/* small growing string */
typedef struct { char *p; size_t n, cap; } sb_t;
static void sb_add(sb_t *b, const char *fmt, ...)
{
	va_list ap;
	va_start(ap, fmt);
	int n = vsnprintf(NULL, 0, fmt, ap);
	va_end(ap);
	if (b->n + (size_t)n + 1 > b->cap) {
		b->cap = (b->n + (size_t)n + 1) * 2;
		b->p = realloc(b->p, b->cap);
	}
	va_start(ap, fmt);
	vsnprintf(b->p + b->n, (size_t)n + 1, fmt, ap);
	va_end(ap);
	b->n += (size_t)n;
}

/* ------------------------------------------------------------------ threads, messages, focus */

static jlong my_tid(void)
{
	if (!tls_tid) {
		pthread_mutex_lock(&g_lock);
		tls_tid = ++g_next_tid;
		pthread_mutex_unlock(&g_lock);
	}
	return tls_tid;
}

static void post_msg(jlong thread, jint hwnd, jint msg, jint w, jlong l)
{
	msg_t *m = calloc(1, sizeof *m);
	m->thread = thread; m->hwnd = hwnd; m->msg = msg; m->w = w; m->l = l;
	pthread_mutex_lock(&g_lock);
	if (g_count >= MAX_QUEUED) {        /* nobody reads these: drop the oldest */
		msg_t *old = g_head;
		g_head = old->next;
		if (!g_head) g_tail = NULL;
		free(old);
		g_count--;
	}
	if (g_tail) g_tail->next = m; else g_head = m;
	g_tail = m;
	g_count++;
	pthread_cond_broadcast(&g_cond);
	pthread_mutex_unlock(&g_lock);
}

/* Takes the oldest message for thread; timeout_ms < 0 waits for ever. Returns 1, or 0 on timeout. */
static int take_msg(jlong thread, long timeout_ms, msg_t *out)
{
	struct timespec dl;
	if (timeout_ms >= 0) {
		clock_gettime(CLOCK_REALTIME, &dl);
		dl.tv_sec += timeout_ms / 1000;
		dl.tv_nsec += (timeout_ms % 1000) * 1000000L;
		if (dl.tv_nsec >= 1000000000L) { dl.tv_sec++; dl.tv_nsec -= 1000000000L; }
	}
	pthread_mutex_lock(&g_lock);
	for (;;) {
		msg_t *prev = NULL;
		for (msg_t *m = g_head; m; prev = m, m = m->next) {
			if (m->thread != thread)
				continue;
			if (prev) prev->next = m->next; else g_head = m->next;
			if (g_tail == m) g_tail = prev;
			g_count--;
			pthread_mutex_unlock(&g_lock);
			*out = *m;
			free(m);
			return 1;
		}
		if (timeout_ms < 0)
			pthread_cond_wait(&g_cond, &g_lock);
		else if (pthread_cond_timedwait(&g_cond, &g_lock, &dl) == ETIMEDOUT) {
			pthread_mutex_unlock(&g_lock);
			return 0;
		}
	}
}

/* Sets (set != 0) or reads the focused window of a thread; returns the previous/current one. */
static jint focus(jlong thread, jint hwnd, int set)
{
	jint old = 0;
	int i, freeslot = -1;
	pthread_mutex_lock(&g_lock);
	for (i = 0; i < MAX_FOCUS; i++) {
		if (g_focus[i].thread == thread && thread != 0)
			break;
		if (!g_focus[i].thread && freeslot < 0)
			freeslot = i;
	}
	if (i < MAX_FOCUS)
		old = g_focus[i].hwnd;
	else
		i = freeslot >= 0 ? freeslot : (int)((unsigned long long)thread % MAX_FOCUS);
	if (set) {
		g_focus[i].thread = thread;
		g_focus[i].hwnd = hwnd;
	}
	pthread_mutex_unlock(&g_lock);
	return old;
}

/* ------------------------------------------------------------------ NDKAppFunction */

JNIEXPORT jlong JNICALL NDK(JavaGetCurrentThreadId)(JNIEnv *env, jclass c)
{
	(void)env; (void)c;
	return my_tid();
}

JNIEXPORT void JNICALL NDK(SetSchemeParam)(JNIEnv *env, jclass c, jstring param, jstring url)
{
	(void)c;
	say(env, "engine: scheme param=%s url=%s", Q(env, param), Q(env, url));
}

JNIEXPORT jint JNICALL NDK(JavaSwitchFocusToWnd)(JNIEnv *env, jclass c, jlong thread, jint hwnd)
{
	(void)c;
	jint old = focus(thread, hwnd, 1);
	say(env, "engine: focus thread=%lld hwnd=%d", (long long)thread, hwnd);
	return old;
}

JNIEXPORT jboolean JNICALL NDK(Is32BitAWS)(JNIEnv *env, jclass c, jint version)
{
	(void)env; (void)c; (void)version;
	return JNI_FALSE;
}

JNIEXPORT jint JNICALL NDK(JavaIsFocusWnd)(JNIEnv *env, jclass c, jlong thread, jint hwnd)
{
	(void)env; (void)c;
	return hwnd != 0 && focus(thread, 0, 0) == hwnd ? 1 : -1;
}

JNIEXPORT jint JNICALL NDK(JavaNotifyTopFocusWnd)(JNIEnv *env, jclass c, jlong thread, jint hwnd)
{
	(void)c;
	jint old = focus(thread, hwnd, 1);
	say(env, "engine: focus thread=%lld hwnd=%d", (long long)thread, hwnd);
	return old;
}

JNIEXPORT jint JNICALL NDK(JavaInputCheck)(JNIEnv *env, jclass c, jlong thread, jstring text,
		jint hview, jint start, jint end, jchar ch, jchar shift)
{
	(void)env; (void)c; (void)thread; (void)text; (void)hview; (void)start; (void)end;
	(void)ch; (void)shift;
	return 0;       /* accepted */
}

JNIEXPORT jint JNICALL NDK(JavaPostJSMessage)(JNIEnv *env, jclass c, jlong thread, jint hwnd,
		jstring json)
{
	(void)c;
	say(env, "engine: js thread=%lld hwnd=%d json=%s", (long long)thread, hwnd, Q(env, json));
	return 1;
}

JNIEXPORT jint JNICALL NDK(JavaSendMessage)(JNIEnv *env, jclass c, jint id, jint w, jint l,
		jint type)
{
	(void)c;
	say(env, "engine: send id=%d w=%d l=%d type=%d", id, w, l, type);
	return 0;
}

JNIEXPORT jint JNICALL NDK(JavaPostGpsMessage)(JNIEnv *env, jclass c, jlong thread, jint hwnd,
		jint handle, jdoubleArray data)
{
	(void)c;
	sb_t b = {0};
	if (!data)
		sb_add(&b, "null");
	else {
		jsize n = (*env)->GetArrayLength(env, data);
		for (jsize i = 0; i < n; i++) {
			jdouble d;
			(*env)->GetDoubleArrayRegion(env, data, i, 1, &d);
			sb_add(&b, i ? ",%g" : "%g", d);
		}
		if (!n) sb_add(&b, "");
	}
	say(env, "engine: gps thread=%lld hwnd=%d handle=%d data=%s", (long long)thread, hwnd,
			handle, b.p);
	free(b.p);
	return 1;
}

JNIEXPORT jint JNICALL NDK(JavaPostDragMessage)(JNIEnv *env, jclass c, jlong thread, jint type,
		jint action, jint x, jlong y)
{
	(void)c;
	say(env, "engine: drag thread=%lld type=%d action=%d x=%d y=%lld", (long long)thread, type,
			action, x, (long long)y);
	return 1;
}

JNIEXPORT jint JNICALL NDK(JavaCallPBEventForCordovaPlugin)(JNIEnv *env, jclass c, jlong thread,
		jint op, jstring event, jstring json)
{
	(void)c;
	say(env, "engine: pbevent thread=%lld op=%d event=%s json=%s", (long long)thread, op,
			Q(env, event), Q(env, json));
	return 1;
}

/* Java passes (thread, hWnd, msg, wParam, lParam, x, y); x and y are printed when nonzero. */
static void post_and_say(JNIEnv *env, jlong thread, jint hwnd, jint msg, jint w, jlong l,
		jint x, jint y, const char *s)
{
	char extra[64] = "";
	if (x || y)
		snprintf(extra, sizeof extra, " x=%d y=%d", x, y);
	post_msg(thread, hwnd, msg, w, l);
	say(env, "engine: message %d thread=%lld hwnd=%d w=%d l=%lld%s%s%s", msg, (long long)thread,
			hwnd, w, (long long)l, extra, s ? " s=" : "", s ? s : "");
}

JNIEXPORT jint JNICALL NDK(JavaPostThreadMessageEx)(JNIEnv *env, jclass c, jlong thread,
		jint hwnd, jint msg, jint w, jlong l, jint x, jint y, jstring s)
{
	(void)c;
	post_and_say(env, thread, hwnd, msg, w, l, x, y, Q(env, s));
	return 1;
}

JNIEXPORT jint JNICALL NDK(JavaPostThreadMessage)(JNIEnv *env, jclass c, jlong thread, jint hwnd,
		jint msg, jint w, jlong l, jint x, jint y)
{
	(void)c;
	post_and_say(env, thread, hwnd, msg, w, l, x, y, NULL);
	return 1;
}

JNIEXPORT jstring JNICALL NDK(JavaGetResourceStr)(JNIEnv *env, jclass c, jint id)
{
	(void)c; (void)id;
	return (*env)->NewStringUTF(env, "");    /* no string table */
}

/* ------------------------------------------------------------------ SysMiscUtils, time zone */

JNIEXPORT void JNICALL Java_com_jaltatra_mobile_amp_util_SysMiscUtils_SetStartAppUrl(JNIEnv *env,
		jclass c, jstring url)
{
	(void)c;
	char *u = cstr(env, url);
	pthread_mutex_lock(&g_lock);
	free(g_start_url);
	g_start_url = u;
	pthread_mutex_unlock(&g_lock);
	say(env, "engine: start url=%s", Q(env, url));
}

JNIEXPORT void JNICALL Java_com_jaltatra_mobile_amp_util_SysMiscUtils_Init(JNIEnv *env, jclass c,
		jstring caPem, jstring configPath, jstring appUrl, jfloat density, jfloat scaled,
		jint shortSide, jint longSide, jint diff)
{
	(void)c; (void)caPem; (void)configPath; (void)appUrl;
	pthread_mutex_lock(&g_lock);
	g_density = density > 0 ? density : 1.0f;
	g_scaled = scaled > 0 ? scaled : g_density;
	pthread_mutex_unlock(&g_lock);
	say(env, "engine: init density=%g scaled=%g sides=%dx%d diff=%d", (double)density,
			(double)scaled, shortSide, longSide, diff);
}

JNIEXPORT void JNICALL Java_com_jaltatra_mobile_amp_util_SysMiscUtils_UpdateLocalInfoVal(
		JNIEnv *env, jclass c, jint key, jstring val)
{
	(void)c;
	say(env, "engine: locale key=%d val=%s", key, Q(env, val));
}

JNIEXPORT void JNICALL Java_com_jaltatra_mobile_amp_util_TimeZoneChangedReceiver_UpdateOffset(
		JNIEnv *env, jclass c, jint seconds)
{
	(void)c;
	say(env, "engine: timezone offset=%d", seconds);
}

/* ------------------------------------------------------------------ stand-in functions (nativeRun) */

typedef void (*proc_fn)(long);
static __thread JNIEnv *tls_env;

static void proc_print(long param)
{
	say(tls_env, "engine: proc print param=%ld thread=%lld", param, (long long)my_tid());
}

/* The functions a script can hand over as an address (argument p:<name>). */
static const struct { const char *name; proc_fn fn; } g_procs[] = {
	{ "print", proc_print },
};
#define NPROCS (sizeof g_procs / sizeof g_procs[0])

JNIEXPORT void JNICALL Java_com_jaltatra_mobile_amp_gdi_GDI_nativeRun(JNIEnv *env, jobject thiz,
		jlong addr, jlong param)
{
	(void)thiz;
	tls_env = env;
	for (size_t i = 0; i < NPROCS; i++) {
		if ((jlong)(intptr_t)g_procs[i].fn == addr) {
			g_procs[i].fn((long)param);
			return;
		}
	}
	say(env, "engine: run addr=0x%llx param=%lld (not a stand-in function)",
			(unsigned long long)addr, (long long)param);
}

/* ------------------------------------------------------------------ bitmaps */

#define SWAP_MAGIC 0x53574150u
typedef struct { uint32_t magic; jint w, h; jint px[]; } swapbuf_t;

static int bmp_size(JNIEnv *env, jobject bmp, jint *w, jint *h)
{
	jclass bc = (*env)->GetObjectClass(env, bmp);
	jmethodID gw = (*env)->GetMethodID(env, bc, "getWidth", "()I");
	jmethodID gh = gw ? (*env)->GetMethodID(env, bc, "getHeight", "()I") : NULL;
	if (!gh) {
		failed(env);
		return 0;
	}
	*w = (*env)->CallIntMethod(env, bmp, gw);
	*h = (*env)->CallIntMethod(env, bmp, gh);
	(*env)->DeleteLocalRef(env, bc);
	return !failed(env);
}

/* Bitmap.getPixels / setPixels (name) on a w*h rectangle at x,y; pixels packed with stride w. */
static int bmp_pixels(JNIEnv *env, jobject bmp, const char *name, jint *px, jint x, jint y,
		jint w, jint h)
{
	jclass bc = (*env)->GetObjectClass(env, bmp);
	jmethodID m = (*env)->GetMethodID(env, bc, name, "([IIIIIII)V");
	jintArray a = m ? (*env)->NewIntArray(env, w * h) : NULL;
	int ok = 0;
	if (a) {
		if (name[0] == 's')
			(*env)->SetIntArrayRegion(env, a, 0, w * h, px);
		(*env)->CallVoidMethod(env, bmp, m, a, 0, w, x, y, w, h);
		if (!(*env)->ExceptionCheck(env)) {
			if (name[0] == 'g')
				(*env)->GetIntArrayRegion(env, a, 0, w * h, px);
			ok = 1;
		}
		(*env)->DeleteLocalRef(env, a);
	}
	(*env)->DeleteLocalRef(env, bc);
	return !failed(env) && ok;
}

/* (bmp,0): copy out, return the buffer; (bmp,buf): copy back and free, 0; (null,buf): free, 0. */
JNIEXPORT jlong JNICALL Java_com_jaltatra_mobile_amp_gdi_MemBitmap_nativeSwap(JNIEnv *env,
		jobject thiz, jobject bmp, jlong buf)
{
	(void)thiz;
	swapbuf_t *sb = (swapbuf_t *)(intptr_t)buf;
	jint w, h;
	if (sb && sb->magic != SWAP_MAGIC) {
		say(env, "engine: nativeSwap: not a swap buffer 0x%llx", (unsigned long long)buf);
		return -1;
	}
	if (!bmp) {
		if (sb) { sb->magic = 0; free(sb); }
		return 0;
	}
	if (!sb) {
		if (!bmp_size(env, bmp, &w, &h) || w <= 0 || h <= 0)
			return 0;
		sb = malloc(sizeof *sb + (size_t)w * (size_t)h * sizeof(jint));
		if (!sb)
			return 0;
		sb->magic = SWAP_MAGIC; sb->w = w; sb->h = h;
		if (!bmp_pixels(env, bmp, "getPixels", sb->px, 0, 0, w, h)) {
			free(sb);
			return 0;
		}
		return (jlong)(intptr_t)sb;
	}
	int ok = bmp_size(env, bmp, &w, &h);
	if (ok) {
		/* restore the overlapping part; rows keep the stored stride */
		jint cw = w < sb->w ? w : sb->w, ch = h < sb->h ? h : sb->h;
		jint *px = malloc((size_t)cw * (size_t)ch * sizeof(jint));
		for (jint y = 0; y < ch; y++)
			memcpy(px + (size_t)y * cw, sb->px + (size_t)y * sb->w, (size_t)cw * sizeof(jint));
		ok = cw <= 0 || ch <= 0 || bmp_pixels(env, bmp, "setPixels", px, 0, 0, cw, ch);
		free(px);
	}
	sb->magic = 0;
	free(sb);
	return ok ? 0 : -1;
}

/* Win32 ROP3: result bit = bit ((P<<2)|(S<<1)|D) of the code's high byte; on RGB, alpha opaque. */
static jint rop3(unsigned r, uint32_t p, uint32_t s, uint32_t d)
{
	uint32_t out = 0;
	for (int i = 0; i < 8; i++)
		if ((r >> i) & 1)
			out |= ((i & 4) ? p : ~p) & ((i & 2) ? s : ~s) & ((i & 1) ? d : ~d);
	return (jint)((out & 0x00FFFFFFu) | 0xFF000000u);
}

/*
 * There is no separate pattern: the source bitmap is used as both S and P (PATINVERT hands the
 * brush bitmap in as src). Without a source, S and P are 0 (black). No scaling; clipped to both
 * bitmaps.
 */
JNIEXPORT jboolean JNICALL Java_com_jaltatra_mobile_amp_gdi_GDI_nativeBitBlt(JNIEnv *env,
		jobject thiz, jobject dst, jint dx, jint dy, jint w, jint h, jobject src, jint sx, jint sy,
		jint rop)
{
	(void)thiz;
	unsigned r = ((unsigned)rop >> 16) & 0xFF;
	int uses_src = ((r ^ (r >> 2)) & 0x33) || ((r ^ (r >> 4)) & 0x0F);
	jint dw, dh, sw = 0, shh = 0;
	if (!dst || !bmp_size(env, dst, &dw, &dh))
		return JNI_FALSE;
	if (!uses_src)
		src = NULL;
	if (src && !bmp_size(env, src, &sw, &shh))
		return JNI_FALSE;
	if (dx < 0) { sx -= dx; w += dx; dx = 0; }
	if (dy < 0) { sy -= dy; h += dy; dy = 0; }
	if (src) {
		if (sx < 0) { dx -= sx; w += sx; sx = 0; }
		if (sy < 0) { dy -= sy; h += sy; sy = 0; }
		if (sx + w > sw) w = sw - sx;
		if (sy + h > shh) h = shh - sy;
	}
	if (dx + w > dw) w = dw - dx;
	if (dy + h > dh) h = dh - dy;
	if (w <= 0 || h <= 0)
		return JNI_TRUE;
	size_t n = (size_t)w * (size_t)h;
	jint *dp = malloc(n * sizeof(jint)), *sp = src ? malloc(n * sizeof(jint)) : NULL;
	int ok = bmp_pixels(env, dst, "getPixels", dp, dx, dy, w, h)
		&& (!src || bmp_pixels(env, src, "getPixels", sp, sx, sy, w, h));
	if (ok) {
		for (size_t i = 0; i < n; i++) {
			uint32_t s = sp ? (uint32_t)sp[i] : 0;
			dp[i] = rop3(r, s, s, (uint32_t)dp[i]);
		}
		ok = bmp_pixels(env, dst, "setPixels", dp, dx, dy, w, h);
	}
	free(dp);
	free(sp);
	return ok ? JNI_TRUE : JNI_FALSE;
}

/* ------------------------------------------------------------------ script interpreter */

typedef struct { char name[32]; char kind; /* 'i' number, 'r' real, 'o' object */
	jlong i; double d; jobject ref; } var_t;

typedef struct {
	JNIEnv *env;
	jobject runtime, aws;
	jlong tid;
	var_t vars[64];
	int nvars;
	int quit;           /* set by 'quit' or by message 1334/18 during 'wait' */
} ctx_t;

static var_t *var_get(ctx_t *c, const char *name, int create)
{
	for (int i = 0; i < c->nvars; i++)
		if (!strcmp(c->vars[i].name, name))
			return &c->vars[i];
	if (!create || c->nvars == 64 || strlen(name) >= sizeof c->vars[0].name)
		return NULL;
	var_t *v = &c->vars[c->nvars++];
	memset(v, 0, sizeof *v);
	strcpy(v->name, name);
	return v;
}

static void var_set(ctx_t *c, const char *name, char kind, jlong i, double d, jobject o)
{
	if (!name)
		return;
	var_t *v = var_get(c, name, 1);
	if (!v)
		return;
	if (v->ref)
		(*c->env)->DeleteGlobalRef(c->env, v->ref);
	v->kind = kind; v->i = i; v->d = d;
	v->ref = o ? (*c->env)->NewGlobalRef(c->env, o) : NULL;
}

/* Stores a Java result: numbers also keep their value, so $name works as an int. */
static void var_set_obj(ctx_t *c, const char *name, jobject o)
{
	JNIEnv *env = c->env;
	jlong i = 0;
	double d = 0;
	if (o && (*env)->IsInstanceOf(env, o, c_number)) {
		i = (*env)->CallLongMethod(env, o, m_longvalue);
		d = (*env)->CallDoubleMethod(env, o, m_doublevalue);
		failed(env);
	}
	var_set(c, name, 'o', i, d, o);
}

static void vars_free(ctx_t *c)
{
	for (int i = 0; i < c->nvars; i++)
		if (c->vars[i].ref)
			(*c->env)->DeleteGlobalRef(c->env, c->vars[i].ref);
	c->nvars = 0;
}

/* Splits a line into tokens; a "..." part keeps its spaces; '#' at a token start ends the line. */
static int tokenize(char *p, char **tok, int max)
{
	int n = 0;
	while (*p) {
		while (*p == ' ' || *p == '\t' || *p == '\r')
			p++;
		if (!*p || *p == '#')
			break;
		if (n == max)
			return -1;
		tok[n++] = p;
		int q = 0;
		while (*p && (q || (*p != ' ' && *p != '\t' && *p != '\r'))) {
			if (*p == '\\' && q && p[1])
				p++;
			else if (*p == '"')
				q = !q;
			p++;
		}
		if (*p)
			*p++ = 0;
	}
	return n;
}

/* "text" with \" \\ \n \t escapes -> text; anything else is copied. malloc'd. */
static char *unquote(const char *s)
{
	if (*s != '"')
		return strdup(s);
	char *r = malloc(strlen(s) + 1), *o = r;
	for (s++; *s && *s != '"'; s++) {
		if (*s == '\\' && s[1]) {
			s++;
			*o++ = *s == 'n' ? '\n' : *s == 't' ? '\t' : *s;
		} else
			*o++ = *s;
	}
	*o = 0;
	return r;
}

/* One argument: t is i l f d s z p n(null) o(object). */
typedef struct { char t; jlong i; double d; char *s; jobject o; } arg_t;

static int parse_arg(ctx_t *c, const char *tok, arg_t *a)
{
	char *end;
	memset(a, 0, sizeof *a);
	if (!strcmp(tok, "null")) {
		a->t = 'n';
		return 0;
	}
	char t = 'i';
	const char *val = tok;
	if (tok[0] && tok[1] == ':' && strchr("ilfdszp", tok[0])) {
		t = tok[0];
		val = tok + 2;
	} else if (tok[0] == '$') {
		t = 0;                          /* bare variable: its own kind */
	}
	a->t = t ? t : 'i';
	if (val[0] == '$') {            /* a variable: its number, or its object */
		var_t *v = var_get(c, val + 1, 0);
		if (!v || a->t == 'p')
			return -1;
		a->i = v->i;
		a->d = v->d;
		if (v->kind == 'o' && v->ref && (!t || t == 's')) {
			a->t = 'o';
			a->o = v->ref;
		} else if (a->t == 's') {
			char num[64];
			if (v->kind == 'r')
				snprintf(num, sizeof num, "%g", v->d);
			else
				snprintf(num, sizeof num, "%lld", (long long)v->i);
			a->s = strdup(num);
		}
		return 0;
	}
	switch (a->t) {
	case 'i': case 'l':
		errno = 0;
		a->i = strtoll(val, &end, 0);
		if (errno == ERANGE)
			a->i = (jlong)strtoull(val, &end, 0);
		return *val && !*end ? 0 : -1;
	case 'f': case 'd':
		a->d = strtod(val, &end);
		return *val && !*end ? 0 : -1;
	case 's':
		a->s = unquote(val);
		return 0;
	case 'z':
		a->i = !strcmp(val, "true") || !strcmp(val, "1");
		return 0;
	case 'p':
		for (size_t k = 0; k < NPROCS; k++)
			if (!strcmp(val, g_procs[k].name)) {
				a->i = (jlong)(intptr_t)g_procs[k].fn;
				return 0;
			}
		return -1;
	}
	return -1;
}

static jmethodID method(JNIEnv *env, jobject o, const char *name, const char *sig)
{
	jclass k = (*env)->GetObjectClass(env, o);
	jmethodID m = (*env)->GetMethodID(env, k, name, sig);
	(*env)->DeleteLocalRef(env, k);
	if (!m)
		failed(env);
	return m;
}

/* Text of the pending exception (described and cleared), or NULL if none. malloc'd. */
static char *exception_text(JNIEnv *env)
{
	if (!(*env)->ExceptionCheck(env))
		return NULL;
	jthrowable t = (*env)->ExceptionOccurred(env);
	(*env)->ExceptionDescribe(env);
	(*env)->ExceptionClear(env);
	char *r = obj_text(env, t);
	(*env)->DeleteLocalRef(env, t);
	return r;
}

/* window|gdi <action> <arg>... [-> <type>...] */
static void cmd_action(ctx_t *c, int type, char **tok, int n, const char *assign, int line)
{
	JNIEnv *env = c->env;
	const char *what = type ? "gdi" : "window";
	char *end, *err = NULL;
	if (n < 2 || !c->runtime) {
		say(env, "engine: line %d: %s needs an action%s", line, what,
				c->runtime ? "" : " and a runtime");
		return;
	}
	long action = strtol(tok[1], &end, 0);
	if (*end) {
		say(env, "engine: line %d: bad action %s", line, tok[1]);
		return;
	}
	jmethodID get = method(env, c->runtime,
			type ? "GetGDIMemoryBlockObject" : "GetMemoryBlockObject", "()Ljava/lang/Object;");
	jmethodID disp = method(env, c->runtime, "ActionDispatch", "(II)I");
	jobject mb = get ? (*env)->CallObjectMethod(env, c->runtime, get) : NULL;
	if (failed(env) || !mb || !disp) {
		say(env, "engine: line %d: no memory block", line);
		return;
	}
	jmethodID reset = method(env, mb, "Reset", "()V");
	jmethodID put_i = method(env, mb, "putInt", "(I)V");
	jmethodID put_l = method(env, mb, "putLong", "(J)V");
	jmethodID put_f = method(env, mb, "putFloat", "(F)V");
	jmethodID put_d = method(env, mb, "putDouble", "(D)V");
	jmethodID put_s = method(env, mb, "JavaPutString", "(ILjava/lang/Object;)V");
	jmethodID get_i = method(env, mb, "getInt", "()I");
	jmethodID get_l = method(env, mb, "getLong", "()J");
	jmethodID get_f = method(env, mb, "getFloat", "()F");
	jmethodID get_d = method(env, mb, "getDouble", "()D");
	jmethodID get_s = method(env, mb, "getString", "(I)Ljava/lang/Object;");
	if (!reset || !put_i || !put_l || !put_f || !put_d || !put_s || !get_i || !get_l || !get_f
			|| !get_d || !get_s) {
		say(env, "engine: line %d: MemoryBlock methods missing", line);
		return;
	}
	(*env)->CallVoidMethod(env, mb, reset);
	failed(env);
	int i, slot = 0;
	for (i = 2; i < n && strcmp(tok[i], "->"); i++) {
		arg_t a;
		if (parse_arg(c, tok[i], &a) || ((a.t == 's' || a.t == 'n' || a.t == 'o') && slot > 7)) {
			say(env, "engine: line %d: bad argument %s", line, tok[i]);
			free(a.s);
			return;
		}
		switch (a.t) {
		case 'i': case 'z': (*env)->CallVoidMethod(env, mb, put_i, (jint)a.i); break;
		case 'l': case 'p': (*env)->CallVoidMethod(env, mb, put_l, a.i); break;
		case 'f': (*env)->CallVoidMethod(env, mb, put_f, (jfloat)a.d); break;
		case 'd': (*env)->CallVoidMethod(env, mb, put_d, a.d); break;
		default: {
			jobject o = a.t == 's' ? jstr(env, a.s) : a.o;
			(*env)->CallVoidMethod(env, mb, put_s, slot++, o);
		}
		}
		free(a.s);
		if ((err = exception_text(env))) {
			say(env, "engine: %s %ld -> exception %s", what, action, err);
			free(err);
			return;
		}
	}
	jint ret = (*env)->CallIntMethod(env, c->runtime, disp, type, (jint)action);
	if ((err = exception_text(env))) {
		say(env, "engine: %s %ld -> exception %s", what, action, err);
		free(err);
		return;
	}
	sb_t b = {0};
	sb_add(&b, "");
	char kind = 'i';
	jlong first_i = ret;
	double first_d = ret;
	jobject first_o = NULL;
	int have_first = 0;
	(*env)->CallVoidMethod(env, mb, reset);
	for (i++; i < n && !err; i++) {
		for (const char *t = tok[i]; *t && !err; t++) {
			jlong vi = 0;
			double vd = 0;
			jobject vo = NULL;
			char *text = NULL;
			switch (*t) {
			case 'i': vi = (*env)->CallIntMethod(env, mb, get_i); vd = (double)vi; break;
			case 'l': vi = (*env)->CallLongMethod(env, mb, get_l); vd = (double)vi; break;
			case 'f': vd = (*env)->CallFloatMethod(env, mb, get_f); vi = (jlong)vd; break;
			case 'd': vd = (*env)->CallDoubleMethod(env, mb, get_d); vi = (jlong)vd; break;
			case 's': {
				jint idx = (*env)->CallIntMethod(env, mb, get_i);
				if (!(*env)->ExceptionCheck(env))
					vo = (*env)->CallObjectMethod(env, mb, get_s, idx);
				break;
			}
			default:
				say(env, "engine: line %d: bad type %c", line, *t);
				free(b.p);
				return;
			}
			if ((err = exception_text(env)))
				break;
			if (*t == 's')
				text = obj_text(env, vo);
			else if (*t == 'i' || *t == 'l')
				sb_add(&b, "%s%lld", b.n ? " " : "", (long long)vi);
			else
				sb_add(&b, "%s%g", b.n ? " " : "", vd);
			if (text) {
				sb_add(&b, "%s%s", b.n ? " " : "", text);
				free(text);
			}
			if (!have_first) {
				have_first = 1;
				kind = *t == 's' ? 'o' : (*t == 'f' || *t == 'd') ? 'r' : 'i';
				first_i = vi; first_d = vd;
				first_o = vo ? (*env)->NewLocalRef(env, vo) : NULL;
			}
			if (vo)
				(*env)->DeleteLocalRef(env, vo);
		}
	}
	if (err) {
		say(env, "engine: %s %ld -> %d [%s] exception %s", what, action, ret, b.p, err);
		free(err);
	} else
		say(env, "engine: %s %ld -> %d [%s]", what, action, ret, b.p);
	free(b.p);
	if (kind == 'o')
		var_set_obj(c, assign, first_o);
	else
		var_set(c, assign, kind, first_i, first_d, NULL);
	if (first_o)
		(*env)->DeleteLocalRef(env, first_o);
}

/* Boxes a script argument for InvokeAPI. */
static jobject box(JNIEnv *env, const arg_t *a)
{
	const char *cls, *sig;
	jvalue v;
	switch (a->t) {
	case 'n': return NULL;
	case 'o': return (*env)->NewLocalRef(env, a->o);
	case 's': return jstr(env, a->s);
	case 'i': cls = "java/lang/Integer"; sig = "(I)Ljava/lang/Integer;"; v.i = (jint)a->i; break;
	case 'z': cls = "java/lang/Boolean"; sig = "(Z)Ljava/lang/Boolean;";
		v.z = a->i ? JNI_TRUE : JNI_FALSE; break;
	case 'f': cls = "java/lang/Float"; sig = "(F)Ljava/lang/Float;"; v.f = (jfloat)a->d; break;
	case 'd': cls = "java/lang/Double"; sig = "(D)Ljava/lang/Double;"; v.d = a->d; break;
	default: cls = "java/lang/Long"; sig = "(J)Ljava/lang/Long;"; v.j = a->i; break;
	}
	jclass k = (*env)->FindClass(env, cls);
	jmethodID m = k ? (*env)->GetStaticMethodID(env, k, "valueOf", sig) : NULL;
	jobject r = m ? (*env)->CallStaticObjectMethodA(env, k, m, &v) : NULL;
	failed(env);
	if (k)
		(*env)->DeleteLocalRef(env, k);
	return r;
}

/* invoke <static|object|get|set|destroy> <target> <member> <arg>... */
static void cmd_invoke(ctx_t *c, char **tok, int n, const char *assign, int line)
{
	static const char *kinds[] = { "static", "object", "get", "set", "destroy" };
	JNIEnv *env = c->env;
	int kind = 0;
	if (n >= 2)
		for (int k = 0; k < 5; k++)
			if (!strcmp(tok[1], kinds[k]) || atoi(tok[1]) == k + 1)
				kind = k + 1;
	if (n < 4 || !kind || n > 14) {
		say(env, "engine: line %d: invoke <static|object|get|set|destroy> <target> <member> "
				"<arg>... (up to 10)", line);
		return;
	}
	jobject args[10] = { 0 };
	jobject target;
	if (tok[2][0] == '$') {
		arg_t a;
		if (parse_arg(c, tok[2], &a)) {
			say(env, "engine: line %d: unknown %s", line, tok[2]);
			return;
		}
		target = box(env, &a);
	} else {
		char *s = unquote(tok[2]);
		target = jstr(env, s);
		free(s);
	}
	char *member = unquote(tok[3]);
	jstring jmember = jstr(env, member);
	free(member);
	for (int i = 0; i < 10; i++) {
		arg_t a = { .t = 'i' };
		if (4 + i < n && parse_arg(c, tok[4 + i], &a)) {
			say(env, "engine: line %d: bad argument %s", line, tok[4 + i]);
			return;
		}
		args[i] = box(env, &a);     /* unused ones are Integer 0, as the Java overloads pass */
		free(a.s);
	}
	jclass api = (*env)->FindClass(env, PKG "runtime/InvokeNativeAPI");
	jclass errc = api ? (*env)->FindClass(env, PKG "runtime/InvokeNativeError") : NULL;
	jmethodID m = errc ? (*env)->GetStaticMethodID(env, api, "InvokeAPI",
			"(Ljava/lang/Object;Ljava/lang/String;II"
			"Ljava/lang/Object;Ljava/lang/Object;Ljava/lang/Object;Ljava/lang/Object;"
			"Ljava/lang/Object;Ljava/lang/Object;Ljava/lang/Object;Ljava/lang/Object;"
			"Ljava/lang/Object;Ljava/lang/Object;L" PKG "runtime/InvokeNativeError;)"
			"Ljava/lang/Object;") : NULL;
	jmethodID ctor = m ? (*env)->GetMethodID(env, errc, "<init>", "()V") : NULL;
	jfieldID fcode = ctor ? (*env)->GetFieldID(env, errc, "errorCode", "I") : NULL;
	jfieldID fmsg = fcode ? (*env)->GetFieldID(env, errc, "errorMsg", "Ljava/lang/String;") : NULL;
	jobject e = fmsg ? (*env)->NewObject(env, errc, ctor) : NULL;
	if (failed(env) || !e) {
		say(env, "engine: line %d: InvokeNativeAPI not found", line);
		return;
	}
	jobject r = (*env)->CallStaticObjectMethod(env, api, m, target, jmember, kind, n - 4,
			args[0], args[1], args[2], args[3], args[4], args[5], args[6], args[7], args[8],
			args[9], e);
	char *err = exception_text(env);
	jint code = (*env)->GetIntField(env, e, fcode);
	jstring msg = (*env)->GetObjectField(env, e, fmsg);
	char *res = obj_text(env, r), *ms = cstr(env, msg), *mse = ms ? esc(ms) : NULL;
	say(env, "engine: invoke %s %s %s -> %s error=%d%s%s%s%s%s", kinds[kind - 1], tok[2], tok[3],
			res, code, mse && *mse ? " msg=\"" : "", mse && *mse ? mse : "",
			mse && *mse ? "\"" : "", err ? " exception " : "", err ? err : "");
	free(res); free(ms); free(mse); free(err);
	var_set_obj(c, assign, r);
}

/* Static or instance call helpers with exception check; 0 on failure. */
static jobject msa_instance(JNIEnv *env, jclass *k)
{
	*k = (*env)->FindClass(env, PKG "runtime/MobServiceApp");
	jmethodID m = *k ? (*env)->GetStaticMethodID(env, *k, "Instance",
			"()L" PKG "runtime/MobServiceApp;") : NULL;
	jobject o = m ? (*env)->CallStaticObjectMethod(env, *k, m) : NULL;
	return failed(env) ? NULL : o;
}

/* Sleep in milliseconds. */
static void sleep_ms(long ms)
{
	struct timespec ts = { ms / 1000, (ms % 1000) * 1000000L };
	while (nanosleep(&ts, &ts) && errno == EINTR)
		;
}

static int is_end_msg(jint m) { return m == 1334 || m == 18; }

static char *local_path(const char *url);

/* Runs one script line. */
static void run_line(ctx_t *c, char *text, int line)
{
	JNIEnv *env = c->env;
	char *tok[48], *copy = strdup(text);
	int n = tokenize(text, tok, 48);
	const char *assign = NULL;
	char *end;
	if (n > 2 && tok[0][0] == '$' && !strcmp(tok[1], "=")) {
		assign = tok[0] + 1;
		memmove(tok, tok + 2, (size_t)(n - 2) * sizeof *tok);
		n -= 2;
	}
	if (n == 0)
		;
	else if (n < 0)
		say(env, "engine: line %d: too many words", line);
	else if (!strcmp(tok[0], "window") || !strcmp(tok[0], "gdi"))
		cmd_action(c, tok[0][0] == 'g', tok, n, assign, line);
	else if (!strcmp(tok[0], "invoke"))
		cmd_invoke(c, tok, n, assign, line);
	else if (!strcmp(tok[0], "app") && (n == 2 || (n == 4 && !strcmp(tok[2], "->")
			&& tok[3][0] == '$'))) {
		char *url = unquote(tok[1]);
		jmethodID m = c->aws ? method(env, c->aws, "CreateApp", "(Ljava/lang/String;J)I") : NULL;
		if (!m)
			say(env, "engine: app %s -> no AWS service", tok[1]);
		else {
			jint h = (*env)->CallIntMethod(env, c->aws, m, jstr(env, url), c->tid);
			char *err = exception_text(env);
			say(env, "engine: app %s -> %d%s%s", tok[1], h, err ? " exception " : "",
					err ? err : "");
			free(err);
			var_set(c, n == 4 ? tok[3] + 1 : assign, 'i', h, h, NULL);
		}
		free(url);
	} else if (!strcmp(tok[0], "switch") && n == 2) {
		arg_t a;
		jmethodID m = c->aws ? method(env, c->aws, "SwitchApp", "(I)V") : NULL;
		if (parse_arg(c, tok[1], &a) || a.t != 'i')
			say(env, "engine: line %d: bad handle %s", line, tok[1]);
		else if (!m)
			say(env, "engine: switch %s -> no AWS service", tok[1]);
		else {
			(*env)->CallVoidMethod(env, c->aws, m, (jint)a.i);
			failed(env);
			say(env, "engine: switch %d", (jint)a.i);
		}
		free(a.s);
	} else if (!strcmp(tok[0], "share") && (n == 3 || (n == 5 && !strcmp(tok[3], "->")
			&& tok[4][0] == '$'))) {
		static const char *ops[] = { "register", "unregister", "attach", "detach" };
		static const char *names[] = { "RegisterShareWindow", "UnregisterShareWindow",
			"AttachShareWindow", "DetachShareWindow" };
		int op = -1;
		arg_t a;
		for (int k = 0; k < 4; k++)
			if (!strcmp(tok[1], ops[k]))
				op = k;
		jmethodID m = op >= 0 && c->runtime ? method(env, c->runtime, names[op],
				op & 1 ? "(I)V" : "(I)Z") : NULL;
		if (parse_arg(c, tok[2], &a) || a.t != 'i' || !m)
			say(env, "engine: line %d: share register|unregister|attach|detach <handle>", line);
		else {
			jint r = 0;
			char res[16] = "";      /* unregister and detach answer nothing */
			if (op & 1)
				(*env)->CallVoidMethod(env, c->runtime, m, (jint)a.i);
			else
				r = (*env)->CallBooleanMethod(env, c->runtime, m, (jint)a.i);
			char *err = exception_text(env);
			if (!(op & 1) && !err)
				snprintf(res, sizeof res, " -> %d", r);
			say(env, "engine: share %s %d%s%s%s", ops[op], (jint)a.i, res,
					err ? " -> exception " : "", err ? err : "");
			free(err);
			var_set(c, n == 5 ? tok[4] + 1 : assign, 'i', r, r, NULL);
		}
		free(a.s);
	} else if (!strcmp(tok[0], "update") && n == 2) {
		char *url = unquote(tok[1]);     /* the Java side downloads it */
		jmethodID m = c->aws ? method(env, c->aws, "AWSUpdate", "(Ljava/lang/String;)I") : NULL;
		if (!m)
			say(env, "engine: update %s -> no AWS service", tok[1]);
		else {
			jint r = (*env)->CallIntMethod(env, c->aws, m, jstr(env, url));
			failed(env);
			say(env, "engine: update %s -> %d", tok[1], r);
			var_set(c, assign, 'i', r, r, NULL);
		}
		free(url);
	} else if (!strcmp(tok[0], "loadlib") && n == 2) {
		char *path = unquote(tok[1]);
		jclass k = (*env)->FindClass(env, PKG "runtime/MobServiceApp");
		jmethodID m = k ? (*env)->GetStaticMethodID(env, k, "EonLoadLib", "(Ljava/lang/String;)I")
			: NULL;
		jint r = m ? (*env)->CallStaticIntMethod(env, k, m, jstr(env, path)) : 0;
		char *err = exception_text(env);
		say(env, "engine: loadlib %s -> %d%s%s", tok[1], r, err ? " exception " : "",
				err ? err : "");
		free(err);
		free(path);
		var_set(c, assign, 'i', r, r, NULL);
	} else if (!strcmp(tok[0], "sleep") && n == 2 && strtol(tok[1], &end, 0) >= 0 && !*end)
		sleep_ms(strtol(tok[1], NULL, 0));
	else if (!strcmp(tok[0], "wait") && (n == 2 || n == 3)) {
		long want = strtol(tok[1], &end, 0);
		long timeout = n == 3 ? strtol(tok[2], NULL, 0) : -1;
		msg_t m;
		for (;;) {
			if (!take_msg(c->tid, timeout, &m)) {
				say(env, "engine: wait %ld timed out", want);
				break;
			}
			if (m.msg == want) {
				say(env, "engine: wait %ld done hwnd=%d w=%d l=%lld", want, m.hwnd, m.w,
						(long long)m.l);
				var_set(c, assign, 'i', m.w, m.w, NULL);
				break;
			}
			if (is_end_msg(m.msg)) {
				say(env, "engine: wait %ld ended by message %d", want, m.msg);
				c->quit = 1;
				break;
			}
		}
	} else if (!strcmp(tok[0], "quit") && n == 1) {
		say(env, "engine: quit");
		c->quit = 1;
	} else
		say(env, "engine: line %d: cannot read: %s", line, copy);
	free(copy);
}

/* A plain path or a file: URL (no host, or localhost) -> malloc'd path; NULL for anything else. */
static char *local_path(const char *url)
{
	const char *p = url, *q = url;
	if (!url || !*url)
		return NULL;
	if (!strncasecmp(url, "file:", 5)) {
		p = url + 5;
		if (p[0] == '/' && p[1] == '/') {
			const char *slash = strchr(p + 2, '/');
			size_t hl = slash ? (size_t)(slash - p - 2) : 0;
			if (!slash || (hl && !(hl == 9 && !strncasecmp(p + 2, "localhost", 9))))
				return NULL;
			p = slash;
		}
		char *r = malloc(strlen(p) + 1), *o = r;
		for (; *p; p++) {              /* %XX escapes */
			unsigned v;
			if (*p == '%' && isxdigit((unsigned char)p[1]) && isxdigit((unsigned char)p[2])
					&& sscanf(p + 1, "%2x", &v) == 1) {
				*o++ = (char)v;
				p += 2;
			} else
				*o++ = *p;
		}
		*o = 0;
		return r;
	}
	if (isalpha((unsigned char)*q)) {   /* any other scheme: not local */
		while (isalnum((unsigned char)*q) || *q == '+' || *q == '-' || *q == '.')
			q++;
		if (*q == ':')
			return NULL;
	}
	return strdup(url);
}

/* Runs the script at a local url; anything else prints "engine: no app at <url>". */
static int run_source(ctx_t *c, const char *url)
{
	if (!url || !*url) {
		say(c->env, "engine: no app");
		return -1;
	}
	char *path = local_path(url);
	FILE *f = path ? fopen(path, "rb") : NULL;
	free(path);
	if (!f) {
		say(c->env, "engine: no app at %s", url);
		return -1;
	}
	sb_t b = {0};
	char chunk[4096];
	size_t got;
	while ((got = fread(chunk, 1, sizeof chunk, f)) > 0)
		sb_add(&b, "%.*s", (int)got, chunk);
	fclose(f);
	char *p = b.p ? b.p : (char *)"";
	for (int line = 1; p && *p && !c->quit; line++) {
		char *nl = strchr(p, '\n');
		if (nl)
			*nl = 0;
		if ((*c->env)->PushLocalFrame(c->env, 256) == 0) {
			run_line(c, p, line);
			(*c->env)->PopLocalFrame(c->env, NULL);
		} else
			failed(c->env);
		p = nl ? nl + 1 : NULL;
	}
	free(b.p);
	return 0;
}

/* ------------------------------------------------------------------ test cases */

static int cmp_str(const void *a, const void *b)
{
	return strcmp(*(char *const *)a, *(char *const *)b);
}

/* Sorted names in dir (dirs or *.txt files); count in *n. */
static char **list_dir(const char *dir, int want_dirs, int *n)
{
	DIR *d = opendir(dir);
	struct dirent *e;
	char **names = NULL;
	*n = 0;
	if (!d)
		return NULL;
	while ((e = readdir(d))) {
		char full[4096];
		struct stat st;
		size_t l = strlen(e->d_name);
		if (e->d_name[0] == '.')
			continue;
		snprintf(full, sizeof full, "%s/%s", dir, e->d_name);
		if (stat(full, &st))
			continue;
		if (want_dirs ? !S_ISDIR(st.st_mode)
				: !S_ISREG(st.st_mode) || l < 5 || strcmp(e->d_name + l - 4, ".txt"))
			continue;
		names = realloc(names, sizeof *names * (size_t)(*n + 1));
		names[(*n)++] = strdup(e->d_name);
	}
	closedir(d);
	if (*n)
		qsort(names, (size_t)*n, sizeof *names, cmp_str);
	return names;
}

/* The text of the first '#' line of a file (malloc'd, "" if none). */
static char *first_comment(const char *path)
{
	char buf[1024];
	FILE *f = fopen(path, "r");
	while (f && fgets(buf, sizeof buf, f)) {
		char *p = buf;
		while (*p == ' ' || *p == '\t')
			p++;
		if (*p != '#')
			continue;
		for (p++; *p == ' ' || *p == '\t'; p++)
			;
		p[strcspn(p, "\r\n")] = 0;
		fclose(f);
		return strdup(p);
	}
	if (f)
		fclose(f);
	return strdup("");
}

/*
 * Walks <cases>/<Category>/<Title>.txt in name order; proc is the 1-based index. With a
 * tester, registers each; otherwise returns the path (malloc'd) of case `want`.
 */
static char *scan_cases(JNIEnv *env, jobject tester, jlong want)
{
	char *dir = NULL, *found = NULL;
	jmethodID gp = (*env)->GetStaticMethodID(env, c_system, "getProperty",
			"(Ljava/lang/String;)Ljava/lang/String;");
	jstring key = jstr(env, "engine.cases");
	if (gp && key) {
		jstring v = (*env)->CallStaticObjectMethod(env, c_system, gp, key);
		if (!failed(env) && v)
			dir = cstr(env, v);
	}
	failed(env);
	if (!dir || !*dir) {
		free(dir);
		dir = strdup("stubs/engine/cases");
	}
	jmethodID reg_cat = tester ? method(env, tester, "registerCategory", "(Ljava/lang/String;)Z")
		: NULL;
	jmethodID reg_case = tester ? method(env, tester, "registerTestCase",
			"(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;J)Z") : NULL;
	int ncat, ncase;
	jlong proc = 0;
	char **cats = list_dir(dir, 1, &ncat);
	for (int i = 0; i < ncat; i++) {
		char sub[4096];
		snprintf(sub, sizeof sub, "%s/%s", dir, cats[i]);
		char **cases = list_dir(sub, 0, &ncase);
		for (int j = 0; j < ncase; j++) {
			char path[8192];
			snprintf(path, sizeof path, "%s/%s", sub, cases[j]);
			proc++;
			if (want && proc == want && !found)
				found = strdup(path);
			if (reg_cat && reg_case) {
				char *desc = first_comment(path);
				cases[j][strlen(cases[j]) - 4] = 0;
				jstring jc = jstr(env, cats[i]);
				if (j == 0)
					(*env)->CallBooleanMethod(env, tester, reg_cat, jc);
				(*env)->CallBooleanMethod(env, tester, reg_case, jc, jstr(env, cases[j]),
						jstr(env, desc), proc);
				failed(env);
				say(env, "engine: test case %lld %s/%s", (long long)proc, cats[i], cases[j]);
				free(desc);
			}
			free(cases[j]);
		}
		free(cases);
		free(cats[i]);
	}
	free(cats);
	if (tester && !proc)
		say(env, "engine: no test cases in %s", dir);
	free(dir);
	return found;
}

JNIEXPORT void JNICALL Java_com_jaltatra_mobile_amp_test_TestInterfaceNdk_Initialize(JNIEnv *env,
		jclass c, jobject tester)
{
	(void)c;
	if (!tester || (*env)->PushLocalFrame(env, 1024))
		return;
	free(scan_cases(env, tester, 0));
	(*env)->PopLocalFrame(env, NULL);
}

/* ------------------------------------------------------------------ AmpMain / AppMain */

static void set_app(JNIEnv *env, jobject runtime, jobject aws, jlong tid)
{
	pthread_mutex_lock(&g_lock);
	if (g_runtime) (*env)->DeleteGlobalRef(env, g_runtime);
	if (g_aws) (*env)->DeleteGlobalRef(env, g_aws);
	g_runtime = runtime ? (*env)->NewGlobalRef(env, runtime) : NULL;
	g_aws = aws ? (*env)->NewGlobalRef(env, aws) : NULL;
	g_app_tid = tid;
	pthread_mutex_unlock(&g_lock);
}

JNIEXPORT jint JNICALL Java_com_jaltatra_mobile_amp_test_TestInterfaceNdk_RunTestCase(JNIEnv *env,
		jclass c, jlong proc)
{
	(void)c;
	ctx_t *ctx = calloc(1, sizeof *ctx);
	pthread_mutex_lock(&g_lock);
	ctx->runtime = g_runtime ? (*env)->NewLocalRef(env, g_runtime) : NULL;
	ctx->aws = g_aws ? (*env)->NewLocalRef(env, g_aws) : NULL;
	pthread_mutex_unlock(&g_lock);
	char *path = ctx->runtime ? scan_cases(env, NULL, proc) : NULL;
	int r = -1;
	if (!ctx->runtime)
		say(env, "engine: no running app for test case %lld", (long long)proc);
	else if (!path)
		say(env, "engine: no test case %lld", (long long)proc);
	else {
		ctx->env = env;
		ctx->tid = my_tid();
		say(env, "engine: run test case %lld %s", (long long)proc, path);
		r = run_source(ctx, path);
		vars_free(ctx);
	}
	free(path);
	free(ctx);
	return r;
}

/* GDI through its private constructor, bound to the runtime; threadId; onAppLoaded. */
static void start_app(JNIEnv *env, jobject runtime, jlong tid)
{
	float density, scaled;
	pthread_mutex_lock(&g_lock);
	density = g_density;
	scaled = g_scaled;
	pthread_mutex_unlock(&g_lock);

	jclass gc = (*env)->FindClass(env, PKG "gdi/GDI");
	jmethodID ctor = gc ? (*env)->GetMethodID(env, gc, "<init>", "(J)V") : NULL;
	jmethodID bind = ctor ? (*env)->GetMethodID(env, gc, "BindRunTimeService",
			"(Ljava/lang/Object;FFFF)Z") : NULL;
	jobject gdi = bind ? (*env)->NewObject(env, gc, ctor, tid) : NULL;
	/* density, font density (scaled), screen density, line density */
	if (gdi && runtime)
		(*env)->CallBooleanMethod(env, gdi, bind, runtime, density, scaled, density, density);
	if (failed(env) || !gdi)
		say(env, "engine: GDI not bound");

	jclass ja = (*env)->FindClass(env, PKG "JaltatraActivity");
	jfieldID tf = ja ? (*env)->GetStaticFieldID(env, ja, "threadId", "J") : NULL;
	if (tf)
		(*env)->SetStaticLongField(env, ja, tf, tid);
	failed(env);

	jmethodID loaded = runtime ? method(env, runtime, "onAppLoaded", "()V") : NULL;
	if (loaded)
		(*env)->CallVoidMethod(env, runtime, loaded);
	failed(env);
}

/* Takes messages for this thread until 1334 (back) or 18 (quit). */
static void message_loop(JNIEnv *env, jlong tid)
{
	msg_t m;
	do
		take_msg(tid, -1, &m);
	while (!is_end_msg(m.msg));
	say(env, "engine: end thread=%lld message=%d", (long long)tid, m.msg);
}

static void run_app(JNIEnv *env, jobject runtime, jobject aws, jlong tid, const char *src)
{
	ctx_t *ctx = calloc(1, sizeof *ctx);
	ctx->env = env;
	ctx->runtime = runtime;
	ctx->aws = aws;
	ctx->tid = tid;
	start_app(env, runtime, tid);
	say(env, "engine: start thread=%lld app=%s", (long long)tid, src ? src : "");
	run_source(ctx, src);
	if (ctx->quit)
		say(env, "engine: end thread=%lld", (long long)tid);
	else
		message_loop(env, tid);
	vars_free(ctx);
	free(ctx);
}

JNIEXPORT jint JNICALL NDK(AmpMain)(JNIEnv *env, jclass c, jobject aws, jobject runtime,
		jint deviceType, jlong testCaseProc, jobject assetMgr, jstring urlparam, jstring url)
{
	(void)c; (void)assetMgr;
	jlong tid = my_tid();
	char *src = NULL;
	say(env, "engine: ampmain device=%d test=%lld urlparam=%s url=%s", deviceType,
			(long long)testCaseProc, Q(env, urlparam), Q(env, url));
	set_app(env, runtime, aws, tid);
	if (testCaseProc) {
		src = scan_cases(env, NULL, testCaseProc);
		if (!src)
			say(env, "engine: no test case %lld", (long long)testCaseProc);
	} else {
		pthread_mutex_lock(&g_lock);
		if (g_start_url && *g_start_url)
			src = strdup(g_start_url);
		pthread_mutex_unlock(&g_lock);
		if (!src)
			src = cstr(env, url);
	}
	run_app(env, runtime, aws, tid, src);
	free(src);

	/* the app has ended: finish the main activity */
	jclass k;
	jobject msa = msa_instance(env, &k);
	jmethodID gm = msa ? method(env, msa, "getMainActivity", "()Landroid/app/Activity;") : NULL;
	jobject act = gm ? (*env)->CallObjectMethod(env, msa, gm) : NULL;
	jmethodID fin = !failed(env) && act ? method(env, act, "finish", "()V") : NULL;
	if (fin)
		(*env)->CallVoidMethod(env, act, fin);
	failed(env);

	pthread_mutex_lock(&g_lock);
	if (g_app_tid == tid) {
		if (g_runtime) (*env)->DeleteGlobalRef(env, g_runtime);
		if (g_aws) (*env)->DeleteGlobalRef(env, g_aws);
		g_runtime = g_aws = NULL;
		g_app_tid = 0;
	}
	pthread_mutex_unlock(&g_lock);
	return 0;
}

/* An app started by AWSService.CreateApp, on its own thread and runtime. */
JNIEXPORT jint JNICALL NDK(AppMain)(JNIEnv *env, jclass c, jstring url, jlong id, jobject runtime)
{
	(void)c; (void)id;
	jlong tid = my_tid();
	jobject aws = NULL;
	pthread_mutex_lock(&g_lock);
	if (g_aws)
		aws = (*env)->NewLocalRef(env, g_aws);
	pthread_mutex_unlock(&g_lock);
	char *src = cstr(env, url);
	run_app(env, runtime, aws, tid, src);
	free(src);
	return 0;
}
