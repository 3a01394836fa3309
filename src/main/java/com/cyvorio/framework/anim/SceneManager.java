/*
 * A lazily created, process-wide holder of the scene that the renderers ask for on each frame.
 */
package com.cyvorio.framework.anim;

/**
 * Holds the scene the renderers draw.
 */
public class SceneManager {

    private static SceneManager instance;
    private Scene currentScene;

    /**
     * Synchronized on the class, so two threads asking at the same time still share one instance.
     */
    public static synchronized SceneManager getInstance() {
        if (instance == null) {
            instance = new SceneManager();
        }
        return instance;
    }

    public synchronized Scene getCurrentScene() {
        return currentScene;
    }

}
