package com.solsabex.framework.service.navigate.base;

import com.solsabex.framework.service.scene.exception.SceneException;

/**
 * Navigating to a fragment by name failed.
 */
public class FragmentNavigationException extends SceneException {

    private static final long serialVersionUID = 1L;

    public FragmentNavigationException(String message) {
        super(message);
    }
}
