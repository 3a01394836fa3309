package com.cyvorio.rc.widgets;

public class CleanableChosenEditText extends CleanableEditText {
}
