/*
 * Contract for looking up framework services by a string key and for releasing them.
 */
package com.solsabex.framework.service;

/**
 * 服务定位器的接口
 *
 */
public interface ServiceLocator {
    public Object getService(String key);

    public void release();
}
