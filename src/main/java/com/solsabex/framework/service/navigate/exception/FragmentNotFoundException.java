package com.solsabex.framework.service.navigate.exception;

/**
 * No fragment is known under the scene name, or it can't be made.
 */
public class FragmentNotFoundException extends Exception {

    private static final long serialVersionUID = 1L;

    public FragmentNotFoundException(String message) {
        super(message);
    }
}
