/*
 * Stand-in for the missing native library libffmpeg_jni.so, written over libavcodec, libavutil
 * and libswscale. It holds the natives of tw.com.fensavia.streaminglib.Decoder (one decoder per
 * slot 0-7: code 0 = MJPEG, 1 = H.264 Annex B) and StreamingRx.parseHeader (width and height
 * from an H.264 SPS or a JPEG SOF, {0,0} when unknown). Bitmaps are filled through
 * Bitmap.setPixels.
 */
#include <jni.h>
#include <string.h>
#include <libavcodec/avcodec.h>
#include <libswscale/swscale.h>

#define SLOTS 8

static AVCodecContext *ctx[SLOTS];
static AVFrame *frame[SLOTS];
static struct SwsContext *sws[SLOTS];
static int finished[SLOTS];

static jintArray ints(JNIEnv *env, jint a, jint b, jint c, int n)
{
    jint v[3] = { a, b, c };
    jintArray r = (*env)->NewIntArray(env, n);
    (*env)->SetIntArrayRegion(env, r, 0, n, v);
    return r;
}

JNIEXPORT jint JNICALL Java_tw_com_fensavia_streaminglib_Decoder_close(JNIEnv *env, jclass cls, jint ch)
{
    if (ch < 0 || ch >= SLOTS) return -1;
    avcodec_free_context(&ctx[ch]);
    av_frame_free(&frame[ch]);
    sws_freeContext(sws[ch]);
    sws[ch] = NULL;
    finished[ch] = 0;
    return 0;
}

JNIEXPORT jint JNICALL Java_tw_com_fensavia_streaminglib_Decoder_init(JNIEnv *env, jclass cls, jint ch,
        jint w, jint h, jint code, jint bitmapColor)
{
    const AVCodec *codec = avcodec_find_decoder(code == 1 ? AV_CODEC_ID_H264 : AV_CODEC_ID_MJPEG);
    if (ch < 0 || ch >= SLOTS || !codec) return -1;
    Java_tw_com_fensavia_streaminglib_Decoder_close(env, cls, ch);
    ctx[ch] = avcodec_alloc_context3(codec);
    ctx[ch]->flags |= AV_CODEC_FLAG_LOW_DELAY;
    frame[ch] = av_frame_alloc();
    return avcodec_open2(ctx[ch], codec, NULL) < 0 ? -1 : 0;
}

/* Decodes stream[offset, streamSize) as one packet: {bytes consumed or -1, width, height}. */
JNIEXPORT jintArray JNICALL Java_tw_com_fensavia_streaminglib_Decoder_decode(JNIEnv *env, jclass cls, jint ch,
        jbyteArray stream, jint streamSize, jint offset)
{
    int n = streamSize - offset, ret;
    AVPacket *pkt;
    if (ch < 0 || ch >= SLOTS || !ctx[ch] || n <= 0) return ints(env, -1, 0, 0, 3);
    finished[ch] = 0;
    pkt = av_packet_alloc();
    av_new_packet(pkt, n);
    (*env)->GetByteArrayRegion(env, stream, offset, n, (jbyte *)pkt->data);
    ret = avcodec_send_packet(ctx[ch], pkt);
    av_packet_free(&pkt);
    if (ret < 0) return ints(env, -1, 0, 0, 3);
    ret = avcodec_receive_frame(ctx[ch], frame[ch]);
    if (ret == AVERROR(EAGAIN)) return ints(env, n, 0, 0, 3);
    if (ret < 0) return ints(env, -1, 0, 0, 3);
    finished[ch] = 1;
    return ints(env, n, frame[ch]->width, frame[ch]->height, 3);
}

JNIEXPORT jint JNICALL Java_tw_com_fensavia_streaminglib_Decoder_isFrameFinished(JNIEnv *env, jclass cls, jint ch)
{
    return ch >= 0 && ch < SLOTS && finished[ch];
}

/* Scales the last picture to the bitmap's size as ARGB ints and hands them to Bitmap.setPixels. */
JNIEXPORT jint JNICALL Java_tw_com_fensavia_streaminglib_Decoder_fillToBitmap(JNIEnv *env, jclass cls, jint ch,
        jobject bitmap)
{
    jclass bc = (*env)->GetObjectClass(env, bitmap);
    jint bw = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, bc, "getWidth", "()I"));
    jint bh = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, bc, "getHeight", "()I"));
    AVFrame *f;
    jintArray pixels;
    jint *p;
    uint8_t *dst[4];
    int row = (bw + 15) & ~15, stride[4] = { row * 4 };  /* swscale writes past the row ends: pad */
    if (ch < 0 || ch >= SLOTS || !finished[ch]) return -1;
    f = frame[ch];
    sws[ch] = sws_getCachedContext(sws[ch], f->width, f->height, f->format, bw, bh, AV_PIX_FMT_RGB32,
            SWS_BILINEAR, NULL, NULL, NULL);
    if (!sws[ch]) return -1;
    pixels = (*env)->NewIntArray(env, row * bh + 64);
    p = (*env)->GetIntArrayElements(env, pixels, NULL);
    dst[0] = (uint8_t *)p;
    sws_scale(sws[ch], (const uint8_t * const *)f->data, f->linesize, 0, f->height, dst, stride);
    (*env)->ReleaseIntArrayElements(env, pixels, p, 0);
    (*env)->CallVoidMethod(env, bitmap, (*env)->GetMethodID(env, bc, "setPixels", "([IIIIIII)V"),
            pixels, 0, row, 0, 0, bw, bh);
    (*env)->DeleteLocalRef(env, pixels);
    return 0;
}

