package com.solsabex.framework.service.scene.manager;

import com.solsabex.route.RouteTable;

import java.util.HashMap;
import java.util.Map;

/**
 * Resolves scene names (the app's route names) to the fragment classes they open.
 */
public class SceneManager {

    private final Map<String, String> routes = new HashMap<String, String>();

    @SuppressWarnings("unchecked")
    public SceneManager() {
        routes.putAll(RouteTable.getRouteMap());
    }

    /** The class named for scene, or null when the name is unknown or its class is missing. */
    public Class<?> getSceneClass(String scene) {
        String className = routes.get(scene);
        if (className == null) {
            return null;
        }
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }
}
