package com.solsabex.framework.download.params;

public class DownloadParams {
}
