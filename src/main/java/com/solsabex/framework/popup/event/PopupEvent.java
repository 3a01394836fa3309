package com.solsabex.framework.popup.event;

public class PopupEvent {
}
