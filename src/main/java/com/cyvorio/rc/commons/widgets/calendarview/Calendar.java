package com.cyvorio.rc.commons.widgets.calendarview;

public class Calendar implements java.io.Serializable {
}
