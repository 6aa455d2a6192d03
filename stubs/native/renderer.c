/* Stand-in for the native renderer library that the Native* classes bind to over JNI (the real one is not to be
 * had). It renders no 3D: each renderer keeps a software ARGB frame that the 2D primitives, sprites, fonts and span
 * masks really draw into and that na() reads back; matrices really compose and transform points; models keep their
 * vertices and colours; the rest keeps plain state or gives back neutral values. Peers are malloc'd blocks whose
 * address is the Java object's nativeid; w() frees them. */
#include <jni.h>
#include <math.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

#ifndef M_PI
#define M_PI 3.14159265358979323846
#endif
#define FN(ret, name) JNIEXPORT ret JNICALL Java_##name(JNIEnv *e, jobject o
#define FOCAL 512
#define FAR 3500

typedef struct { double m[12]; } Mat; /* rows of the 3x3 rotation, then the translation */

typedef struct {
   int refs, w, h, cl, ct, cr, cb, lights;
   int *px;
   float ambient, light[6];
   Mat *mat;
   jobject target;
   unsigned char seen[8192]; /* texture ids already asked for */
} Ren;

typedef struct { Ren *r; int w, h, ox, oy, pr, pb; int *px; } Spr;
typedef struct { int w, h; int *off, *len; } Mask;
typedef struct { Ren *r; int n; int *w, *h, *ox, *oy, *pal; unsigned char **px; } Font;
typedef struct { int nv, nf; int *x, *y, *z; short *col; } Model;
typedef struct { int w, h; } Peer;

static int live;

static jlong getid(JNIEnv *e, jobject o) {
   return (*e)->GetLongField(e, o, (*e)->GetFieldID(e, (*e)->GetObjectClass(e, o), "nativeid", "J"));
}

static void setid(JNIEnv *e, jobject o, void *p) {
   (*e)->SetLongField(e, o, (*e)->GetFieldID(e, (*e)->GetObjectClass(e, o), "nativeid", "J"), (jlong)(intptr_t)p);
}

static void *peer(JNIEnv *e, jobject o, size_t size) {
   void *p = calloc(1, size);
   live++;
   setid(e, o, p);
   return p;
}

static void unpeer(JNIEnv *e, jobject o, void *p) {
   free(p);
   live--;
   setid(e, o, NULL);
}

#define ID(t, v) ((t *)(intptr_t)(v))
#define OF(t, obj) ID(t, getid(e, obj))

static void release(JNIEnv *e, Ren *r) {
   if (--r->refs > 0) return;
   free(r->px);
   if (r->target) (*e)->DeleteGlobalRef(e, r->target);
   free(r);
   live--;
}

static int *ints(JNIEnv *e, jintArray a, int n) {
   int *p = malloc(sizeof(int) * (n > 0 ? n : 1));
   if (a) (*e)->GetIntArrayRegion(e, a, 0, n, p);
   return p;
}

/* Blend modes: 0 writes, 2 adds, any other lays the colour over by its alpha. */
static int blend(int d, int s, int mode) {
   unsigned a = (unsigned)s >> 24, b = 255 - a, da = (unsigned)d >> 24;
   if (mode == 0) return s;
   if (mode == 2) {
      int r = 0;
      for (int sh = 0; sh < 24; sh += 8) {
         int c = (d >> sh & 255) + (s >> sh & 255) * a / 255;
         r |= (c > 255 ? 255 : c) << sh;
      }
      return r | (int)((a > da ? a : da) << 24);
   }
   return (int)((a + da * b / 255) << 24) | ((s >> 16 & 255) * a + (d >> 16 & 255) * b) / 255 << 16
      | ((s >> 8 & 255) * a + (d >> 8 & 255) * b) / 255 << 8 | ((s & 255) * a + (d & 255) * b) / 255;
}

static int inmask(Mask *m, int x, int y) {
   return !m || (y >= 0 && y < m->h && x >= m->off[y] && x < m->off[y] + m->len[y]);
}

static void plot(Ren *r, int x, int y, int c, int mode, Mask *m, int mx, int my) {
   if (x < r->cl || y < r->ct || x >= r->cr || y >= r->cb || !inmask(m, x - mx, y - my)) return;
   r->px[y * r->w + x] = blend(r->px[y * r->w + x], c, mode);
}

static void fill(Ren *r, int x, int y, int w, int h, int c, int mode, Mask *m, int mx, int my) {
   for (int j = y; j < y + h; j++)
      for (int i = x; i < x + w; i++) plot(r, i, j, c, mode, m, mx, my);
}

/* op 0 multiplies the pixel by the colour, channel by channel; other ops keep it. */
static int tint(int p, int c, int op) {
   if (op != 0) return p;
   int r = 0;
   for (int sh = 0; sh < 32; sh += 8) r |= (int)(((unsigned)p >> sh & 255) * ((unsigned)c >> sh & 255) / 255 << sh);
   return r;
}

