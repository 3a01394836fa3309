package com.solsabex.framework.service.navigate.exception;

import com.solsabex.framework.service.action.exception.FrameworkException;

/**
 * A page could not be navigated to.
 */
public class NavigateException extends FrameworkException {

    private static final long serialVersionUID = 1L;

    public NavigateException(String message) {
        super(message);
    }
}
