/*
 * A plain stand-in for the native QuickTime library, so that the quicktime classes run here as on a
 * Windows host with QuickTime installed. It is no media engine: it decodes, draws and sounds nothing.
 * It keeps what the calls set (movies, controllers, graphics worlds, regions, time records) in one
 * table of handles and answers from it; a playing movie's time follows the clock at each idle.
 * Handles are small positive ints into the table (0 is none); errors are negative.
 */
#include <jni.h>
#include <pthread.h>
#include <string.h>
#include <time.h>

#define paramErr (-50)
#define memFullErr (-108)
#define invalidMovie (-2010)
#define badComponentType (-32766)
#define gestaltUndefSelectorErr (-5551)
#define BAR 16     /* the height of a controller's bar */
#define SLOTS 4096

enum { FREE, OBJECT, MOVIE, CONTROLLER, RECORD };

typedef struct {
	int kind;
	short rect[4];  /* top, left, bottom, right: a movie's box, a controller's bounds, a region, a world */
	int mem[4];     /* a time record: value high, value low, scale, time base */
	/* a movie */
	int duration, scale, time, rate, startTime, volume;
	long long startMs;
	/* a controller */
	int movie, port, filter, flags, attached, visible, editing, selBegin, selDuration, undo[4];
	int boundsRgn, windowRgn, badgeRgn, clip, movieClip;
	signed char opt[64];  /* the settings, by the action that sets them */
} Obj;

static Obj objs[SLOTS];
static int cursor, lastErr, currentPort, mainDevice, clipDuration;
/* The finalizer thread disposes handles too. */
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

/* Takes a free slot, starting after the last one taken, so a handle is not soon used again. */
static int alloc(int kind) {
	int i, h = 0;
	pthread_mutex_lock(&lock);
	for (i = 0; i < SLOTS - 1 && !h; i++) {
		cursor = cursor % (SLOTS - 1) + 1;
		if (objs[cursor].kind == FREE) h = cursor;
	}
	if (h) {
		memset(&objs[h], 0, sizeof(Obj));
		objs[h].kind = kind;
	}
	pthread_mutex_unlock(&lock);
	return h;
}

static Obj *get(int h, int kind) {
	return h > 0 && h < SLOTS && objs[h].kind == kind ? &objs[h] : 0;
}

/* A controller takes its regions with it. */
static void dispose(int h) {
	pthread_mutex_lock(&lock);
	if (h > 0 && h < SLOTS) {
		if (objs[h].kind == CONTROLLER) {
			objs[objs[h].boundsRgn].kind = objs[objs[h].windowRgn].kind = objs[objs[h].badgeRgn].kind = FREE;
		}
		objs[h].kind = FREE;
	}
	pthread_mutex_unlock(&lock);
}

static long long nowMs(void) {
	struct timespec t;
	clock_gettime(CLOCK_MONOTONIC, &t);
	return t.tv_sec * 1000LL + t.tv_nsec / 1000000;
}

static void setRect(short *r, int top, int left, int bottom, int right) {
	r[0] = top; r[1] = left; r[2] = bottom; r[3] = right;
}

static int inside(Obj *c, int pt) {
	short v = pt >> 16, h = (short) pt;
	return v >= c->rect[0] && v < c->rect[2] && h >= c->rect[1] && h < c->rect[3];
}

static int newMovie(void) {
	int h = alloc(MOVIE);
	lastErr = h ? 0 : memFullErr;
	if (h) {
		objs[h].scale = 600;
		objs[h].volume = 0x100;
	}
	return h;
}

static int newController(void) {
	int h = alloc(CONTROLLER);
	if (h) {
		objs[h].port = currentPort;
		objs[h].attached = objs[h].visible = 1;
	}
	return h;
}

/* Sets a movie's time and restarts its clock there. */
static void setTime(Obj *m, long long t) {
	m->time = t < 0 ? 0 : t > m->duration ? m->duration : t;
	m->startTime = m->time;
	m->startMs = nowMs();
}

/* Moves a playing movie's time on by its rate (16.16) times its scale a second. At an end it stops,
 * or when looping turns around (palindrome) or starts again at the other end. */
