package com.cyvorio.rc.modules.playnative.base.choice;

/**
 * The English read-aloud question: its sub views report each change of recording state through
 * RecordStateListener.
 */
public class EnglishVoiceQuestionView {

    public interface RecordStateListener {
        void onRecordStateChanged(int index);
    }
}
