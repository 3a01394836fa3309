package com.cyvorio.rc.modules.playnative.homework;

/**
 * The player of subject 2 (English) homework; it answers through the general homework player.
 */
public class SubjectHomeworkPlayFragment extends PlayHomeworkFragment {
}
