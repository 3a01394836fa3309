/*
 * Service-layer bus that exposes a Messenger for sending messages, accepts BusClient registrations
 * and can be stopped.
 */
package com.solsabex.framework.service.bus;

import android.os.Messenger;

import com.solsabex.framework.service.Stoppable;

/**
 * 服务总线属于服务层，由服务定位器管理，被逻辑层使用。
 *
 */
public interface ServiceBus extends Stoppable {
    Messenger getMessenger();

    void register(BusClient receiver);
}
