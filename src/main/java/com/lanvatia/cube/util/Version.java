package com.lanvatia.cube.util;

/**
 * Compared against SDKControl.sdkVersion by CommonUtil.isRelease.
 */
public enum Version {

	/** 调试版 */
	debug,

	/** 发行版 */
	release
}
