package com.solsabex.framework.service.action.exception;


/**
 * A failure of a framework service.
 */
public class FrameworkException extends Exception {

    private static final long serialVersionUID = 1L;

    public FrameworkException(String message) {
        super(message);
    }
}
