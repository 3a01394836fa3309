package com.cyvorio.rc.commons.dialog;

public interface ViewFactory {
}