static void resize(Ren *r, int w, int h) {
   free(r->px);
   r->w = w > 0 ? w : 0;
   r->h = h > 0 ? h : 0;
   r->px = calloc((size_t)r->w * r->h + 1, sizeof(int));
   r->cl = r->ct = 0;
   r->cr = r->w;
   r->cb = r->h;
}

static int pixel(Ren *r, int x, int y) {
   return x < 0 || y < 0 || x >= r->w || y >= r->h ? 0 : r->px[y * r->w + x];
}

/* The frame's rect x, y, w, h into the sprite at tx, ty, or (back) the sprite's rect into the frame. */
static void copy(Ren *r, Spr *s, int x, int y, int w, int h, int tx, int ty, int flip, int back) {
   for (int j = 0; j < h; j++)
      for (int i = 0; i < w; i++) {
         int sy = flip ? h - 1 - j : j;
         if (back) {
            if (x + i >= 0 && y + sy >= 0 && x + i < s->w && y + sy < s->h) plot(r, tx + i, ty + j, s->px[(y + sy) * s->w + x + i], 0, NULL, 0, 0);
         } else if (tx + i >= 0 && ty + j >= 0 && tx + i < s->w && ty + j < s->h) {
            s->px[(ty + j) * s->w + tx + i] = pixel(r, x + i, y + sy);
         }
      }
}

static void project(Ren *r, double x, double y, double z, int *out) {
   out[0] = r->w / 2 + (z != 0 ? (int)(x * FOCAL / z) : 0);
   out[1] = r->h / 2 + (z != 0 ? (int)(y * FOCAL / z) : 0);
   out[2] = (int)z;
}

static void transform(Mat *m, double x, double y, double z, double *out, int move) {
   for (int i = 0; i < 3; i++) out[i] = m->m[i * 3] * x + m->m[i * 3 + 1] * y + m->m[i * 3 + 2] * z + (move ? m->m[9 + i] : 0);
}

static void identity(Mat *m) {
   memset(m, 0, sizeof *m);
   m->m[0] = m->m[4] = m->m[8] = 1;
}

/* Turns the matrix about axis 0, 1 or 2 by angle (16384 steps a turn), after what it did before. */
static void rotate(Mat *m, int axis, int angle) {
   double a = angle * M_PI / 8192, c = cos(a), s = sin(a);
   int p = (axis + 1) % 3, q = (axis + 2) % 3;
   for (int col = 0; col < 4; col++) {
      double *vp = col < 3 ? &m->m[p * 3 + col] : &m->m[9 + p], *vq = col < 3 ? &m->m[q * 3 + col] : &m->m[9 + q], x = *vp, y = *vq;
      *vp = c * x - s * y;
      *vq = s * x + c * y;
   }
}

/* ---------------------------------------------------------------- NativeRenderer2 */

FN(void, NativeRenderer2_MA), jobject backend, jint w, jint h) {
   Ren *r = peer(e, o, sizeof(Ren));
   r->refs = 1;
   resize(r, w, h);
}

FN(void, NativeRenderer2_w), jboolean flag) {
   Ren *r = OF(Ren, o);
   if (r) release(e, r);
   setid(e, o, NULL);
}

FN(void, NativeRenderer2_FA)) {
   Ren *r = OF(Ren, o);
   resize(r, 0, 0);
   if (r->target) (*e)->DeleteGlobalRef(e, r->target);
   r->target = NULL;
}

/* A canvas attached: the frame takes its size, and the window's target peer is made through OA(). */
FN(void, NativeRenderer2_t), jobject handle) {
   Ren *r = OF(Ren, o);
   if (!handle) return;
   jclass c = (*e)->GetObjectClass(e, handle);
   resize(r, (*e)->GetIntField(e, handle, (*e)->GetFieldID(e, c, "width", "I")),
      (*e)->GetIntField(e, handle, (*e)->GetFieldID(e, c, "height", "I")));
   jobject target = (*e)->CallObjectMethod(e, o, (*e)->GetMethodID(e, (*e)->GetObjectClass(e, o), "OA", "()Ljava/lang/Object;"));
   peer(e, target, sizeof(Peer));
   if (r->target) (*e)->DeleteGlobalRef(e, r->target);
   r->target = (*e)->NewGlobalRef(e, target);
}

FN(void, NativeRenderer2_aa), jint x, jint y, jint w, jint h, jint c, jint m) { fill(OF(Ren, o), x, y, w, h, c, m, NULL, 0, 0); }
FN(void, NativeRenderer2_wa), jint x, jint y, jint w, jint h, jint c, jint m) { fill(OF(Ren, o), x, y, w, h, c, m, NULL, 0, 0); }
FN(void, NativeRenderer2_za), jint x, jint y, jint w, jint h, jint c) { fill(OF(Ren, o), x, y, w, h, c, 0, NULL, 0, 0); }
FN(void, NativeRenderer2_U), jint x, jint y, jint len, jint c, jint m) { fill(OF(Ren, o), x, y, len, 1, c, m, NULL, 0, 0); }
FN(void, NativeRenderer2_P), jint x, jint y, jint len, jint c, jint m) { fill(OF(Ren, o), x, y, 1, len, c, m, NULL, 0, 0); }
FN(void, NativeRenderer2_L), jint x, jint y, jint c) { fill(OF(Ren, o), x, y, 1, 1, c, 0, NULL, 0, 0); }

