/* Stand-in (stubs/): the handwriting recogniser's native library "register", which can't be had; own code written
 * from its callers (HwrKeyBoard, NativeRecognizer). A template is a label and its strokes, one line of the
 * recogniser's file as HwrKeyBoard.getJson writes it: {"t":label,"p":[[x1,y1,x2,y2,...],...]}. Its strokes, joined
 * in order, are resampled to N points spaced evenly along the path and scaled into a unit box; what is written is
 * read a character at a time, left to right (strokes whose x ranges overlap are one character; a stroke very small in
 * both directions beside the tallest other stroke whose x range overlaps its own (the tallest of all when none does),
 * or much smaller than the tallest stroke and not flat, a dot, joins a character only when it lies above or below a
 * flat bar, and else stands alone; a short bar stays with its character), each as the label of the nearest template
 * (mean distance of the points), when one is near enough; a character much smaller than the tallest one of the
 * writing reads as ".". */
#include <jni.h>
#include <math.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define N 32
#define MAX_TEMPLATES 512
#define NEAR_ENOUGH 0.15f

typedef struct { char label[16]; float x[N], y[N]; } Template;

static Template templates[MAX_TEMPLATES];
static int count;
static char file[1024];

/* The points (xy pairs) resampled to N evenly spaced along their path, centred and scaled into a unit box. */
static int shape(const float *xy, int n, Template *t) {
    float length = 0, walked = 0, left, right, top, bottom, size;
    int i, k = 1;
    if (n < 1) {
        return 0;
    }
    for (i = 1; i < n; i++) {
        length += hypotf(xy[2 * i] - xy[2 * i - 2], xy[2 * i + 1] - xy[2 * i - 1]);
    }
    t->x[0] = xy[0];
    t->y[0] = xy[1];
    for (i = 1; i < n && k < N; i++) {
        float d = hypotf(xy[2 * i] - xy[2 * i - 2], xy[2 * i + 1] - xy[2 * i - 1]);
        while (k < N && d > 0 && walked + d >= length * k / (N - 1)) {
            float f = (length * k / (N - 1) - walked) / d;
            t->x[k] = xy[2 * i - 2] + f * (xy[2 * i] - xy[2 * i - 2]);
            t->y[k] = xy[2 * i - 1] + f * (xy[2 * i + 1] - xy[2 * i - 1]);
            k++;
        }
        walked += d;
    }
    for (; k < N; k++) {
        t->x[k] = xy[2 * n - 2];
        t->y[k] = xy[2 * n - 1];
    }
    left = right = t->x[0];
    top = bottom = t->y[0];
    for (i = 1; i < N; i++) {
        left = fminf(left, t->x[i]);
        right = fmaxf(right, t->x[i]);
        top = fminf(top, t->y[i]);
        bottom = fmaxf(bottom, t->y[i]);
    }
    size = fmaxf(right - left, bottom - top);
    size = size > 0 ? size : 1;
    for (i = 0; i < N; i++) {
        t->x[i] = (t->x[i] - (left + right) / 2) / size;
        t->y[i] = (t->y[i] - (top + bottom) / 2) / size;
    }
    return 1;
}

/* A template read from its JSON line; 0 when the line holds none. */
static int parse(const char *json, Template *t) {
    const char *label = strstr(json, "\"t\"");
    const char *p = strstr(json, "\"p\"");
    float *xy = NULL;
    int n = 0, depth = 0, ok;
    size_t i;
    if (label == NULL || p == NULL || (label = strchr(label + 3, '"')) == NULL) {
        return 0;
    }
    for (i = 0; label[i + 1] != '"' && label[i + 1] != '\0' && i < sizeof t->label - 1; i++) {
        t->label[i] = label[i + 1];
    }
    t->label[i] = '\0';
    for (p = strchr(p, '['); p != NULL && *p != '\0'; p++) {
        if (*p == '[') {
            depth++;
        } else if (*p == ']' && --depth == 0) {
            break;
        } else if (depth == 2 && (*p == '-' || *p == '.' || (*p >= '0' && *p <= '9'))) {
            char *end;
            xy = realloc(xy, (n + 1) * sizeof(float));
            xy[n++] = strtof(p, &end);
            p = end - 1;
        }
    }
    ok = shape(xy, n / 2, t);
    free(xy);
    return ok;
}

static void add(const char *json) {
    if (count < MAX_TEMPLATES && parse(json, &templates[count])) {
        count++;
    }
}

