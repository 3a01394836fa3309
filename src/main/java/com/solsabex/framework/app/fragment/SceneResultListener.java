package com.solsabex.framework.app.fragment;

import android.os.Bundle;

/**
 * Told the outcome of a scene (a page opened by name) when the scene reports it.
 */
public interface SceneResultListener {

    void onResult(boolean isSucceed, Bundle bundle);
}
