package com.cyvorio.rc.commons.player.question;

public class BlankQuestionView extends android.widget.RelativeLayout {
}