static void tick(Obj *c, Obj *m) {
	long long t;
	if (!m->rate) return;
	t = m->startTime + (nowMs() - m->startMs) * m->scale * m->rate / 65536000;
	if (t >= 0 && t <= m->duration) {
		m->time = t;
		return;
	}
	t = t > m->duration ? m->duration : 0;
	if (!c->opt[21] || !m->duration)
		m->rate = 0;
	else if (c->opt[23])
		m->rate = -m->rate;
	else
		t = m->duration - t;
	setTime(m, t);
}

/* Puts the movie's box at (top, left) and the controller around it, its bar below. */
static void place(Obj *c, int top, int left) {
	Obj *m = get(c->movie, MOVIE);
	int w = m ? m->rect[3] - m->rect[1] : 0, h = m ? m->rect[2] - m->rect[0] : 0;
	if (m) setRect(m->rect, top, left, top + h, left + w);
	setRect(c->rect, top, left, top + h + BAR, left + w);
}

/* Sets a controller's bounds. The movie of an attached controller fills them above the bar; that of
 * a detached one takes movieRect where one is given. */
static void setBounds(Obj *c, short *r, short *movieRect) {
	Obj *m = get(c->movie, MOVIE);
	memcpy(c->rect, r, sizeof c->rect);
	if (m && c->attached)
		setRect(m->rect, r[0], r[1], r[2] - BAR, r[3]);
	else if (m && movieRect)
		memcpy(m->rect, movieRect, sizeof m->rect);
}

static int region(int *slot, short *r) {
	if (!get(*slot, OBJECT)) *slot = alloc(OBJECT);
	memcpy(objs[*slot].rect, r, sizeof objs[*slot].rect);
	return *slot;
}

static Obj *controller(int h) {
	Obj *c = get(h, CONTROLLER);
	lastErr = c ? 0 : paramErr;
	return c;
}

static Obj *movieOf(Obj *c) {
	Obj *m = c ? get(c->movie, MOVIE) : 0;
	lastErr = !c ? paramErr : m ? 0 : invalidMovie;
	return m;
}

/* The movie of a controller whose editing is on. */
static Obj *editing(Obj *c) {
	Obj *m = movieOf(c);
	if (m && !c->editing) lastErr = paramErr;
	return lastErr ? 0 : m;
}

/* The same, with the state saved for undo. */
static Obj *editable(Obj *c) {
	Obj *m = editing(c);
	if (!m) return 0;
	c->undo[0] = m->duration; c->undo[1] = c->selBegin; c->undo[2] = c->selDuration; c->undo[3] = 1;
	return m;
}

static long long recordValue(Obj *r) {
	return ((long long) r->mem[0] << 32) | (unsigned) r->mem[1];
}

/* A time record's value in a movie's scale. */
static int movieTime(Obj *r, Obj *m) {
	return r->mem[2] && r->mem[2] != m->scale ? recordValue(r) * m->scale / r->mem[2] : recordValue(r);
}

/* An action of a controller: v is the value passed, p the array passed. An installed filter sees the
 * action first and, when it answers true, the controller does not act on it. */
