package com.cyvorio.framework.app.page;

/**
 * What a page's title, loading or empty view calls back when the user acts on it.
 */
public interface ViewCallback {
}
