package com.solsabex.framework.service.scene.exception;

import com.solsabex.framework.service.navigate.exception.NavigateException;

/**
 * A scene (a page opened by name) could not be opened.
 */
public class SceneException extends NavigateException {

    private static final long serialVersionUID = 1L;

    public SceneException(String message) {
        super(message);
    }
}