/* Loads the templates of the file at path, one a line ("//" starts a comment line). */
JNIEXPORT void JNICALL Java_com_solsabex_handwriting_NativeRecognizer_initRecognizer(JNIEnv *env, jobject self, jobject context, jstring path) {
    const char *chars = (*env)->GetStringUTFChars(env, path, NULL);
    char *line = NULL;
    size_t size = 0;
    FILE *in;
    snprintf(file, sizeof file, "%s", chars);
    (*env)->ReleaseStringUTFChars(env, path, chars);
    count = 0;
    if ((in = fopen(file, "r")) != NULL) {
        while (getline(&line, &size, in) != -1) {
            if (strncmp(line, "//", 2) != 0) {
                add(line);
            }
        }
        free(line);
        fclose(in);
    }
}

/* Adds the pupil's own template (its JSON line) and keeps it in the recogniser's file. */
JNIEXPORT void JNICALL Java_com_solsabex_handwriting_NativeRecognizer_addUserTemplate(JNIEnv *env, jobject self, jstring json) {
    const char *chars = (*env)->GetStringUTFChars(env, json, NULL);
    int before = count;
    FILE *out;
    add(chars);
    if (count > before && (out = fopen(file, "a")) != NULL) {
        fprintf(out, "%s\n", chars);
        fclose(out);
    }
    (*env)->ReleaseStringUTFChars(env, json, chars);
}

/* The template nearest the points (xy pairs), with its mean distance; -1 when none is near enough. */
static int nearest(const float *xy, int n, float *distance) {
    Template written;
    int i, j, best = -1;
    *distance = NEAR_ENOUGH;
    if (shape(xy, n, &written)) {
        for (i = 0; i < count; i++) {
            float d = 0;
            for (j = 0; j < N; j++) {
                d += hypotf(written.x[j] - templates[i].x[j], written.y[j] - templates[i].y[j]) / N;
            }
            if (d < *distance) {
                *distance = d;
                best = i;
            }
        }
    }
    return best;
}

/* The strokes written (xy arrays) read as characters, left to right: strokes whose x ranges overlap are one character
 * (a dot only with the flat bar that it lies above or below), its strokes joined in order and read as the nearest
 * template's label with its score; a character much smaller than the tallest reads "."; one near none is left out. */
