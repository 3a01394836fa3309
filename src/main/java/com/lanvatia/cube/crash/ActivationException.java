package com.lanvatia.cube.crash;

/**
 * The SDK cannot be activated: a key is missing.
 */
public class ActivationException extends RuntimeException {

    public ActivationException(String message) {
        super(message);
    }
}
