package com.cyvorio.rc.widgets;

public class RoundImageTarget {
}