static jint doAction(JNIEnv *env, jint mc, jint action, jint v, void *p) {
	Obj *c = controller(mc), *m, *r = get(v, RECORD);
	if (!c) return paramErr;
	if (c->filter) {
		jclass k = (*env)->FindClass(env, "quicktime/jdirect/Dispatcher");
		jmethodID execute = (*env)->GetStaticMethodID(env, k, "execute", "(II)Z");
		if ((*env)->CallStaticBooleanMethod(env, k, execute, c->filter, action) || (*env)->ExceptionCheck(env))
			return 0;
	}
	switch (action) {
	case 21: case 23: case 32: case 34: case 36: case 40: case 48: case 52: case 57:
		c->opt[action] = (signed char) v;
		return 0;
	case 22: case 24: case 33: case 35: case 37: case 41:
		*(jbyte *) p = c->opt[action - 1];
		return 0;
	case 51: case 56:
		*(jint *) p = c->opt[action + 1];
		return 0;
	case 38:
		c->flags = v;
		return 0;
	case 39:
		*(jint *) p = c->flags;
		return 0;
	case 49:
		setRect(p, c->rect[2] - BAR, c->rect[1] + BAR, c->rect[2], c->rect[3] - BAR);
		return 0;
	case 67:
		return inside(c, v);
	case 1: case 8: case 12: case 14: case 15: case 18: case 29: case 30: case 42: case 53: case 54: case 55:
		break;
	default:  /* a notification, or a setting that nothing here reads */
		return 0;
	}
	if (!(m = movieOf(c))) return invalidMovie;
	switch (action) {
	case 1:  /* idle */
		tick(c, m);
		break;
	case 8: case 55:
		setTime(m, m->time);
		m->rate = v;
		break;
	case 12:
		if (!r) return paramErr;
		setTime(m, movieTime(r, m));
		break;
	case 14:
		m->volume = v;
		break;
	case 15:
		*(jshort *) p = m->volume;
		break;
	case 18:  /* a frame is a thirtieth of a second */
		m->rate = 0;
		setTime(m, m->time + (short) v * m->scale / 30);
		break;
	case 29: case 30:
		if (!r) return paramErr;
		*(action == 29 ? &c->selBegin : &c->selDuration) = movieTime(r, m);
		break;
	case 42:
		*(jint *) p = m->rate;
		break;
	case 53: case 54:
		if (!r) return paramErr;
		r->mem[0] = 0;
		r->mem[1] = action == 53 ? c->selBegin : c->selDuration;
		r->mem[2] = m->scale;
		break;
	}
	return 0;
}

#define ARRAY_ACTION(sig, type, T) \
JNIEXPORT jint JNICALL Java_quicktime_std_movies_MovieController_MCDoAction__IS_3##sig(JNIEnv *env, jclass k, jint mc, jshort action, type##Array a) { \
	type *p = (*env)->Get##T##ArrayElements(env, a, 0); \
	jint r = doAction(env, mc, action, 0, p); \
	(*env)->Release##T##ArrayElements(env, a, p, 0); \
	return r; \
}
ARRAY_ACTION(I, jint, Int)
ARRAY_ACTION(S, jshort, Short)
ARRAY_ACTION(B, jbyte, Byte)

#define VALUE_ACTION(sig, type) \
JNIEXPORT jint JNICALL Java_quicktime_std_movies_MovieController_MCDoAction__IS##sig(JNIEnv *env, jclass k, jint mc, jshort action, type v) { \
	return doAction(env, mc, action, v, 0); \
}
VALUE_ACTION(I, jint)
VALUE_ACTION(S, jshort)
VALUE_ACTION(B, jbyte)

#define DISPOSER(cls, name) \
JNIEXPORT void JNICALL Java_quicktime_##cls##_##name(JNIEnv *env, jclass k, jint h) { dispose(h); }
DISPOSER(QTSession, DisposeGWorld)
DISPOSER(QTSession, DisposeMovie)
DISPOSER(QTSession, DisposeMovieController)
DISPOSER(QTSession, DisposeHandle)
DISPOSER(WinJNINative, DestroyHWnd)
DISPOSER(std_clocks_TimeRecord, DisposePtr)

#define MC(name) JNICALL Java_quicktime_std_movies_MovieController_##name

/* A call that sets a field of a controller, and one that answers it. */
#define SETTER(name, field, type) \
JNIEXPORT jint MC(name)(JNIEnv *env, jclass k, jint mc, type v) { \
	Obj *c = controller(mc); \
	if (c) c->field = v; \
	return lastErr; \
}
#define GETTER(name, field) \
JNIEXPORT jint MC(name)(JNIEnv *env, jclass k, jint mc) { \
	Obj *c = controller(mc); \
	return c ? c->field : lastErr; \
}
SETTER(MCSetControllerAttached, attached, jbyte)
SETTER(MCSetVisible, visible, jbyte)
SETTER(MCSetControllerPort, port, jint)
SETTER(MCEnableEditing, editing, jbyte)
GETTER(MCIsControllerAttached, attached)
GETTER(MCGetVisible, visible)
GETTER(MCIsEditingEnabled, editing)
GETTER(MCGetControllerPort, port)

/* The session */

