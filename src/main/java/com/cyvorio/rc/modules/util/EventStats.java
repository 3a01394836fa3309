package com.cyvorio.rc.modules.util;

/**
 * Event statistics under the name some pages call them by; they are AnalyticsUtils' own.
 */
public class EventStats extends AnalyticsUtils {
}