FN(void, NativeRenderer2_Z), jint x, jint y, jint w, jint h, jint c, jint m, jobject batch, jint mx, jint my) {
   fill(OF(Ren, o), x, y, w, h, c, m, OF(Mask, batch), mx, my);
}

/* Fills where the bytes (row by row, stride apart) are not 0. */
FN(void, NativeRenderer2_Q), jint x, jint y, jint w, jint h, jint c, jint m, jbyteArray data, jint off, jint stride) {
   Ren *r = OF(Ren, o);
   jbyte *d = (*e)->GetByteArrayElements(e, data, NULL);
   for (int j = 0; j < h; j++)
      for (int i = 0; i < w; i++)
         if (d[off + j * stride + i]) plot(r, x + i, y + j, c, m, NULL, 0, 0);
   (*e)->ReleaseByteArrayElements(e, data, d, JNI_ABORT);
}

FN(void, NativeRenderer2_HA), jint x, jint y, jint w, jint h, jintArray data) {
   Ren *r = OF(Ren, o);
   int *d = ints(e, data, w * h);
   for (int j = 0; j < h; j++)
      for (int i = 0; i < w; i++) plot(r, x + i, y + j, d[j * w + i], 0, NULL, 0, 0);
   free(d);
}

FN(jintArray, NativeRenderer2_na), jint x, jint y, jint w, jint h) {
   Ren *r = OF(Ren, o);
   jintArray a = (*e)->NewIntArray(e, w * h);
   int *d = ints(e, NULL, w * h);
   for (int j = 0; j < h; j++)
      for (int i = 0; i < w; i++) d[j * w + i] = pixel(r, x + i, y + j);
   (*e)->SetIntArrayRegion(e, a, 0, w * h, d);
   free(d);
   return a;
}

FN(void, NativeRenderer2_KA), jint x, jint y, jint right, jint bottom) {
   Ren *r = OF(Ren, o);
   r->cl = x < 0 ? 0 : x;
   r->ct = y < 0 ? 0 : y;
   r->cr = right > r->w ? r->w : right;
   r->cb = bottom > r->h ? r->h : bottom;
}

FN(void, NativeRenderer2_K), jintArray out) {
   Ren *r = OF(Ren, o);
   int c[4] = {r->cl, r->ct, r->cr, r->cb};
   (*e)->SetIntArrayRegion(e, out, 0, 4, c);
}

FN(jintArray, NativeRenderer2_Y)) {
   Ren *r = OF(Ren, o);
   int v[4] = {r->w / 2, r->h / 2, FOCAL, FOCAL};
   jintArray a = (*e)->NewIntArray(e, 4);
   (*e)->SetIntArrayRegion(e, a, 0, 4, v);
   return a;
}

FN(void, NativeRenderer2_H), jint x, jint y, jint z, jintArray out) {
   int p[3];
   project(OF(Ren, o), x, y, z, p);
   (*e)->SetIntArrayRegion(e, out, 0, 3, p);
}

FN(void, NativeRenderer2_ma), jlong id) { OF(Ren, o)->mat = ID(Mat, id); }
FN(void, NativeRenderer2_xa), jfloat v) { OF(Ren, o)->ambient = v; }

FN(void, NativeRenderer2_ZA), jint color, jfloat a, jfloat b, jfloat x, jfloat y, jfloat z) {
   Ren *r = OF(Ren, o);
   float l[6] = {(float)color, a, b, x, y, z};
   memcpy(r->light, l, sizeof l);
}

FN(void, NativeRenderer2_N), jint count, jintArray values, jfloatArray factors) { OF(Ren, o)->lights = count; }
FN(jint, NativeRenderer2_E)) { return FAR; }
FN(jint, NativeRenderer2_i)) { return live; }

/* Render-to-sprite: the frame's top left corner into the sprite. */
FN(void, NativeRenderer2_n), jlong src, jlong dst) {
   Spr *s = ID(Spr, src);
   copy(OF(Ren, o), s, 0, 0, s->w, s->h, 0, 0, 0, 0);
}

/* Textures: the stand-in keeps no texels. */
FN(void, NativeRenderer2_AA), jshort id, jshort ox, jint fc, jbyte f, jbyte wr, jint ts, jboolean fl, jbyte bm, jbyte li, jbyte cm,
   jbyte dm, jboolean sm, jboolean cl, jboolean pm, jboolean ti, jboolean mi, jbyte am, jboolean vi, jboolean di, jint pi) {}
FN(void, NativeRenderer2_CA), jshort id, jintArray texels, jshort ox, jint fc, jbyte f, jbyte wr, jint ts, jboolean fl, jbyte bm, jbyte li,
   jbyte cm, jbyte dm, jboolean sm, jboolean cl, jboolean pm, jboolean ti, jboolean mi, jbyte am, jboolean vi, jboolean di, jint pi) {}