JNIEXPORT jshort JNICALL Java_quicktime_QTSession_InitializeQTML(JNIEnv *env, jclass k, jint flags) { return 0; }
JNIEXPORT void JNICALL Java_quicktime_QTSession_TerminateQTML(JNIEnv *env, jclass k) {}
JNIEXPORT jshort JNICALL Java_quicktime_QTSession_EnterMovies(JNIEnv *env, jclass k) { return 0; }
JNIEXPORT void JNICALL Java_quicktime_QTSession_ExitMovies(JNIEnv *env, jclass k) {}
JNIEXPORT jshort JNICALL Java_quicktime_QTSession_InitializeQTVR(JNIEnv *env, jclass k) { return 0; }
JNIEXPORT jshort JNICALL Java_quicktime_QTSession_TerminateQTVR(JNIEnv *env, jclass k) { return 0; }
/* A zero answer would be a failure. */
JNIEXPORT jint JNICALL Java_quicktime_QTSession_Q3Initialize(JNIEnv *env, jclass k) { return 1; }
JNIEXPORT jint JNICALL Java_quicktime_QTSession_Q3Exit(JNIEnv *env, jclass k) { return 0; }

JNIEXPORT jshort JNICALL Java_quicktime_QTSession_Gestalt(JNIEnv *env, jclass k, jint selector, jintArray response) {
	jint answer;
	switch (selector) {
	case 'qtim': answer = 0x07608000; break;  /* version 7.6.0 */
	case 'qtvr': case 'qd3d': answer = 1; break;
	default: return gestaltUndefSelectorErr;
	}
	(*env)->SetIntArrayRegion(env, response, 0, 1, &answer);
	return 0;
}

JNIEXPORT jint JNICALL Java_quicktime_WinJNINative_GetHWND(JNIEnv *env, jclass k) { return alloc(OBJECT); }
JNIEXPORT void JNICALL Java_quicktime_WinJNINative_DestroyPortAssociations(JNIEnv *env, jclass k) {}

/* Graphics */

JNIEXPORT jint JNICALL Java_quicktime_qd_GDevice_GetMainDevice(JNIEnv *env, jclass k) {
	if (!get(mainDevice, OBJECT)) mainDevice = alloc(OBJECT);
	return mainDevice;
}

JNIEXPORT jshort JNICALL Java_quicktime_qd_QDGraphics_QTNewGWorld(JNIEnv *env, jclass k, jintArray world,
		jint pixelFormat, jbyteArray bounds, jint cTable, jint device, jint flags) {
	jint h = alloc(OBJECT);
	if (!h) return memFullErr;
	(*env)->GetByteArrayRegion(env, bounds, 0, 8, (jbyte *) objs[h].rect);
	(*env)->SetIntArrayRegion(env, world, 0, 1, &h);
	return 0;
}

JNIEXPORT void MC(SetGWorld)(JNIEnv *env, jclass k, jint port, jint device) { currentPort = port; }

JNIEXPORT void MC(GetGWorld)(JNIEnv *env, jclass k, jintArray port, jintArray device) {
	(*env)->SetIntArrayRegion(env, port, 0, 1, &currentPort);
	(*env)->SetIntArrayRegion(env, device, 0, 1, &mainDevice);
}

JNIEXPORT jint JNICALL Java_quicktime_qd_QDGraphics_MCGetControllerPort(JNIEnv *env, jclass k, jint mc) {
	return Java_quicktime_std_movies_MovieController_MCGetControllerPort(env, k, mc);
}

JNIEXPORT jint JNICALL Java_quicktime_qd_Region_MCGetControllerBoundsRgn(JNIEnv *env, jclass k, jint mc) {
	Obj *c = controller(mc);
	return c ? region(&c->boundsRgn, c->rect) : 0;
}

/* The part of a window that the controller covers: its bounds where it is visible in that window. */
JNIEXPORT jint JNICALL Java_quicktime_qd_Region_MCGetWindowRgn(JNIEnv *env, jclass k, jint mc, jint w) {
	Obj *c = controller(mc);
	short none[4] = { 0 };
	return c ? region(&c->windowRgn, c->visible && w == c->port ? c->rect : none) : 0;
}

