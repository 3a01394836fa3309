/*
 * Map-backed ServiceLocator that builds the framework's shared services and stores them under
 * fixed string keys. registerServices creates a network observer, a service bus, a remote player,
 * an event chain, two worker threads and a scene manager, and registers the player with the bus.
 * getService then returns the object stored for a key, or null for a key that was never put, and
 * callers cast the Object to the type they expect.
 */
package com.solsabex.framework.service;

import com.solsabex.framework.service.bus.ServiceBus;
import com.solsabex.framework.service.bus.ServiceBusImpl;
import com.solsabex.framework.service.event.EventChain;
import com.solsabex.framework.service.handler.TaskQueue;
import com.solsabex.framework.service.handler.WorkerThread;
import com.solsabex.framework.service.network.NetworkObserver;
import com.solsabex.framework.service.player.PlayerService;
import com.solsabex.framework.service.player.RemotePlayer;
import com.solsabex.framework.service.scene.manager.SceneManager;
import com.solsabex.framework.utils.BaseApp;

import java.util.HashMap;

/**
 * 框架服务注册表
 *
 */
public class ServiceRegistry implements ServiceLocator {
    private HashMap<String, Object> services = new HashMap<String, Object>();

    /**
     * 注册服务
     */
    public void registerServices() {
        // put 静态的服务
        putService("networkobserver_srv", new NetworkObserver());

        ServiceBus busSrv = new ServiceBusImpl(BaseApp.getAppContext());
        putService("service_bus", busSrv);

        PlayerService playerSrv = new RemotePlayer(BaseApp.getAppContext());
        // The player is stored under its own key and also registered with the bus as a BusClient,
        // so the bus can deliver messages to it.
        putService("player_bus", playerSrv);
        // register the player to service bus
        busSrv.register(playerSrv);

        // the event chain for all module
        putService("svs_event_chain", new EventChain());

        // the global io thread handler
        TaskQueue ioTaskQueue = new WorkerThread("srv_io_handler");
        // Each WorkerThread starts its own background thread in its constructor, so registration
        // spawns this thread and the network one below.
        putService("srv_io_handler", ioTaskQueue);

        // the network io thread handler
        TaskQueue networkTaskQueue = new WorkerThread("srv_io_handler_network");
        putService("srv_io_handler_network", networkTaskQueue);

        // the scene manager
        SceneManager sceneMgr = new SceneManager();
        putService("srv_scene_manager", sceneMgr);
    }

    @Override
    public Object getService(String key) {
        return services.get(key);
    }

    @Override
    public void release() {

    }

    /**
     * Only the first object put under a key is kept; a later put with the same key is ignored, so
     * calling registerServices twice keeps the original instances.
     */
    public void putService(final String key, final Object service) {
        if (!services.containsKey(key)) {
            services.put(key, service);
        }
    }
}