FN(jint, NativeRenderer2_JA), jint a, jint b, jint c, jint d, jint f, jint g) { return 0; }
FN(jint, NativeRenderer2_r), jint a, jint b, jint c, jint d, jint f, jint g, jint h) { return 0; }
FN(jint, NativeRenderer2_XA)) { return 0; }
FN(jint, NativeRenderer2_I)) { return 0; }
FN(jint, NativeRenderer2_M)) { return 0; }
FN(void, NativeRenderer2_T), jint x, jint y, jint w, jint h) {}
FN(void, NativeRenderer2_ra), jint x, jint y, jint w, jint h) {}
FN(void, NativeRenderer2_DA), jint x, jint y, jint w, jint h) {}
FN(void, NativeRenderer2_EA), jint x, jint y, jint w, jint h) {}
FN(void, NativeRenderer2_X), jint v) {}
FN(void, NativeRenderer2_GA), jint v) {}
FN(void, NativeRenderer2_d), jint v) {}
FN(void, NativeRenderer2_C), jboolean v) {}
FN(void, NativeRenderer2_f), jint x, jint y) {}
FN(void, NativeRenderer2_F), jint x, jint y) {}
FN(void, NativeRenderer2_b), jint x, jint y, jint w, jint h, jdouble a) {}
FN(void, NativeRenderer2_A), jint i, jobject batch, jint x, jint y) {}
FN(void, NativeRenderer2_da), jint x, jint y, jint z, jintArray out) {}
FN(void, NativeRenderer2_va), jobject context) {}
FN(void, NativeRenderer2_pa)) {}
FN(void, NativeRenderer2_la)) {}
FN(void, NativeRenderer2_ya)) {}

/* ---------------------------------------------------------------- NativeRenderer (a worker) */

FN(void, NativeRenderer_HA), jlong h, jobject device, jint a, jint b) { peer(e, o, sizeof(Peer)); }
FN(void, NativeRenderer_E), jlong h, jboolean flag) { unpeer(e, o, ID(void, h)); }

static int edge(int ax, int ay, int bx, int by, int x, int y) { return (bx - ax) * (y - ay) - (by - ay) * (x - ax); }

/* A flat triangle. */
FN(void, NativeRenderer_na), jlong h, jobject renderer, jint x1, jint y1, jint x2, jint y2, jint x3, jint y3, jint c) {
   Ren *r = OF(Ren, renderer);
   int area = edge(x1, y1, x2, y2, x3, y3);
   if (area == 0) return;
   for (int y = r->ct; y < r->cb; y++)
      for (int x = r->cl; x < r->cr; x++) {
         int a = edge(x1, y1, x2, y2, x, y), b = edge(x2, y2, x3, y3, x, y), d = edge(x3, y3, x1, y1, x, y);
         if (area > 0 ? a >= 0 && b >= 0 && d >= 0 : a <= 0 && b <= 0 && d <= 0) plot(r, x, y, c, 0, NULL, 0, 0);
      }
}

static jboolean call(JNIEnv *e, jobject o, const char *name, int id) {
   return (*e)->CallBooleanMethod(e, o, (*e)->GetMethodID(e, (*e)->GetObjectClass(e, o), name, "(S)Z"), (jshort)id);
}

/* The particle batch: x, y, z a particle through the current matrix, drawn as a point in its colour. A texture id
 * not seen before is asked of the renderer: its material (c), then its texels (WA). */
FN(void, NativeRenderer_O), jlong h, jobject renderer, jintArray coords, jintArray colors, jintArray textures, jshortArray flags, jint n) {
   Ren *r = OF(Ren, renderer);
   int *xyz = ints(e, coords, 3 * n), *col = ints(e, colors, n), *tex = ints(e, textures, n);
   Mat none;
   identity(&none);
   for (int i = 0; i < n; i++) {
      double v[3];
      int p[3], id = tex[i] & 0xffff;
      if (tex[i] != -1 && !(r->seen[id >> 3] & 1 << (id & 7))) {
         r->seen[id >> 3] |= 1 << (id & 7);
         if (call(e, renderer, "c", id)) call(e, renderer, "WA", id);
      }
      transform(r->mat ? r->mat : &none, xyz[3 * i], xyz[3 * i + 1], xyz[3 * i + 2], v, 1);
      project(r, v[0], v[1], v[2], p);
      if (p[2] > 0) plot(r, p[0], p[1], col[i], 1, NULL, 0, 0);
   }
   free(xyz);
   free(col);
   free(tex);
}

FN(jboolean, NativeRenderer_n), jlong h, jlong t, jint x, jint y, jlong s, jboolean f, jint m) { return JNI_FALSE; }
FN(jboolean, NativeRenderer_R), jlong h, jlong t, jint x, jint y, jlong s, jboolean f) { return JNI_FALSE; }
FN(void, NativeRenderer_M), jlong h) {}
FN(void, NativeRenderer_W), jlong h) {}
FN(void, NativeRenderer_Z), jlong h, jlong l, jint x, jint y, jint z) {}
FN(void, NativeRenderer_H), jlong h, jlong l, jint x, jint y) {}
FN(void, NativeRenderer_ta), jlong h, jlong l, jint a, jint b, jint c, jint d, jint f, jint g, jint k, jobjectArray mask) {}
FN(void, NativeRenderer_UA), jlong h, jlong t, jlong s, jintArray c, jint n) {}
FN(void, NativeRenderer_f), jlong h, jlong t, jlong s, jintArray c, jint a, jint b) {}
FN(void, NativeRenderer_e), jlong h, jlong t, jintArray p, jlong s) {}
FN(void, NativeRenderer_r), jlong h, jlong s, jlong d, jint a, jint b, jint c, jboolean f) {}

