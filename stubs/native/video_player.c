/*
 * Stand-in for the video player of the native library media-handle
 * (com.dorvevex.f20ad.lwplayer.VideoPlayer). getInfo asks this machine's ffprobe. Playback draws
 * nothing: it only keeps the player's clock, calling VideoPlayer.onProgressCallBack once per frame
 * at the video's frame rate, with pause, seek and close.
 */
#define _GNU_SOURCE
#include <jni.h>
#include <errno.h>
#include <fcntl.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/types.h>
#include <sys/wait.h>
#include <time.h>
#include <unistd.h>

int media_spawn(pid_t *pid, char **argv, int out_fd);

struct video {
    int width;
    int height;
    double fps;
    double duration;
};

/* One per VideoPlayer object; all guarded by lock. */
struct player {
    jweak ref;
    int playing;
    int paused;
    int closing;
    int runs;
    double seek;
    pthread_t thread;
    struct player *next;
};

static struct player *players;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t cond = PTHREAD_COND_INITIALIZER;

/* The player of obj, made when create is set. Called with lock held. */
static struct player *find(JNIEnv *env, jobject obj, int create) {
    for (struct player *p = players; p != NULL; p = p->next) {
        if ((*env)->IsSameObject(env, p->ref, obj)) {
            return p;
        }
    }
    if (!create) {
        return NULL;
    }
    struct player *p = calloc(1, sizeof(struct player));
    p->ref = (*env)->NewWeakGlobalRef(env, obj);
    p->seek = -1;
    p->next = players;
    players = p;
    return p;
}

static double fraction(const char *s) {
    int num = 0, den = 0;
    return sscanf(s, "%d/%d", &num, &den) == 2 && den > 0 ? (double) num / den : 0;
}

/* Size and frame rate of the first video stream and the file's duration, from ffprobe. */
static int probe(const char *path, struct video *v) {
    char *argv[] = {"ffprobe", "-v", "error", "-select_streams", "v:0",
                    "-show_entries", "stream=width,height,avg_frame_rate,r_frame_rate:format=duration",
                    "-of", "default=noprint_wrappers=1", (char *) path, NULL};
    int fds[2];
    if (pipe2(fds, O_CLOEXEC) != 0) {
        return -1;
    }
    pid_t pid;
    int err = media_spawn(&pid, argv, fds[1]);
    close(fds[1]);
    char out[2048];
    size_t n = 0;
    ssize_t r;
    while (n < sizeof(out) - 1 && (r = read(fds[0], out + n, sizeof(out) - 1 - n)) > 0) {
        n += r;
    }
    out[n] = 0;
    close(fds[0]);
    if (err != 0) {
        return -1;
    }
    int status;
    waitpid(pid, &status, 0);

    memset(v, 0, sizeof(*v));
    double avg = 0, rate = 0;
    char *save;
    for (char *line = strtok_r(out, "\n", &save); line != NULL; line = strtok_r(NULL, "\n", &save)) {
        if (strncmp(line, "avg_frame_rate=", 15) == 0) {
            avg = fraction(line + 15);
        } else if (strncmp(line, "r_frame_rate=", 13) == 0) {
            rate = fraction(line + 13);
        } else {
            sscanf(line, "width=%d", &v->width);
            sscanf(line, "height=%d", &v->height);
            sscanf(line, "duration=%lf", &v->duration);
        }
    }
    v->fps = avg > 0 ? avg : rate;
    return v->width > 0 && v->height > 0 ? 0 : -1;
}

JNIEXPORT jobject JNICALL
Java_com_dorvevex_f20ad_lwplayer_VideoPlayer_getInfo(JNIEnv *env, jobject thiz, jstring jpath) {
    const char *path = (*env)->GetStringUTFChars(env, jpath, NULL);
    struct video v;
    int err = probe(path, &v);
    (*env)->ReleaseStringUTFChars(env, jpath, path);
    if (err != 0) {
        return NULL;
    }
    jclass cls = (*env)->FindClass(env, "com/dorvevex/f20ad/lwplayer/VideoInfo");
    jmethodID init = (*env)->GetMethodID(env, cls, "<init>", "(FFDJ)V");
    return (*env)->NewObject(env, cls, init, (jfloat) v.width, (jfloat) v.height, v.fps, (jlong) v.duration);
}

JNIEXPORT void JNICALL
Java_com_dorvevex_f20ad_lwplayer_VideoPlayer_setDisplay(JNIEnv *env, jobject thiz, jobject surface) {
    pthread_mutex_lock(&lock);
    find(env, thiz, 1);
    pthread_mutex_unlock(&lock);
}

