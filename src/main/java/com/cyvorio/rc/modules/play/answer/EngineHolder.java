/*
 * Holds one shared Engine reference for the process in a lazily created instance, using
 * double-checked locking on a volatile field; getEngine returns null until setEngine is called.
 */
package com.cyvorio.rc.modules.play.answer;

import android.app.Activity;

import com.lanvatia.core.Engine;

/**
 * Lanvatia 测评引系列管理类
 */
public class EngineHolder {

    private Engine engine;

    private  volatile static EngineHolder instance;

    private EngineHolder(Activity activity) {

    }

    /**
     * The activity is passed only on the first call, and the constructor does not use it.
     */
    public static EngineHolder getInstance(Activity activity) {
        if (instance == null) {
            synchronized (EngineHolder.class) {
                if (instance == null) {
                    instance = new EngineHolder(activity);
                }
            }
        }
        return instance;
    }

    public Engine getEngine() {
        return engine;
    }

    public void setEngine(Engine engine) {
        this.engine = engine;
    }
}
