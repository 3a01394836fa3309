package com.solsabex.framework.service.navigate.exception;

import com.solsabex.framework.navigation.scene.error.SceneOpenException;

/**
 * No fragment is known under the scene name, or it can't be made.
 */
public class FragmentNotFoundException extends SceneOpenException {

    private static final long serialVersionUID = 1L;

    public FragmentNotFoundException(String message) {
        super(message);
    }
}