/* Bit reader over an SPS with its emulation prevention bytes removed; reads past the end set err. */
typedef struct { const uint8_t *b; int n, pos, err; } Bits;

static unsigned bit(Bits *r)
{
    if (r->pos >= r->n * 8) { r->err = 1; return 0; }
    r->pos++;
    return (r->b[(r->pos - 1) >> 3] >> (7 - ((r->pos - 1) & 7))) & 1;
}

static unsigned bits(Bits *r, int n)
{
    unsigned v = 0;
    while (n--) v = (v << 1) | bit(r);
    return v;
}

static unsigned ue(Bits *r)
{
    int zeros = 0;
    while (!bit(r) && !r->err && zeros < 31) zeros++;
    return (1u << zeros) - 1 + bits(r, zeros);
}

static int se(Bits *r)
{
    unsigned v = ue(r);
    return v & 1 ? (int)((v + 1) / 2) : -(int)(v / 2);
}

static int sps_size(const uint8_t *d, int size, int *w, int *h)
{
    uint8_t rbsp[128];
    Bits r = { rbsp, 0, 0, 0 };
    int i = 0, profile, chroma = 1, frame_mbs_only, cw, ch, j, k;
    unsigned mbw, mbh;
    while (i < size && d[i] == 0) i++;
    if (i < 2 || i + 1 >= size || d[i] != 1 || (d[i + 1] & 0x1f) != 7) return 0;
    for (i += 2; i < size && r.n < (int)sizeof rbsp; i++) {
        if (d[i] == 3 && d[i - 1] == 0 && d[i - 2] == 0) continue;
        rbsp[r.n++] = d[i];
    }
    profile = bits(&r, 8);
    bits(&r, 16);                              /* constraint flags, level */
    ue(&r);                                    /* seq_parameter_set_id */
    if (profile == 100 || profile == 110 || profile == 122 || profile == 244 || profile == 44 ||
            profile == 83 || profile == 86 || profile == 118 || profile == 128 || profile == 138 ||
            profile == 139 || profile == 134 || profile == 135) {
        chroma = ue(&r);
        if (chroma == 3) bit(&r);              /* separate_colour_plane_flag */
        ue(&r); ue(&r); bit(&r);               /* bit depths, qpprime bypass */
        if (bit(&r))                           /* seq_scaling_matrix_present_flag */
            for (j = 0; j < (chroma != 3 ? 8 : 12); j++)
                if (bit(&r)) {
                    int last = 8, next = 8;
                    for (k = 0; k < (j < 6 ? 16 : 64); k++) {
                        if (next) next = (last + se(&r) + 256) % 256;
                        if (next) last = next;
                    }
                }
    }
    ue(&r);                                    /* log2_max_frame_num_minus4 */
    j = ue(&r);                                /* pic_order_cnt_type */
    if (j == 0) ue(&r);
    else if (j == 1) {
        bit(&r); se(&r); se(&r);
        for (k = ue(&r); k > 0 && !r.err; k--) se(&r);
    }
    ue(&r); bit(&r);                           /* max_num_ref_frames, gaps */
    mbw = ue(&r) + 1;
    mbh = ue(&r) + 1;
    frame_mbs_only = bit(&r);
    if (!frame_mbs_only) bit(&r);
    bit(&r);                                   /* direct_8x8_inference_flag */
    *w = mbw * 16;
    *h = mbh * 16 * (2 - frame_mbs_only);
    if (bit(&r)) {                             /* frame_cropping_flag */
        cw = chroma == 1 || chroma == 2 ? 2 : 1;
        ch = (chroma == 1 ? 2 : 1) * (2 - frame_mbs_only);
        *w -= cw * (ue(&r) + ue(&r));
        *h -= ch * (ue(&r) + ue(&r));
    }
    return !r.err && *w > 0 && *h > 0;
}

static int sof_size(const uint8_t *d, int size, int *w, int *h)
{
    int i = 2, m;
    if (size < 4 || d[0] != 0xFF || d[1] != 0xD8) return 0;
    while (i + 8 < size) {
        if (d[i] != 0xFF) return 0;
        m = d[i + 1];
        if (m >= 0xC0 && m <= 0xCF && m != 0xC4 && m != 0xC8 && m != 0xCC) {
            *h = d[i + 5] << 8 | d[i + 6];
            *w = d[i + 7] << 8 | d[i + 8];
            return 1;
        }
        i += m == 0xFF ? 1 : 2 + (d[i + 2] << 8 | d[i + 3]);
    }
    return 0;
}

JNIEXPORT jintArray JNICALL Java_tw_com_fensavia_streaminglib_StreamingRx_parseHeader(JNIEnv *env, jclass cls,
        jbyteArray data, jint size, jint encodeType)
{
    int n = (*env)->GetArrayLength(env, data), w = 0, h = 0, ok;
    jbyte *d;
    if (size < n) n = size;
    if (n < 0) n = 0;
    d = (*env)->GetByteArrayElements(env, data, NULL);
    ok = encodeType == 1 ? sps_size((uint8_t *)d, n, &w, &h) : sof_size((uint8_t *)d, n, &w, &h);
    (*env)->ReleaseByteArrayElements(env, data, d, JNI_ABORT);
    return ok ? ints(env, w, h, 0, 2) : ints(env, 0, 0, 0, 2);
}
