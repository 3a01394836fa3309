package com.cyvorio.rc.widgets;

public class HomeworkFlowLayout extends FlowLayout {
}