/* ---------------------------------------------------------------- NativeRaster (a sprite) */

static Spr *sprite(JNIEnv *e, jobject o, jobject renderer, int w, int h) {
   Spr *s = peer(e, o, sizeof(Spr));
   s->r = OF(Ren, renderer);
   s->r->refs++;
   s->w = w;
   s->h = h;
   s->px = calloc((size_t)w * h + 1, sizeof(int));
   return s;
}

FN(void, NativeRaster_ua), jobject renderer, jintArray pixels, jint off, jint stride, jint w, jint h, jboolean blend) {
   Spr *s = sprite(e, o, renderer, w, h);
   for (int j = 0; j < h; j++) (*e)->GetIntArrayRegion(e, pixels, off + j * stride, w, s->px + j * w);
}

/* Palette indices, with an alpha plane or else index colour 0 clear. */
FN(void, NativeRaster_ma), jobject renderer, jintArray palette, jbyteArray pixels, jbyteArray alpha, jint off, jint stride, jint w, jint h) {
   Spr *s = sprite(e, o, renderer, w, h);
   int *pal = ints(e, palette, (*e)->GetArrayLength(e, palette));
   jbyte *p = (*e)->GetByteArrayElements(e, pixels, NULL), *a = alpha ? (*e)->GetByteArrayElements(e, alpha, NULL) : NULL;
   for (int j = 0; j < h; j++)
      for (int i = 0; i < w; i++) {
         int k = off + j * stride + i, rgb = pal[p[k] & 255];
         s->px[j * w + i] = a ? (a[k] & 255) << 24 | (rgb & 0xffffff) : rgb ? (int)(0xff000000u | (unsigned)rgb) : 0;
      }
   (*e)->ReleaseByteArrayElements(e, pixels, p, JNI_ABORT);
   if (a) (*e)->ReleaseByteArrayElements(e, alpha, a, JNI_ABORT);
   free(pal);
}

FN(void, NativeRaster_h), jobject renderer, jint x, jint y, jint w, jint h, jboolean blend) {
   Spr *s = sprite(e, o, renderer, w, h);
   copy(s->r, s, x, y, w, h, 0, 0, 0, 0);
}

FN(void, NativeRaster_EA), jobject renderer, jint w, jint h) { sprite(e, o, renderer, w, h); }

FN(void, NativeRaster_R), jlong id, jboolean flag) {
   Spr *s = ID(Spr, id);
   free(s->px);
   release(e, s->r);
   unpeer(e, o, s);
}

FN(jint, NativeRaster_wa), jlong id) { return ID(Spr, id)->w; }
FN(jint, NativeRaster_JA), jlong id) { return ID(Spr, id)->h; }
FN(jint, NativeRaster_I), jlong id) { Spr *s = ID(Spr, id); return s->ox + s->w + s->pr; }
FN(jint, NativeRaster_M), jlong id) { Spr *s = ID(Spr, id); return s->oy + s->h + s->pb; }
FN(void, NativeRaster_CA), jlong id, jintArray px) { Spr *s = ID(Spr, id); (*e)->GetIntArrayRegion(e, px, 0, s->w * s->h, s->px); }
FN(void, NativeRaster_YA), jlong id, jint a, jint b, jint c, jint d, jint f, jint g) {}

FN(void, NativeRaster_A), jlong id, jint ox, jint oy, jint pr, jint pb) {
   Spr *s = ID(Spr, id);
   s->ox = ox;
   s->oy = oy;
   s->pr = pr;
   s->pb = pb;
}

/* The sprite with its padding scaled to w by h at x, y. */
static void draw(Spr *s, int x, int y, int w, int h, int op, int c, int mode, Mask *m, int mx, int my) {
   int fw = s->ox + s->w + s->pr, fh = s->oy + s->h + s->pb;
   for (int j = 0; j < h; j++)
      for (int i = 0; i < w; i++) {
         int sx = i * fw / w - s->ox, sy = j * fh / h - s->oy;
         if (sx >= 0 && sy >= 0 && sx < s->w && sy < s->h) plot(s->r, x + i, y + j, tint(s->px[sy * s->w + sx], c, op), mode, m, mx, my);
      }
}

static void drawfull(Spr *s, int x, int y, int op, int c, int mode, Mask *m, int mx, int my) {
   draw(s, x, y, s->ox + s->w + s->pr, s->oy + s->h + s->pb, op, c, mode, m, mx, my);
}

