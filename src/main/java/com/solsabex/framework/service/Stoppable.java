/*
 * Marks a component that can be shut down through a single stop call.
 */
package com.solsabex.framework.service;

/**
 * 代表停止者
 *
 */
public interface Stoppable {
    void stop();
}