JNIEXPORT jobject JNICALL Java_com_solsabex_handwriting_NativeRecognizer_recognizerNative(JNIEnv *env, jobject self, jobject strokes) {
    jclass listClass = (*env)->FindClass(env, "java/util/List");
    jmethodID size = (*env)->GetMethodID(env, listClass, "size", "()I");
    jmethodID get = (*env)->GetMethodID(env, listClass, "get", "(I)Ljava/lang/Object;");
    jclass arrayList = (*env)->FindClass(env, "java/util/ArrayList");
    jobject results = (*env)->NewObject(env, arrayList, (*env)->GetMethodID(env, arrayList, "<init>", "()V"));
    jclass resultClass = (*env)->FindClass(env, "com/solsabex/handwriting/TResult");
    int strokeCount = (*env)->CallIntMethod(env, strokes, size), total = 0, i, j, k;
    int *start = calloc(strokeCount + 1, sizeof(int)), *group = calloc(strokeCount + 1, sizeof(int)), *dot = calloc(strokeCount + 1, sizeof(int));
    float *xy = NULL, *joined, *left = calloc(strokeCount + 1, sizeof(float)), *right = calloc(strokeCount + 1, sizeof(float));
    float *top = calloc(strokeCount + 1, sizeof(float)), *bottom = calloc(strokeCount + 1, sizeof(float)), tallest = 0, tallestStroke = 0;
    for (i = 0; i < strokeCount; i++) {
        jfloatArray stroke = (*env)->CallObjectMethod(env, strokes, get, i);
        int length = (*env)->GetArrayLength(env, stroke);
        xy = realloc(xy, (total + length + 1) * sizeof(float));
        (*env)->GetFloatArrayRegion(env, stroke, 0, length, xy + total);
        (*env)->DeleteLocalRef(env, stroke);
        start[i] = total;
        total += length;
        group[i] = i;
        left[i] = HUGE_VALF;
        right[i] = -HUGE_VALF;
        top[i] = HUGE_VALF;
        bottom[i] = -HUGE_VALF;
        for (j = start[i]; j + 1 < total; j += 2) {
            left[i] = fminf(left[i], xy[j]);
            right[i] = fmaxf(right[i], xy[j]);
            top[i] = fminf(top[i], xy[j + 1]);
            bottom[i] = fmaxf(bottom[i], xy[j + 1]);
        }
    }
    start[strokeCount] = total;
    /* A stroke very small in both directions (under a tenth of the tallest other stroke whose x range overlaps its own,
     * its character's, or of the tallest stroke of all when none does), whatever its shape, or much smaller than the
     * tallest stroke and not flat (no more than half as wide again as it is tall), a dot, is set aside from the join; a
     * short bar, flat or rising a little, stays with its character. */
    for (i = 0; i < strokeCount; i++) {
        tallestStroke = fmaxf(tallestStroke, bottom[i] - top[i]);
    }
    for (i = 0; i < strokeCount; i++) {
        float size = fmaxf(right[i] - left[i], bottom[i] - top[i]), over = -1;
        for (j = 0; j < strokeCount; j++) {
            over = j != i && left[j] <= right[i] && left[i] <= right[j] ? fmaxf(over, bottom[j] - top[j]) : over;
        }
        dot[i] = size < (over < 0 ? tallestStroke : over) / 10 || (size < tallestStroke / 4 && 3 * (bottom[i] - top[i]) >= 2 * (right[i] - left[i]));
    }
    /* Two strokes whose x ranges overlap join their characters. */
    for (i = 0; i < strokeCount; i++) {
        for (j = i + 1; j < strokeCount; j++) {
            if (!dot[i] && !dot[j] && group[i] != group[j] && left[i] <= right[j] && left[j] <= right[i]) {
                int merged = group[j];
                for (k = 0; k < strokeCount; k++) {
                    group[k] = group[k] == merged ? group[i] : group[k];
                }
            }
        }
    }
    /* A dot joins a character only when it lies above or below it and that character is a flat bar (the line of a
     * division sign); else it stands alone. */
    for (i = 0; i < strokeCount; i++) {
        for (j = 0; dot[i] && j < strokeCount; j++) {
            float l = HUGE_VALF, r = -HUGE_VALF, t = HUGE_VALF, b = -HUGE_VALF;
            for (k = 0; k < strokeCount; k++) {
                if (!dot[k] && group[k] == group[j]) {
                    l = fminf(l, left[k]);
                    r = fmaxf(r, right[k]);
                    t = fminf(t, top[k]);
                    b = fmaxf(b, bottom[k]);
                }
            }
            if (!dot[j] && left[i] <= r && l <= right[i] && (bottom[i] < t || top[i] > b) && 2 * (b - t) < r - l) {
                group[i] = group[j];
                break;
            }
        }
    }
    /* The tallest character's height. */
    for (i = 0; i < strokeCount; i++) {
        float low = HUGE_VALF, high = -HUGE_VALF;
        for (j = 0; j < strokeCount; j++) {
            if (group[j] == group[i]) {
                low = fminf(low, top[j]);
                high = fmaxf(high, bottom[j]);
            }
        }
        tallest = fmaxf(tallest, high - low);
    }
    joined = malloc((total + 1) * sizeof(float));
    for (;;) {
        int first = -1, n = 0, best, small;
        float distance, l = HUGE_VALF, r = -HUGE_VALF, t = HUGE_VALF, b = -HUGE_VALF;
        for (i = 0; i < strokeCount; i++) {
            if (group[i] >= 0 && (first < 0 || left[i] < left[first])) {
                first = i;
            }
        }
        if (first < 0) {
            break;
        }
        for (i = 0, k = group[first]; i < strokeCount; i++) {
            if (group[i] == k) {
                memcpy(joined + n, xy + start[i], (start[i + 1] - start[i]) * sizeof(float));
                n += start[i + 1] - start[i];
                group[i] = -1;
                l = fminf(l, left[i]);
                r = fmaxf(r, right[i]);
                t = fminf(t, top[i]);
                b = fmaxf(b, bottom[i]);
            }
        }
        /* A character much smaller than the tallest one is a dot. */
        small = fmaxf(r - l, b - t) < tallest / 4;
        if (small || (best = nearest(joined, n / 2, &distance)) >= 0) {
            jobject result = (*env)->NewObject(env, resultClass, (*env)->GetMethodID(env, resultClass, "<init>", "(Ljava/lang/String;F)V"),
                    (*env)->NewStringUTF(env, small ? "." : templates[best].label), small ? 1 : 1 - distance);
            (*env)->CallBooleanMethod(env, results, (*env)->GetMethodID(env, arrayList, "add", "(Ljava/lang/Object;)Z"), result);
        }
    }
    free(xy);
    free(joined);
    free(start);
    free(group);
    free(dot);
    free(left);
    free(right);
    free(top);
    free(bottom);
    return results;
}
