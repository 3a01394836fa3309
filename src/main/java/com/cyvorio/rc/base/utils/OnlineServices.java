package com.cyvorio.rc.base.utils;

/**
 * Addresses of the reading rank and the live lessons, built by {@link ApiUrls}.
 */
public class OnlineServices {

    public static String getReadingRankUrl(String gradeId, int type) {
        return ApiUrls.getRankPageUrl(gradeId, type);
    }

    public static String getLivingLessonDetailUrl(int lessonId, String classId) {
        return ApiUrls.getLessonInfoUrl(lessonId, classId);
    }

    public static String getLivingPlaybackWatchedUrl(int lessonId, String classId) {
        return ApiUrls.getWatchAudioUrl(lessonId, classId);
    }
}
