package com.lanvatia.core;

/**
 * Passed along while a native resource downloads.
 */
public interface OnNativeDownloadListener {
}
