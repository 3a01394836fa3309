package com.cyvorio.rc.commons.widgets.calendarview;

public class CalendarView extends android.widget.LinearLayout {
}
