package com.solsabex.framework.navigation.scene.error;

import com.solsabex.framework.service.navigate.base.FragmentNavigationException;

/**
 * Opening a scene failed.
 */
public class SceneOpenException extends FragmentNavigationException {

    private static final long serialVersionUID = 1L;

    public SceneOpenException(String message) {
        super(message);
    }
}
