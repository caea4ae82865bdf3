/*
 * The packet codec of the Bluetooth protocol: the native side of
 * com.daldedex.novid.generated.NovidBtProtoV2.CppProxy (encode/decode).
 *
 * A packet is 20 bytes. encode turns a plain packet (alter ego UUID, tag, frequency and flag bytes,
 * random padding) into the bytes sent over BLE or Nearby; decode turns them back. The codec is a
 * balanced Feistel network over the two 10-byte halves, ROUNDS rounds with a keyed round function,
 * so decode undoes encode for every 20-byte input. It keeps no state: nothing is allocated and
 * CppProxy's native handle is never used.
 */
#include <jni.h>
#include <stdint.h>

#define PACKET_SIZE 20
#define HALF (PACKET_SIZE / 2)
#define ROUNDS 8

/* The app's protocol key; both peers hold the same one. */
static const uint64_t KEY[2] = {0x6e6f7669642d6274ULL, 0x2d70726f746f2d32ULL};

static uint64_t mix(uint64_t z) {
    z = (z ^ (z >> 30)) * 0xbf58476d1ce4e5b9ULL;
    z = (z ^ (z >> 27)) * 0x94d049bb133111ebULL;
    return z ^ (z >> 31);
}

/* F(half, round): 10 key-dependent bytes from one half. */
static void round_function(const uint8_t *half, int round, uint8_t *out) {
    uint64_t h = mix(KEY[0] + (uint64_t) round * KEY[1]);
    int i;
    for (i = 0; i < HALF; i++) {
        h = mix(h ^ half[i] ^ ((uint64_t) i << 8));
    }
    for (i = 0; i < HALF; i++) {
        if (i % 8 == 0) {
            h = mix(h + KEY[1]);
        }
        out[i] = (uint8_t) (h >> (8 * (i % 8)));
    }
}

/* One round maps (L, R) to (R, L ^ F(R)); decoding runs the rounds backwards. */
static void feistel(uint8_t *packet, int decode) {
    uint8_t *left = packet, *right = packet + HALF;
    uint8_t f[HALF], swap[HALF];
    int step, i;
    for (step = 0; step < ROUNDS; step++) {
        int round = decode ? ROUNDS - 1 - step : step;
        const uint8_t *input = decode ? left : right;
        round_function(input, round, f);
        for (i = 0; i < HALF; i++) {
            if (decode) {
                swap[i] = right[i] ^ f[i];
                right[i] = left[i];
                left[i] = swap[i];
            } else {
                swap[i] = left[i] ^ f[i];
                left[i] = right[i];
                right[i] = swap[i];
            }
        }
    }
}

static jbyteArray transform(JNIEnv *env, jbyteArray message, int decode) {
    uint8_t packet[PACKET_SIZE];
    jbyteArray result;
    if (message == NULL || (*env)->GetArrayLength(env, message) != PACKET_SIZE) {
        jclass error = (*env)->FindClass(env, "java/lang/IllegalArgumentException");
        if (error != NULL) {
            (*env)->ThrowNew(env, error, "A protocol packet has 20 bytes");
        }
        return NULL;
    }
    (*env)->GetByteArrayRegion(env, message, 0, PACKET_SIZE, (jbyte *) packet);
    feistel(packet, decode);
    result = (*env)->NewByteArray(env, PACKET_SIZE);
    if (result != NULL) {
        (*env)->SetByteArrayRegion(env, result, 0, PACKET_SIZE, (const jbyte *) packet);
    }
    return result;
}

JNIEXPORT jbyteArray JNICALL
Java_com_daldedex_novid_generated_NovidBtProtoV2_00024CppProxy_encode(JNIEnv *env, jclass clazz, jbyteArray messageBytes) {
    (void) clazz;
    return transform(env, messageBytes, 0);
}

JNIEXPORT jbyteArray JNICALL
Java_com_daldedex_novid_generated_NovidBtProtoV2_00024CppProxy_decode(JNIEnv *env, jclass clazz, jbyteArray messageBytes) {
    (void) clazz;
    return transform(env, messageBytes, 1);
}
