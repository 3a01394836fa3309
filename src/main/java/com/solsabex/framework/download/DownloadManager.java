package com.solsabex.framework.download;

public interface DownloadManager {
}
