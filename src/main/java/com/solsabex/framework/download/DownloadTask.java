package com.solsabex.framework.download;

public class DownloadTask {
}