JNIEXPORT jint JNICALL Java_quicktime_qd_Region_MCGetClip(JNIEnv *env, jclass k, jint mc, jintArray clip, jintArray movieClip) {
	Obj *c = controller(mc);
	if (!c) return paramErr;
	if (clip) (*env)->SetIntArrayRegion(env, clip, 0, 1, &c->clip);
	if (movieClip) (*env)->SetIntArrayRegion(env, movieClip, 0, 1, &c->movieClip);
	return 0;
}

/* The badge is the square at the left of the bar. */
JNIEXPORT jint JNICALL Java_quicktime_qd_Region_MCDrawBadge(JNIEnv *env, jclass k, jint mc, jint movieRgn, jintArray badgeRgn) {
	Obj *c = controller(mc);
	short r[4];
	jint h;
	if (!c) return paramErr;
	if (badgeRgn) {
		setRect(r, c->rect[2] - BAR, c->rect[1], c->rect[2], c->rect[1] + BAR);
		h = region(&c->badgeRgn, r);
		(*env)->SetIntArrayRegion(env, badgeRgn, 0, 1, &h);
	}
	return 0;
}

/* Memory */

JNIEXPORT jshort JNICALL Java_quicktime_util_StringHandle_PtrToHand(JNIEnv *env, jclass k, jbyteArray src, jintArray hand, jint size) {
	jint h = alloc(OBJECT);
	(*env)->SetIntArrayRegion(env, hand, 0, 1, &h);
	return h ? 0 : memFullErr;
}

JNIEXPORT jint JNICALL Java_quicktime_std_clocks_TimeRecord_NewPtrClear(JNIEnv *env, jclass k, jint size) {
	return alloc(RECORD);
}

JNIEXPORT void JNICALL Java_quicktime_std_clocks_TimeRecord_BlockMoveData___3III(JNIEnv *env, jclass k, jintArray src, jint dest, jint size) {
	Obj *r = get(dest, RECORD);
	if (r) (*env)->GetIntArrayRegion(env, src, 0, size / 4, r->mem);
}

JNIEXPORT void JNICALL Java_quicktime_std_clocks_TimeRecord_BlockMoveData__I_3II(JNIEnv *env, jclass k, jint src, jintArray dest, jint size) {
	Obj *r = get(src, RECORD);
	if (r) (*env)->SetIntArrayRegion(env, dest, 0, size / 4, r->mem);
}

/* Components and movies */

JNIEXPORT jint JNICALL Java_quicktime_std_comp_Component_OpenDefaultComponent(JNIEnv *env, jclass k, jint type, jint subType) {
	jint h;
	if (type != 'play') return badComponentType;
	h = newController();
	return h ? h : memFullErr;
}

JNIEXPORT jint JNICALL Java_quicktime_std_movies_Movie_NewMovie(JNIEnv *env, jclass k, jint flags) { return newMovie(); }

JNIEXPORT void JNICALL Java_quicktime_std_movies_Movie_GetMovieBox(JNIEnv *env, jclass k, jint movie, jbyteArray box) {
	Obj *m = get(movie, MOVIE);
	lastErr = m ? 0 : invalidMovie;
	if (m) (*env)->SetByteArrayRegion(env, box, 0, 8, (jbyte *) m->rect);
}

JNIEXPORT jshort JNICALL Java_quicktime_std_movies_Movie_GetMoviesError(JNIEnv *env, jclass k) { return lastErr; }
JNIEXPORT jshort MC(GetMoviesError)(JNIEnv *env, jclass k) { return lastErr; }

/* Movie controllers */

JNIEXPORT jint MC(NewMovieController)(JNIEnv *env, jclass k, jint movie, jbyteArray rect, jint flags) {
	short r[4];
	jint h;
	if (!get(movie, MOVIE)) return (lastErr = invalidMovie), 0;
	if (!(h = newController())) return (lastErr = memFullErr), 0;
	(*env)->GetByteArrayRegion(env, rect, 0, 8, (jbyte *) r);
	objs[h].movie = movie;
	place(&objs[h], r[0], r[1]);
	lastErr = 0;
	return h;
}

