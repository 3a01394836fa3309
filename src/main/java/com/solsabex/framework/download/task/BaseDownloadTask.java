package com.solsabex.framework.download.task;

public class BaseDownloadTask {
}
