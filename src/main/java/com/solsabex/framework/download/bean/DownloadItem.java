package com.solsabex.framework.download.bean;

public class DownloadItem {
}