/* Blocks until the last frame (then a callback with status -1), a close or a reset. */
JNIEXPORT jint JNICALL
Java_com_dorvevex_f20ad_lwplayer_VideoPlayer_play(JNIEnv *env, jobject thiz, jstring jpath) {
    const char *path = (*env)->GetStringUTFChars(env, jpath, NULL);
    struct video v;
    int err = probe(path, &v);
    (*env)->ReleaseStringUTFChars(env, jpath, path);
    if (err != 0 || v.fps <= 0) {
        return -1;
    }
    jclass cls = (*env)->GetObjectClass(env, thiz);
    jmethodID callback = (*env)->GetStaticMethodID(env, cls, "onProgressCallBack", "(JI)V");
    long frames = (long) (v.duration * v.fps + 0.5);
    long period = (long) (1e9 / v.fps);
    long frame = 0;

    pthread_mutex_lock(&lock);
    struct player *p = find(env, thiz, 1);
    p->playing = 1;
    p->paused = 0;
    p->closing = 0;
    p->runs++;
    p->thread = pthread_self();
    struct timespec next;
    clock_gettime(CLOCK_REALTIME, &next);
    while (!p->closing) {
        if (p->paused) {
            pthread_cond_wait(&cond, &lock);
            clock_gettime(CLOCK_REALTIME, &next);
            continue;
        }
        // A seek counts from the next frame on, given in seconds.
        if (p->seek >= 0) {
            frame = (long) (p->seek * v.fps);
            p->seek = -1;
        }
        if (frame >= frames) {
            break;
        }
        frame++;
        pthread_mutex_unlock(&lock);
        (*env)->CallStaticVoidMethod(env, cls, callback, (jlong) (frame * 1000 / v.fps), 0);
        if ((*env)->ExceptionCheck(env)) {
            (*env)->ExceptionDescribe(env);
            (*env)->ExceptionClear(env);
        }
        pthread_mutex_lock(&lock);
        next.tv_nsec += period;
        while (next.tv_nsec >= 1000000000L) {
            next.tv_nsec -= 1000000000L;
            next.tv_sec++;
        }
        while (!p->closing && !p->paused && pthread_cond_timedwait(&cond, &lock, &next) != ETIMEDOUT) {
        }
    }
    int ended = !p->closing;
    p->playing = 0;
    p->closing = 0;
    pthread_cond_broadcast(&cond);
    pthread_mutex_unlock(&lock);
    // The end is told after the player has gone idle, so the listener can start it again.
    if (ended) {
        (*env)->CallStaticVoidMethod(env, cls, callback, (jlong) (frame * 1000 / v.fps), -1);
        if ((*env)->ExceptionCheck(env)) {
            (*env)->ExceptionDescribe(env);
            (*env)->ExceptionClear(env);
        }
    }
    return 0;
}

/* Makes a running play return; waits for it unless called from inside it. Called with lock held. */
static void stop_playing(struct player *p) {
    if (p == NULL || !p->playing) {
        return;
    }
    p->closing = 1;
    pthread_cond_broadcast(&cond);
    if (pthread_equal(p->thread, pthread_self())) {
        return;
    }
    int runs = p->runs;
    while (p->playing && p->runs == runs) {
        pthread_cond_wait(&cond, &lock);
    }
}

JNIEXPORT void JNICALL
Java_com_dorvevex_f20ad_lwplayer_VideoPlayer_close(JNIEnv *env, jobject thiz) {
    pthread_mutex_lock(&lock);
    stop_playing(find(env, thiz, 0));
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jint JNICALL
Java_com_dorvevex_f20ad_lwplayer_VideoPlayer_seekTo(JNIEnv *env, jobject thiz, jdouble sec) {
    pthread_mutex_lock(&lock);
    find(env, thiz, 1)->seek = sec < 0 ? 0 : sec;
    pthread_mutex_unlock(&lock);
    return 0;
}

JNIEXPORT void JNICALL
Java_com_dorvevex_f20ad_lwplayer_VideoPlayer_reset(JNIEnv *env, jobject thiz) {
    pthread_mutex_lock(&lock);
    struct player *p = find(env, thiz, 0);
    stop_playing(p);
    if (p != NULL && !p->playing) {
        struct player **link = &players;
        while (*link != p) {
            link = &(*link)->next;
        }
        *link = p->next;
        (*env)->DeleteWeakGlobalRef(env, p->ref);
        free(p);
    }
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jint JNICALL
Java_com_dorvevex_f20ad_lwplayer_VideoPlayer_getPlayStatus(JNIEnv *env, jobject thiz) {
    pthread_mutex_lock(&lock);
    struct player *p = find(env, thiz, 0);
    int status = p != NULL && p->playing ? 0 : -1;
    pthread_mutex_unlock(&lock);
    return status;
}

JNIEXPORT jint JNICALL
Java_com_dorvevex_f20ad_lwplayer_VideoPlayer_getStopStatus(JNIEnv *env, jobject thiz) {
    pthread_mutex_lock(&lock);
    struct player *p = find(env, thiz, 0);
    int status = p != NULL && p->paused ? 1 : 0;
    pthread_mutex_unlock(&lock);
    return status;
}

JNIEXPORT void JNICALL
Java_com_dorvevex_f20ad_lwplayer_VideoPlayer_stopOrPlay(JNIEnv *env, jobject thiz) {
    pthread_mutex_lock(&lock);
    struct player *p = find(env, thiz, 1);
    p->paused = !p->paused;
    pthread_cond_broadcast(&cond);
    pthread_mutex_unlock(&lock);
}
