/*
 * Callbacks a component implements to receive messages from a ServiceBus and to learn when it is
 * bound or unbound.
 */
package com.solsabex.framework.service.bus;

import android.os.Bundle;

import com.solsabex.framework.audio.bean.AudioRequest;

/**
 * 客户端的接口声明
 *
 */
public interface BusClient {

    void onMessage(int msgId, AudioRequest request, Bundle bd);

    void onBind(ServiceBus bus);

    void onUnbind();
}