JNIEXPORT jint MC(MCSetMovie)(JNIEnv *env, jclass k, jint mc, jint movie, jint port, jint where) {
	Obj *c = controller(mc);
	if (!c) return paramErr;
	if (movie && !get(movie, MOVIE)) return invalidMovie;
	c->movie = movie;
	if (port) c->port = port;
	place(c, where >> 16, (short) where);
	return 0;
}

JNIEXPORT jint MC(MCNewAttachedController)(JNIEnv *env, jclass k, jint mc, jint movie, jint world, jint where) {
	return Java_quicktime_std_movies_MovieController_MCSetMovie(env, k, mc, movie, world, where);
}

JNIEXPORT jint MC(MCRemoveMovie)(JNIEnv *env, jclass k, jint mc) {
	Obj *c = controller(mc);
	if (c) c->movie = 0;
	return lastErr;
}

JNIEXPORT jint MC(MCGetIndMovie)(JNIEnv *env, jclass k, jint mc, jshort index) {
	Obj *c = controller(mc);
	return c && index == 0 ? c->movie : 0;
}

/* The bounds follow a changed movie's box. */
JNIEXPORT jint MC(MCMovieChanged)(JNIEnv *env, jclass k, jint mc, jint movie) {
	Obj *c = controller(mc);
	if (c && movie == c->movie) place(c, c->rect[0], c->rect[1]);
	return lastErr;
}

JNIEXPORT jint MC(MCIdle)(JNIEnv *env, jclass k, jint mc) { return doAction(env, mc, 1, 0, 0); }

JNIEXPORT jint MC(MCDraw)(JNIEnv *env, jclass k, jint mc, jint w) { return doAction(env, mc, 2, w, 0); }

JNIEXPORT jint MC(MCActivate)(JNIEnv *env, jclass k, jint mc, jint port, jbyte active) {
	return doAction(env, mc, active ? 3 : 4, 0, 0);
}

JNIEXPORT jint MC(MCSetActionFilterWithRefCon)(JNIEnv *env, jclass k, jint mc, jint filter, jint refCon) {
	Obj *c = controller(mc);
	if (c) c->filter = filter;
	return lastErr;
}

JNIEXPORT jint MC(TickCount)(JNIEnv *env, jclass k) { return (jint) (nowMs() * 60 / 1000); }

JNIEXPORT jint MC(MCClick)(JNIEnv *env, jclass k, jint mc, jint w, jint where, jint when, jint modifiers) {
	Obj *c = controller(mc);
	return c ? inside(c, where) : paramErr;
}

JNIEXPORT jint MC(MCPtInController)(JNIEnv *env, jclass k, jint mc, jint pt, jbyteArray in) {
	Obj *c = controller(mc);
	jbyte b = c && inside(c, pt);
	(*env)->SetByteArrayRegion(env, in, 0, 1, &b);
	return lastErr;
}

/* With the keys enabled, space starts or stops play. */
JNIEXPORT jint MC(MCKey)(JNIEnv *env, jclass k, jint mc, jbyte key, jint modifiers) {
	Obj *c = controller(mc), *m = movieOf(c);
	jint err;
	if (!c || !c->opt[32] || key != ' ') return 0;
	if (!m) return invalidMovie;
	err = doAction(env, mc, 8, m->rate ? 0 : 0x10000, 0);
	return err ? err : 1;
}

JNIEXPORT jint MC(MCInvalidate)(JNIEnv *env, jclass k, jint mc, jint port, jint rgn) {
	controller(mc);
	return lastErr;
}

JNIEXPORT jint MC(MCSetControllerBoundsRect)(JNIEnv *env, jclass k, jint mc, jbyteArray rect) {
	Obj *c = controller(mc);
	short r[4];
	if (!c) return paramErr;
	(*env)->GetByteArrayRegion(env, rect, 0, 8, (jbyte *) r);
	setBounds(c, r, 0);
	return 0;
}

JNIEXPORT jint MC(MCGetControllerBoundsRect)(JNIEnv *env, jclass k, jint mc, jbyteArray rect) {
	Obj *c = controller(mc);
	if (c) (*env)->SetByteArrayRegion(env, rect, 0, 8, (jbyte *) c->rect);
	return lastErr;
}