FN(void, NativeRaster_P), jlong id, jint x, jint y, jint w, jint h, jint op, jint c, jint mode) { draw(ID(Spr, id), x, y, w, h, op, c, mode, NULL, 0, 0); }
FN(void, NativeRaster_RA), jlong id, jint x, jint y, jint w, jint h, jint op, jint c, jint mode, jint extra) { draw(ID(Spr, id), x, y, w, h, op, c, mode, NULL, 0, 0); }
FN(void, NativeRaster_W), jlong id, jint x, jint y, jint op, jint c, jint mode) { drawfull(ID(Spr, id), x, y, op, c, mode, NULL, 0, 0); }
FN(void, NativeRaster_N), jlong id, jint x, jint y, jint mode) { drawfull(ID(Spr, id), x, y, 1, 0, mode, NULL, 0, 0); }
FN(void, NativeRaster_V), jlong id, jint x, jint y, jlong mask, jint mx, jint my) { drawfull(ID(Spr, id), x, y, 1, 0, 1, ID(Mask, mask), mx, my); }

/* The sprite's top left, top right and bottom left corners put at (x0, y0), (x1, y1), (x2, y2). */
static void affine(Spr *s, float x0, float y0, float x1, float y1, float x2, float y2, int op, int c, int mode, Mask *m, int mx, int my) {
   float ux = (x1 - x0) / s->w, uy = (y1 - y0) / s->w, vx = (x2 - x0) / s->h, vy = (y2 - y0) / s->h, det = ux * vy - uy * vx;
   float xs[4] = {x0, x1, x2, x1 + x2 - x0}, ys[4] = {y0, y1, y2, y1 + y2 - y0}, l = x0, t = y0, r = x0, b = y0;
   if (det == 0) return;
   for (int k = 1; k < 4; k++) {
      l = fminf(l, xs[k]);
      r = fmaxf(r, xs[k]);
      t = fminf(t, ys[k]);
      b = fmaxf(b, ys[k]);
   }
   for (int y = (int)floorf(t); y <= (int)ceilf(b); y++)
      for (int x = (int)floorf(l); x <= (int)ceilf(r); x++) {
         float dx = x + 0.5f - x0, dy = y + 0.5f - y0, u = (dx * vy - dy * vx) / det, v = (ux * dy - uy * dx) / det;
         if (u >= 0 && v >= 0 && u < s->w && v < s->h) plot(s->r, x, y, tint(s->px[(int)v * s->w + (int)u], c, op), mode, m, mx, my);
      }
}

FN(void, NativeRaster_b), jlong id, jfloat x0, jfloat y0, jfloat x1, jfloat y1, jfloat x2, jfloat y2, jint op, jint c, jint mode, jint extra) {
   affine(ID(Spr, id), x0, y0, x1, y1, x2, y2, op, c, mode, NULL, 0, 0);
}

FN(void, NativeRaster_UA), jlong id, jfloat x0, jfloat y0, jfloat x1, jfloat y1, jfloat x2, jfloat y2, jint mode, jlong mask, jint mx, jint my) {
   affine(ID(Spr, id), x0, y0, x1, y1, x2, y2, 1, 0, mode, ID(Mask, mask), mx, my);
}

/* ---------------------------------------------------------------- render-to-sprite jobs */

FN(void, NativeDispatcher_X), jlong r, jlong s, jlong t, jint x, jint y, jint w, jint h, jint tx, jint ty, jboolean flip, jboolean rebase) {
   copy(ID(Ren, r), ID(Spr, s), x, y, w, h, tx, ty, flip, 0);
}

FN(void, NativeDispatcher_Z), jlong r, jlong s, jlong t, jint x, jint y, jint w, jint h, jint tx, jint ty, jboolean flip, jboolean rebase) {
   copy(ID(Ren, r), ID(Spr, s), x, y, w, h, tx, ty, flip, 1);
}

FN(void, NativeResource2_r), jint w, jint h) {
   Peer *p = peer(e, o, sizeof(Peer));
   p->w = w;
   p->h = h;
}

FN(void, NativeResource2_va), jlong id, jboolean flag) { unpeer(e, o, ID(void, id)); }

/* ---------------------------------------------------------------- span masks and fonts */

FN(void, NativeBitmap_ma), jobject renderer, jobject context, jint w, jint h, jintArray off, jintArray len) {
   Mask *m = peer(e, o, sizeof(Mask));
   m->w = w;
   m->h = h;
   m->off = ints(e, off, h);
   m->len = ints(e, len, h);
}

FN(void, NativeBitmap_w), jboolean flag) {
   Mask *m = OF(Mask, o);
   free(m->off);
   free(m->len);
   unpeer(e, o, m);
}

