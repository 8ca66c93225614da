/* Stand-in for the device maker's native algorithm libraries (see README): libWeCoachJni,
 * libWeCoachHeartrate, libWeCoachHeartrate2 and libWeCoachUniversalAlg are all built from this
 * file. Only the natives the app calls are here.
 *
 * BleService hands over a 29-int frame: {0xAA, 0x55} (sign-extended: -86, 85), the 15 bytes of
 * the AA51 notification at [2..16], the 10 bytes of the AA56 notification at [17..26], then
 * {0x88, 0x88}. The device stand-in (stubs/host WeCoachDevice) puts the cadence in rpm in the
 * first AA51 byte and the heart rate in bpm in the first AA56 byte; this reads them back from
 * there. The two algorithm generations ("2" = newer firmware) keep separate state. */
#include <jni.h>

#define FRAME_LEN 29
#define CADENCE_AT 2
#define HEART_RATE_AT 17

struct alg { float cadence, heart_rate; };
static struct alg alg1, alg2;

static void init(struct alg *a) { a->cadence = 0; a->heart_rate = 0; }

static void translate(JNIEnv *env, jintArray data, struct alg *a) {
    jint f[FRAME_LEN];
    if (data == NULL || (*env)->GetArrayLength(env, data) < FRAME_LEN) return;
    (*env)->GetIntArrayRegion(env, data, 0, FRAME_LEN, f);
    if (f[0] != -86 || f[1] != 0x55) return; /* not a frame */
    a->cadence = (float) f[CADENCE_AT];
    a->heart_rate = (float) f[HEART_RATE_AT];
}

JNIEXPORT void JNICALL Java_com_eldevik_algorithm_Algorithm_heartInitAlg(JNIEnv *e, jclass c) { init(&alg1); }
JNIEXPORT void JNICALL Java_com_eldevik_algorithm_Algorithm_heartInitAlg2(JNIEnv *e, jclass c) { init(&alg2); }
JNIEXPORT void JNICALL Java_com_eldevik_algorithm_Algorithm_heartTranslate(JNIEnv *e, jclass c, jintArray d) { translate(e, d, &alg1); }
JNIEXPORT void JNICALL Java_com_eldevik_algorithm_Algorithm_heartTranslate2(JNIEnv *e, jclass c, jintArray d) { translate(e, d, &alg2); }
JNIEXPORT jfloat JNICALL Java_com_eldevik_algorithm_Algorithm_heartGetCadanceOutput(JNIEnv *e, jclass c) { return alg1.cadence; }
JNIEXPORT jfloat JNICALL Java_com_eldevik_algorithm_Algorithm_heartGetCadanceOutput2(JNIEnv *e, jclass c) { return alg2.cadence; }
JNIEXPORT jfloat JNICALL Java_com_eldevik_algorithm_Algorithm_heartGetHeartRateOutput(JNIEnv *e, jclass c) { return alg1.heart_rate; }
JNIEXPORT jfloat JNICALL Java_com_eldevik_algorithm_Algorithm_heartGetHeartRateOutput2(JNIEnv *e, jclass c) { return alg2.heart_rate; }
