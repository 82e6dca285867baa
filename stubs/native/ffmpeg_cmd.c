/*
 * Stand-in for the FFmpeg command runner of the native library media-handle
 * (com.dorvevex.f20ad.lwplayer.FFmpegCmd). It runs the given command line with this machine's
 * ffmpeg program and reports the end through the static Java method FFmpegCmd.onFFmpegBack(int).
 */
#include <jni.h>
#include <pthread.h>
#include <signal.h>
#include <spawn.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include <sys/types.h>
#include <sys/wait.h>
#include <fcntl.h>

extern char **environ;

static JavaVM *vm;
static jclass cmd_class;
static jmethodID on_back;
static pid_t running_pid;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *jvm, void *reserved) {
    vm = jvm;
    return JNI_VERSION_1_6;
}

/* Starts argv[0] (found on PATH) reading nothing; its output goes to out_fd when given, else nowhere. */
int media_spawn(pid_t *pid, char **argv, int out_fd) {
    posix_spawn_file_actions_t actions;
    posix_spawn_file_actions_init(&actions);
    posix_spawn_file_actions_addopen(&actions, 0, "/dev/null", O_RDONLY, 0);
    if (out_fd >= 0) {
        posix_spawn_file_actions_adddup2(&actions, out_fd, 1);
    } else {
        posix_spawn_file_actions_addopen(&actions, 1, "/dev/null", O_WRONLY, 0);
    }
    posix_spawn_file_actions_addopen(&actions, 2, "/dev/null", O_WRONLY, 0);
    int err = posix_spawnp(pid, argv[0], &actions, NULL, argv, environ);
    posix_spawn_file_actions_destroy(&actions);
    return err;
}

/* Exit code of the command, the negative signal number when it was stopped, -1 when it never ran. */
static void *wait_command(void *arg) {
    pid_t pid = (pid_t) (intptr_t) arg;
    int ret = -1;
    int status;
    if (pid > 0 && waitpid(pid, &status, 0) == pid) {
        ret = WIFEXITED(status) ? WEXITSTATUS(status) : -WTERMSIG(status);
    }
    pthread_mutex_lock(&lock);
    if (running_pid == pid) {
        running_pid = 0;
    }
    pthread_mutex_unlock(&lock);

    JNIEnv *env;
    if ((*vm)->AttachCurrentThread(vm, (void **) &env, NULL) != JNI_OK) {
        return NULL;
    }
    (*env)->CallStaticVoidMethod(env, cmd_class, on_back, ret);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
        (*env)->ExceptionClear(env);
    }
    (*vm)->DetachCurrentThread(vm);
    return NULL;
}

JNIEXPORT jint JNICALL
Java_com_dorvevex_f20ad_lwplayer_FFmpegCmd_exec(JNIEnv *env, jclass clazz, jint cmd_len, jobjectArray cmds) {
    // The worker thread can't find app classes by name (they live in their own class loader),
    // so the class is kept from this call.
    if (cmd_class == NULL) {
        cmd_class = (*env)->NewGlobalRef(env, clazz);
        on_back = (*env)->GetStaticMethodID(env, clazz, "onFFmpegBack", "(I)V");
    }
    char **argv = calloc(cmd_len + 1, sizeof(char *));
    for (int i = 0; i < cmd_len; i++) {
        jstring s = (*env)->GetObjectArrayElement(env, cmds, i);
        const char *c = (*env)->GetStringUTFChars(env, s, NULL);
        argv[i] = strdup(c);
        (*env)->ReleaseStringUTFChars(env, s, c);
        (*env)->DeleteLocalRef(env, s);
    }

    pid_t pid = 0;
    pthread_mutex_lock(&lock);
    if (cmd_len < 1 || media_spawn(&pid, argv, -1) != 0) {
        pid = 0;
    }
    running_pid = pid;
    pthread_mutex_unlock(&lock);
    for (int i = 0; i < cmd_len; i++) {
        free(argv[i]);
    }
    free(argv);

    pthread_t thread;
    pthread_create(&thread, NULL, wait_command, (void *) (intptr_t) pid);
    pthread_detach(thread);
    return pid > 0 ? 0 : -1;
}

JNIEXPORT void JNICALL
Java_com_dorvevex_f20ad_lwplayer_FFmpegCmd_cancel(JNIEnv *env, jclass clazz) {
    pthread_mutex_lock(&lock);
    if (running_pid > 0) {
        kill(running_pid, SIGTERM);
    }
    pthread_mutex_unlock(&lock);
}
