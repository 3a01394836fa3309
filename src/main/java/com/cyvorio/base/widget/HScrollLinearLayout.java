package com.cyvorio.base.widget;

public class HScrollLinearLayout {
}
