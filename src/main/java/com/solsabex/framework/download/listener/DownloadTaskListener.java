package com.solsabex.framework.download.listener;

public class DownloadTaskListener {
}