static void font(JNIEnv *e, jobject o, jobject renderer, jobjectArray pixels, jintArray palette, jintArray w, jintArray h, jintArray ox, jintArray oy) {
   Font *f = peer(e, o, sizeof(Font));
   f->r = OF(Ren, renderer);
   f->r->refs++;
   f->n = (*e)->GetArrayLength(e, pixels);
   f->w = ints(e, w, f->n);
   f->h = ints(e, h, f->n);
   f->ox = ints(e, ox, f->n);
   f->oy = ints(e, oy, f->n);
   f->pal = palette ? ints(e, palette, (*e)->GetArrayLength(e, palette)) : NULL;
   f->px = calloc(f->n, sizeof(unsigned char *));
   for (int i = 0; i < f->n; i++) {
      jbyteArray a = (*e)->GetObjectArrayElement(e, pixels, i);
      f->px[i] = malloc(f->w[i] * f->h[i] + 1);
      if (a) (*e)->GetByteArrayRegion(e, a, 0, f->w[i] * f->h[i], (jbyte *)f->px[i]);
   }
}

static void unfont(JNIEnv *e, jobject o) {
   Font *f = OF(Font, o);
   for (int i = 0; i < f->n; i++) free(f->px[i]);
   free(f->px);
   free(f->w);
   free(f->h);
   free(f->ox);
   free(f->oy);
   free(f->pal);
   release(e, f->r);
   unpeer(e, o, f);
}

/* A glyph: its pixels not 0 in the colour, or in their palette colours. */
static void glyph(JNIEnv *e, jobject o, int ch, int x, int y, int c, jobject mask, int mx, int my) {
   Font *f = OF(Font, o);
   if (ch >= f->n) return;
   Mask *m = mask ? OF(Mask, mask) : NULL;
   for (int j = 0; j < f->h[ch]; j++)
      for (int i = 0; i < f->w[ch]; i++) {
         int p = f->px[ch][j * f->w[ch] + i];
         if (p) plot(f->r, x + f->ox[ch] + i, y + f->oy[ch] + j, f->pal ? (int)(0xff000000u | (unsigned)f->pal[p]) : c, 1, m, mx, my);
      }
}

FN(void, NativeModel_JA), jobject r, jobject ctx, jobjectArray px, jintArray w, jintArray h, jintArray ox, jintArray oy) { font(e, o, r, px, NULL, w, h, ox, oy); }
FN(void, NativeModel_fa), jchar ch, jint x, jint y, jint c, jboolean shadow) { glyph(e, o, ch, x, y, c, NULL, 0, 0); }
FN(void, NativeModel_NA), jchar ch, jint x, jint y, jint c, jboolean shadow, jobject m, jint mx, jint my) { glyph(e, o, ch, x, y, c, m, mx, my); }
FN(void, NativeModel_w), jboolean flag) { unfont(e, o); }
FN(void, NativeGlyphs_S), jobject r, jobject ctx, jobjectArray px, jintArray pal, jintArray w, jintArray h, jintArray ox, jintArray oy) { font(e, o, r, px, pal, w, h, ox, oy); }
FN(void, NativeGlyphs_fa), jchar ch, jint x, jint y, jint c, jboolean shadow) { glyph(e, o, ch, x, y, c, NULL, 0, 0); }
FN(void, NativeGlyphs_PA), jchar ch, jint x, jint y, jint c, jboolean shadow, jobject m, jint mx, jint my) { glyph(e, o, ch, x, y, c, m, mx, my); }
FN(void, NativeGlyphs_w), jboolean flag) { unfont(e, o); }

/* ---------------------------------------------------------------- NativeSurface (a matrix) */

FN(void, NativeSurface_la)) { identity(peer(e, o, sizeof(Mat))); }
FN(void, NativeSurface_AA), jlong id, jboolean flag) { unpeer(e, o, ID(void, id)); }
FN(void, NativeSurface_u), jlong id) { identity(ID(Mat, id)); }
FN(void, NativeSurface_l), jlong id, jlong other) { *ID(Mat, id) = *ID(Mat, other); }

static void point(JNIEnv *e, Mat *m, int x, int y, int z, jintArray out, int mode) {
   double v[3];
   int r[3];
   if (mode < 2) {
      transform(m, x, y, z, v, mode == 0);
   } else { /* the inverse: the rotation is orthonormal */
      double d[3] = {x - m->m[9], y - m->m[10], z - m->m[11]};
      for (int i = 0; i < 3; i++) v[i] = m->m[i] * d[0] + m->m[3 + i] * d[1] + m->m[6 + i] * d[2];
   }
   for (int i = 0; i < 3; i++) r[i] = (int)lround(v[i]);
   (*e)->SetIntArrayRegion(e, out, 0, 3, r);
}

FN(void, NativeSurface_b), jlong id, jint x, jint y, jint z, jintArray out) { point(e, ID(Mat, id), x, y, z, out, 0); }
FN(void, NativeSurface_XA), jlong id, jint x, jint y, jint z, jintArray out) { point(e, ID(Mat, id), x, y, z, out, 1); }
FN(void, NativeSurface_va), jlong id, jint x, jint y, jint z, jintArray out) { point(e, ID(Mat, id), x, y, z, out, 2); }
FN(void, NativeSurface_m), jlong id, jint a) { rotate(ID(Mat, id), 0, a); }
FN(void, NativeSurface_t), jlong id, jint a) { rotate(ID(Mat, id), 1, a); }
FN(void, NativeSurface_za), jlong id, jint a) { rotate(ID(Mat, id), 2, a); }