JNIEXPORT jint MC(MCPositionController)(JNIEnv *env, jclass k, jint mc, jbyteArray rect, jbyteArray movieRect, jint flags) {
	Obj *c = controller(mc);
	short r[4], mr[4];
	if (!c) return paramErr;
	(*env)->GetByteArrayRegion(env, rect, 0, 8, (jbyte *) r);
	if (movieRect) (*env)->GetByteArrayRegion(env, movieRect, 0, 8, (jbyte *) mr);
	setBounds(c, r, movieRect ? mr : 0);
	return 0;
}

JNIEXPORT jint MC(MCSetClip)(JNIEnv *env, jclass k, jint mc, jint clip, jint movieClip) {
	Obj *c = controller(mc);
	if (c && clip) c->clip = clip;
	if (c && movieClip) c->movieClip = movieClip;
	return lastErr;
}

JNIEXPORT jint MC(MCSetDuration)(JNIEnv *env, jclass k, jint mc, jint duration) {
	Obj *m = movieOf(controller(mc));
	if (m) {
		m->duration = duration;
		setTime(m, m->time);
	}
	return lastErr;
}

/* Answers the current time, and the time scale through scale. */
JNIEXPORT jint MC(MCGetCurrentTime)(JNIEnv *env, jclass k, jint mc, jintArray scale) {
	Obj *m = movieOf(controller(mc));
	if (!m) return lastErr;
	(*env)->SetIntArrayRegion(env, scale, 0, 1, &m->scale);
	return m->time;
}

JNIEXPORT jint MC(MCGetControllerInfo)(JNIEnv *env, jclass k, jint mc, jintArray flags) {
	Obj *c = controller(mc), *m = movieOf(c);
	jint info;
	if (!c) return paramErr;
	info = (m && m->rate ? 1 << 6 : 0) | (c->opt[21] ? 1 << 7 : 0) | (c->opt[23] ? 1 << 8 : 0)
		| (c->editing ? 1 << 9 : 0);
	(*env)->SetIntArrayRegion(env, flags, 0, 1, &info);
	return 0;
}

/* Editing. A cut or a copy gives a new movie of the selection's length, which a later paste inserts. */
static jint copy(Obj *c, Obj *m) {
	jint h = newMovie();
	if (h) {
		objs[h].duration = clipDuration = c->selDuration;
		memcpy(objs[h].rect, m->rect, sizeof m->rect);
	}
	return h;
}

static void clear(Obj *c, Obj *m) {
	m->duration -= c->selDuration;
	c->selDuration = 0;
	setTime(m, c->selBegin);
}

JNIEXPORT jint MC(MCCopy)(JNIEnv *env, jclass k, jint mc) {
	Obj *c = controller(mc), *m = editing(c);
	return m ? copy(c, m) : 0;
}

JNIEXPORT jint MC(MCCut)(JNIEnv *env, jclass k, jint mc) {
	Obj *c = controller(mc), *m = editable(c);
	jint h = m ? copy(c, m) : 0;
	if (h) clear(c, m);
	return h;
}

JNIEXPORT jint MC(MCClear)(JNIEnv *env, jclass k, jint mc) {
	Obj *c = controller(mc), *m = editable(c);
	if (m) clear(c, m);
	return lastErr;
}

/* Inserts the source movie, or the last cut or copy, at the current time and selects it. */
JNIEXPORT jint MC(MCPaste)(JNIEnv *env, jclass k, jint mc, jint source) {
	Obj *c = controller(mc), *s = get(source, MOVIE), *m;
	if (source && !s) return invalidMovie;
	if (!(m = editable(c))) return lastErr;
	c->selBegin = m->time;
	c->selDuration = s ? s->duration : clipDuration;
	m->duration += c->selDuration;
	return 0;
}

/* Brings back the state before the last edit; a second undo redoes it. */
JNIEXPORT jint MC(MCUndo)(JNIEnv *env, jclass k, jint mc) {
	Obj *c = controller(mc), *m = editing(c);
	int saved[4];
	if (!m || !c->undo[3]) return lastErr;
	memcpy(saved, c->undo, sizeof saved);
	editable(c);
	m->duration = saved[0];
	c->selBegin = saved[1];
	c->selDuration = saved[2];
	setTime(m, m->time);
	return 0;
}
