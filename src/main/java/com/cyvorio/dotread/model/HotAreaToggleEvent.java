/*
 * Carries no data; ReadSettingDialog posts it on the default EventBus after flipping the hot-area
 * preference.
 */
package com.cyvorio.dotread.model;

/**
 * 热区开关事件
 */
public class HotAreaToggleEvent {

    public HotAreaToggleEvent() {
    }
}