FN(void, NativeSurface_FA), jlong id, jint x, jint y, jint z) {
   Mat *m = ID(Mat, id);
   m->m[9] += x;
   m->m[10] += y;
   m->m[11] += z;
}

FN(void, NativeSurface_a), jlong id, jint x, jint y, jint z) {
   Mat *m = ID(Mat, id);
   m->m[9] = x;
   m->m[10] = y;
   m->m[11] = z;
}

FN(void, NativeSurface_w), jlong id, jintArray v) {}
FN(void, NativeSurface_NA), jlong id, jint v) {}
FN(void, NativeSurface_J), jlong id, jint v) {}
FN(void, NativeSurface_VA), jlong id, jint v) {}
FN(void, NativeSurface_P), jlong id, jint a, jint b, jint c, jint d, jint f, jint g) {}

/* ---------------------------------------------------------------- NativeRenderTarget (a model) */

FN(void, NativeRenderTarget_init)) { peer(e, o, sizeof(Model)); }

static void unmodel(Model *m) {
   free(m->x);
   free(m->y);
   free(m->z);
   free(m->col);
}

static void setmodel(Model *m, int nv, int nf) {
   unmodel(m);
   m->nv = nv;
   m->nf = nf;
   m->x = calloc(nv + 1, sizeof(int));
   m->y = calloc(nv + 1, sizeof(int));
   m->z = calloc(nv + 1, sizeof(int));
   m->col = calloc(nf + 1, sizeof(short));
}

FN(void, NativeRenderTarget_load), jintArray xs, jintArray ys, jintArray zs, jint nv, jshortArray colors, jint nf) {
   Model *m = OF(Model, o);
   setmodel(m, nv, nf);
   (*e)->GetIntArrayRegion(e, xs, 0, nv, m->x);
   (*e)->GetIntArrayRegion(e, ys, 0, nv, m->y);
   (*e)->GetIntArrayRegion(e, zs, 0, nv, m->z);
   (*e)->GetShortArrayRegion(e, colors, 0, nf, m->col);
}

static void modelcopy(Model *to, Model *from) {
   if (to == from) return;
   setmodel(to, from->nv, from->nf);
   memcpy(to->x, from->x, sizeof(int) * from->nv);
   memcpy(to->y, from->y, sizeof(int) * from->nv);
   memcpy(to->z, from->z, sizeof(int) * from->nv);
   memcpy(to->col, from->col, sizeof(short) * from->nf);
}

FN(void, NativeRenderTarget_ZA), jobject back, jobject front, jint flags, jboolean pooled, jboolean copy) {
   Model *m = OF(Model, o);
   modelcopy(OF(Model, back), m);
   modelcopy(OF(Model, front), m);
}

FN(jint, NativeRenderTarget_bound), jlong id, jint which) {
   Model *m = ID(Model, id);
   int *axis = which < 2 ? m->x : which < 4 ? m->y : m->z, r = 0;
   for (int i = 0; i < m->nv; i++)
      if (i == 0 || (which & 1 ? axis[i] > r : axis[i] < r)) r = axis[i];
   return r;
}

FN(void, NativeRenderTarget_rc), jlong id, jshort from, jshort to) {
   Model *m = ID(Model, id);
   for (int i = 0; i < m->nf; i++)
      if (m->col[i] == from) m->col[i] = to;
}

FN(void, NativeRenderTarget_w), jboolean flag) {
   Model *m = OF(Model, o);
   unmodel(m);
   unpeer(e, o, m);
}

/* ---------------------------------------------------------------- peers that keep nothing */

FN(void, NativeModel2_aa), jobject renderer, jint v) { peer(e, o, sizeof(Peer)); }
FN(void, NativeModel2_ga)) { unpeer(e, o, OF(void, o)); }
FN(void, NativeModel2_w), jboolean flag) { unpeer(e, o, OF(void, o)); }
FN(void, NativeModel2_r)) {}
FN(void, NativeTarget_w), jboolean flag) { unpeer(e, o, OF(void, o)); }
FN(void, IndexedMesh_init), jobject r, jobject ctx, jint w, jint h, jobjectArray hs, jobjectArray ss, jint ts, jint ox, jint oy) { peer(e, o, sizeof(Peer)); }
FN(void, IndexedMesh_w), jboolean flag) { unpeer(e, o, OF(void, o)); }
FN(void, NativeLayer_init), jobject r, jobject ctx, jobject src, jint x, jint y, jint w, jint h) { peer(e, o, sizeof(Peer)); }
FN(void, NativeLayer_w), jboolean flag) { unpeer(e, o, OF(void, o)); }
FN(void, NativeLayer_setFlags), jboolean a, jboolean b) {}
FN(void, NativeLayer_setLevel), jboolean a, jint b) {}
FN(jboolean, NativeLayer_isVisible), jint i) { return JNI_TRUE; }
FN(void, NativeLayer_flush), jbyte b) {}
FN(void, NativeLayer_drawTile), jbyte b, jint x, jint y) {}
FN(void, NativeLayer_drawModel), jobject ctx, jint x, jint y) {}
